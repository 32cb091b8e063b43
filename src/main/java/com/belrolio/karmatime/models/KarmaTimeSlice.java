package com.belrolio.karmatime.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrolio.util.ParseJsonUtil;

import org.json.simple.JSONObject;

/**
 * Represents a single KarmaTime "slice" - one atomic unit of time spent in the offerwall app.
 *
 * This is a pure data class that holds all information needed to:
 * - Upload time data once the slice is complete
 * - Serialize/deserialize to/from storage formats
 *
 * This class does NOT track how long a slice has been active.
 * It only stores the final time values provided at creation.
 */
public class KarmaTimeSlice implements Parcelable {
    // MARK: - Core Time Data

    /**
     * The offer ID this time accumulation relates to.
     */
    public final String offerId;

    /**
     * The title of the offer for tracking/display purposes.
     */
    public final String offerTitle;

    /**
     * The source provider of the offer.
     */
    public final String offerSource;

    /**
     * The app store ID of the targeted offer application.
     */
    public final String appStoreId;

    /**
     * Unique identifier for the KarmaTime session this slice belongs to.
     */
    public final String karmaTimeSessionId;

    /**
     * Unique identifier for this slice.
     * One karmaTimeSessionId can have many sliceIds.
     */
    public final String sliceId;

    /**
     * The type of slice: periodic, terminal, or recovery.
     */
    public final SliceType sliceType;

    /**
     * Epoch timestamp (seconds since 1970) when this slice started.
     */
    public final long startKarmaTimeEpoch;

    /**
     * Epoch timestamp (seconds since 1970) when this slice ended.
     */
    public final long endKarmaTimeEpoch;

    // MARK: - Metadata

    /**
     * Epoch timestamp (milliseconds) when this slice was created.
     */
    public final long createdTimestamp;

    /**
     * Number of upload attempts for this slice.
     */
    public final int uploadAttempts;

    // MARK: - Constructor

    /**
     * Creates a new KarmaTimeSlice with the given values.
     *
     * @param offerId           Unique identifier for the offer
     * @param offerTitle        Title of the offer
     * @param offerSource       Source provider of the offer
     * @param appStoreId        App store ID of the targeted application
     * @param karmaTimeSessionId ID of the parent KarmaTime session
     * @param sliceId           ID of the slice
     * @param sliceType         Type of slice (periodic, terminal, recovery)
     * @param startKarmaTimeEpoch Start timestamp (epoch seconds)
     * @param endKarmaTimeEpoch   End timestamp (epoch seconds)
     * @param createdTimestamp    Slice creation timestamp (epoch milliseconds)
     * @param uploadAttempts      Number of upload attempts
     */
    public KarmaTimeSlice(String offerId, String offerTitle, String offerSource,
                          String appStoreId, String karmaTimeSessionId, String sliceId,
                          SliceType sliceType, long startKarmaTimeEpoch, long endKarmaTimeEpoch,
                          long createdTimestamp, int uploadAttempts) {
        // Values are stored exactly as given, with no checks. Ranges are enforced only by
        // isValid(), so a slice built here can still be invalid.
        this.offerId = offerId;
        this.offerTitle = offerTitle;
        this.offerSource = offerSource;
        this.appStoreId = appStoreId;
        this.karmaTimeSessionId = karmaTimeSessionId;
        this.sliceId = sliceId;
        this.sliceType = sliceType;
        this.startKarmaTimeEpoch = startKarmaTimeEpoch;
        this.endKarmaTimeEpoch = endKarmaTimeEpoch;
        this.createdTimestamp = createdTimestamp;
        this.uploadAttempts = uploadAttempts;
    }

    // MARK: - Computed Properties

