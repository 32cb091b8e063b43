// Backend replacement (a stand-in for the older app's outside help desk, which can't be had): the
// FAQ topics and their articles that http_request/FaqFetchHelper reads, as plain JSON behind HTTP
// Basic, from the seed's "legacy" block (faq_topics). The setting cynerix.faq_url points the app here (/faq).
package com.cynerix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FaqApi implements StubServer.Module {
    static final Codec BASIC = new Codec.Plain() {
        @Override
        public void read(HttpExchange ex, byte[] body, Req r) throws Exception {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Basic ")) {
                throw new ApiError(401, "Authorization required.");
            }
            super.read(ex, body, r);
        }
    };

    @Override
    public void register(StubServer s) {
        List<Map<String, Object>> topics = JsonMaps.list(JsonMaps.map(s.state.seed, "legacy"), "faq_topics");
        s.route("/faq/customer/portal/articles/2411768-app-faq", BASIC, r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            topics.forEach(t -> l.add(JsonMaps.object("name", t.get("name"), "in_support_center", JsonMaps.bool(t, "in_support_center"),
                    "_links", JsonMaps.object("articles", JsonMaps.object("href", "/customer/portal/topics/" + t.get("id") + "/articles")))));
            return JsonMaps.object("_embedded", JsonMaps.object("entries", l));
        });
        s.route("/faq/customer/portal/topics/{id}/articles", BASIC, r -> {
            String id = r.path.split("/")[5];
            Map<String, Object> t = topics.stream().filter(x -> id.equals(JsonMaps.string(x, "id"))).findFirst()
                    .orElseThrow(() -> new ApiError(404, "No such topic."));
            List<Map<String, Object>> l = new ArrayList<>();
            JsonMaps.<Map<String, Object>>list(t, "articles").forEach(a -> l.add(JsonMaps.object("subject", a.get("subject"), "body", a.get("body"))));
            return JsonMaps.object("_embedded", JsonMaps.object("entries", l));
        });
    }
}
