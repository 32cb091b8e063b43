// Backend replacement (a stand-in for the real backend, which can't be had): test hooks for what only
// the real backend's partners do (an offer network reporting a goal, a user clicking a mail link) and
// for reading state. Plain JSON under /admin/; the app never calls these.
package com.cynerix.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AdminApi implements StubServer.Module {
    @Override
    public void register(StubServer s) {
        State st = s.state;
        s.route("/admin/complete_goal", Codec.PLAIN, r -> {
            User u = user(st, r);
            Map<String, Object> o = OfferApi.offer(st, r.need("offer_id"));
            User.Click c = o == null ? null : OfferApi.clickFor(u, JsonMaps.string(o, "id"));
            if (c == null) {
                throw new ApiError(404, "The user has no click on this offer.");
            }
            String gid = r.string("goal_id");
            Map<String, Object> g = JsonMaps.<Map<String, Object>>list(o, "goals").stream()
                    .filter(x -> gid != null ? gid.equals(JsonMaps.string(x, "goal_id")) : !c.achieved.contains(JsonMaps.string(x, "goal_id")))
                    .findFirst().orElseThrow(() -> new ApiError(404, "No such goal."));
            OfferApi.completeGoal(st, u, c, o, g);
            return JsonMaps.object("goal_id", g.get("goal_id"), "current_points", u.points);
        });
        s.route("/admin/verify_email", Codec.PLAIN, r -> {
            Map<String, Object> mail = mail(st, r, "verify");
            User u = st.users.get(JsonMaps.integer(mail, "user_id", 0));
            if (!JsonMaps.string(mail, "to").equalsIgnoreCase(u.email)) {
                throw new ApiError(410, "This link is for an older email address.");
            }
            u.verified = true;
            st.event(u, "verify_email", 1);
            return JsonMaps.object("user_id", u.id, "is_verified", true);
        });
        s.route("/admin/reset_password", Codec.PLAIN, r -> {
            Map<String, Object> mail = mail(st, r, "reset");
            User u = st.users.get(JsonMaps.integer(mail, "user_id", 0));
            String pw = r.need("password");
            if (pw.length() < 6) {
                throw new ApiError(400, "Passwords need at least 6 characters.");
            }
            u.pwHash = State.hash(u.cuid, pw);
            u.verified = true;
            st.outbox.remove(mail);
            return JsonMaps.object("user_id", u.id);
        });
        s.route("/admin/outbox", Codec.PLAIN, r -> JsonMaps.object("mails", st.outbox.stream()
                .filter(m -> r.string("email") == null || r.string("email").equalsIgnoreCase(JsonMaps.string(m, "to"))).toList()));
        s.route("/admin/add_points", Codec.PLAIN, r -> {
            User u = user(st, r);
            st.credit(u, r.integer("points", 0), r.string("title") != null ? r.string("title") : "Bonus", r.string("desc"), null, false);
            return JsonMaps.object("current_points", u.points);
        });
        s.route("/admin/grant_scratcher", Codec.PLAIN, r -> {
            User u = user(st, r);
            String lvl = r.need("level");
            if (BonusApi.prizes(st, lvl).isEmpty()) {
                throw new ApiError(400, "Unknown level.");
            }
            st.grantScratchers(u, lvl, r.integer("qty", 1), "Gift");
            return JsonMaps.object("tickets", BonusApi.liveTickets(st, u).size());
        });
        s.route("/admin/set_vip", Codec.PLAIN, r -> {
            User u = user(st, r);
            u.vip = !"false".equals(r.string("vip"));
            if (u.vip) {
                st.notice(u, "reward_vip");
            }
            return JsonMaps.object("is_vip_user", u.vip);
        });
        s.route("/admin/set_stock", Codec.PLAIN, r -> {
            String id = JsonMaps.string(RewardApi.giftCard(st, r.need("gc_str_id")), "gc_str_id");
            st.stock.put(id, r.integer("stock", -1));
            return JsonMaps.object("gc_str_id", id, "stock", st.stock.get(id));
        });
        s.route("/admin/ban_device", Codec.PLAIN, r -> {
            st.bannedDevices.add(r.need("device_id"));
            return JsonMaps.object("device_id", r.string("device_id"), "banned", true);
        });
        s.route("/admin/advance_time", Codec.PLAIN, r -> {
            st.offset += r.integer("minutes", 0) * 60000L;
            return JsonMaps.object("now", st.now());
        });
        s.route("/admin/user", Codec.PLAIN, r -> {
            User u = user(st, r);
            List<Object> claims = new ArrayList<>();
            u.clicks.forEach(c -> c.claims.forEach(cl -> {
                List<Object> files = new ArrayList<>();
                JsonMaps.<Params.Part>list(cl, "files").forEach(f -> files.add(JsonMaps.object("name", f.fileName(), "mime", f.mimeType(), "size", f.bytes().length)));
                claims.add(JsonMaps.object("offer_id", c.offerId, "goal_id", cl.get("goal_id"), "notes", cl.get("notes"), "files", files));
            }));
            return JsonMaps.object("user_info", st.userInfo(u), "email", u.email, "ledger", u.ledger, "badges", u.badges,
                    "pending_notices", u.notices.size(), "tickets", BonusApi.liveTickets(st, u).size(), "claims", claims,
                    "cards", u.cards.size(), "deleted", u.deleted,
                    "sdk_clicks", st.sdkClicks.stream().filter(c -> JsonMaps.integer(c, "user_id", 0) == u.id).toList());
        });
    }

    /** The user named by user_id, client_user_id or email. */
    static User user(State st, Req r) {
        User u = r.string("user_id") != null ? st.users.get(r.integer("user_id", 0))
                : r.string("client_user_id") != null ? st.byCuid(r.string("client_user_id")) : st.byEmail(r.string("email"));
        if (u == null) {
            throw new ApiError(404, "No such user.");
        }
        return u;
    }

    /** The newest mail of a kind, by its token or its address. */
    static Map<String, Object> mail(State st, Req r, String kind) {
        for (int i = st.outbox.size() - 1; i >= 0; i--) {
            Map<String, Object> m = st.outbox.get(i);
            if (kind.equals(m.get("kind")) && (r.string("token") != null ? r.string("token").equals(m.get("token"))
                    : r.need("email").equalsIgnoreCase(JsonMaps.string(m, "to")))) {
                return m;
            }
        }
        throw new ApiError(404, "No such mail.");
    }
}
