// Backend replacement (a stand-in for the real backend, which can't be had): profile, settings,
// badges and the earnings history.
package com.cynerix.stubserver;

import java.time.Year;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;

public final class ProfileApi implements StubServer.Module {
    static final int PAGE = 100;

    @Override
    public void register(StubServer s) {
        State st = s.state;
        s.route("/app_all/fetch_page", r -> {
            User u = r.user();
            String type = r.need("page_type");
            switch (type) {
                case "page_delete_account", "page_notif_settings" -> {
                    return st.text(type, "name", u.displayName());
                }
                case "page_verify_email_status" -> {
                    return JsonMaps.object("user_email", u.email);
                }
                case "page_account_setting" -> {
                    List<Map<String, Object>> entries = new ArrayList<>();
                    for (Map<String, Object> e : st.list("settings_entries")) {
                        if (u.registered || !JsonMaps.bool(e, "registered_only")) {
                            entries.add(JsonMaps.copy(e, "registered_only"));
                        }
                    }
                    return JsonMaps.object("settings_entry_array", entries, "display_client_user_id", u.cuid,
                            "debug_user_id_str", String.valueOf(u.id), "debug_client_user_id", u.cuid, "user_email", u.email);
                }
                case "page_profile_detail" -> {
                    List<Map<String, Object>> mine = new ArrayList<>();
                    u.tagPrefs.forEach(t -> mine.add(tag(st, t)));
                    List<Map<String, Object>> prefs = RewardApi.preferenceChoices(st);
                    int year = Year.now().getValue();
                    return JsonMaps.object("offertag_preference_selected_array", mine, "offertag_preference_choice_array", st.list("tags"),
                            "giftcard_preference_choice_array", prefs,
                            "giftcard_preference_selected_data", prefs.stream()
                                    .filter(p -> JsonMaps.string(p, "giftcard_preference_choice_id").equals(u.gcPref)).findFirst().orElse(null),
                            "youngest_choice_birth_year", year - 13, "oldest_choice_birth_year", year - 100,
                            "giftcard_paypal_email", u.paypal, "gender", u.gender, "month_num", u.birthMonth, "year_num", u.birthYear);
                }
                default -> throw new ApiError(400, "Unknown page.");
            }
        });
        s.route("/app_all/fetch_profile", r -> {
            User u = r.user();
            int offerPts = u.ledger.stream().filter(l -> JsonMaps.bool(l, "offer")).mapToInt(l -> JsonMaps.integer(l, "points", 0)).sum();
            Map<String, Object> m = st.text("profile", "points", JsonMaps.pts(u.points), "offer_points", JsonMaps.pts(offerPts),
                    "level", u.level, "name", u.displayName());
            m.putAll(JsonMaps.object("user_email", u.email, "new_reward_notice_array", st.drain(u), "badges_row_data_array", badgeRows(st, u),
                    "photo_url_choice_array", JsonMaps.list(JsonMaps.map(st.seed, "config"), "photo_urls"), "photo_url", u.photo));
            return m;
        });
        s.route("/app_all/profile_update", r -> {
            User u = r.user();
            String gender = r.string("profile_gender");
            int month = r.integer("profile_birth_month", -1), year = r.integer("profile_birth_year", -1), now = Year.now().getValue();
            if (gender != null && !gender.matches("male|female") || month < -1 || month > 12
                    || year != -1 && (year > now - 13 || year < now - 100)) {
                throw new ApiError(400, "Please check your answers.");
            }
            String gc = r.string("profile_giftcard_preference_id");
            if (gc != null && RewardApi.preferenceChoices(st).stream().noneMatch(p -> gc.equals(JsonMaps.string(p, "giftcard_preference_choice_id")))) {
                throw new ApiError(400, "Unknown gift card choice.");
            }
            List<String> tags = new ArrayList<>();
            if (JSONValue.parse(String.valueOf(r.string("profile_offertag_preference_array"))) instanceof List<?> l) {
                for (Object o : l) {
                    String t = o instanceof Map<?, ?> m ? JsonMaps.string(m, "tag_id") : null;
                    if (st.find("tags", "tag_id", t) != null) {
                        tags.add(t);
                    }
                }
            }
            String paypal = r.string("profile_giftcard_paypal_email");
            if (paypal != null && !paypal.matches(AccountApi.EMAIL)) {
                throw new ApiError(400, "Please enter a valid PayPal email.");
            }
            u.paypal = paypal != null ? paypal : u.paypal;
            u.tagPrefs = tags;
            u.gcPref = gc;
            u.gender = gender;
            u.birthMonth = month;
            u.birthYear = year;
            u.profileDone = true;
            st.event(u, "profile", 1);
            return JsonMaps.object("profile_reward_level_stat_data", OfferApi.rewardLevelStat(st, u));
        });
        s.route("/app_all/change_photo", r -> {
            User u = r.user();
            String url = r.need("photo_url");
            if (!url.matches("https?://\\S+")) {
                throw new ApiError(400, "Bad photo address.");
            }
            u.photo = url;
            return JsonMaps.object("photo_url", url);
        });
        s.route("/app_all/notif_settings_change", r -> {
            User u = r.user();
            u.canEmail = r.bool("email_flag");
            u.canPush = r.bool("push_flag");
            return JsonMaps.object("push_notif_success_msg", JsonMaps.string(st.text("notif_changed"), u.canPush ? "on" : "off"));
        });
        s.route("/app_all/badge_trigger", r -> {
            User u = r.user();
            Map<String, Object> b = st.find("badges", "badge_id", r.need("trig_badge_id"));
            if (b == null || !JsonMaps.bool(b, "triggerable")) {
                throw new ApiError(400, "This badge cannot be claimed here.");
            }
            if (JsonMaps.string(b, "trigger_param") != null && !r.bool(JsonMaps.string(b, "trigger_param"))) {
                throw new ApiError(400, JsonMaps.string(b, "trigger_fail_msg"));
            }
            st.award(u, JsonMaps.string(b, "badge_id"));
            return JsonMaps.object("new_reward_notice_array", st.drain(u));
        });
        s.route("/app_all/fetch_myearnings", r -> {
            User u = r.user();
            int page = Math.max(1, r.integer("page", 1));
            List<Map<String, Object>> feeds = new ArrayList<>();
            for (int i = u.ledger.size() - 1 - (page - 1) * PAGE; i >= 0 && feeds.size() < PAGE; i--) {
                Map<String, Object> l = u.ledger.get(i);
                int p = JsonMaps.integer(l, "points", 0);
                feeds.add(JsonMaps.object("points_str", (p >= 0 ? "+" : "-") + JsonMaps.pts(Math.abs(p)), "is_positive", p >= 0, "title", l.get("title"),
                        "desc", l.get("desc"), "feed_icon_url", l.get("icon"), "date_txt", JsonMaps.date((Long) l.get("at"))));
            }
            return JsonMaps.object("feeds", feeds);
        });
    }