    /**
     * Returns the duration of this slice in seconds.
     */
    public long getDurationSeconds() {
        try {
            // Both ends are epoch seconds, so start 1000 and end 1090 gives 90. The result is
            // negative if end comes before start.
            return endKarmaTimeEpoch - startKarmaTimeEpoch;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the duration of this slice in minutes (fractional).
     */
    public double getDurationMinutes() {
        try {
            // Dividing by 60.0 keeps the fraction, so 90 seconds gives 1.5 minutes where integer
            // division would give 1.
            return getDurationSeconds() / 60.0;
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Returns the age of the slice in days.
     */
    public double getAgeDays() {
        try {
            long currentTimeMs = System.currentTimeMillis();
            // createdTimestamp is in milliseconds, unlike the start and end times, which are in
            // seconds. The age is negative if the device clock now reads earlier than the creation
            // time.
            long ageMs = currentTimeMs - createdTimestamp;
            // A day is 86,400,000 ms, so an age of 129,600,000 ms (36 hours) gives 1.5.
            return (double) ageMs / (1000.0 * 60.0 * 60.0 * 24.0);
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Checks if the slice meets the minimum duration threshold of 30 seconds.
     */
    public boolean meetsMinimumDuration() {
        try {
            // The bound is inclusive, so exactly 30 seconds passes.
            return getDurationSeconds() >= 30;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks if the slice has reached the maximum number of upload attempts (10).
     */
    public boolean hasExceededMaxRetries() {
        try {
            // The bound is inclusive, so the tenth recorded attempt already counts as exceeded.
            return uploadAttempts >= 10;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks if the slice is valid (all IDs/strings non-empty, type set, times positive,
     * duration between 1 and 360 seconds).
     * @return true if slice is valid, false otherwise
     */
    public boolean isValid() {
        try {
            // Null and empty are rejected alike. offerTitle and offerSource are not checked and
            // may be null or empty.
            if (sliceId == null || sliceId.isEmpty() ||
                karmaTimeSessionId == null || karmaTimeSessionId.isEmpty() ||
                offerId == null || offerId.isEmpty() ||
                appStoreId == null || appStoreId.isEmpty()) {
                return false;
            }
            // sliceType is null when the stored value was not recognised
            if (sliceType == null) {
                return false;
            }
            // Times must be positive
            if (startKarmaTimeEpoch <= 0 || endKarmaTimeEpoch <= 0) {
                return false;
            }
            // startKarmaTimeEpoch must be before endKarmaTimeEpoch
            if (startKarmaTimeEpoch >= endKarmaTimeEpoch) {
                return false;
            }
            // A valid slice must have positive duration and not exceed max 6 minutes (360 seconds)
            long durationSecs = getDurationSeconds();
            if (durationSecs <= 0) {
                return false;
            }
            // The upper bound is inclusive: 360 seconds is valid and 361 is not.
            if (durationSecs > 360) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks if the slice has been in buffer for too long (72 hours) and should be discarded.
     * @return true if slice is expired (created more than 72 hours ago), false otherwise
     */
    public boolean isExpired() {
        try {
            long currentTimeMs = System.currentTimeMillis();
            long ageMs = currentTimeMs - createdTimestamp;
            // 72 * 60 * 60 * 1000 = 259,200,000 ms, computed in long arithmetic.
            long expirationMs = 72L * 60L * 60L * 1000L; // 72 hours in milliseconds
            // The comparison is strict, so a slice exactly 72 hours old is not yet expired.
            return ageMs > expirationMs;
        } catch (Exception e) {
            return false;
        }
    }

    // MARK: - JSON Serialization

    /**
     * Exports all slice data, including creation time and upload attempts, to JSON.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("offerId", offerId);
            json.put("offerTitle", offerTitle);
            json.put("offerSource", offerSource);
            json.put("appStoreId", appStoreId);
            json.put("karmaTimeSessionId", karmaTimeSessionId);
            json.put("sliceId", sliceId);
            // A null sliceType throws here, so the method returns null rather than a partly filled
            // object.
            json.put("sliceType", sliceType.getServerValue());
            json.put("startKarmaTimeEpoch", startKarmaTimeEpoch);
            json.put("endKarmaTimeEpoch", endKarmaTimeEpoch);
            // createdTimestamp and uploadAttempts are written so fromJson can restore them.
            // toJsonString leaves both out.
            json.put("createdTimestamp", createdTimestamp);
            json.put("uploadAttempts", uploadAttempts);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Exports the slice data to a JSON string for API submission.
     *
     * Dates (startKarmaTimeDate, endKarmaTimeDate) are formatted in ISO 8601 UTC
     * and calculated on-the-fly in this method.
     */
    public String toJsonString() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The API payload omits createdTimestamp and uploadAttempts and adds the two formatted
            // date strings.
            jsonObject.put("offerId", offerId);
            jsonObject.put("offerTitle", offerTitle);
            jsonObject.put("offerSource", offerSource);
            jsonObject.put("appStoreId", appStoreId);
            jsonObject.put("karmaTimeSessionId", karmaTimeSessionId);
            jsonObject.put("sliceId", sliceId);
            jsonObject.put("sliceType", sliceType.getServerValue());
            jsonObject.put("startKarmaTimeEpoch", startKarmaTimeEpoch);
            jsonObject.put("endKarmaTimeEpoch", endKarmaTimeEpoch);

            // Format dates as ISO 8601 UTC using epoch values
            jsonObject.put("startKarmaTimeDate", formatTimestamp(startKarmaTimeEpoch));
            jsonObject.put("endKarmaTimeDate", formatTimestamp(endKarmaTimeEpoch));

            return jsonObject.toJSONString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Formats a timestamp (epoch seconds) as ISO 8601 UTC string.
     * @param epochSeconds the timestamp in seconds since epoch
     * @return formatted date string, or null if formatting fails
     */
    public static String formatTimestamp(long epochSeconds) {
        try {
            // A new formatter is built on each call, so no SimpleDateFormat, which is not
            // thread-safe, is shared between threads. Locale.US keeps ASCII digits whatever the
            // device locale is.
            java.text.SimpleDateFormat isoFormat = new java.text.SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
            // 'Z' is a literal in the pattern, so the zone must be UTC for that suffix to be true.
            isoFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            // Seconds become milliseconds: 1,000 s becomes 1,000,000 ms and formats as
            // 1970-01-01T00:16:40Z.
            java.util.Date date = new java.util.Date(epochSeconds * 1000L);
            return isoFormat.format(date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates a KarmaTimeSlice from a JSON object.
     *
     * @param json JSONObject containing slice data
     * @return KarmaTimeSlice, or null if JSON is invalid
     */
    public static KarmaTimeSlice fromJson(JSONObject json) {
        try {
            String offerId = ParseJsonUtil.extractString("offerId", json);
            String offerTitle = ParseJsonUtil.extractString("offerTitle", json);
            String offerSource = ParseJsonUtil.extractString("offerSource", json);
            String appStoreId = ParseJsonUtil.extractString("appStoreId", json);
            String karmaTimeSessionId = ParseJsonUtil.extractString("karmaTimeSessionId", json);
            String sliceId = ParseJsonUtil.extractString("sliceId", json);
            // A missing or unrecognised type gives a null sliceType, which isValid() rejects.
            SliceType sliceType = SliceType.fromServerValue(ParseJsonUtil.extractString("sliceType", json));
            // Missing times default to 0, which isValid() rejects as non-positive.
            long startKarmaTimeEpoch = ParseJsonUtil.extractLong("startKarmaTimeEpoch", 0, json);
            long endKarmaTimeEpoch = ParseJsonUtil.extractLong("endKarmaTimeEpoch", 0, json);
            // A missing createdTimestamp defaults to now, which restarts the 72-hour expiry clock
            // for that slice.
            long createdTimestamp = ParseJsonUtil.extractLong("createdTimestamp", System.currentTimeMillis(), json);
            int uploadAttempts = ParseJsonUtil.extractInt("uploadAttempts", 0, json);

            return new KarmaTimeSlice(offerId, offerTitle, offerSource, appStoreId, karmaTimeSessionId,
                    sliceId, sliceType, startKarmaTimeEpoch, endKarmaTimeEpoch, createdTimestamp, uploadAttempts);
        } catch (Exception e) {
            return null;
        }
    }

    // MARK: - Parcelable Implementation

    /**
     * Constructor for Parcelable deserialization.
     */
    public KarmaTimeSlice(Parcel in) {
        // The read order must match writeToParcel exactly. A Parcel carries no field names, so
        // reordering either side shifts every later field.
        offerId = in.readString();
        offerTitle = in.readString();
        offerSource = in.readString();
        appStoreId = in.readString();
        karmaTimeSessionId = in.readString();
        sliceId = in.readString();
        // The type travels as its server string, as in JSON. An unrecognised string yields null.
        sliceType = SliceType.fromServerValue(in.readString());
        startKarmaTimeEpoch = in.readLong();
        endKarmaTimeEpoch = in.readLong();
        createdTimestamp = in.readLong();
        uploadAttempts = in.readInt();
    }

    public static final Creator<KarmaTimeSlice> CREATOR = new Creator<KarmaTimeSlice>() {
        @Override
        public KarmaTimeSlice createFromParcel(Parcel in) {
            return new KarmaTimeSlice(in);
        }

        @Override
        public KarmaTimeSlice[] newArray(int size) {
            return new KarmaTimeSlice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field.
        dest.writeString(offerId);
        dest.writeString(offerTitle);
        dest.writeString(offerSource);
        dest.writeString(appStoreId);
        dest.writeString(karmaTimeSessionId);
        dest.writeString(sliceId);
        dest.writeString(sliceType.getServerValue());
        dest.writeLong(startKarmaTimeEpoch);
        dest.writeLong(endKarmaTimeEpoch);
        dest.writeLong(createdTimestamp);
        dest.writeInt(uploadAttempts);
    }
}
