// Backend replacement (a stand-in for the real backend, which can't be had): referrals, invite
// stats and VIP reward choices.
package com.cynerix.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class InviteApi implements StubServer.Module {
    @Override
    public void register(StubServer s) {
        State st = s.state;
        s.route("/app_all/invite_main", r -> {
            User u = r.user();
            int q = u.count("qualified"), need = st.cfg("vip_threshold", 1);
            Map<String, Object> m = st.text("invite_main", "code", u.refCode, "link", inviteLink(st, u), "q", q, "need", need,
                    "percent", st.cfg("inviter_percent", 0));
            List<Map<String, Object>> choices = st.list("vip_rewards");
            Map<String, Object> sel = st.find("vip_rewards", "entry_id", u.vipChoice);
            m.putAll(JsonMaps.object("is_vip", u.vip, "is_registered", u.registered, "branch_invite_link_url", inviteLink(st, u),
                    "earning_pts_numerator_str", String.valueOf(q), "earning_pts_denomerator_str", String.valueOf(need),
                    "progress_bar_scale_val", Math.min(1.0, q / (double) need), "vip_reward_choice_array", choices,
                    "vip_reward_selected", sel == null && u.vip && !choices.isEmpty() ? choices.get(0) : sel,
                    "earning_pts_total_str", JsonMaps.pts(inviteEarnings(st, u)), "paypal_email", u.paypal,
                    "invite_info_url", st.cfgS("invite_info_url")));
            return m;
        });
        s.route("/app_all/invite_stats", r -> {
            User u = r.user();
            List<Map<String, Object>> l = new ArrayList<>();
            for (User x : invitees(st, u, r)) {
                l.add(JsonMaps.object("date_str", JsonMaps.date(x.invitedAt), "points_str", "+" + JsonMaps.pts(x.earnedForInviter), "photo_url", x.photo,
                        "username", x.displayName()));
            }
            Map<String, Object> m = st.text("invite_stats", "code", u.refCode, "link", inviteLink(st, u));
            if (!u.vip) {
                m.remove("vip_invite_bonus_str");
            }
            m.putAll(JsonMaps.object("referral_list", l, "branch_invite_link_url", inviteLink(st, u),
                    "num_qualified_invites_str", String.valueOf(u.count("qualified")), "total_invite_earning_str", JsonMaps.pts(inviteEarnings(st, u))));
            return m;
        });
        s.route("/app_all/set_referral", r -> {
            User u = r.user();
            User inv = st.byCode(r.need("ref_code"));
            if (inv == null) {
                throw new ApiError(202, "That referral code was not found.");
            }
            if (inv == u) {
                throw new ApiError(202, "You cannot use your own referral code.");
            }
            if (!link(st, u, inv)) {
                throw new ApiError(202, "You already entered a referral code.");
            }
            return JsonMaps.object("new_reward_notice_array", st.drain(u));
        });
        s.route("/app_all/set_vip_reward", r -> {
            User u = r.user();
            Map<String, Object> c = st.find("vip_rewards", "entry_id", r.need("vip_reward_id"));
            if (c == null) {
                throw new ApiError(400, "Unknown VIP reward.");
            }
            if (!u.vip) {
                throw new ApiError(403, "VIP rewards open once you reach VIP.");
            }
            String email = r.string("email") != null ? r.string("email") : u.paypal;
            if (JsonMaps.bool(c, "is_paypal") && (email == null || !email.matches(AccountApi.EMAIL))) {
                throw new ApiError(400, "Please enter a valid PayPal email.");
            }
            if (JsonMaps.bool(c, "is_paypal")) {
                u.paypal = email;
            }
            u.vipChoice = JsonMaps.string(c, "entry_id");
            Map<String, Object> m = st.text("vip_set", "choice", c.get("disp_text"));
            m.put("paypal_email", u.paypal);
            return m;
        });
    }

    /** Links an invitee to the inviter once; the invitee gets the referral badge. */
    static boolean link(State st, User u, User inv) {
        if (u.inviter != null || inv == u) {
            return false;
        }
        u.inviter = inv;
        u.invitedAt = st.now();
        st.event(u, "referral", 1);
        return true;
    }

    /** The page of the user's invitees the request asks for ("page", from 1; ProfileApi.PAGE a page). */
    static List<User> invitees(State st, User u, Req r) {
        List<User> all = st.users.values().stream().filter(x -> x.inviter == u).toList();
        int page = Math.max(1, r.integer("page", 1));
        return all.subList(Math.min(all.size(), (page - 1) * ProfileApi.PAGE), Math.min(all.size(), page * ProfileApi.PAGE));
    }

    static String inviteLink(State st, User u) {
        return st.cfgS("invite_link_base") + u.refCode;
    }

    static int inviteEarnings(State st, User u) {
        return st.users.values().stream().filter(x -> x.inviter == u).mapToInt(x -> x.earnedForInviter).sum();
    }
}
