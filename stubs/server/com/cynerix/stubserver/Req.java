// Backend replacement (a stand-in for the real backend, which can't be had): one decoded request
// (its parameters, uploaded files and the user its auth names).
package com.cynerix.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {
    public final String method;
    public final String path;
    public final State st;
    public final Map<String, String> p = new LinkedHashMap<>();
    public final List<Params.Part> files = new ArrayList<>();
    /** The user whose user_id and secure_auth_value_1 the request carries, or null. */
    public User auth;

    public Req(String method, String path, State st) {
        this.method = method;
        this.path = path;
        this.st = st;
    }

    public String string(String k) {
        String v = p.get(k);
        return v == null || v.isEmpty() || v.equals("null") ? null : v.trim();
    }

    public String need(String k) {
        String v = string(k);
        if (v == null) {
            throw new ApiError(400, "Missing " + k + ".");
        }
        return v;
    }

    public int integer(String k, int def) {
        try {
            return Integer.parseInt(string(k));
        } catch (RuntimeException e) {
            return def;
        }
    }

    public boolean bool(String k) {
        return "true".equalsIgnoreCase(string(k)) || "1".equals(string(k));
    }

    /** The authenticated user; 401 when the auth is missing or stale. */
    public User user() {
        if (auth == null) {
            throw new ApiError(401, "Your session has ended. Please sign in again.");
        }
        return auth;
    }
}
