// Backend replacement (a stand-in for the real backend, which can't be had): home, offers, clicks,
// in-progress offers, removals, missing-reward claims, and the goal
// completion that offer networks report to the real backend (called here by the admin hook).
package com.cynerix.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;

public final class OfferApi implements StubServer.Module {
    public static final String SINGLE_GOAL = "dummy_single_offer";

    @Override
    public void register(StubServer s) {
        State st = s.state;
        s.route("/*/fetch_home_primary", r -> {
            User u = r.user();
            u.branchData = r.string("branch_raw_data") != null ? r.string("branch_raw_data") : u.branchData;
            u.adjustData = r.string("adjust_raw_data") != null ? r.string("adjust_raw_data") : u.adjustData;
            Map<String, Object> t = st.text("home");
            List<Map<String, Object>> visible = visibleOffers(st, u, r.string("locale_country")), all = new ArrayList<>(), promoted = new ArrayList<>();
            for (Map<String, Object> o : visible) {
                all.add(JsonMaps.object("offer_data", offerJson(st, u, o)));
                if (JsonMaps.bool(o, "promoted")) {
                    promoted.add(offerJson(st, u, o));
                }
            }
            List<Map<String, Object>> home = new ArrayList<>(), badges = new ArrayList<>(), configs = new ArrayList<>();
            st.list("home_messages").forEach(m -> home.add(JsonMaps.object("app_wall_message_data", m)));
            home.add(JsonMaps.object("daily_quest_data", BonusApi.questData(st, u)));
            home.add(JsonMaps.object("profile_reward_level_stat_data", rewardLevelStat(st, u)));
            st.list("badges").forEach(b -> badges.add(ProfileApi.badge(st, u, b)));
            home.add(JsonMaps.object("category_badge_data", JsonMaps.object("category_text_1", t.get("badges_title"), "entry_array", badges)));
            List<Map<String, Object>> inprog = inProgress(st, u);
            if (!inprog.isEmpty()) {
                home.add(JsonMaps.object("category_inprog_offer_data", JsonMaps.object("category_text_1", t.get("inprog_title"), "entry_array", inprog)));
            }
            if (!promoted.isEmpty()) {
                home.add(JsonMaps.object("category_horiz_offer_data", JsonMaps.object("category_type", "type_promoted", "category_text_1", t.get("promoted_title"),
                        "entry_array", promoted, "max_row_count", 3)));
            }
            List<Object> sections = new ArrayList<>();
            for (Object tag : JsonMaps.list(JsonMaps.map(st.seed, "config"), "home_tagged_tags")) {
                List<Map<String, Object>> tagged = new ArrayList<>();
                visible.stream().filter(o -> JsonMaps.list(o, "tags").contains(tag)).forEach(o -> tagged.add(offerJson(st, u, o)));
                if (!tagged.isEmpty()) {
                    sections.add(tag);
                    home.add(JsonMaps.object("category_horiz_offer_data", JsonMaps.object("category_type", "type_tagged", "tag_id", tag,
                            "category_text_1", JsonMaps.string(ProfileApi.tag(st, (String) tag), "tag_choice_disp"), "max_num_show_offers", 10,
                            "num_tagged_offers", tagged.size(), "entry_array", tagged.subList(0, Math.min(10, tagged.size())), "max_row_count", 3)));
                }
            }
            // the app keeps the offer list a tagged section's page reads only with category configs:
            // with none set, the tags that head no tagged section are the categories
            List<Object> categories = JsonMaps.list(JsonMaps.map(st.seed, "config"), "home_category_tags");
            if (categories.isEmpty() && !sections.isEmpty()) {
                categories = st.list("tags").stream().map(x -> x.get("tag_id")).filter(x -> !sections.contains(x)).toList();
            }
            for (Object tag : categories) {
                configs.add(JsonMaps.object("tag_id", tag, "display_name", JsonMaps.string(ProfileApi.tag(st, (String) tag), "tag_choice_disp")));
            }
            List<Map<String, Object>> play = new ArrayList<>(List.of(playtimeCard(st, u)));
            play.addAll(st.list("play_walls"));
            home.add(JsonMaps.object("category_play_app_data", JsonMaps.object("category_text_1", t.get("play_title"), "entry_array", play)));
            List<Map<String, Object>> walls = new ArrayList<>();
            st.list("survey_walls").forEach(w -> walls.add(JsonMaps.copy(w, "weblink_url")));
            walls.forEach(w -> w.put("general_json_data_str", State.token("g", w.get("general_id"))));
            home.add(JsonMaps.object("category_survey_data", JsonMaps.object("category_text_1", t.get("survey_title"), "entry_array", walls)));
            if (!st.list("articles").isEmpty()) {
                home.add(JsonMaps.object("category_article_data", JsonMaps.object("category_text_1", t.get("articles_title"), "entry_array", st.list("articles"))));
            }
            home.add(JsonMaps.object("category_offer_data", JsonMaps.object("category_type", "type_offer", "category_text_1", t.get("offers_title"), "category_config_array", configs,
                    "category_text_2", t.get("offers_subtitle"), "max_num_show_offers", st.cfg("max_num_show_offers", 30),
                    "max_num_show_horizontal_offers", 10, "search_bar_data", JsonMaps.object("offer_tag_list", st.list("tags")), "entry_array", all)));
            // the app pins the first entry as the chip that shows every offer
            List<Map<String, Object>> allTags = new ArrayList<>(List.of(JsonMaps.object("tag_id", "tag_all", "tag_choice_disp", t.get("all_tag"))));
            allTags.addAll(st.list("tags"));
            Map<String, Object> reply = JsonMaps.object("new_reward_notice_array", st.drain(u), "home_data_list", home,
                    "do_delete_branch_data", r.string("branch_raw_data") != null, "do_delete_adjust_data", r.string("adjust_raw_data") != null,
                    "has_available_bonuses", BonusApi.hasBonuses(st, u), "enable_additional_offers", true,
                    "home_info_url", st.cfgS("home_info_url"), "all_offer_tag_array", allTags,
                    "suggested_offer_limit", 10, "suggested_offer_tag", "tag_easy_reward");
            // the templates of the native survey cards the app builds from what its CPX, InBrain and TapResearch SDKs list
            Map<String, Object> templates = JsonMaps.map(st.seed, "native_templates");
            for (String k : templates.keySet()) {
                Map<String, Object> tpl = JsonMaps.copy(JsonMaps.map(templates, k), "tags");
                tpl.put("tag_data_array", tags(st, JsonMaps.map(templates, k)));
                reply.put(k, tpl);
            }
            return reply;
        });
        s.route("/app_all/fetch_inprogress_offers", r -> {
            Map<String, Object> m = st.text("inprogress");
            m.put("inprog_offer_array", inProgress(st, r.user()));
            return m;
        });
        s.route("/app_all/precheck_offer_click", r -> {
            User u = r.user();
            Map<String, Object> o = offer(st, State.untoken("o", r.need("offer_json_data_str")));
            User.Click c = clickOn(st, u, o);
            c.source = r.string("click_source");
            c.gaid = r.string("google_adv_id");
            c.tagId = r.string("selected_offer_tag_id");
            return JsonMaps.object("offer_tracking_link", link(o, c, u));
        });
        s.route("/app_all/precheck_inprogress_click", r -> {
            User u = r.user();
            User.Click c = click(r, u);
            Map<String, Object> o = offer(st, c.offerId);
            return JsonMaps.object("offer_tracking_link", link(o, c, u), "offer_package_name", o.get("appstore_id"));
        });
        s.route("/app_all/precheck_nativesdk_click", r -> {
            st.sdkClicks.add(JsonMaps.object("user_id", r.user().id, "kind", "native", "id", r.need("native_sdk_id"), "title", r.string("title"),
                    "points_str", r.string("points_str"), "data", r.string("offer_native_json_str"), "at", st.now()));
            return JsonMaps.object();
        });
        s.route("/app_all/precheck_general_click", r -> {
            User u = r.user();
            String id = r.need("general_id");
            st.sdkClicks.add(JsonMaps.object("user_id", u.id, "kind", "general", "id", id, "session", r.string("fennoren_session_id"), "at", st.now()));
            Map<String, Object> wall = st.find("survey_walls", "general_id", id);
            return JsonMaps.object("weblink_url", wall == null ? null : JsonMaps.fill(wall.get("weblink_url"), JsonMaps.object("cuid", u.cuid)));
        });
        s.route("/app_all/precheck_playtime_click", r -> {
            User u = r.user();
            if (playtimeState(st, u).equals("ready_to_get_scratcher_checkin")) {
                u.playtimeNext = st.now() + st.cfg("playtime_checkin_hours", 24) * 3600000L;
                st.grantScratchers(u, st.cfgS("playtime_scratcher"), 1, "Playtime check-in");
                st.event(u, "playtime", 1);
            }
            return JsonMaps.object("new_reward_notice_array", st.drain(u), "playtime_card_data", playtimeCard(st, u));
        });
        s.route("/app_all/precheck_video_click", r -> {
            User u = r.user();
            // The bonus page asks with its entry id (entry_type_allvideos); the SDK is picked after the answer.
            String vid = r.need("video_sdk_id");
            if (!vid.equals("entry_type_allvideos") && !JsonMaps.list(JsonMaps.map(st.seed, "config"), "video_priorities").contains(vid)) {
                throw new ApiError(400, "Unknown video source.");
            }
            return JsonMaps.object("allow_video", takeVideo(st, u));
        });
        s.route("/app_all/add_offer_remove", r -> {
            User u = r.user();
            String oid = r.string("offer_json_data_str") == null ? null : State.untoken("o", r.string("offer_json_data_str"));
            if (oid == null && r.string("click_json_data_str") == null) {
                throw new ApiError(400, "Nothing to remove.");
            }
            if (oid != null) {
                u.removedOffers.add(oid);
            }
            if (r.string("click_json_data_str") != null) {
                click(r, u).removed = true;
            }
            return JsonMaps.object();
        });
        s.route("/app_all/offer_share_strings", r -> {
            User u = r.user();
            String oid = r.string("offer_json_data_str") != null ? State.untoken("o", r.string("offer_json_data_str")) : click(r, u).offerId;
            Map<String, Object> o = offer(st, oid);
            if (o == null) {
                throw new ApiError(404, "This offer is no longer available.");
            }
            return st.text("share_offer", "title", o.get("title"), "code", u.refCode, "link", st.cfgS("invite_link_base") + u.refCode);
        });
        s.route("/app_all/missing_rewards_page", r -> {
            User u = r.user();
            User.Click c = click(r, u);
            Map<String, Object> o = offer(st, c.offerId);
            boolean open = !completed(o, c);
            Map<String, Object> m = st.text(open ? "missing_rewards" : "missing_rewards_closed", "title", o.get("title"),
                    "max_mb", st.cfg("claim_max_bytes", 0) / 1048576);
            m.putAll(JsonMaps.object("allow_submit", open, "file_total_max_size_bytes", st.cfg("claim_max_bytes", 0),
                    "notes_max_num_characters", st.cfg("claim_max_notes", 500)));
            return m;
        });
        s.route("/app_all/missing_rewards_submit", r -> {
            User u = r.user();
            User.Click c = click(r, u);
            Map<String, Object> o = offer(st, c.offerId);
            List<Map<String, Object>> goals = JsonMaps.list(o, "goals");
            String gid = r.need("goal_id");
            if (gid.equals(SINGLE_GOAL) && goals.size() == 1) {
                gid = JsonMaps.string(goals.get(0), "goal_id");
            }
            String g = gid;
            if (goals.stream().noneMatch(x -> g.equals(JsonMaps.string(x, "goal_id")))) {
                throw new ApiError(400, "Unknown goal.");
            }
            if (c.achieved.contains(gid)) {
                throw new ApiError(409, "This goal was already credited.");
            }
            if (c.underReview.contains(gid)) {
                throw new ApiError(409, "A claim for this goal is already under review.");
            }
            long size = r.files.stream().mapToLong(f -> f.bytes().length).sum();
            String notes = r.string("notes");
            if (r.files.isEmpty() || size > st.cfg("claim_max_bytes", Integer.MAX_VALUE)
                    || notes != null && notes.length() > st.cfg("claim_max_notes", 500)) {
                throw new ApiError(400, "Please attach screenshots within the size limit.");
            }
            c.underReview.add(gid);
            c.claims.add(JsonMaps.object("goal_id", gid, "notes", notes, "files", new ArrayList<>(r.files), "at", st.now()));
            return JsonMaps.object();
        });
        s.route("/app_all/misc_update", r -> {
            User u = r.user();
            // The app sends [{"name": package, "is_on_device": bool}, ...] for its in-progress packages.
            if (JSONValue.parse(String.valueOf(r.string("pkg_name_str"))) instanceof List<?> pkgs) {
                List<String> on = new ArrayList<>();
                for (Object o : pkgs) {
                    if (o instanceof Map<?, ?> m && Boolean.TRUE.equals(m.get("is_on_device"))) {
                        on.add(String.valueOf(m.get("name")));
                    }
                }
                u.clicks.forEach(c -> c.onDevice = on.contains(JsonMaps.string(offer(st, c.offerId), "appstore_id")));
            }
            return JsonMaps.object();
        });
    }

