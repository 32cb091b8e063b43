// Backend replacement (a stand-in for the real backend, which can't be had): boot, devices and
// accounts: anonymous users, sign-up, sign-in, mails, password,
// e-mail change, deletion.
package com.cynerix.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;

public final class AccountApi implements StubServer.Module {
    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    /** The refusal that asks a build below the minimum version to update, with the store link. */
    static ApiError forcedUpdate(State st, int status) {
        return new ApiError(status, "Please update the app to continue.", "error_karma_forced_update", st.cfgS("update_url"));
    }

    @Override
    public void register(StubServer s) {
        State st = s.state;
        s.route("/app_all/bootup", r -> {
            if (r.integer("version_code", Integer.MAX_VALUE) < st.cfg("min_version_code", 0)) {
                throw forcedUpdate(st, 426);
            }
            if (r.bool("limit_adtracking_enabled")) {
                throw new ApiError(403, "Please turn off \"Limit ad tracking\" to earn rewards.", "error_karma_device_id",
                        st.cfgS("privacy_url"));
            }
            User u = r.auth;
            if (u == null && st.deviceUser(r) != null && !st.deviceUser(r).registered) {
                u = st.deviceUser(r);
            }
            Map<String, Object> m = st.text("bootup");
            m.put("is_new_user", u == null);
            m.put("home_fetch_wait_ms", st.cfg("home_fetch_wait_ms", 0));
            List<String> pkgs = new ArrayList<>();
            st.list("offers").forEach(o -> pkgs.add(JsonMaps.string(o, "appstore_id")));
            m.put("req_on_device_list", pkgs);
            m.put("user_info", u == null ? null : st.userInfo(u));
            if (u != null) {
                st.bind(r, u);
                m.put("badges_row_data_array", ProfileApi.badgeRows(st, u));
            }
            return m;
        });
        s.route("/app_all/get_started", r -> {
            User inv = st.byCode(attributionCode(r));
            if (inv == null) {
                return JsonMaps.object();
            }
            Map<String, Object> m = st.text("invite_flow", "inviter", inv.displayName(), "points", referralPoints(st));
            m.put("referrer_code", inv.refCode);
            return m;
        });
        s.route("/app_all/anon_create", r -> {
            User u = anon(st, r);
            u.adjustData = r.string("adjust_raw_data");
            return JsonMaps.object("user_info", st.userInfo(u));
        });
        StubServer.Handler signIn = r -> {
            User u = byPassword(st, r);
            if (!u.verified) {
                Map<String, Object> m = st.text("signin_unverified", "email", u.email);
                m.put("signin_client_user_id", u.cuid);
                m.put("user_info", null);
                return m;
            }
            u.auth = st.hex(16);
            st.bind(r, u);
            return JsonMaps.object("user_info", st.userInfo(u));
        };
        s.route("/app_all/sign_in_bootup", signIn);
        s.route("/app_all/sign_in_insession", signIn);
        s.route("/app_all/sign_up_page", r -> r.auth != null && r.auth.email != null
                ? JsonMaps.object("prefill_email", r.auth.email, "prefill_username", r.auth.username) : JsonMaps.object());
        s.route("/app_all/sign_up_submit", r -> {
            User u = r.auth;
            if (u != null && u.registered) {
                throw new ApiError(409, "This account is already registered.");
            }
            String email = r.need("email"), name = r.need("username");
            checkForm(email, name);
            checkFree(st, email, name);
            if (u == null) {
                u = st.create();
            }
            st.bind(r, u);
            u.email = email;
            u.username = name;
            u.registered = true;
            u.branchData = r.string("branch_raw_data") != null ? r.string("branch_raw_data") : u.branchData;
            u.adjustData = r.string("adjust_raw_data") != null ? r.string("adjust_raw_data") : u.adjustData;
            st.mail(u, "verify", email);
            st.event(u, "register", 1);
            User inv = st.byCode(attributionCode(r));
            boolean auto = inv != null && inv != u && u.inviter == null && InviteApi.link(st, u, inv);
            Map<String, Object> m = auto ? st.text("auto_invite", "inviter", inv.displayName()) : JsonMaps.object();
            m.put("is_auto_invite", auto);
            m.put("user_info", st.userInfo(u));
            return m;
        });
        s.route("/app_all/send_verify_email", r -> {
            User u = st.byCuid(r.need("signin_client_user_id"));
            sendVerify(st, u);
            return st.text("verify_sent", "email", u.email);
        });
        s.route("/app_all/send_password_reset_email", r -> {
            String email = r.need("email");
            User u = st.byEmail(email);
            if (u != null) {
                st.mail(u, "reset", u.email);
            }
            return st.text("reset_sent", "email", email);
        });
        s.route("/app_all/password_change", r -> {
            User u = registered(r);
            String pw = r.string("new_pad");
            if (pw == null || pw.length() < 6) {
                throw new ApiError(400, "Passwords need at least 6 characters.");
            }
            u.pwHash = State.hash(u.cuid, pw);
            return st.text("password_changed");
        });
        s.route("/app_all/email_change", r -> {
            User u = registered(r);
            String email = r.need("email");
            if (!email.matches(EMAIL)) {
                throw new ApiError(400, "Please enter a valid email address.");
            }
            User other = st.byEmail(email);
            if (other != null && other != u) {
                throw new ApiError(409, "This email is already in use.");
            }
            u.email = email;
            u.verified = false;
            st.mail(u, "verify", email);
            Map<String, Object> m = st.text("email_changed", "email", email);
            m.put("user_email", email);
            return m;
        });
        s.route("/app_all/delete_account", r -> {
            User u = r.user();
            u.deleted = true;
            u.auth = null;
            st.devices.values().removeIf(id -> id == u.id);
            return st.text("account_deleted");
        });
    }

