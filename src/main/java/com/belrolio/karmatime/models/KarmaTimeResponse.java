/*
 * Parses and interprets a server reply whose body reports processing success, cumulative minutes,
 * newly completed levels, fraud flags and error details. parseFromJson reads the body through
 * ParseJsonUtil and takes the HTTP status from the caller, so body success and status class are
 * tracked separately. hasErrors looks only at wasProcessedSuccessfully, while isRetryableError and
 * isPermanentError look only at httpStatusCode. The list helpers turn absent or malformed arrays
 * into empty lists, so a response built by parseFromJson never holds null lists.
 */
package com.belrolio.karmatime.models;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class KarmaTimeResponse {

    public final boolean wasProcessedSuccessfully;
    public final double cumulativeMinutes;
    public final ArrayList<Integer> levelsNewlyCompleted;
    public final boolean isCompletedFinalKarmaTime;
    public final ArrayList<String> fraudFlags;
    public final boolean durationClamped;
    public final String errorMsg;
    public final String errorCode;
    public final boolean isIdempotent;
    public final int httpStatusCode;

    public KarmaTimeResponse(
        boolean wasProcessedSuccessfully,
        double cumulativeMinutes,
        ArrayList<Integer> levelsNewlyCompleted,
        boolean isCompletedFinalKarmaTime,
        ArrayList<String> fraudFlags,
        boolean durationClamped,
        String errorMsg,
        String errorCode,
        boolean isIdempotent,
        int httpStatusCode
    ) {
        this.wasProcessedSuccessfully = wasProcessedSuccessfully;
        this.cumulativeMinutes = cumulativeMinutes;
        this.levelsNewlyCompleted = levelsNewlyCompleted;
        this.isCompletedFinalKarmaTime = isCompletedFinalKarmaTime;
        this.fraudFlags = fraudFlags;
        this.durationClamped = durationClamped;
        this.errorMsg = errorMsg;
        this.errorCode = errorCode;
        this.isIdempotent = isIdempotent;
        this.httpStatusCode = httpStatusCode;
    }

    /**
     * httpStatus is not read from the body; it is stored as given and drives the status
     * classification below. Any exception during extraction yields null instead of a partial
     * response.
     */
    public static KarmaTimeResponse parseFromJson(JSONObject object, int httpStatus) {
        try {
            boolean wasProcessedSuccessfully = ParseJsonUtil.extractBoolean("wasProcessedSuccessfully", false, object);
            double cumulativeMinutes = ParseJsonUtil.extractDouble("cumulativeMinutes", 0.0, object);
            boolean isCompletedFinalKarmaTime = ParseJsonUtil.extractBoolean("isCompletedFinalKarmaTime", false, object);
            boolean durationClamped = ParseJsonUtil.extractBoolean("durationClamped", false, object);

            JSONArray levelsArray = ParseJsonUtil.getJsonArray("levelsNewlyCompleted", object);
            ArrayList<Integer> levelsNewlyCompleted = KarmaTimeResponse.parseIntegerList(levelsArray);

            JSONArray flagsArray = ParseJsonUtil.getJsonArray("fraudFlags", object);
            ArrayList<String> fraudFlags = KarmaTimeResponse.parseStringList(flagsArray);

            String errorMsg = ParseJsonUtil.extractString("errorMsg", null, object);
            String errorCode = ParseJsonUtil.extractString("errorCode", null, object);
            boolean isIdempotent = ParseJsonUtil.extractBoolean("isIdempotent", false, object);

            return new KarmaTimeResponse(
                wasProcessedSuccessfully,
                cumulativeMinutes,
                levelsNewlyCompleted,
                isCompletedFinalKarmaTime,
                fraudFlags,
                durationClamped,
                errorMsg,
                errorCode,
                isIdempotent,
                httpStatus
            );
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The null check matters only for instances built through the public constructor, since
     * parseFromJson always supplies a list.
     */
    public boolean hasFraudFlags() {
        try {
            return fraudFlags != null && !fraudFlags.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean hasNewLevels() {
        try {
            return levelsNewlyCompleted != null && !levelsNewlyCompleted.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A 200 status with wasProcessedSuccessfully false still counts as an error here, while
     * isRetryableError and isPermanentError both return false for it.
     */
    public boolean hasErrors() {
        return !wasProcessedSuccessfully;
    }

    public boolean isRetryableError() {
        // Half-open range: 500 through 599 are retryable, so 503 returns true and 600 returns
        // false. Statuses 400 through 499 go to isPermanentError, and any other status matches
        // neither method.
        return httpStatusCode >= 500 && httpStatusCode < 600;
    }

    public boolean isPermanentError() {
        return httpStatusCode >= 400 && httpStatusCode < 500;
    }

    /**
     * Joins the flags with a comma and a space and adds no trailing separator: ["a", "b"] gives
     * "a, b". An empty or null list gives the empty string.
     */
    public String getFraudFlagsString() {
        try {
            if (fraudFlags == null || fraudFlags.isEmpty()) {
                return "";
            }

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < fraudFlags.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(fraudFlags.get(i));
            }

            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public int getNewLevelCount() {
        try {
            return levelsNewlyCompleted != null ? levelsNewlyCompleted.size() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    // Non-integral elements are skipped.
    public static ArrayList<Integer> parseIntegerList(JSONArray jsonArray) {
        // Unlike KarmaTimeOffer.toIntArray, a bad element is dropped instead of failing the whole
        // list: [1, "x", 3] yields [1, 3], and null yields an empty list rather than null.
        try {
            if (jsonArray == null) {
                return new ArrayList<>();
            }

            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                Object value = jsonArray.get(i);
                if (value instanceof Long) {
                    // Long values outside the int range keep only their low 32 bits.
                    list.add(((Long) value).intValue());
                } else if (value instanceof Integer) {
                    list.add((Integer) value);
                }
            }

            return list;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    // Non-string elements are skipped.
    public static ArrayList<String> parseStringList(JSONArray jsonArray) {
        try {
            // Returns a new empty list for null, so hasFraudFlags and getFraudFlagsString receive
            // an empty list instead of null.
            if (jsonArray == null) {
                return new ArrayList<>();
            }

            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                Object value = jsonArray.get(i);
                if (value instanceof String) {
                    list.add((String) value);
                }
            }

            return list;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
