// Backend replacement (a stand-in for the real backend, which can't be had): the older app's API
// (com.cynerix.app.http_request, service/SignInService*): one `data` query
// param under the older key, the plain userId, camelCase replies. Same users, points, offers and
// gift cards as the current API; its own texts are the seed's "legacy" block.
package com.cynerix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.simple.JSONValue;

public final class LegacyApi implements StubServer.Module {
    static final Envelope ENV = new Envelope(System.getProperty("stubserver.legacy_key", "KEY_PASSPHRASE_PLACEHOLDER"),
            System.getProperty("stubserver.iv", "IV_PLACEHOLDER16"));

    /** Keys HttpUtil.createRequestEncrypted and the request classes send; their values travel unescaped. */
    static final Set<String> KNOWN = Set.of(("deviceId device_name mac version client imei imsi esn1 esn2 country language device_dpi "
            + "screen_width screen_height device_brand device_model device_os_version device_manuf googleAdvId googleAdvEnabled "
            + "prevUserId mixPanelId wifiEnabled carrier package_name userId email password username refCode utm_source utm_campaign "
            + "utm_medium utm_publisher branch_raw_data full_email obscured_email oldPwd newPwd emailFlag pushFlag is_fullfetch "
            + "location_permission_setting offerwall offerSource offerId offerName points offerDetails rank appStoreId generalSdkId "
            + "videoSdkTried pushnotif_token page giftcard_ids gcStrId cardCodeValue").split(" "));
    static final Set<String> ENCODED = Set.of("branch_raw_data", "carrier", "giftcard_ids", "cardCodeValue");

    /** The reply already in its wire form (errors). */
    private static final String WIRE = "\0wire";

    /**
     * Requests and replies of the older API. Errors are encrypted {errMsg, errorKarmaType, forceUpdate…}; with text,
     * for the callers that read ServiceUtil.isError, a 400/500 carries the bare message it shows. plain:
     * the reply is bare JSON whose "data" the handler encrypted (/activity_p).
     */
    record LegacyCodec(boolean text, boolean plain) implements Codec {
        @Override
        public void read(HttpExchange ex, byte[] body, Req r) {
            String data = Params.query(ex.getRequestURI().getRawQuery()).get("data");
            try {
                r.p.putAll(Params.splitRaw(ENV.decrypt(data), KNOWN, ENCODED));
            } catch (Exception e) {
                throw new ApiError(400, "Bad request data.");
            }
            // the app's version below the minimum: 409 with forceUpdate, as ServiceUtil reads it
            if (older(r.string("version"), JsonMaps.string(JsonMaps.map(r.st.seed, "legacy"), "min_version_name"))) {
                throw AccountApi.forcedUpdate(r.st, 409);
            }
            // the keys State's device binding reads
            r.p.put("android_id", r.p.get("deviceId"));
            if (!"Unknown".equals(r.string("googleAdvId"))) {
                r.p.put("google_adv_id", r.p.get("googleAdvId"));
            }
            r.p.put("ip", ex.getRemoteAddress().getAddress().getHostAddress());
            User u = r.st.users.get(r.integer("userId", 0));
            r.auth = u == null || u.deleted ? null : u;
        }

        @Override
        public byte[] write(Req r, Map<String, Object> reply) {
            String out = reply.containsKey(WIRE) ? (String) reply.get(WIRE)
                    : plain ? JSONValue.toJSONString(reply) : wire(JSONValue.toJSONString(reply));
            return out.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public Map<String, Object> error(ApiError e) {
            if (text && (e.status == 400 || e.status == 500)) {
                return JsonMaps.object(WIRE, wire(e.getMessage()));
            }
            boolean forced = "error_karma_forced_update".equals(e.karmaType);
            // the sign-ins (text) show the update on their "409" marker, which an errMsg would replace
            return JsonMaps.object(WIRE, wire(JSONValue.toJSONString(JsonMaps.object("errMsg", text && forced ? null : e.getMessage(), "errorKarmaType", e.karmaType, "forceUpdate", forced,
                    "forceUpdateLinkUrl", e.linkUrl, "forceUpdateTitle", forced ? "Update required" : null, "forceUpdateMsg", forced ? e.getMessage() : null))));
        }
    }

