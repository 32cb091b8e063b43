// Backend replacement for the survey-card provider's server (an outside server that can't be had):
// the two calls of the survey-card SDK, GET fusion/surveys/fusionMatch and
// GET fusion/sdkSettings, answered from the seed's "fusion" block. Plain JSON; header access-token.
package com.cynerix.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FusionApi implements StubServer.Module {
    /** Plain JSON; the SDK's access-token header is read as a parameter. */
    static final Codec CODEC = new Codec.Plain() {
        @Override
        public void read(com.sun.net.httpserver.HttpExchange ex, byte[] body, Req r) throws Exception {
            super.read(ex, body, r);
            r.p.put("access-token", ex.getRequestHeaders().getFirst("access-token"));
        }
    };

    @Override
    public void register(StubServer s) {
        State st = s.state;
        s.route("/fusion/surveys/fusionMatch", CODEC, r -> {
            Map<String, Object> f = provider(st, r);
            String respondent = r.need("respondentId"), locale = r.string("respondentLocalization");
            List<Map<String, Object>> surveys = new ArrayList<>();
            for (Map<String, Object> sv : JsonMaps.<Map<String, Object>>list(f, "surveys")) {
                List<Object> locales = JsonMaps.list(sv, "locales");
                if (locale == null || locales.isEmpty() || locales.contains(locale)) {
                    Map<String, Object> m = JsonMaps.copy(sv, "locales");
                    m.put("entryLink", JsonMaps.fill(sv.get("entryLink"), JsonMaps.object("respondent", respondent, "member", r.string("memberId"))));
                    surveys.add(m);
                }
            }
            return JsonMaps.object("respondentId", respondent, "surveys", surveys);
        });
        s.route("/fusion/sdkSettings", CODEC, r -> {
            Map<String, Object> currency = JsonMaps.map(provider(st, r), "currency");
            if (currency.isEmpty()) {
                throw new ApiError(503, "Currency settings are not configured.");
            }
            return currency;
        });
    }

    /** The seed's provider block; 401 unless the request carries its token. */
    static Map<String, Object> provider(State st, Req r) {
        Map<String, Object> f = JsonMaps.map(st.seed, "fusion");
        if (r.string("access-token") == null || !r.string("access-token").equals(JsonMaps.string(f, "token"))) {
            throw new ApiError(401, "Invalid access token.");
        }
        return f;
    }
}
