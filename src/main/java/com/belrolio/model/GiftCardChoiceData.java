/*
 * Describes one gift card option and parses a list of them from a JSON array. parseDataList reads
 * each element's fields from its underlying simple JSON object and builds one instance per
 * element. Elements that throw are skipped, and a failure outside the loop ends parsing with
 * whatever was collected so far, possibly nothing. Apart from inStock, every field is final;
 * inStock is a Boolean object read with extractObjectBoolean and can be changed later through
 * setInStock.
 */
package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.simple.JSONObject;

public class GiftCardChoiceData implements Serializable {
    public final String gcStrId;
    public final String cardTitle;
    public final String name;
    public final String currencyDenom;
    /**
     * Defaults to 0 when point_val is absent.
     */
    public final int pointVal;
    public final String country;
    public final String brandType;
    public final String detailPointsStr;
    public final String detailRedeemBonusStr;
    public final String terms;
    public final String validityLabel;
    public final String validityGeo;
    public final String iconUrl;
    /**
     * Read as an int; 0 when bg_color_hex is absent.
     */
    public final int bgColorHex;
    public final boolean isPopular;
    public Boolean inStock;

    public GiftCardChoiceData(
            String gcStrId_,
            String cardTitle_,
            String name_,
            String currencyDenom_,
            int pointVal_,
            String country_,
            Boolean inStock_,
            String brandType_,
            String detailPointsStr_,
            String detailRedeemBonusStr_,
            String terms_,
            String validityLabel_,
            String validityGeo_,
            String iconUrl_,
            int bgColorHex_,
            boolean isPopular_) {

        gcStrId = gcStrId_;
        cardTitle = cardTitle_;
        name = name_;
        currencyDenom = currencyDenom_;
        pointVal = pointVal_;
        country = country_;
        inStock = inStock_;
        brandType = brandType_;
        detailPointsStr = detailPointsStr_;
        detailRedeemBonusStr = detailRedeemBonusStr_;
        terms = terms_;
        validityLabel = validityLabel_;
        validityGeo = validityGeo_;
        iconUrl = iconUrl_;
        bgColorHex = bgColorHex_;
        isPopular = isPopular_;
    }

    /**
     * Never returns null: the list is created before the try, so a missing key, a null array or a
     * parse failure gives an empty or partial list.
     */
    public static ArrayList<GiftCardChoiceData> parseDataList(String entryArrayStr, MyJson.MyJsonObject jsonObj) {
        ArrayList<GiftCardChoiceData> giftCardList = new ArrayList<GiftCardChoiceData>();
        try {
            // If this returns null, getLength throws and the outer catch ends parsing with the
            // empty list.
            MyJson.MyJsonArray entryArray = jsonObj.getJsonArrayByKey(entryArrayStr);
            for (int indx = 0; indx < entryArray.getLength(); ++indx) {
                // The per-element try drops one malformed card while later cards are still parsed,
                // so list positions may differ from array positions.
                try {
                    MyJson.MyJsonObject giftCardEntry = entryArray.getByIndex(indx);
                    JSONObject giftCard = giftCardEntry.simpleJsonObject;

                    String gcStrId = ParseJsonUtil.extractString("gc_str_id", giftCard);
                    String cardTitle = ParseJsonUtil.extractString("card_title", giftCard);
                    String name = ParseJsonUtil.extractString("name", giftCard);
                    String currencyDenom = ParseJsonUtil.extractString("currency_denom_str", giftCard);
                    int pointVal = ParseJsonUtil.extractInt("point_val", 0, giftCard);
                    String country = ParseJsonUtil.extractString("country", giftCard);
                    // Unlike is_popular, which falls back to false, in_stock is read as a Boolean
                    // object with no default given.
                    Boolean inStock = ParseJsonUtil.extractObjectBoolean("in_stock", giftCard);
                    String brandType = ParseJsonUtil.extractString("brand_type", giftCard);
                    String detailPointsStr = ParseJsonUtil.extractString("detail_points_str", giftCard);
                    String detailRedeemBonusStr = ParseJsonUtil.extractString("detail_redeem_bonus_str", giftCard);
                    String terms = ParseJsonUtil.extractString("terms", giftCard);
                    String validityLabel = ParseJsonUtil.extractString("validity_label", giftCard);
                    String validityGeo = ParseJsonUtil.extractString("validity_geo", giftCard);
                    String iconUrl = ParseJsonUtil.extractString("icon_url", giftCard);
                    int bgColorHex = ParseJsonUtil.extractInt("bg_color_hex", 0, giftCard);
                    boolean isPopular = ParseJsonUtil.extractBoolean("is_popular", false, giftCard);

                    GiftCardChoiceData giftCardData = new GiftCardChoiceData(
                            gcStrId,
                            cardTitle,
                            name,
                            currencyDenom,
                            pointVal,
                            country,
                            inStock,
                            brandType,
                            detailPointsStr,
                            detailRedeemBonusStr,
                            terms,
                            validityLabel,
                            validityGeo,
                            iconUrl,
                            bgColorHex,
                            isPopular
                    );
                    giftCardList.add(giftCardData);
                } catch (Exception err) {
                }
            }
        } catch (Exception err) {
        };

        return giftCardList;
    }

    public Boolean getInStock() {
        return inStock;
    }

    public void setInStock(Boolean inStock) {
        this.inStock = inStock;
    }
}
