// Backend replacement (a stand-in for the real backend, which can't be had): bonus page, quizzes,
// daily quest, scratchers and karma plays.
package com.cynerix.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class BonusApi implements StubServer.Module {
    static final long DAY = 86400000L;

    @Override
    public void register(StubServer s) {
        State st = s.state;
        s.route("/app_all/bonus_page", r -> {
            User u = r.user();
            List<Map<String, Object>> tickets = new ArrayList<>();
            liveTickets(st, u).forEach(x -> tickets.add(ticketJson(st, x)));
            Map<String, Object> t = st.text("bonus", "tickets", tickets.size());
            List<Map<String, Object>> home = new ArrayList<>();
            st.list("app_links").forEach(a -> home.add(JsonMaps.object("app_link_reminder_data", a)));
            for (Map<String, Object> b : st.list("badges")) {
                if (JsonMaps.bool(b, "reminder") && !u.badges.containsKey(JsonMaps.string(b, "badge_id"))) {
                    home.add(JsonMaps.object("badge_reminder_data", JsonMaps.object("badge_id", b.get("badge_id"), "title", b.get("title"), "desc", b.get("desc"),
                            "icon_url", b.get("icon_url"), "points_str", "+" + JsonMaps.pts(JsonMaps.integer(b, "points", 0)), "badge_data", ProfileApi.badge(st, u, b))));
                }
            }
            if (!u.vip) {
                home.add(JsonMaps.object("invite_reminder_data", st.text("invite_reminder", "percent", st.cfg("inviter_percent", 0))));
            }
            home.add(JsonMaps.object("category_data_v2", JsonMaps.object("category_type", "type_general_more_earnings", "category_text_1", t.get("more_title"),
                    "category_text_2", t.get("more_subtitle"))));
            boolean video = OfferApi.videoLeft(st, u);
            for (Map<String, Object> g : st.list("general_entries")) {
                Map<String, Object> m = JsonMaps.copy(g);
                m.put("general_json_data_str", State.token("g", g.get("general_id")));
                if ("entry_type_allvideos".equals(g.get("general_id"))) {
                    m.put("entry_state", video ? "video_ready_yes" : "video_ready_no");
                }
                home.add(JsonMaps.object("general_type_data", m));
            }
            home.add(JsonMaps.object("category_scratcher_data", JsonMaps.object("category_text_1", t.get("scratcher_title"), "entry_array", tickets)));
            st.list("quizzes").stream().filter(q -> !u.quizzes.contains(JsonMaps.string(q, "quiz_str_id"))).findFirst().ifPresent(q -> {
                Map<String, Object> m = JsonMaps.copy(q, "answer");
                m.putAll(JsonMaps.object("points_str", "+" + JsonMaps.pts(JsonMaps.integer(q, "points_int", 0)), "points_msg_str", "Answer right for " + JsonMaps.pts(JsonMaps.integer(q, "points_int", 0)) + " points"));
                home.add(JsonMaps.object("quiz_data", m));
            });
            // The category counts the plays (one list per card); each card then follows as its own row.
            List<Object> plays = new ArrayList<>();
            plays(st, u).forEach(p -> plays.add(List.of(playJson(st, p))));
            if (!plays.isEmpty()) {
                home.add(JsonMaps.object("category_karmaplay_data", JsonMaps.object("category_text_1", t.get("karmaplay_title"), "category_text_2",
                        t.get("karmaplay_subtitle"), "entry_array", plays)));
                plays.forEach(p -> home.add(JsonMaps.object("karma_play_data_array", p)));
            }
            List<Map<String, Object>> videos = new ArrayList<>();
            JsonMaps.list(JsonMaps.map(st.seed, "config"), "video_priorities").forEach(v -> videos.add(JsonMaps.object("video_sdk_id", v)));
            return JsonMaps.object("new_reward_notice_array", st.drain(u), "home_data_list", home, "video_priority_list", videos,
                    "bonus_info_url", st.cfgS("bonus_info_url"));
        });
        s.route("/app_all/grade_quiz", r -> {
            User u = r.user();
            Map<String, Object> q = st.find("quizzes", "quiz_str_id", r.need("quiz_strid"));
            if (q == null) {
                throw new ApiError(404, "This quiz is no longer available.");
            }
            String id = JsonMaps.string(q, "quiz_str_id"), ans = r.need("quiz_selection_answer");
            if (u.quizzes.contains(id)) {
                throw new ApiError(409, "You already answered this quiz.");
            }
            if (!ans.matches("opt[1-4]")) {
                throw new ApiError(400, "Please pick an answer.");
            }
            u.quizzes.add(id);
            boolean ok = ans.equals(JsonMaps.string(q, "answer"));
            int pts = ok ? JsonMaps.integer(q, "points_int", 0) : 0;
            if (ok) {
                st.credit(u, pts, "Quiz: " + JsonMaps.string(q, "title"), JsonMaps.string(q, "question"), null, false);
                st.notice(u, "reward_points", "points_str", String.valueOf(pts));
                st.event(u, "quiz", 1);
            }
            Map<String, Object> m = st.text(ok ? "quiz_right" : "quiz_wrong", "points", JsonMaps.pts(pts), "answer", q.get(JsonMaps.string(q, "answer")));
            m.putAll(JsonMaps.object("quiz_is_correct", ok, "dialog_points_str", "+" + JsonMaps.pts(pts), "new_reward_notice_array", st.drain(u)));
            return m;
        });
        s.route("/app_all/daily_quest", r -> {
            User u = r.user();
            if (!questState(st, u).equals("ready_to_unlock_quest")) {
                throw new ApiError(409, "The daily quest is not ready yet.");
            }
            if (r.string("action_raw_data") != null) {
                st.sdkClicks.add(JsonMaps.object("user_id", u.id, "kind", "push_action", "data", r.string("action_raw_data"), "at", st.now()));
            }
            u.questDay = JsonMaps.date(st.now());
            u.questProgress = 0;
            u.questDone = false;
            u.questItems.clear();
            Map<String, Object> q = JsonMaps.map(st.seed, "daily_quest");
            Map<String, Object> m = st.text("quest_unlocked", "n", JsonMaps.integer(q, "goal_count", 1));
            m.putAll(JsonMaps.object("dialog_quest_pts_str", "+" + JsonMaps.pts(JsonMaps.integer(q, "points", 0)), "daily_quest_data", questData(st, u),
                    "new_reward_notice_array", st.drain(u)));
            return m;
        });
        s.route("/app_all/scratcher_main", r -> {
            User u = r.user();
            List<Map<String, Object>> l = new ArrayList<>(), tables = new ArrayList<>();
            liveTickets(st, u).forEach(t -> l.add(ticketJson(st, t)));
            new TreeMap<>(JsonMaps.map(st.seed, "scratcher_tables")).forEach((lvl, tb) -> {
                List<Map<String, Object>> d = new ArrayList<>();
                prizes(st, lvl).forEach(p -> d.add(JsonMaps.object("points_str", JsonMaps.pts(JsonMaps.integer(p, "points", 0)))));
                tables.add(JsonMaps.object("scratcher_level_str", lvl, "points_distr_info_array", d));
            });
            return JsonMaps.object("scratcher_array", l, "all_scratcher_points_table_array", tables);
        });
        s.route("/app_all/scratcher_scratchboard", r -> {
            User.Ticket t = ticket(st, r);
            int prize = draw(st, t), max = 0;
            List<Map<String, Object>> mult = new ArrayList<>(), board = new ArrayList<>();
            for (Map<String, Object> p : prizes(st, t.level)) {
                int pts = JsonMaps.integer(p, "points", 0);
                max = Math.max(max, pts);
                mult.add(JsonMaps.object("entry_type", "multiplier", "scratcher_msg", JsonMaps.pts(pts), "active", pts == prize));
            }
            List<String> levels = new ArrayList<>(new TreeMap<>(JsonMaps.map(st.seed, "scratcher_tables")).keySet());
            levels.remove(t.level);
            for (int i = 0; i < 6; i++) {
                boolean win = prize > 0 && i % 2 == 0;
                board.add(JsonMaps.object("entry_type", "scratcher_board", "scratcher_level_str", win || levels.isEmpty() ? t.level
                        : levels.get(i % levels.size()), "active", win));
            }
            Map<String, Object> m = st.text("scratchboard", "title", JsonMaps.string(table(st, t.level), "title"), "max", JsonMaps.pts(max));
            m.putAll(JsonMaps.object("multiplier_text_list", mult, "scratcher_board_disp_list", board));
            return m;
        });
        s.route("/app_all/revealed_scratcher", r -> {
            User u = r.user();
            User.Ticket t = ticket(st, r);
            int prize = draw(st, t);
            t.revealed = true;
            if (prize > 0) {
                st.credit(u, prize, "Scratcher win", JsonMaps.string(table(st, t.level), "title"), null, false);
            }
            return JsonMaps.object("points_greater_than_zero", prize > 0, "dialog_points_str", "+" + prize);
        });
        s.route("/app_all/app_play_begin", r -> {
            User.Play p = play(st, r);
            if (!playState(st, p).equals("kp_ready_to_begin")) {
                throw new ApiError(409, "This play cannot start now.");
            }
            p.running = true;
            p.until = st.now() + JsonMaps.integer(p.seed, "play_minutes", 1) * 60000L;
            return JsonMaps.object("karma_play_single_data", playJson(st, p));
        });
        s.route("/app_all/app_play_collect", r -> {
            User u = r.user();
            User.Play p = play(st, r);
            if (!playState(st, p).equals("kp_ready_to_collect")) {
                throw new ApiError(409, "There is nothing to collect yet.");
            }
            p.running = false;
            p.left--;
            p.until = p.left > 0 ? st.now() + JsonMaps.integer(p.seed, "cooldown_minutes", 60) * 60000L : 0;
            String title = JsonMaps.string(p.seed, "title"), lvl = JsonMaps.string(p.seed, "scratcher_level_str");
            if (lvl != null) {
                st.grantScratchers(u, lvl, 1, title);
            } else {
                st.credit(u, JsonMaps.integer(p.seed, "offer_points", 0), "Karma play: " + title, JsonMaps.string(p.seed, "goal_title"), JsonMaps.string(p.seed, "icon_url"), false);
            }
            st.notice(u, "reward_karmaplay", "karmaplay_qty_str", "1", "karmaplay_param_1", title,
                    "points_str", lvl == null ? JsonMaps.pts(JsonMaps.integer(p.seed, "offer_points", 0)) : null, "scratcher_level_str", lvl);
            st.event(u, "karma_play", 1);
            return JsonMaps.object("new_reward_notice_array", st.drain(u), "karma_play_single_data", playJson(st, p), "all_plays_done", p.left == 0);
        });
        s.route("/app_all/app_play_archive", r -> {
            play(st, r).archived = true;
            return JsonMaps.object();
        });
    }

    // ---- scratchers

    static Map<String, Object> table(State st, String level) {
        return JsonMaps.map(JsonMaps.map(st.seed, "scratcher_tables"), level);
    }

    static List<Map<String, Object>> prizes(State st, String level) {
        return JsonMaps.list(table(st, level), "prizes");
    }

    /** The weighted mean prize of a level. */
    static int expected(State st, String level) {
        double sum = 0, w = 0;
        for (Map<String, Object> p : prizes(st, level)) {
            sum += JsonMaps.integer(p, "points", 0) * (double) JsonMaps.integer(p, "weight", 1);
            w += JsonMaps.integer(p, "weight", 1);
        }
        return w == 0 ? 0 : (int) Math.round(sum / w);
    }

    /** The server decides the prize once, by the level's weights. */
    static int draw(State st, User.Ticket t) {
        if (t.prize == null) {
            List<Map<String, Object>> ps = prizes(st, t.level);
            int total = ps.stream().mapToInt(p -> JsonMaps.integer(p, "weight", 1)).sum(), x = total > 0 ? st.rnd.nextInt(total) : 0;
            t.prize = 0;
            for (Map<String, Object> p : ps) {
                if ((x -= JsonMaps.integer(p, "weight", 1)) < 0) {
                    t.prize = JsonMaps.integer(p, "points", 0);
                    break;
                }
            }
        }
        return t.prize;
    }

    static Map<String, Object> ticketJson(State st, User.Ticket t) {
        return JsonMaps.object("scratcher_level_str", t.level, "scratcher_id", String.valueOf(t.id), "desc", JsonMaps.string(table(st, t.level), "title"),
                "expiration_str", "Expires in " + JsonMaps.left(t.expires - st.now()));
    }

    static List<User.Ticket> liveTickets(State st, User u) {
        return u.tickets.stream().filter(t -> !t.revealed && t.expires > st.now()).toList();
    }

    static User.Ticket ticket(State st, Req r) {
        String id = r.need("scratcher_id");
        User.Ticket t = r.user().tickets.stream().filter(x -> String.valueOf(x.id).equals(id)).findFirst()
                .orElseThrow(() -> new ApiError(404, "Scratcher not found."));
        if (t.revealed) {
            throw new ApiError(409, "This scratcher was already revealed.");
        }
        if (t.expires <= st.now()) {
            throw new ApiError(404, "This scratcher has expired.");
        }
        return t;
    }

    // ---- karma plays

    static List<User.Play> plays(State st, User u) {
        List<User.Play> l = new ArrayList<>();
        for (Map<String, Object> k : st.list("karmaplays")) {
            User.Play p = u.plays.computeIfAbsent(JsonMaps.string(k, "pkg_name"), x -> new User.Play(k));
            if (!p.archived) {
                l.add(p);
            }
        }
        return l;
    }

    static User.Play play(State st, Req r) {
        String pkg = r.string("play_json_data_str") != null ? State.untoken("p", r.string("play_json_data_str")) : r.string("kp_pkg_name");
        return plays(st, r.user()).stream().filter(p -> JsonMaps.string(p.seed, "pkg_name").equals(pkg)).findFirst()
                .orElseThrow(() -> new ApiError(404, "This play is no longer available."));
    }

    static String playState(State st, User.Play p) {
        return p.left <= 0 ? "kp_not_available" : p.running ? (st.now() >= p.until ? "kp_ready_to_collect" : "kp_inprogress")
                : st.now() < p.until ? "kp_not_ready" : "kp_ready_to_begin";
    }

    static Map<String, Object> playJson(State st, User.Play p) {
        String state = playState(st, p);
        long left = p.until - st.now();
        Map<String, Object> m = st.text("karmaplay", "left", JsonMaps.left(left), "plays", p.left, "title", p.seed.get("title"));
        Map<?, ?> status = (Map<?, ?>) m.remove("status"), cta = (Map<?, ?>) m.remove("cta");
        m.putAll(JsonMaps.copy(p.seed, "plays", "play_minutes", "cooldown_minutes"));
        m.putAll(JsonMaps.object("karmaplay_state", state, "plays_remaining_int", p.left, "plays_remaining_msg", p.left + " plays left",
                "scratcher_qty_str", "1", "ref_time_remaining_millisec", left > 0 ? (int) left : -1,
                "tag_status_str", JsonMaps.string(status, state), "cta_str_1", JsonMaps.string(cta, state), "play_json_data_str", State.token("p", p.seed.get("pkg_name"))));
        return m;
    }

    // ---- daily quest

    static String questState(State st, User u) {
        return u.count("goal") == 0 ? "not_ready_no_offer_completed"
                : JsonMaps.date(st.now()).equals(u.questDay) ? "active_quest_inprogress" : "ready_to_unlock_quest";
    }

    static Map<String, Object> questData(State st, User u) {
        Map<String, Object> q = JsonMaps.map(st.seed, "daily_quest");
        String state = questState(st, u);
        boolean active = state.equals("active_quest_inprogress");
        int n = JsonMaps.integer(q, "goal_count", 1), left = (int) (DAY - st.now() % DAY);
        Map<String, Object> t = st.text("quest", "n", n, "left", JsonMaps.left(left));
        return JsonMaps.object("entry_state", state, "title", t.get("title"), "desc_1", t.get(u.questDone && active ? "done" : state),
                "scratcher_level_str", q.get("scratcher_level_str"), "scratcher_qty_str", String.valueOf(JsonMaps.integer(q, "scratcher_qty", 0)),
                "countdown_timer_str", active ? t.get("countdown") : null, "progress_value", active ? u.questProgress : 0,
                "progress_goal_value", n, "progress_completed_item_array", active ? u.questItems : List.of(),
                "reward_points_str", JsonMaps.pts(JsonMaps.integer(q, "points", 0)), "ref_time_remaining_millisec", active ? left : -1);
    }

    /** A goal completed while today's quest runs; the last one needed pays the quest reward. */
    static void questStep(State st, User u, String title, int pts) {
        if (!questState(st, u).equals("active_quest_inprogress") || u.questDone) {
            return;
        }
        Map<String, Object> q = JsonMaps.map(st.seed, "daily_quest");
        u.questProgress++;
        u.questItems.add(JsonMaps.object("title", title, "points_str", "+" + JsonMaps.pts(pts)));
        if (u.questProgress >= JsonMaps.integer(q, "goal_count", 1)) {
            u.questDone = true;
            int reward = JsonMaps.integer(q, "points", 0);
            st.credit(u, reward, "Daily quest", "Completed " + u.questProgress + " goals", null, false);
            st.notice(u, "reward_dailyquest_completed", "dailyquest_pts_str", JsonMaps.pts(reward));
            st.grantScratchers(u, JsonMaps.string(q, "scratcher_level_str"), JsonMaps.integer(q, "scratcher_qty", 0), "Daily quest");
            st.event(u, "quest", 1);
        }
    }

    static boolean hasBonuses(State st, User u) {
        return !liveTickets(st, u).isEmpty() || questState(st, u).equals("ready_to_unlock_quest")
                || st.list("quizzes").stream().anyMatch(q -> !u.quizzes.contains(JsonMaps.string(q, "quiz_str_id")))
                || plays(st, u).stream().anyMatch(p -> playState(st, p).matches("kp_ready_to_(begin|collect)"));
    }
}
