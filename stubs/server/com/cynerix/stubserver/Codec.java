// Backend replacement (a stand-in for the real backend, which can't be had): how a family of paths
// reads its requests and writes its replies. MAIN is the current app's envelope,
// PLAIN is bare JSON with an ordinary query (admin hooks; outside SDK paths may use it too).
package com.cynerix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONValue;

public interface Codec {
    /** Fills r.p and r.files from the exchange (the body is already read). */
    void read(HttpExchange ex, byte[] body, Req r) throws Exception;

    /** The reply body for a JSON object. */
    byte[] write(Req r, Map<String, Object> reply) throws Exception;

    /** The JSON object of a failure. */
    Map<String, Object> error(ApiError e);

    Codec MAIN = new Codec() {
        @Override
        public void read(HttpExchange ex, byte[] body, Req r) throws Exception {
            Map<String, String> outer = Params.query(ex.getRequestURI().getRawQuery());
            String data = outer.get("data");
            if (data == null) {
                throw new ApiError(400, "Missing data.");
            }
            String plain;
            try {
                plain = Envelope.MAIN.decrypt(data);
            } catch (Exception e) {
                throw new ApiError(400, "Bad request data.");
            }
            r.p.putAll(Params.splitRaw(plain, Params.KNOWN, Params.ENCODED));
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) {
                Map<String, String> fields = new HashMap<>();
                Params.multipart(body, ct, fields, r.files);
                String enc = fields.get("body_data_1");
                if (enc != null) {
                    if (JSONValue.parse(Envelope.MAIN.decrypt(enc)) instanceof Map<?, ?> o) {
                        o.forEach((k, v) -> r.p.put(String.valueOf(k), v == null ? null : v.toString()));
                    }
                }
            }
            r.auth = r.st.authUser(r.string("user_id"), r.string("secure_auth_value_1"));
        }

        /** Every reply to an authenticated request carries the user's full user_info (a handler may set its own, or null for none). */
        @Override
        public byte[] write(Req r, Map<String, Object> reply) throws Exception {
            if (!reply.containsKey("user_info") && r.auth != null && !r.auth.deleted) {
                reply.put("user_info", r.st.userInfo(r.auth));
            }
            reply.values().removeIf(v -> v == null);
            return Envelope.MAIN.wire(JSONValue.toJSONString(reply)).getBytes(StandardCharsets.UTF_8);
        }

        /** Both spellings (snake_case and the older API's camelCase), since ErrorParseUtil's keys are not known. */
        @Override
        public Map<String, Object> error(ApiError e) {
            Map<String, Object> m = JsonMaps.object("error_msg", e.getMessage(), "errMsg", e.getMessage(),
                    "error_karma_type", e.karmaType, "errorKarmaType", e.karmaType);
            if (e.karmaType != null) {
                String key = switch (e.karmaType) {
                    case "error_karma_forced_update" -> "force_update";
                    case "error_karma_download_app" -> "download_app";
                    default -> "disable_optout";
                };
                m.put(key + "_dialog_data", JsonMaps.object("title", "Action needed", "msg", e.getMessage(), "btn_str", "OK", "link_url", e.linkUrl));
                if (key.equals("force_update")) {
                    m.putAll(JsonMaps.object("forceUpdateLinkUrl", e.linkUrl, "forceUpdateTitle", "Update required", "forceUpdateMsg", e.getMessage()));
                }
            }
            return m;
        }
    };

    Codec PLAIN = new Plain();

    /** PLAIN's reading and writing; a codec that differs from it in one part extends it. */
    class Plain implements Codec {
        @Override
        public void read(HttpExchange ex, byte[] body, Req r) throws Exception {
            r.p.putAll(Params.query(ex.getRequestURI().getRawQuery()));
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                r.p.putAll(Params.query(new String(body, StandardCharsets.UTF_8)));
            }
        }

        @Override
        public byte[] write(Req r, Map<String, Object> reply) {
            return JSONValue.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public Map<String, Object> error(ApiError e) {
            return JsonMaps.object("error_msg", e.getMessage());
        }
    }
}