    static Map<String, Object> tag(State st, String tagId) {
        return st.find("tags", "tag_id", tagId);
    }

    /** Rows of four badges with the user's achieved dates and progress. */
    static List<Map<String, Object>> badgeRows(State st, User u) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : st.list("badge_rows")) {
            List<Map<String, Object>> badges = new ArrayList<>();
            for (Object id : JsonMaps.list(row, "badges")) {
                badges.add(badge(st, u, st.find("badges", "badge_id", (String) id)));
            }
            rows.add(JsonMaps.object("title_msg", row.get("title_msg"), "subtitle_msg", row.get("subtitle_msg"), "badge_data_array", badges));
        }
        return rows;
    }

    static Map<String, Object> badge(State st, User u, Map<String, Object> b) {
        String id = JsonMaps.string(b, "badge_id"), ev = JsonMaps.string(b, "event");
        Long at = u.badges.get(id);
        int have = "earnings".equals(ev) ? u.lifetime : u.count(ev);
        return JsonMaps.object("badge_id", id, "title", b.get("title"), "desc", b.get("desc"), "icon_url", b.get("icon_url"),
                "points_display", "+" + JsonMaps.pts(JsonMaps.integer(b, "points", 0)), "achieved_date_msg", at == null ? null : "Earned " + JsonMaps.date(at),
                "progress_bar_scale_val", at != null ? 1.0 : Math.min(1.0, have / (double) JsonMaps.integer(b, "count", 1)));
    }
}