    static final Codec JSON = new LegacyCodec(false, false), TEXT = new LegacyCodec(true, false), PLAIN_OUT = new LegacyCodec(true, true);

    /** Whether a dotted version comes before the minimum, part by part as numbers ("1.9" before "1.10"); none given is not older. */
    static boolean older(String version, String min) {
        if (version == null || min == null) {
            return false;
        }
        String[] v = version.split("\\."), m = min.split("\\.");
        for (int i = 0; i < Math.max(v.length, m.length); i++) {
            int a = i < v.length ? Integer.parseInt(v[i]) : 0, b = i < m.length ? Integer.parseInt(m[i]) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }

    static String wire(String s) {
        try {
            return ENV.wire(s);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void register(StubServer s) {
        State st = s.state;
        Map<String, Object> lg = JsonMaps.map(st.seed, "legacy");
        s.route("/android_device_checkin_v2", JSON, r -> {
            User u = st.deviceUser(r);
            Map<String, Object> m = u == null ? JsonMaps.object("userAll", JsonMaps.object(), "userBadges", List.of()) : account(st, u);
            m.putAll(JsonMaps.object("isNewUser", u == null, "generalBadgesInfos", generalBadges(st), "displayBadgeGroups", badgeGroups(st),
                    "bEnableInmarketSdk", false));
            if (u == null) {
                Map<String, Object> g = JsonMaps.map(st.text("bootup"), "gdpr_dialog_data");
                m.putAll(JsonMaps.object("gdpr_AlertTitle", g.get("gdpr_alert_title"), "gdpr_AlertMsg", g.get("gdpr_alert_msg"),
                        "gdpr_AlertLinkMsg_privacy", "Privacy Policy", "gdpr_AlertLinkUrl_privacy", g.get("privacy_url"),
                        "gdpr_AlertLinkMsg_terms", "Terms", "gdpr_AlertLinkUrl_terms", g.get("terms_url")));
            }
            return m;
        });
        s.route("/android_anon_create", JSON, r -> JsonMaps.object("userInfo", userInfo(st, AccountApi.anon(st, r))));
        StubServer.Handler signIn = r -> {
            if (st.bannedDevices.contains(r.string("android_id")) || st.bannedDevices.contains(r.string("google_adv_id"))) {
                return new StubServer.Reply(403, JsonMaps.object("errMsg", "417_ban_dev"));
            }
            // sign-in attempts of a device per day
            if (st.signIns.merge(r.string("android_id") + "@" + JsonMaps.date(st.now()), 1, Integer::sum) > JsonMaps.integer(lg, "device_daily_signins", 10)) {
                return new StubServer.Reply(417, JsonMaps.object("errMsg", "This device has reached its sign-in limit."));
            }
            User u = AccountApi.byPassword(st, r);
            if (!u.verified) {
                return new StubServer.Reply(403, JsonMaps.object("errMsg", "417_email_not_verified", "unverifiedSigninUserId", u.id));
            }
            User owner = st.deviceUser(r);
            if (owner != null && owner != u && owner.registered) {
                return new StubServer.Reply(412, JsonMaps.object("username", owner.displayName(), "email", obscured(owner.email)));
            }
            st.bind(r, u);
            return account(st, u);
        };
        s.route("/user/android_sign_in_bootup_v2", TEXT, signIn);
        s.route("/user/android_sign_in_insession_v2", TEXT, signIn);
        s.route("/device/reg", JSON, r -> {
            User u = r.user();
            if (u.registered) {
                throw new ApiError(409, "This account is already registered.");
            }
            String email = r.need("email"), name = r.need("username"), pw = r.string("password");
            AccountApi.checkForm(email, name);
            if (pw == null || pw.length() < 6) {
                throw new ApiError(400, "Passwords need at least 6 characters.");
            }
            AccountApi.checkFree(st, email, name);
            u.email = email;
            u.username = name;
            u.pwHash = State.hash(u.cuid, pw);
            u.registered = true;
            u.branchData = r.string("branch_raw_data") != null ? r.string("branch_raw_data") : u.branchData;
            st.bind(r, u);
            st.mail(u, "verify", email);
            st.event(u, "register", 1);
            User inv = inviter(st, r.string("refCode") != null ? r.string("refCode") : AccountApi.attributionCode(r));
            boolean auto = inv != null && InviteApi.link(st, u, inv);
            Map<String, Object> m = account(st, u);
            m.put("autoInvite", auto);
            m.put("autoInviteMsg", auto ? st.text("auto_invite", "inviter", inv.displayName()).get("auto_invite_dialog_msg") : null);
            return m;
        });
        s.route("/user/android_send_verify_email_v3", JSON, r -> {
            AccountApi.sendVerify(st, r.user());
            return JsonMaps.object("success", true);
        });
        s.route("/user/reset_pwd", TEXT, r -> {
            User u = st.byEmail(r.need("email"));
            if (u != null) {
                st.mail(u, "reset", u.email);
            }
            return new StubServer.Reply(201, JsonMaps.object());
        });
        s.route("/user/android_change_pwd_v2", TEXT, r -> {
            User u = AccountApi.registered(r);
            String old = r.string("oldPwd"), pw = r.string("newPwd");
            if (u.pwHash != null && (old == null || !u.pwHash.equals(State.hash(u.cuid, old)))) {
                throw new ApiError(400, "Your current password is incorrect.");
            }
            if (pw == null || pw.length() < 6) {
                throw new ApiError(400, "Passwords need at least 6 characters.");
            }
            u.pwHash = State.hash(u.cuid, pw);
            return JsonMaps.object("userInfo", userInfo(st, u));
        });
        s.route("/user/android_change_email", TEXT, r -> {
            User u = AccountApi.registered(r);
            String email = r.need("email");
            if (!email.matches(AccountApi.EMAIL)) {
                throw new ApiError(400, "Please enter a valid email address.");
            }
            User other = st.byEmail(email);
            if (other != null && other != u) {
                throw new ApiError(400, "This email is already in use.");
            }
            u.email = email;
            u.verified = false;
            st.mail(u, "verify", email);
            return JsonMaps.object("userInfo", userInfo(st, u));
        });
        s.route("/user/android_change_notif_settings", TEXT, r -> {
            User u = r.user();
            if (r.string("emailFlag") != null) {
                u.canEmail = r.bool("emailFlag");
            }
            u.canPush = r.bool("pushFlag");
            return JsonMaps.object("userInfo", userInfo(st, u));
        });
        s.route("/user/ref", TEXT, r -> {
            User u = r.user();
            User inv = inviter(st, r.need("refCode"));
            if (inv == null) {
                throw new ApiError(400, "That referral code was not found.");
            }
            if (inv == u) {
                throw new ApiError(400, "You cannot use your own referral code.");
            }
            Set<String> before = new HashSet<>(u.badges.keySet());
            if (!InviteApi.link(st, u, inv)) {
                throw new ApiError(400, "You already entered a referral code.");
            }
            List<String> fresh = new ArrayList<>(u.badges.keySet());
            fresh.removeAll(before);
            Map<String, Object> m = account(st, u);
            m.put("newBadgeStrIds", fresh);
            return new StubServer.Reply(201, m);
        });
        s.route("/android_fetch_home", JSON, r -> {
            User u = r.user();
            u.branchData = r.string("branch_raw_data") != null ? r.string("branch_raw_data") : u.branchData;
            String day = dailyState(st, u);
            long tomorrow = (st.now() / 86400000L + 1) * 86400000L;
            int bonus = JsonMaps.integer(lg, "daily_bonus_points", 0);
            Map<?, ?> t = (Map<?, ?>) JsonMaps.fill(JsonMaps.map(lg, "home"), JsonMaps.object("points", JsonMaps.pts(bonus), "left", JsonMaps.left(tomorrow - st.now())));
            List<Map<String, Object>> home = new ArrayList<>();
            home.add(JsonMaps.object("reminderObj", JsonMaps.object("reminderId", "reminder_dailycheckin", "title", t.get("daily_title"), "desc", t.get("daily_" + day),
                    "dailyBonusState", day, "dailyBonusFailPopupMsg", t.get("daily_fail_msg"), "dailyBonusFailPopupIconType", "icon_type_info")));
            List<String> reminders = new ArrayList<>();
            reminders.add(!u.registered ? "reminder_signup" : !u.verified ? "reminder_verifyemail" : null);
            reminders.add(u.inviter == null ? "reminder_enterreferrer" : null);
            reminders.stream().filter(x -> x != null).forEach(x -> home.add(JsonMaps.object("reminderObj", JsonMaps.object("reminderId", x, "title", t.get(x)))));
            home.add(JsonMaps.object("categoryObj", JsonMaps.object("categoryTitle", t.get("walls_title"))));
            JsonMaps.<Map<String, Object>>list(lg, "walls").forEach(w -> home.add(JsonMaps.object("regularSdkObj", w)));
            boolean video = OfferApi.videoLeft(st, u);
            home.add(JsonMaps.object("videoSdkObj", JsonMaps.object("videoSdkId", "videobuttonsdk_allvideos", "sdkState", video ? "video_ready_yes" : "video_ready_no",
                    "failPopupMsg", t.get("video_limit_msg"), "failPopupIconType", "icon_type_info", "title", t.get("video_title"),
                    "desc", t.get("video_desc"))));
            home.add(JsonMaps.object("categoryObj", JsonMaps.object("categoryTitle", t.get("offers_title"))));
            List<Map<String, Object>> offers = OfferApi.visibleOffers(st, u, r.string("country"));
            for (int i = 0; i < offers.size(); i++) {
                home.add(JsonMaps.object(JsonMaps.bool(offers.get(i), "promoted") ? "promotedOfferObj" : "regularOfferObj", offer(st, u, offers.get(i), i + 1)));
            }
            List<Map<String, Object>> prio = new ArrayList<>();
            JsonMaps.list(JsonMaps.map(st.seed, "config"), "video_priorities").forEach(v -> prio.add(JsonMaps.object("videoSdkId", v)));
            Map<String, Object> m = account(st, u);
            m.putAll(JsonMaps.object("ts", st.now(), "ipAddress", r.string("ip"), "newBadgeStrIds", List.of(),
                    "refreshWaitDurationInfo", JsonMaps.object("homeFullFetchWait", st.cfg("home_fetch_wait_ms", 0)),
                    "bDoDeleteBranchData", r.string("branch_raw_data") != null, "bEnableKiip", false, "videoPriorities", prio,
                    "homeEntries", home, "bEnableInmarketSdk", false));
            return m;
        });
        s.route("/android_fetch_offer", JSON, r -> {
            User u = r.user();
            List<Object> sources = JsonMaps.list(JsonMaps.map(lg, "offerwalls"), r.need("offerwall"));
            if (sources.isEmpty()) {
                throw new ApiError(404, "Unknown offer wall.");
            }
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> o : OfferApi.visibleOffers(st, u, r.string("country"))) {
                if (sources.contains(o.get("source"))) {
                    l.add(offer(st, u, o, l.size() + 1));
                }
            }
            return JsonMaps.object("success", true, "offerEntries", l);
        });
        s.route("/android_precheck_offer_click", JSON, r -> {
            User u = r.user();
            Map<String, Object> o = OfferApi.offer(st, r.need("offerId"));
            User.Click c = OfferApi.clickOn(st, u, o);
            return JsonMaps.object("offerTrackingLink", OfferApi.link(o, c, u));
        });
        s.route("/android_precheck_generalsdk", JSON, r -> {
            User u = r.user();
            String id = r.need("generalSdkId");
            if (JsonMaps.<Map<String, Object>>list(lg, "walls").stream().noneMatch(w -> id.equals(w.get("generalSdkId")))) {
                throw new ApiError(404, "This offer wall is not available.");
            }
            st.sdkClicks.add(JsonMaps.object("user_id", u.id, "kind", "general", "id", id, "at", st.now()));
            return JsonMaps.object();
        });
        s.route("/android_precheck_viewvideo", JSON, r -> {
            return JsonMaps.object("bAllowVideo", OfferApi.takeVideo(st, r.user()));
        });
        s.route("/android_daily_bonus_checkin", JSON, r -> {
            User u = r.user();
            String day = dailyState(st, u);
            if (day.equals("not_offer_ready")) {
                throw new ApiError(403, JsonMaps.string(JsonMaps.map(lg, "home"), "daily_not_offer_ready"));
            }
            if (day.equals("not_ready")) {
                throw new ApiError(409, "You already checked in today.");
            }
            int pts = JsonMaps.integer(lg, "daily_bonus_points", 0);
            u.counts.put("daily_bonus_" + JsonMaps.date(st.now()), 1);
            st.event(u, "daily_bonus", 1);
            st.credit(u, pts, "Daily bonus", "Daily check-in", null, false);
            return JsonMaps.object("userInfo", userInfo(st, u), "pointsReceived", pts);
        });
        s.route("/android_ogury_consent", JSON, r -> account(st, r.user()));
        s.route("/android_refresh_extra", JSON, r -> {
            r.user();
            Map<String, Object> m = JsonMaps.copy(JsonMaps.map(lg, "inmarket"));
            m.put("success", true);
            return m;
        });
        s.route("/android_fetch_profile", JSON, r -> {
            User u = r.user();
            return JsonMaps.object("userInfo", userInfo(st, u), "userBadges", userBadges(st, u), "generalBadgesInfos", generalBadges(st),
                    "displayBadgeGroups", badgeGroups(st));
        });
        s.route("/referral", JSON, r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (User x : InviteApi.invitees(st, r.user(), r)) {
                l.add(JsonMaps.object("created", iso(x.invitedAt), "inviterEarning", (double) x.earnedForInviter,
                        "_referred", JsonMaps.object("profile", JsonMaps.object("photo", x.photo, "username", x.displayName()))));
            }
            return JsonMaps.object("referralList", l);
        });
        s.route("/activity_p", PLAIN_OUT, r -> {
            User u = r.user();
            int page = Math.max(1, r.integer("page", 1));
            List<Map<String, Object>> feeds = new ArrayList<>();
            for (int i = u.ledger.size() - 1 - (page - 1) * ProfileApi.PAGE; i >= 0 && feeds.size() < ProfileApi.PAGE; i--) {
                Map<String, Object> l = u.ledger.get(i);
                int p = JsonMaps.integer(l, "points", 0);
                feeds.add(JsonMaps.object("titleTxt", l.get("title"), "subtitleTxt", l.get("desc"), "valueTxt", (p >= 0 ? "+" : "-") + JsonMaps.pts(Math.abs(p)),
                        "valueTextColor", p >= 0 ? 0xFF2E7D32 : 0xFFC62828, "feedIconURL", l.get("icon"), "dateTxt", JsonMaps.date((Long) l.get("at"))));
            }
            Map<String, Object> inner = account(st, u);
            Map<String, Object> m = JsonMaps.object("data", wire(JSONValue.toJSONString(JsonMaps.object("feeds", feeds, "userAll", inner.get("userAll"),
                    "userBadges", inner.get("userBadges")))));
            m.putAll(counters(st, u));
            return m;
        });
        s.route("/activity_g", TEXT, r -> {
            r.user();
            List<Object[]> rows = new ArrayList<>();
            st.users.values().stream().filter(x -> !x.deleted)
                    .forEach(x -> x.ledger.stream().filter(l -> JsonMaps.integer(l, "points", 0) > 0).forEach(l -> rows.add(new Object[] {x, l})));
            rows.sort(Comparator.comparing(o -> -(Long) ((Map<?, ?>) o[1]).get("at")));
            List<Map<String, Object>> feeds = new ArrayList<>();
            for (Object[] o : rows.subList(0, Math.min(rows.size(), 50))) {
                User x = (User) o[0];
                Map<?, ?> l = (Map<?, ?>) o[1];
                feeds.add(JsonMaps.object("curUserId", x.id, "curUsername", x.displayName(), "userIconUrl", x.photo, "userPtsTxt", JsonMaps.pts(x.lifetime),
                        "titleTxt", l.get("title"), "valueTxt", "+" + JsonMaps.pts(JsonMaps.integer(l, "points", 0)), "subtitleTxt", l.get("desc"),
                        "dateTxt", JsonMaps.date((Long) l.get("at"))));
            }
            return JsonMaps.object("feeds", feeds);
        });
        StubServer.Handler catalog = r -> {
            r.user();
            List<Map<String, Object>> cards = new ArrayList<>();
            if (r.string("giftcard_ids") == null) {
                st.list("giftcards").forEach(gc -> cards.add(card(st, gc)));
            } else {
                for (String id : r.string("giftcard_ids").split(",")) {
                    cards.add(card(st, RewardApi.giftCard(st, id.trim())));
                }
            }
            List<Map<String, Object>> sel = new ArrayList<>();
            st.list("country_selectors").forEach(x -> sel.add(JsonMaps.object("countryName", x.get("selector_country_id"),
                    "countryTextDisp", x.get("selector_text_disp"), "countriesArray", x.get("countries_array"))));
            String def = RewardApi.countrySelect(st, r.string("country"));
            return JsonMaps.object("gcChoiceList", cards, "gcCountrySelectorList", sel, "gcDefaultCountrySelect", def);
        };
        s.route("/android_giftcard_catalog_all", JSON, catalog);
        s.route("/android_giftcard_catalog_specifics", JSON, catalog);
        s.route("/android_redeem_giftcard_v3", JSON, r -> {
            User u = r.user();
            Map<String, Object> gc = RewardApi.giftCard(st, r.need("gcStrId"));
            String id = JsonMaps.string(gc, "gc_str_id");
            boolean paypal = "PAYPAL".equals(JsonMaps.string(gc, "brand_type"));
            if (st.stock.get(id) == 0) {
                throw new ApiError(409, "This gift card is out of stock.");
            }
            String email = r.string("email") != null ? r.string("email") : u.paypal;
            if (paypal && (email == null || !email.matches(AccountApi.EMAIL))) {
                throw new ApiError(400, "Please enter a valid PayPal email.");
            }
            int cost = RewardApi.issue(st, u, gc, email);
            if (paypal) {
                u.paypal = email;
            }
            // the redeem bonus the detail page announces (ViewUtil.determineRedeemTxt)
            int redeemBonus = cost * JsonMaps.integer(lg, "redeem_bonus_percent", 0) / 100;
            if (redeemBonus > 0) {
                st.credit(u, redeemBonus, "Redeem bonus", JsonMaps.string(gc, "card_title"), JsonMaps.string(gc, "icon_url"), false);
            }
            st.event(u, "redeem", 1);
            Map<String, Object> t = st.text("redeemed", "card", JsonMaps.string(gc, "card_title"), "points", JsonMaps.pts(cost));
            return JsonMaps.object("curBalance", u.points, "plusPointsStr", redeemBonus > 0 ? "+" + JsonMaps.pts(redeemBonus) : null,
                    "redeemBonusTitle", t.get("redeem_bonus_title"), "redeemBonusMsg", t.get("redeem_bonus_msg"));
        });
        s.route("/android_redeemed_cardslist", JSON, r -> {
            User u = r.user();
            List<Map<String, Object>> l = new ArrayList<>();
            for (int i = u.cards.size() - 1; i >= 0; i--) {
                User.Card c = u.cards.get(i);
                long left = c.unlockAt - st.now();
                boolean locked = left > 0, paypal = "PAYPAL".equals(JsonMaps.string(c.gc, "brand_type"));
                if (!c.archived) {
                    l.add(JsonMaps.object("cardTitle", c.gc.get("card_title"), "isLocked", locked, "pinMsg", locked || c.pin == null ? null : "PIN " + c.pin,
                            "expireMsg", c.gc.get("validity_label"), "cardCodeValue", c.code,
                            "detailNumberMsg", locked ? "Unlocks in " + JsonMaps.left(left) : paypal ? "Sent to " + c.code : c.code,
                            "clickType", locked || paypal ? null : "click_type_copy_paste", "issuedDateMsg", "Issued " + JsonMaps.date(c.issued),
                            "terms", c.gc.get("terms"), "validityMsg", c.gc.get("validity_label"), "iconUrl", c.gc.get("icon_url"),
                            "bgColorHex", c.gc.get("bg_color_hex")));
                }
            }
            return JsonMaps.object("gcReceivedList", l);
        });
        s.route("/android_archive_card_v3", JSON, r -> {
            String code = r.need("cardCodeValue");
            User.Card c = r.user().cards.stream().filter(x -> !x.archived && code.equals(x.code)).findFirst()
                    .orElseThrow(() -> new ApiError(404, "Card not found."));
            c.archived = true;
            return JsonMaps.object();
        });
    }

    // ---- the older user object (model/User, ResponseData) and its companions

    /** "ann@mail.example" -> "a***@mail.example" */
    static String obscured(String email) {
        return email == null ? null : email.charAt(0) + "***" + email.substring(email.indexOf('@'));
    }

    static Map<String, Object> userInfo(State st, User u) {
        return JsonMaps.object("userId", u.id, "mixPanelId", "mp_" + u.cuid, "status", !u.registered ? "A" : u.verified ? "V" : "N",
                "obscuredEmail", obscured(u.email),
                "canEmail", u.canEmail, "canPush", u.canPush, "profile", JsonMaps.object("username", u.displayName(), "photo", u.photo),
                "inviter", u.inviter == null ? null : JsonMaps.object("username", u.inviter.displayName()),
                "inviteePts", AccountApi.referralPoints(st), "inviterPercent", st.cfg("inviter_percent", 0), "rewardLevel", u.level,
                "badgeFractionAchievedStr", u.badges.size() + "/" + st.list("badges").size(),
                "stats", JsonMaps.object("lifetimePoints", u.lifetime, "currentBalance", u.points, "totalInviteEarning", InviteApi.inviteEarnings(st, u),
                        "totalOffersCompleted", u.count("offer"), "qualifiedInvites", u.count("qualified"),
                        "totalVideosCompleted", u.count("video"), "totalProfilesCompleted", u.profileDone ? 1 : 0,
                        "totalCheckins", u.count("daily_bonus"), "totalScreenouts", 0));
    }

    static List<Map<String, Object>> userBadges(State st, User u) {
        List<Map<String, Object>> l = new ArrayList<>();
        u.badges.forEach((id, at) -> l.add(JsonMaps.object("badgeStrId", id, "achieveDateStr", JsonMaps.date(at),
                "pointsDisplayStr", "+" + JsonMaps.pts(JsonMaps.integer(st.find("badges", "badge_id", id), "points", 0)))));
        return l;
    }

    /** New-item counts: quizzes left, pending notices, karma plays ready and their points. */
    static Map<String, Object> counters(State st, User u) {
        List<User.Play> ready = BonusApi.plays(st, u).stream().filter(p -> BonusApi.playState(st, p).equals("kp_ready_to_begin")).toList();
        return JsonMaps.object("quizCount", st.list("quizzes").stream().filter(q -> !u.quizzes.contains(JsonMaps.string(q, "quiz_str_id"))).count(),
                "msgCount", u.notices.size(), "playCount", ready.size(),
                "playPoints", ready.stream().mapToInt(p -> JsonMaps.integer(p.seed, "offer_points", 0)).sum());
    }

    /** userAll, userBadges and the counters. */
    static Map<String, Object> account(State st, User u) {
        Map<String, Object> m = JsonMaps.object("userAll", JsonMaps.object("userInfo", userInfo(st, u)), "userBadges", userBadges(st, u));
        m.putAll(counters(st, u));
        return m;
    }

    static List<Map<String, Object>> generalBadges(State st) {
        List<Map<String, Object>> l = new ArrayList<>();
        st.list("badges").forEach(b -> l.add(JsonMaps.object("badgeStrId", b.get("badge_id"), "titleStr", b.get("title"), "descStr", b.get("desc"),
                "plusPointsDisplay", "+" + JsonMaps.pts(JsonMaps.integer(b, "points", 0)), "iconURL", b.get("icon_url"),
                "clientShortcutLinkType", b.get("shortcut"), "clientShortcutLinkTextStr", b.get("shortcut_text"))));
        return l;
    }

    static List<Map<String, Object>> badgeGroups(State st) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> row : st.list("badge_rows")) {
            Map<String, Object> m = JsonMaps.object("titleMsg", row.get("title_msg"));
            List<Object> ids = JsonMaps.list(row, "badges");
            for (int i = 0; i < Math.min(4, ids.size()); i++) {
                m.put("badgeStrId" + (i + 1), ids.get(i));
            }
            l.add(m);
        }
        return l;
    }

