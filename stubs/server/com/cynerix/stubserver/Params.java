// Backend replacement (a stand-in for the real backend, which can't be had): parameter parsing
// of the app's unescaped query text and multipart bodies.
package com.cynerix.stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Params {
    private Params() { }

    /** One uploaded file of a multipart body. */
    public record Part(String name, String fileName, String mimeType, byte[] bytes) { }

    /** Keys the current app sends; a piece of the query that starts with none of them belongs to the previous value. */
    public static final Set<String> KNOWN = new HashSet<>(List.of(("secure_auth_value_1 client_user_id user_id mixpanel_id_user "
            + "application_name mixpanel_id_sdk client_pkg_name version_name version_code client_platform google_adv_id "
            + "limit_adtracking_enabled prev_google_advId android_id device_name mac imei imsi esn_1 esn_2 locale_country language "
            + "device_dpi screen_width screen_height device_brand device_model device_os_version device_manuf wifi_enabled carrier "
            + "pushnotif_token location_enabled_app location_enabled_global pushnotif_enabled req_trans_id "
            + "adjust_raw_data branch_raw_data trig_badge_id page email card_id giftcard_ids gc_str_id quiz_selection_answer "
            + "quiz_strid kp_pkg_name play_json_data_str click_json_data_str email_flag push_flag offer_json_data_str page_type "
            + "new_pad paypal_email photo_url fennoren_session_id general_id general_json_data_str desc native_sdk_id "
            + "offer_native_json_str points_str title click_source offer_name selected_offer_tag_id video_sdk_id "
            + "client_request_source profile_birth_month profile_birth_year profile_gender profile_giftcard_paypal_email "
            + "profile_giftcard_preference_id profile_offertag_preference_array ref_code scratcher_id full_email "
            + "signin_client_user_id password is_invite_flow username goal_id notes vip_reward_id karmatime_json_data_str").split(" ")));

    /** The values the app URL-encodes on purpose; every other value travels raw. */
    public static final Set<String> ENCODED = new HashSet<>(List.of("password", "new_pad", "branch_raw_data", "adjust_raw_data",
            "carrier", "photo_url", "giftcard_ids", "offer_native_json_str"));

    /** Splits "k=v&k=v" whose values are not escaped: a piece joins the previous value unless it starts with a known key and '='. */
    public static Map<String, String> splitRaw(String q, Set<String> known, Set<String> encoded) {
        Map<String, String> m = new LinkedHashMap<>();
        String last = null;
        for (String piece : q.split("&", -1)) {
            int eq = piece.indexOf('=');
            String k = eq > 0 ? piece.substring(0, eq) : null;
            if (k != null && (last == null || known.contains(k))) {
                m.put(k, piece.substring(eq + 1));
                last = k;
            } else if (last != null) {
                m.put(last, m.get(last) + "&" + piece);
            }
        }
        for (String k : encoded) {
            if (m.containsKey(k)) {
                m.put(k, decode(m.get(k)));
            }
        }
        return m;
    }

    /** An ordinary, escaped query string (the outer data/data_0/data_1 and the admin paths). */
    public static Map<String, String> query(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) {
            return m;
        }
        for (String piece : q.split("&")) {
            int eq = piece.indexOf('=');
            m.put(decode(eq < 0 ? piece : piece.substring(0, eq)), eq < 0 ? "" : decode(piece.substring(eq + 1)));
        }
        return m;
    }

    public static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");

    /** multipart/form-data: text parts go to fields, parts with a file name to files. */
    public static void multipart(byte[] body, String contentType, Map<String, String> fields, List<Part> files) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) {
            return;
        }
        String b = "--" + bm.group(1);
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int i = s.indexOf(b);
        while (i >= 0 && !s.startsWith("--", i + b.length())) {
            int start = s.indexOf("\r\n", i) + 2;
            int next = s.indexOf("\r\n" + b, start);
            int h = s.indexOf("\r\n\r\n", start);
            if (next < 0 || h < 0 || h > next) {
                return;
            }
            String head = s.substring(start, h);
            byte[] bytes = s.substring(h + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) {
                Matcher ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                files.add(new Part(name, fileName, ct.find() ? ct.group(1) : null, bytes));
            } else if (name != null) {
                fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
            i = next + 2;
        }
    }

    private static String attr(String head, String attr) {
        Matcher m = Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
