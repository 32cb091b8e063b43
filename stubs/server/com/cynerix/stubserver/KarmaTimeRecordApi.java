// Backend replacement (a stand-in for the real backend, which can't be had): KarmaTime slices and
// the health check. Minutes add up per user and offer; a slice id
// is counted once; completed levels pay their points.
package com.cynerix.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;

public final class KarmaTimeRecordApi implements StubServer.Module {
    static final int MAX_SLICE_SEC = 360;

    @Override
    public void register(StubServer s) {
        State st = s.state;
        s.route("/health", Codec.PLAIN, r -> JsonMaps.object("status", "ok"));
        s.route("/app_all/both_karmatime_record", r -> {
            User u = r.auth;
            if (u == null) {
                return fail(401, "Unknown user.", "auth_failed");
            }
            if (!(JSONValue.parse(String.valueOf(r.string("karmatime_json_data_str"))) instanceof Map<?, ?> slice)
                    || JsonMaps.string(slice, "sliceId") == null || !(slice.get("startKarmaTimeEpoch") instanceof Number start)
                    || !(slice.get("endKarmaTimeEpoch") instanceof Number end)) {
                return fail(400, "Bad slice.", "bad_slice");
            }
            String sliceId = JsonMaps.string(slice, "sliceId");
            Map<String, Object> o = OfferApi.offer(st, JsonMaps.string(slice, "offerId"));
            if (o == null || !OfferApi.karmaTime(o)) {
                return fail(404, "Unknown KarmaTime offer.", "unknown_offer");
            }
            User.Click c = OfferApi.clickFor(u, JsonMaps.string(o, "id"));
            if (st.slices.contains(sliceId)) {
                return JsonMaps.object("wasProcessedSuccessfully", false, "isIdempotent", true, "cumulativeMinutes", c == null ? 0.0 : c.ktMinutes);
            }
            long sec = end.longValue() - start.longValue();
            if (sec <= 0) {
                return fail(422, "The slice ends before it starts.", "bad_duration");
            }
            st.slices.add(sliceId);
            List<String> flags = new ArrayList<>();
            if (!String.valueOf(o.get("appstore_id")).equals(JsonMaps.string(slice, "appStoreId"))) {
                flags.add("app_mismatch");
            }
            if (end.longValue() > st.now() / 1000 + 300) {
                flags.add("future_time");
            }
            if (c == null) {
                c = new User.Click(st.newId(), JsonMaps.string(o, "id"), st.now());
                c.source = "karmatime";
                u.clicks.add(c);
            }
            c.ktMinutes += Math.min(sec, MAX_SLICE_SEC) / 60.0;
            List<Number> req = JsonMaps.list(o, "karmatime_time_required_array"), pts = JsonMaps.list(o, "karmatime_points_array");
            List<Integer> levels = new ArrayList<>();
            for (int i = 0; i < req.size(); i++) {
                if (!c.ktLevels.contains(i + 1) && c.ktMinutes >= req.get(i).doubleValue()) {
                    c.ktLevels.add(i + 1);
                    levels.add(i + 1);
                    int p = pts.get(i).intValue();
                    st.credit(u, p, JsonMaps.string(o, "title"), "KarmaTime level " + (i + 1), JsonMaps.string(o, "icon_url"), true);
                    st.notice(u, "reward_points", "points_str", String.valueOf(p));
                    st.event(u, "goal", 1);
                }
            }
            return JsonMaps.object("wasProcessedSuccessfully", true, "cumulativeMinutes", c.ktMinutes, "levelsNewlyCompleted", levels,
                    "isCompletedFinalKarmaTime", OfferApi.completed(o, c), "fraudFlags", flags, "durationClamped", sec > MAX_SLICE_SEC,
                    "isIdempotent", false);
        });
    }

    static StubServer.Reply fail(int status, String msg, String code) {
        return new StubServer.Reply(status, JsonMaps.object("wasProcessedSuccessfully", false, "errorMsg", msg, "errorCode", code, "isIdempotent", false));
    }
}
