// Backend replacement (a stand-in for the real backend, which can't be had): JSON helpers for
// building replies and reading the seed (json-simple maps and lists).
package com.cynerix.stubserver;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonMaps {
    private JsonMaps() { }

    /** An object from key/value pairs; null values are left out. */
    public static Map<String, Object> object(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    public static String string(Map<?, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? null : v.toString();
    }

    public static int integer(Map<?, ?> m, String k, int def) {
        Object v = m == null ? null : m.get(k);
        return v instanceof Number n ? n.intValue() : def;
    }

    public static boolean bool(Map<?, ?> m, String k) {
        return m != null && Boolean.TRUE.equals(m.get(k));
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(Map<?, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> list(Map<?, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v instanceof List ? (List<T>) v : new ArrayList<>();
    }

    /** A shallow copy without the named keys (seed entries carry server-only fields). */
    public static Map<String, Object> copy(Map<String, Object> src, String... drop) {
        Map<String, Object> m = new LinkedHashMap<>(src);
        for (String k : drop) {
            m.remove(k);
        }
        return m;
    }

    /** A copy of a seed text block with "{name}" replaced from vars in every string value. */
    @SuppressWarnings("unchecked")
    public static Object fill(Object v, Map<String, ?> vars) {
        if (v instanceof String s) {
            for (Map.Entry<String, ?> e : vars.entrySet()) {
                s = s.replace("{" + e.getKey() + "}", String.valueOf(e.getValue()));
            }
            return s;
        }
        if (v instanceof Map<?, ?> mv) {
            Map<String, Object> m = new LinkedHashMap<>();
            mv.forEach((k, x) -> m.put((String) k, fill(x, vars)));
            return m;
        }
        if (v instanceof List<?> lv) {
            List<Object> l = new ArrayList<>();
            lv.forEach(x -> l.add(fill(x, vars)));
            return l;
        }
        return v;
    }

    /** 1250 -> "1,250" */
    public static String pts(long p) {
        return NumberFormat.getIntegerInstance(Locale.US).format(p);
    }

    /** ms -> "Mar 3, 2025" (UTC) */
    public static String date(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    /** ms left -> "5h 12m" */
    public static String left(long ms) {
        long m = Math.max(0, ms) / 60000;
        return m >= 60 ? (m / 60) + "h " + (m % 60) + "m" : m + "m";
    }
}