    /** A new account's email and username: 400 unless each is well formed. */
    static void checkForm(String email, String name) {
        if (!email.matches(EMAIL)) {
            throw new ApiError(400, "Please enter a valid email address.");
        }
        if (!name.matches("[A-Za-z0-9_-]{1,15}")) {
            throw new ApiError(400, "Usernames use letters, digits, _ and - (15 at most).");
        }
    }

    /** A new account's email and username: 409 when another account has either. */
    static void checkFree(State st, String email, String name) {
        if (st.byEmail(email) != null) {
            throw new ApiError(409, "This email is already in use.");
        }
        if (st.users.values().stream().anyMatch(x -> !x.deleted && name.equalsIgnoreCase(x.username))) {
            throw new ApiError(409, "This username is taken.");
        }
    }

    /** A new anonymous user bound to the request's device, with its Branch attribution; 400 when the device has no id. */
    static User anon(State st, Req r) {
        if (r.string("android_id") == null && r.string("google_adv_id") == null) {
            throw new ApiError(400, "This device cannot be identified.");
        }
        User u = st.create();
        u.branchData = r.string("branch_raw_data");
        st.bind(r, u);
        return u;
    }

    /** The user whose email and password the request carries; 401 when they do not match. */
    static User byPassword(State st, Req r) {
        User u = st.byEmail(r.need("email"));
        String pw = r.string("password");
        if (u == null || u.pwHash == null || pw == null || !u.pwHash.equals(State.hash(u.cuid, pw))) {
            throw new ApiError(401, "Incorrect email or password.");
        }
        return u;
    }

    /** Mails the user a verify link; 404 without an account email, 409 when it is already verified. */
    static void sendVerify(State st, User u) {
        if (u == null || u.email == null) {
            throw new ApiError(404, "Account not found.");
        }
        if (u.verified) {
            throw new ApiError(409, "Your email is already verified.");
        }
        st.mail(u, "verify", u.email);
    }

    static User registered(Req r) {
        User u = r.user();
        if (!u.registered) {
            throw new ApiError(403, "Please sign up with an email first.");
        }
        return u;
    }

    static int referralPoints(State st) {
        return JsonMaps.integer(st.find("badges", "badge_id", "bdg_referral"), "points", 0);
    }

    /** A referral code in the install attribution: "referrer_code" or "ref_code" of the Branch or Adjust JSON. */
    static String attributionCode(Req r) {
        for (String k : new String[] {"branch_raw_data", "adjust_raw_data"}) {
            if (r.string(k) != null && JSONValue.parse(r.string(k)) instanceof Map<?, ?> m) {
                String code = JsonMaps.string(m, "referrer_code") != null ? JsonMaps.string(m, "referrer_code") : JsonMaps.string(m, "ref_code");
                if (code != null) {
                    return code;
                }
            }
        }
        return null;
    }
}
