/*
 * Holds the RewardType enum of offer_reward_type_str values and a strict lookup from string to
 * constant, which OfferData uses while parsing each offer.
 */
package com.belrolio.model;

/**
 * Model Containing static info about enums that apply to List of Offers, regardless of model
 */
public class OfferModel {


    // offer_reward_type_str
    public enum RewardType {
        SINGLE("reward_single"),
        FEATURED("reward_none"),
        MULTI("reward_multi"),
        SPECIAL_CPI("reward_special_cpi"),
        KARMA_TIME("reward_karmatime");

        public final String typeStr;

        private RewardType(String typeStr) {
            this.typeStr = typeStr;
        }

        /**
         * Builds a fresh array on each call, in declaration order.
         */
        public static RewardType[] getAllTypes() {
            return new RewardType[]{SINGLE, FEATURED, MULTI, SPECIAL_CPI, KARMA_TIME};
        }
    }


    /**
     * Unlike the lookups that return null, this one throws a RuntimeException for any string with
     * no matching typeStr, null included. For example, "reward_multi" returns MULTI.
     */
    public static RewardType findEnumType(String enumTypeStr) {
        RewardType enumType = null;
        for (RewardType eT : RewardType.values()) {
            if (eT.typeStr.equals(enumTypeStr)) {
                enumType = eT;
                break;
            }
        }
        if (enumType == null) {
            throw new RuntimeException("Unknown state " + enumTypeStr);
        } else {
            return enumType;
        }
    }


}
