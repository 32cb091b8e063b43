// Backend replacement (a stand-in for the real backend, which can't be had): everything the server
// keeps while it runs, the seed it starts from, and the rules shared by areas
// (points ledger, reward notices, badges, reward levels, referral shares, scratcher grants).
package com.cynerix.stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.parser.JSONParser;

public final class State {
    public final Map<String, Object> seed;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** android_id / google_adv_id -> user id */
    public final Map<String, Integer> devices = new HashMap<>();
    /** Devices (android_id / google_adv_id) banned by the admin hook; the older sign-in's attempts per device and day. */
    public final Set<String> bannedDevices = new HashSet<>();
    public final Map<String, Integer> signIns = new HashMap<>();
    /** Mails sent (verify, reset) with their tokens; read by the admin hooks. */
    public final List<Map<String, Object>> outbox = new ArrayList<>();
    /** Gift-card units left (-1 = unlimited), KarmaTime slice ids seen, clicks on walls/SDK cards. */
    public final Map<String, Integer> stock = new HashMap<>();
    public final Set<String> slices = new HashSet<>();
    public final List<Map<String, Object>> sdkClicks = new ArrayList<>();
    /** In-store scans reported to the scan SDK's server (ScanApi), accepted or not. */
    public final List<Map<String, Object>> scans = new ArrayList<>();
    public final SecureRandom rnd = new SecureRandom();
    /** Added to the wall clock by the admin hook advance_time. */
    public long offset;
    private int nextUser = 1001, nextId = 1;

    public State(Map<String, Object> seed) {
        this.seed = seed;
        for (Map<String, Object> gc : list("giftcards")) {
            stock.put(JsonMaps.string(gc, "gc_str_id"), JsonMaps.integer(gc, "stock", -1));
        }
    }