    /** One offer as ServiceUtil.parseSingleOffer reads it. */
    static Map<String, Object> offer(State st, User u, Map<String, Object> o, int rank) {
        String id = JsonMaps.string(o, "id");
        int pts = OfferApi.total(o);
        return JsonMaps.object("title", o.get("title"), "desc", o.get("desc"), "basePointsInt", pts, "plusPointsStr", "+" + JsonMaps.pts(pts),
                "link", OfferApi.link(o, OfferApi.clickFor(u, id), u), "id", id, "thumb", o.get("icon_url"), "source", o.get("source"),
                "price", "0", "packageName", o.get("appstore_id"), "bDisplayPromoted", JsonMaps.bool(o, "promoted"), "genericId", id,
                "rankValueStr", String.valueOf(rank));
    }

    static Map<String, Object> card(State st, Map<String, Object> gc) {
        return JsonMaps.object("gcStrId", gc.get("gc_str_id"), "cardTitle", gc.get("card_title"), "name", gc.get("name"),
                "currencyDenom", gc.get("currency_denom_str"), "pointVal", gc.get("point_val"), "desc", gc.get("validity_geo"),
                "country", gc.get("country"), "inStock", st.stock.get(JsonMaps.string(gc, "gc_str_id")) != 0, "brandType", gc.get("brand_type"),
                "terms", gc.get("terms"), "validityMsg", gc.get("validity_label"), "iconUrl", gc.get("icon_url"),
                "bgColorHex", gc.get("bg_color_hex"), "popularTxt", JsonMaps.bool(gc, "is_popular") ? "Popular" : null);
    }

    /** The older app's referrer code is the inviter's username (ReferrerHelper sets it against the user's own); a referral code works too. */
    static User inviter(State st, String code) {
        User u = st.byCode(code);
        return u != null ? u : st.users.values().stream().filter(x -> !x.deleted && x.username != null && x.username.equalsIgnoreCase(code))
                .findFirst().orElse(null);
    }

    /** ms -> "2025-03-03T14:05:00.000" (UTC), as ReferralStatusAdapter parses "created" */
    static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    /** The daily bonus opens after the first offer goal, once per UTC day. */
    static String dailyState(State st, User u) {
        return u.count("goal") == 0 ? "not_offer_ready" : u.count("daily_bonus_" + JsonMaps.date(st.now())) > 0 ? "not_ready" : "is_ready";
    }
}
