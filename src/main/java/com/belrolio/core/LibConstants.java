/*
 * Holds shared constant values: a development flag, three mutable switches, badge ids, a routing
 * payload key, gender strings, a layout fraction and the entry-type keys used by the visual config
 * tables.
 */
package com.belrolio.core;

public class LibConstants {

    /**
     * A compile-time constant, so Java inlines it into the classes that read it; changing it needs
     * those classes recompiled.
     */
    public static final boolean DEV_MODE = false;

    /**
     * These three are not final and have no initialiser, so they start as false, false and null
     * until something assigns them at run time.
     */
    public static boolean ENABLE_TAPRESEARCH_NATIVE;
    public static boolean HACK_REDUCE_TAGS;
    public static String HACK_ADDITIONAL_OFFERS;

    public static final String PLACEHOLDER_CREDENTIALS = "newapp_fixme";

    ///// Defaults for suggested offers
    public static final String DEFAULT_SUGGESTED_OFFER_TAG = "tag_easy_reward";
    public static final int DEFAULT_SUGGESTED_OFFER_LIMIT = 10;

    public static final String PAYPAL_BRAND = "PAYPAL";

    public static final String BADGE_ENTERREFERRER = "bdg_referral";
    public static final String BADGE_SIGNUP = "bdg_register";
    public static final String BADGE_PROGRESS = "bdg_progress";
    public static final String BADGE_ENABLE_PUSHNOTIF = "bdg_enabled_pushnotif";
    public static final String BADGE_PROFILE_SURVEY = "bdg_profile";
    public static final String BADGE_VERIFYEMAIL = "bdg_verify_email";
    public static final String BADGE_FIRST_QUEST = "bdg_first_quest";
    public static final String BADGE_FIRST_OFFER = "bdg_first_offer";
    public static final String BADGE_FIRST_KARMAPLAY = "bdg_first_karma_play";
    public static final String BADGE_FIRST_PLAYTIME = "bdg_first_playtime";
    /**
     * Unlike the fixed badge ids above, these five end with an underscore.
     */
    public static final String BADGE_KARMAPLAY_LVL_X = "bdg_karma_play_level_";
    public static final String BADGE_QUEST_LVL_X = "bdg_quest_level_";
    public static final String BADGE_OFFER_LVL_X = "bdg_offer_level_";
    public static final String BADGE_PLAYTIME_LVL_X = "bdg_playtime_level_";
    public static final String BADGE_EARNINGS_LVL_X = "bdg_earnings_level_";

    public static final String ROUTE_ACTION_PAYLOAD_DATA_KEY = "action_payload_data_str";

    public static final String GENDER_MALE = "male";
    public static final String GENDER_FEMALE = "female";

    //Entry screen display related
    public static final float HORIZ_ENTRY_SCREEN_WIDTH_PORTION = 0.85f;


    //Entry type String IDs, used as keys in ConfigGeneral, ConfigSurvey and ConfigPlayWithApp
    public static final String GENERAL_ALL_VIDEOS_ID = "entry_type_allvideos";
    /**
     * In the shown tables, this key and the next one go to ConfigGeneral along with
     * GENERAL_ALL_VIDEOS_ID.
     */
    public static final String GENERAL_INMARKET_ID = "entry_type_inmarket";
    public static final String GENERAL_FYBER_ID = "entry_type_fyber";
    /**
     * This key and the next seven are the eight keys of ConfigSurvey.
     */
    public static final String GENERAL_BITLABS_ID = "entry_type_bitlabs";
    public static final String GENERAL_CPX_ID = "entry_type_cpx";
    public static final String GENERAL_CHERRIES_ID = "entry_type_cherries";
    public static final String GENERAL_INBRAIN_ID = "entry_type_inbrain";
    public static final String GENERAL_PRIMESURVEY_ID = "entry_type_primesurvey";
    public static final String GENERAL_FENNOREN_FUSION_ID = "entry_type_fennoren_fusion";
    public static final String GENERAL_TAPRESEARCH_ID = "entry_type_tapresearch";
    public static final String GENERAL_THEOREMREACH_ID = "entry_type_theoremreach";
    /**
     * This key and the next one are the only keys in ConfigPlayWithApp; each key appears in
     * exactly one table.
     */
    public static final String GENERAL_ADJOE_ID = "entry_type_adjoe";
    public static final String GENERAL_MYCHIPS_ID = "entry_type_mychips";

}
