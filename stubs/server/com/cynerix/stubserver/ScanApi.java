// Backend replacement for the in-store scan SDK's ScanSense server (an outside server that can't be
// had): stores near a position, the products of a store, and scans checked against a product's codes
// (seed "m2mss"). Paths under /m2mss; parameters in the query or a form body; replies are a status
// block plus "data", and on failure a negative result with an "error" block (HTTP 200).
package com.cynerix.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class ScanApi implements StubServer.Module {
    /** A refusal the SDK reads from the reply's status and error blocks. */
    static final class ScanError extends ApiError {
        final int code;

        ScanError(int code, String msg) {
            super(200, msg);
            this.code = code;
        }
    }

    static final Codec SCAN = new Codec.Plain() {
        @Override
        public Map<String, Object> error(ApiError e) {
            int code = e instanceof ScanError se ? se.code : -100;
            return JsonMaps.object("status", JsonMaps.object("result", -1, "result_message", e.getMessage()), "error", JsonMaps.object("code", code, "message", e.getMessage()));
        }
    };

    @Override
    public void register(StubServer s) {
        State st = s.state;
        s.route("/m2mss/location", SCAN, r -> {
            double lat = coord(r, "lat"), lon = coord(r, "lon"), radius = JsonMaps.integer(m2mss(st), "search_radius_m", 40000);
            List<Map<String, Object>> near = new ArrayList<>();
            for (Map<String, Object> store : JsonMaps.<Map<String, Object>>list(m2mss(st), "stores")) {
                if (meters(lat, lon, store) <= radius) {
                    near.add(JsonMaps.copy(store, "product_ids"));
                }
            }
            near.sort(Comparator.comparingDouble(m -> meters(lat, lon, m)));
            return ok(JsonMaps.object("locations", near));
        });
        s.route("/m2mss/location/{id}/product", SCAN, r -> {
            Map<String, Object> store = store(st, r.path.split("/")[3]);
            String uid = r.string("pub_uid"), loc = JsonMaps.string(store, "id");
            List<Map<String, Object>> products = new ArrayList<>();
            for (Object id : JsonMaps.list(store, "product_ids")) {
                // A product the user has already scanned here is done (the app reloads the list after a scan).
                if (uid == null || st.scans.stream().noneMatch(sc -> JsonMaps.bool(sc, "accepted") && uid.equals(JsonMaps.string(sc, "pub_uid"))
                        && loc.equals(JsonMaps.string(sc, "location_id")) && id.toString().equals(JsonMaps.string(sc, "product_id")))) {
                    products.add(product(st, id.toString()));
                }
            }
            return ok(JsonMaps.object("products", products));
        });
        s.route("/m2mss/product/{id}/scan", SCAN, r -> {
            Map<String, Object> product = product(st, r.path.split("/")[3]), store = store(st, r.need("location_id"));
            String productId = JsonMaps.string(product, "id"), upc = r.string("upc");
            if (JsonMaps.list(store, "product_ids").stream().noneMatch(id -> id.toString().equals(productId))) {
                throw new ScanError(-4002, "This product is not offered at this store.");
            }
            boolean matches = upc != null && JsonMaps.<String>list(product, "upcs").stream().anyMatch(u -> Pattern.compile(u).matcher(upc).lookingAt());
            boolean accepted = matches && r.integer("scan_status", 0) == 1;
            st.scans.add(JsonMaps.object("pub_uid", r.string("pub_uid"), "location_id", JsonMaps.string(store, "id"), "product_id", productId, "upc", upc,
                    "scan_status", r.integer("scan_status", 0), "failure_reason", r.string("failure_reason"), "has_image", r.string("scan_image") != null,
                    "accepted", accepted, "at", st.now()));
            if (!matches) {
                throw new ScanError(-6001, "Invalid upc , Wrong Product");
            }
            if (!accepted) {
                throw new ScanError(-6002, r.string("failure_reason") == null ? "The scan failed." : r.string("failure_reason"));
            }
            return ok(JsonMaps.object("actions", new ArrayList<>()));
        });
    }

    static Map<String, Object> ok(Map<String, Object> data) {
        return JsonMaps.object("status", JsonMaps.object("result", 1, "result_message", "OK"), "data", data);
    }

    static Map<String, Object> m2mss(State st) {
        return JsonMaps.map(st.seed, "m2mss");
    }

    static Map<String, Object> store(State st, String id) {
        for (Map<String, Object> m : JsonMaps.<Map<String, Object>>list(m2mss(st), "stores")) {
            if (JsonMaps.string(m, "id").equals(id)) {
                return m;
            }
        }
        throw new ScanError(-4001, "Unknown location.");
    }

    static Map<String, Object> product(State st, String id) {
        for (Map<String, Object> m : JsonMaps.<Map<String, Object>>list(m2mss(st), "products")) {
            if (JsonMaps.string(m, "id").equals(id)) {
                return m;
            }
        }
        throw new ScanError(-4002, "Unknown product.");
    }

    static double coord(Req r, String k) {
        try {
            return Double.parseDouble(r.need(k));
        } catch (RuntimeException e) {
            throw new ScanError(-1001, "A position (lat, lon) is required.");
        }
    }

    /** Great-circle distance from a position to a store, in meters. */
    static double meters(double lat, double lon, Map<String, Object> store) {
        double la = Math.toRadians(((Number) store.get("lat")).doubleValue()), lo = Math.toRadians(((Number) store.get("lon")).doubleValue());
        double a = Math.pow(Math.sin((la - Math.toRadians(lat)) / 2), 2)
                + Math.cos(la) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin((lo - Math.toRadians(lon)) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
