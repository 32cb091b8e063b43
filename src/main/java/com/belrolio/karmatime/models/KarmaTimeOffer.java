/*
 * Models a karma time offer whose levels are two parallel int arrays, where index i pairs a
 * timeRequiredArray entry with a pointsArray entry. Offers come in from JSON through
 * parseFromJson, pass between Android components as a Parcelable, and go back out through toJson.
 * parseFromJson only checks that both arrays exist, hold integral numbers and have equal length.
 * isValid adds checks for a non-empty offerId and appStoreId and at least one level, so callers
 * that need a usable offer must call it after parsing.
 */
package com.belrolio.karmatime.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrolio.util.ParseJsonUtil;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class KarmaTimeOffer implements Parcelable {

    public final String offerId;
    public final String offerSource;
    public final String offerTitle;
    public final String appStoreId;
    /**
     * For any offer returned by parseFromJson, this array has the same length as pointsArray;
     * getLevelCount reports its length.
     */
    public final int[] timeRequiredArray;
    public final int[] pointsArray;
    public final String iconUrl;
    public final int clickRevenue;

    public KarmaTimeOffer(
        String offerId,
        String offerSource,
        String offerTitle,
        String appStoreId,
        int[] timeRequiredArray,
        int[] pointsArray,
        String iconUrl,
        int clickRevenue
    ) {
        this.offerId = offerId;
        this.offerSource = offerSource;
        this.offerTitle = offerTitle;
        this.appStoreId = appStoreId;
        this.timeRequiredArray = timeRequiredArray;
        this.pointsArray = pointsArray;
        this.iconUrl = iconUrl;
        this.clickRevenue = clickRevenue;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing either order
     * without the other would put strings and arrays into the wrong fields.
     */
    public KarmaTimeOffer(Parcel in) {
        offerId = in.readString();
        offerSource = in.readString();
        offerTitle = in.readString();
        appStoreId = in.readString();
        // createIntArray pairs with writeIntArray and restores a null array as null, so the null
        // checks in isValid and toJson still apply after a parcel round trip.
        timeRequiredArray = in.createIntArray();
        pointsArray = in.createIntArray();
        iconUrl = in.readString();
        clickRevenue = in.readInt();
    }

    public static final Creator<KarmaTimeOffer> CREATOR = new Creator<KarmaTimeOffer>() {
        @Override
        public KarmaTimeOffer createFromParcel(Parcel in) {
            return new KarmaTimeOffer(in);
        }

        @Override
        public KarmaTimeOffer[] newArray(int size) {
            return new KarmaTimeOffer[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(offerId);
        dest.writeString(offerSource);
        dest.writeString(offerTitle);
        dest.writeString(appStoreId);
        dest.writeIntArray(timeRequiredArray);
        dest.writeIntArray(pointsArray);
        dest.writeString(iconUrl);
        dest.writeInt(clickRevenue);
    }

    public static KarmaTimeOffer parseFromJson(JSONObject object) {
        try {
            String offerId = ParseJsonUtil.extractString("offerId", object);
            String offerSource = ParseJsonUtil.extractString("offerSource", object);
            String offerTitle = ParseJsonUtil.extractString("offerTitle", object);
            String appStoreId = ParseJsonUtil.extractString("appStoreId", object);
            String iconUrl = ParseJsonUtil.extractString("iconUrl", object);
            int clickRevenue = ParseJsonUtil.extractInt("clickRevenue", 0, object);

            JSONArray timeArray = ParseJsonUtil.getJsonArray("timeRequiredArray", object);
            JSONArray pointsArray = ParseJsonUtil.getJsonArray("pointsArray", object);

            int[] timeRequired = KarmaTimeOffer.toIntArray(timeArray);
            int[] points = KarmaTimeOffer.toIntArray(pointsArray);

            // Rejects the whole offer rather than truncating: times [5, 10, 15] with points [1, 2]
            // give null. Empty arrays of equal length still pass here and are caught only by
            // isValid.
            if (
                timeRequired != null &&
                points != null &&
                timeRequired.length == points.length
            ) {
                return new KarmaTimeOffer(
                    offerId,
                    offerSource,
                    offerTitle,
                    appStoreId,
                    timeRequired,
                    points,
                    iconUrl,
                    clickRevenue
                );
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any exception from the extractors produces the same null as a shape mismatch, so
            // callers cannot tell the two apart.
            return null;
        }
    }

    /**
     * Each check returns at the first failure. offerSource, offerTitle, iconUrl and clickRevenue
     * are not checked.
     */
    public boolean isValid() {
        try {
            if (offerId == null || offerId.isEmpty()) {
                return false;
            }

            if (appStoreId == null || appStoreId.isEmpty()) {
                return false;
            }

            if (timeRequiredArray == null || pointsArray == null) {
                return false;
            }

            if (timeRequiredArray.length != pointsArray.length) {
                return false;
            }

            if (timeRequiredArray.length == 0) {
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();

            json.put("offerId", offerId);
            json.put("offerSource", offerSource);
            json.put("offerTitle", offerTitle);
            json.put("appStoreId", appStoreId);
            json.put("iconUrl", iconUrl);
            json.put("clickRevenue", clickRevenue);

            // Null arrays are written as empty JSON arrays. When both are null, parsing the output
            // back yields an offer with zero levels rather than null.
            JSONArray timeArray = new JSONArray();
            if (timeRequiredArray != null) {
                for (int minutes : timeRequiredArray) {
                    timeArray.add(minutes);
                }
            }
            json.put("timeRequiredArray", timeArray);

            JSONArray pointsArray = new JSONArray();
            if (this.pointsArray != null) {
                for (int points : this.pointsArray) {
                    pointsArray.add(points);
                }
            }
            json.put("pointsArray", pointsArray);

            return json;
        } catch (Exception e) {
            return null;
        }
    }

    public int getLevelCount() {
        try {
            return timeRequiredArray != null ? timeRequiredArray.length : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    // Returns null if any element is not an integral number.
    public static int[] toIntArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }

        try {
            int[] array = new int[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                Object value = jsonArray.get(i);
                if (value instanceof Long) {
                    // intValue keeps only the low 32 bits, so 4,294,967,301 becomes 5. json-simple
                    // parses integral numbers as Long, which is why that branch is tested first.
                    array[i] = ((Long) value).intValue();
                } else if (value instanceof Integer) {
                    array[i] = (Integer) value;
                } else {
                    return null;
                }
            }
            return array;
        } catch (Exception e) {
            return null;
        }
    }
}