    static Map<String, Object> offer(State st, String id) {
        Map<String, Object> o = st.find("offers", "id", id);
        return o == null || JsonMaps.string(o, "active") != null && !JsonMaps.bool(o, "active") ? null : o;
    }

    static User.Click clickFor(User u, String offerId) {
        return u.clicks.stream().filter(c -> c.offerId.equals(offerId)).findFirst().orElse(null);
    }

    /**
     * A click on an offer: the user's click (a new one on the first), back from removed; 404 when the
     * offer is gone, 409 when the user completed it.
     */
    static User.Click clickOn(State st, User u, Map<String, Object> o) {
        if (o == null) {
            throw new ApiError(404, "This offer is no longer available.");
        }
        User.Click c = clickFor(u, JsonMaps.string(o, "id"));
        if (c != null && completed(o, c)) {
            throw new ApiError(409, "You already completed this offer.");
        }
        if (c == null) {
            c = new User.Click(st.newId(), JsonMaps.string(o, "id"), st.now());
            u.clicks.add(c);
        }
        c.removed = false;
        u.removedOffers.remove(JsonMaps.string(o, "id"));
        return c;
    }

    /** The user's click named by click_json_data_str; 404 when it is not theirs. */
    static User.Click click(Req r, User u) {
        String id = State.untoken("c", r.need("click_json_data_str"));
        return u.clicks.stream().filter(c -> String.valueOf(c.id).equals(id)).findFirst()
                .orElseThrow(() -> new ApiError(404, "This offer is no longer in progress."));
    }