    @SuppressWarnings("unchecked")
    public static State load(String path) {
        try {
            return new State((Map<String, Object>) new JSONParser().parse(Files.readString(Path.of(path), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read seed " + path + ": " + e, e);
        }
    }

    public long now() {
        return System.currentTimeMillis() + offset;
    }

    public int newId() {
        return nextId++;
    }

    // ---- seed access

    public List<Map<String, Object>> list(String key) {
        return JsonMaps.list(seed, key);
    }

    public Map<String, Object> find(String listKey, String idKey, String id) {
        for (Map<String, Object> m : list(listKey)) {
            if (id != null && id.equals(JsonMaps.string(m, idKey))) {
                return m;
            }
        }
        return null;
    }

    public int cfg(String key, int def) {
        return JsonMaps.integer(JsonMaps.map(seed, "config"), key, def);
    }

    public String cfgS(String key) {
        return JsonMaps.string(JsonMaps.map(seed, "config"), key);
    }

    /** A text block of the seed ("texts" -> name) with {placeholders} filled, as a new map. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> text(String name, Object... vars) {
        return (Map<String, Object>) JsonMaps.fill(JsonMaps.map(JsonMaps.map(seed, "texts"), name), JsonMaps.object(vars));
    }

    // ---- users and devices

    public User authUser(String userId, String auth) {
        try {
            User u = users.get(Integer.parseInt(userId));
            return u != null && !u.deleted && u.auth != null && u.auth.equals(auth) ? u : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public User create() {
        User u = new User(nextUser++, "cu" + hex(6));
        u.auth = hex(16);
        do {
            u.refCode = hex(3).toUpperCase();
        } while (byCode(u.refCode) != null);
        users.put(u.id, u);
        return u;
    }

    public User byEmail(String email) {
        return users.values().stream().filter(u -> !u.deleted && email != null && email.equalsIgnoreCase(u.email)).findFirst().orElse(null);
    }

    public User byCode(String code) {
        return users.values().stream().filter(u -> !u.deleted && code != null && code.equalsIgnoreCase(u.refCode)).findFirst().orElse(null);
    }

    public User byCuid(String cuid) {
        return users.values().stream().filter(u -> !u.deleted && u.cuid.equals(cuid)).findFirst().orElse(null);
    }

    /** The user last bound to this device (android_id first, then the advertising ids), or null. */
    public User deviceUser(Req r) {
        for (String k : new String[] {"android_id", "google_adv_id", "prev_google_advId"}) {
            Integer id = r.string(k) == null ? null : devices.get(r.string(k));
            if (id != null && !users.get(id).deleted) {
                return users.get(id);
            }
        }
        return null;
    }

    public void bind(Req r, User u) {
        for (String k : new String[] {"android_id", "google_adv_id"}) {
            if (r.string(k) != null) {
                devices.put(r.string(k), u.id);
            }
        }
    }

    public Map<String, Object> userInfo(User u) {
        return JsonMaps.object("client_user_id", u.cuid, "user_id", u.id, "secure_auth_val_1", u.auth, "mixpanel_id", "mp_" + u.cuid,
                "mixpanel_username", u.displayName(), "display_username", u.displayName(), "my_referrer_code", u.refCode,
                "crashlytics_user_id", u.cuid, "crashlytics_custom_value_1", String.valueOf(u.id), "is_registered", u.registered,
                "is_verified", u.verified, "is_profile_completed", u.profileDone, "is_vip_user", u.vip, "can_email", u.canEmail,
                "can_push", u.canPush, "reward_level", u.level, "adjoe_ua_network", "organic", "adjoe_ua_channel", "app",
                "gender_str", u.gender, "birth_year", u.birthYear, "current_points", u.points,
                "inviter_username", u.inviter == null ? null : u.inviter.displayName());
    }

    // ---- points, notices, badges

    /** Every change of the balance goes through the ledger. offer = earned from an offer (counts for the inviter's share). */
    public void credit(User u, int pts, String title, String desc, String icon, boolean offer) {
        u.points += pts;
        u.ledger.add(JsonMaps.object("points", pts, "title", title, "desc", desc, "icon", icon, "at", now(), "offer", offer));
        if (pts <= 0) {
            return;
        }
        u.lifetime += pts;
        List<Number> levels = JsonMaps.list(JsonMaps.map(seed, "config"), "reward_levels");
        int level = (int) levels.stream().filter(n -> n.intValue() <= u.lifetime).count();
        if (level > u.level) {
            u.level = level;
            notice(u, "reward_level", "reward_level_str", "Level " + level);
        }
        event(u, "earnings", 0);
        if (offer && u.inviter != null) {
            User inv = u.inviter;
            int share = pts * cfg("inviter_percent", 0) / 100;
            u.offerEarned += pts;
            if (share > 0) {
                u.earnedForInviter += share;
                credit(inv, share, "Invite bonus", "From " + u.displayName(), null, false);
                notice(inv, "reward_invite_payment_points", "invite_payment_points_str", JsonMaps.pts(share));
            }
            if (!u.qualified && u.offerEarned >= cfg("qualify_points", 1)) {
                u.qualified = true;
                inv.counts.merge("qualified", 1, Integer::sum);
                if (!inv.vip && inv.count("qualified") >= cfg("vip_threshold", 1)) {
                    inv.vip = true;
                    notice(inv, "reward_vip");
                }
            }
        }
    }

    public void debit(User u, int pts, String title, String desc, String icon) {
        if (u.points < pts) {
            throw new ApiError(402, "You need " + JsonMaps.pts(pts - u.points) + " more points for this.");
        }
        credit(u, -pts, title, desc, icon, false);
    }

    public void notice(User u, String type, Object... kv) {
        Map<String, Object> n = JsonMaps.object(kv);
        n.put("reward_type", type);
        u.notices.add(n);
    }

    /** Pending notices, each handed out once. */
    public List<Map<String, Object>> drain(User u) {
        List<Map<String, Object>> l = new ArrayList<>(u.notices);
        u.notices.clear();
        return l;
    }

    /** Counts an event and awards every badge whose count it reaches ("earnings" counts lifetime points). */
    public void event(User u, String ev, int add) {
        int n = ev.equals("earnings") ? u.lifetime : u.counts.merge(ev, add, Integer::sum);
        for (Map<String, Object> b : list("badges")) {
            if (ev.equals(JsonMaps.string(b, "event")) && n >= JsonMaps.integer(b, "count", 1)) {
                award(u, JsonMaps.string(b, "badge_id"));
            }
        }
    }

    /** Awards a badge once: its points, a ledger row and a notice. */
    public boolean award(User u, String badgeId) {
        Map<String, Object> b = find("badges", "badge_id", badgeId);
        if (b == null || u.badges.containsKey(badgeId)) {
            return false;
        }
        u.badges.put(badgeId, now());
        int pts = JsonMaps.integer(b, "points", 0);
        notice(u, "reward_badge", "badge_pts_str", JsonMaps.pts(pts), "badge_title", JsonMaps.string(b, "title"), "badge_desc", JsonMaps.string(b, "desc"),
                "badge_icon_url", JsonMaps.string(b, "icon_url"));
        if (pts > 0) {
            credit(u, pts, "Badge: " + JsonMaps.string(b, "title"), JsonMaps.string(b, "desc"), JsonMaps.string(b, "icon_url"), false);
        }
        return true;
    }

    public void grantScratchers(User u, String level, int qty, String why) {
        if (level == null || qty <= 0) {
            return;
        }
        for (int i = 0; i < qty; i++) {
            u.tickets.add(new User.Ticket(newId(), level, now() + cfg("scratcher_days", 7) * 86400000L));
        }
        notice(u, "reward_scratcher", "scratcher_level_str", level, "scratcher_qty_str", String.valueOf(qty), "scratcher_param_1", why);
    }

    // ---- tokens, mail, passwords

    /** An opaque token for the app to echo back (base64url: no '&' or '='). */
    public static String token(String kind, Object id) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString((kind + ":" + id).getBytes(StandardCharsets.UTF_8));
    }

    public static String untoken(String kind, String tok) {
        try {
            String s = new String(Base64.getUrlDecoder().decode(tok), StandardCharsets.UTF_8);
            return s.startsWith(kind + ":") ? s.substring(kind.length() + 1) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void mail(User u, String kind, String to) {
        outbox.add(JsonMaps.object("kind", kind, "to", to, "user_id", u.id, "token", hex(12), "at", now()));
    }

    public String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    public static String hash(String salt, String pw) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + pw).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