    static boolean karmaTime(Map<String, Object> o) {
        return "reward_karmatime".equals(JsonMaps.string(o, "reward_type"));
    }

    static boolean completed(Map<String, Object> o, User.Click c) {
        return karmaTime(o) ? c.ktLevels.size() >= JsonMaps.list(o, "karmatime_points_array").size()
                : c.achieved.size() >= JsonMaps.list(o, "goals").size();
    }

    /** Active offers for the user's country, minus removed and completed ones; offers with a preferred tag first. */
    static List<Map<String, Object>> visibleOffers(State st, User u, String country) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> o : st.list("offers")) {
            User.Click c = clickFor(u, JsonMaps.string(o, "id"));
            List<Object> countries = JsonMaps.list(o, "countries");
            if (offer(st, JsonMaps.string(o, "id")) != null && !u.removedOffers.contains(JsonMaps.string(o, "id")) && (c == null || !completed(o, c))
                    && (countries.isEmpty() || countries.contains(country))) {
                l.add(o);
            }
        }
        l.sort(Comparator.comparing(o -> JsonMaps.list(o, "tags").stream().noneMatch(u.tagPrefs::contains)));
        return l;
    }

    static int total(Map<String, Object> o) {
        List<Map<String, Object>> goals = JsonMaps.list(o, "goals");
        return karmaTime(o) ? JsonMaps.<Number>list(o, "karmatime_points_array").stream().mapToInt(Number::intValue).sum()
                : goals.stream().mapToInt(g -> JsonMaps.integer(g, "points", 0)).sum();
    }

    static String link(Map<String, Object> o, User.Click c, User u) {
        return (String) JsonMaps.fill(o.get("tracking_link_url"), JsonMaps.object("click_id", c == null ? 0 : c.id, "cuid", u.cuid));
    }

    static List<Map<String, Object>> goals(State st, Map<String, Object> o, User.Click c) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> g : JsonMaps.<Map<String, Object>>list(o, "goals")) {
            String id = JsonMaps.string(g, "goal_id"), lvl = JsonMaps.string(g, "scratcher_level_str");
            l.add(JsonMaps.object("goal_id", id, "goal_title", g.get("goal_title"), "goal_points_str", JsonMaps.pts(JsonMaps.integer(g, "points", 0)),
                    "is_goal_achieved", c != null && c.achieved.contains(id), "is_under_review", c != null && c.underReview.contains(id),
                    "scratcher_level_str", lvl, "scratcher_qty_str", lvl == null ? null : String.valueOf(JsonMaps.integer(g, "scratcher_qty", 1)),
                    "scratcher_expected_points_str", lvl == null ? null : JsonMaps.pts(BonusApi.expected(st, lvl)),
                    "goal_detail_msg", g.get("goal_detail_msg"), "missing_rewards_goal_suffix", "(" + JsonMaps.pts(JsonMaps.integer(g, "points", 0)) + " points)"));
        }
        return l;
    }

    static List<Map<String, Object>> tags(State st, Map<String, Object> o) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Object t : JsonMaps.list(o, "tags")) {
            if (st.find("tags", "tag_id", (String) t) != null) {
                l.add(st.find("tags", "tag_id", (String) t));
            }
        }
        return l;
    }

    /** One offer as the user sees it. */
    static Map<String, Object> offerJson(State st, User u, Map<String, Object> o) {
        String id = JsonMaps.string(o, "id");
        User.Click c = clickFor(u, id);
        List<Map<String, Object>> goals = goals(st, o, c);
        List<String> parts = new ArrayList<>();
        goals.forEach(g -> parts.add((String) g.get("goal_points_str")));
        long users = st.users.values().stream().filter(x -> clickFor(x, id) != null).count();
        long rewarded = st.users.values().stream().mapToLong(x -> clickFor(x, id) == null ? 0 : clickFor(x, id).achieved.size()).sum();
        Map<String, Object> m = JsonMaps.object("offer_reward_type_str", o.get("reward_type"), "unique_id", id + "_" + JsonMaps.string(o, "source").toLowerCase(), "title", o.get("title"),
                "desc", o.get("desc"), "points_str", JsonMaps.pts(total(o)), "popup_points_str", JsonMaps.pts(total(o)) + " points", "points_total_breakdown_str", parts.isEmpty() ? null : String.join(" + ", parts),
                "tracking_link_url", link(o, c, u), "icon_url", o.get("icon_url"), "corner_text_str", o.get("corner_text_str"),
                "total_rewarded_str", JsonMaps.pts(rewarded) + " rewards paid", "user_count_str", JsonMaps.pts(users) + " users",
                "goal_info_array", goals, "tag_data_array", tags(st, o), "appstore_id", o.get("appstore_id"),
                "on_device_str", c != null && c.onDevice ? "Installed" : null, "offer_json_data_str", State.token("o", id),
                "offer_goal_count_str", goals.size() + (goals.size() == 1 ? " goal" : " goals"));
        if (karmaTime(o)) {
            m.putAll(JsonMaps.object("karmatime_points_array", o.get("karmatime_points_array"),
                    "karmatime_time_required_array", o.get("karmatime_time_required_array"), "karmatime_total_points_str", JsonMaps.pts(total(o))));
        }
        return m;
    }

    /** The user's clicked offers that are not removed, newest first (the in-progress list and its Home category). */
    static List<Map<String, Object>> inProgress(State st, User u) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (int i = u.clicks.size() - 1; i >= 0; i--) {
            User.Click c = u.clicks.get(i);
            if (!c.removed && offer(st, c.offerId) != null) {
                l.add(inProgressJson(st, u, c));
            }
        }
        return l;
    }

    static Map<String, Object> inProgressJson(State st, User u, User.Click c) {
        Map<String, Object> o = offer(st, c.offerId);
        List<Map<String, Object>> goals = goals(st, o, c);
        int total = total(o), earned = 0;
        for (Map<String, Object> g : JsonMaps.<Map<String, Object>>list(o, "goals")) {
            earned += c.achieved.contains(JsonMaps.string(g, "goal_id")) ? JsonMaps.integer(g, "points", 0) : 0;
        }
        List<String> tagIds = new ArrayList<>(), tagDisp = new ArrayList<>();
        tags(st, o).forEach(t -> {
            tagIds.add(JsonMaps.string(t, "tag_id"));
            tagDisp.add(JsonMaps.string(t, "tag_choice_disp"));
        });
        Map<String, Object> m = JsonMaps.object("offer_reward_type_str", o.get("reward_type"), "title", o.get("title"), "desc", o.get("desc"),
                "date_str", "Started " + JsonMaps.date(c.at), "points_str", JsonMaps.pts(total), "popup_points_str", JsonMaps.pts(total) + " points", "tracking_link_url", link(o, c, u),
                "icon_url", o.get("icon_url"), "tag_id_array", tagIds, "tag_disp_array", tagDisp, "app_store_id", o.get("appstore_id"),
                "points_total_breakdown_str", JsonMaps.pts(earned) + " of " + JsonMaps.pts(total), "goal_info_array", goals,
                "goals_completed_progress_numerator_str", String.valueOf(c.achieved.size()),
                "goals_completed_progress_denominator_str", String.valueOf(goals.size()),
                "click_misc_str", karmaTime(o) ? o.get("id") : c.source == null ? null : "From " + c.source.replace('_', ' '), "is_on_device", c.onDevice,
                "click_json_data_str", State.token("c", c.id), "offer_source", o.get("source"));
        if (karmaTime(o)) {
            List<Number> pts = JsonMaps.list(o, "karmatime_points_array"), req = JsonMaps.list(o, "karmatime_time_required_array");
            int lvl = Math.min(c.ktLevels.size(), req.size() - 1);
            earned = 0;
            for (int i : c.ktLevels) {
                earned += pts.get(i - 1).intValue();
            }
            // the app shows fraction x the level's required minutes (counted from the start) as the minutes played
            double need = req.get(lvl).intValue();
            m.putAll(JsonMaps.object("karmatime_points_array", pts, "karmatime_time_required_array", req, "karmatime_total_points_str", JsonMaps.pts(total),
                    "karmatime_current_level", lvl + 1,
                    "karmatime_current_level_progress_fraction", Math.min(1.0, c.ktMinutes / need),
                    "karmatime_current_level_remaining_minutes_str", String.valueOf((int) Math.ceil(Math.max(0, req.get(lvl).intValue() - c.ktMinutes))),
                    "karmatime_total_points_earned", earned, "was_on_device", c.onDevice, "karmatime_google_advertising_id", c.gaid,
                    "karmatime_expiration_str", "Ends " + JsonMaps.date(c.at + st.cfg("karmatime_days", 30) * 86400000L)));
        }
        m.putAll(JsonMaps.object("pts_numerator_str", JsonMaps.pts(earned), "pts_denominator_str", JsonMaps.pts(total),
                "progress_bar_scale_val", total == 0 ? 0.0 : earned / (double) total));
        return m;
    }

    /** The reward-level card: progress toward the next denomination of the preferred gift card (brand and country). */
    static Map<String, Object> rewardLevelStat(State st, User u) {
        List<Map<String, Object>> denoms = new ArrayList<>();
        st.list("giftcards").stream().filter(gc -> RewardApi.preferenceId(gc).equals(u.gcPref))
                .sorted(Comparator.comparingInt(gc -> JsonMaps.integer(gc, "point_val", 0))).forEach(gc -> denoms.add(RewardApi.cardChoice(st, gc)));
        Map<String, Object> m = JsonMaps.object("has_preferred_gift_card", !denoms.isEmpty(), "current_points", u.points);
        if (!denoms.isEmpty()) {
            int idx = 0;
            while (idx < denoms.size() - 1 && JsonMaps.integer(denoms.get(idx), "point_val", 0) <= u.points) {
                idx++;
            }
            Map<String, Object> target = denoms.get(idx);
            int need = JsonMaps.integer(target, "point_val", 0);
            List<Object> interval = new ArrayList<>();
            if (idx > 0) {
                interval.add(denoms.get(idx - 1).get("currency_denom_str"));
            }
            interval.add(target.get("currency_denom_str"));
            m.putAll(JsonMaps.object("giftcard_name", target.get("card_title"), "icon_url", target.get("icon_url"),
                    "progress_bar_scale_val", Math.min(1.0, u.points / (double) need), "target_points_str", JsonMaps.pts(need),
                    "points_needed_str", u.points < need ? JsonMaps.pts(need - u.points) : null, "interval_gift_card_denom_list", interval,
                    "gc_denom_index", idx, "gc_choice_list", denoms));
        }
        return JsonMaps.object("gift_card_progress_data", m);
    }

    /** Whether the user has a video left today (the day's count, kept under "videos_<day>", is under the daily limit). */
    static boolean videoLeft(State st, User u) {
        return u.count("videos_" + JsonMaps.date(st.now())) < st.cfg("video_daily_limit", 10);
    }

    /** Counts one of today's videos when one is left; false at the daily limit. */
    static boolean takeVideo(State st, User u) {
        boolean allow = videoLeft(st, u);
        if (allow) {
            u.counts.merge("videos_" + JsonMaps.date(st.now()), 1, Integer::sum);
        }
        return allow;
    }

    static String playtimeState(State st, User u) {
        return u.count("goal") == 0 ? "not_ready_no_offer_completed"
                : st.now() < u.playtimeNext ? "countdown_checkin_inprogress" : "ready_to_get_scratcher_checkin";
    }

    static Map<String, Object> playtimeCard(State st, User u) {
        String state = playtimeState(st, u);
        Map<String, Object> t = st.text("playtime", "left", JsonMaps.left(u.playtimeNext - st.now()));
        return JsonMaps.object("entry_state", state, "general_id", "entry_type_adjoe", "title", t.get("title"), "desc_1", t.get(state),
                "playtime_dialog_data_intro", t.get("playtime_dialog_data_intro"));
    }

    /** A partner reports a completed goal: points, ledger row, notices, scratchers, badges, quest progress, referral share. */
    static void completeGoal(State st, User u, User.Click c, Map<String, Object> o, Map<String, Object> g) {
        String gid = JsonMaps.string(g, "goal_id");
        if (c.achieved.contains(gid)) {
            throw new ApiError(409, "Goal already credited.");
        }
        c.achieved.add(gid);
        c.underReview.remove(gid);
        int pts = JsonMaps.integer(g, "points", 0);
        st.credit(u, pts, JsonMaps.string(o, "title"), JsonMaps.string(g, "goal_title"), JsonMaps.string(o, "icon_url"), true);
        st.notice(u, "reward_points", "points_str", String.valueOf(pts)); // plain digits: the app reads it as a number
        st.grantScratchers(u, JsonMaps.string(g, "scratcher_level_str"), JsonMaps.integer(g, "scratcher_qty", 1), JsonMaps.string(o, "title"));
        st.event(u, "goal", 1);
        if (completed(o, c)) {
            st.event(u, "offer", 1);
        }
        BonusApi.questStep(st, u, JsonMaps.string(g, "goal_title"), pts);
    }
}
