/*
 * Maps survey entry-type keys to a three-part visual record: an image name, a background colour
 * name and a pressed colour name. buildEntries adds eight records through addEntry into a fresh
 * HashMap, and the static visualInfoMap keeps the map built at class initialisation. getVisualInfo
 * looks keys up there and substitutes a generic record on a miss, so it never returns null.
 */
package com.belrolio.core;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

public class ConfigSurvey {

    /**
     * Shares its simple name with the records in ConfigGeneral and ConfigPlayWithApp, but it is a
     * separate type with its own three fields.
     */
    public static class UIVisualInfo {

        @NotNull
        public final String imageIdStr;
        @NotNull
        public final String backgroundColorIdStr;
        @NotNull
        public final String clickColorIdStr;

        public UIVisualInfo (
            @NotNull String imageIdStr,
            @NotNull String backgroundColorIdStr,
            @NotNull String clickColorIdStr
        ) {
            this.imageIdStr = imageIdStr;
            this.backgroundColorIdStr = backgroundColorIdStr;
            this.clickColorIdStr = clickColorIdStr;
        }
    }

    public static void addEntry(
        @NotNull String entryTypeString,
        @NotNull String imageIdStr,
        @NotNull String backgroundColorIdStr,
        @NotNull String clickColorIdStr,
        @NotNull HashMap<String, UIVisualInfo> map
    ) {
        UIVisualInfo tempInfo = new UIVisualInfo(
            imageIdStr,
            backgroundColorIdStr,
            clickColorIdStr
        );
        // A key already present throws RuntimeException, which during static initialisation
        // surfaces as ExceptionInInitializerError.
        if(map.get(entryTypeString) != null) {
            throw new RuntimeException("Duplicate entry in map!!! " + entryTypeString);
        } else {
            map.put(entryTypeString, tempInfo);
        }
    }


    @NotNull
    public static HashMap<String, UIVisualInfo> buildEntries() {
        // The qualified ConfigSurvey.UIVisualInfo is the same type as the unqualified name in the
        // return type.
        final HashMap<String, ConfigSurvey.UIVisualInfo> map = new HashMap<>();

        // Every key gets an image and a background name plus the matching pressed-colour name
        // ending in "_pressed".
        addEntry(
            LibConstants.GENERAL_BITLABS_ID,
            "img_sdk_bitlab",
            "sdk_bitlab_bg",
            "sdk_bitlab_bg_pressed",
            map
        );
        addEntry(
            LibConstants.GENERAL_CHERRIES_ID,
            "img_sdk_cherries",
            "sdk_cherries_bg",
            "sdk_cherries_bg_pressed",
            map
        );
        addEntry(
            LibConstants.GENERAL_CPX_ID,
            "img_sdk_cpx",
            "sdk_cpx_bg",
            "sdk_cpx_bg_pressed",
            map
        );
        addEntry(
            LibConstants.GENERAL_FENNOREN_FUSION_ID,
            "img_sdk_fusion",
            "sdk_fusion_bg",
            "sdk_fusion_bg_pressed",
            map
        );
        addEntry(
            LibConstants.GENERAL_INBRAIN_ID,
            "img_sdk_inbrain",
            "sdk_inbrain_bg",
            "sdk_inbrain_bg_pressed",
            map
        );
        addEntry(
            LibConstants.GENERAL_PRIMESURVEY_ID,
            "img_sdk_primesurvey",
            "sdk_primesurvey_bg",
            "sdk_primesurvey_bg_pressed",
            map
        );
        addEntry(
            LibConstants.GENERAL_TAPRESEARCH_ID,
            "img_sdk_tapresearch",
            "sdk_tapresearch_bg",
            "sdk_tapresearch_bg_pressed",
            map
        );
        addEntry(
            LibConstants.GENERAL_THEOREMREACH_ID,
            "img_sdk_theorem",
            "sdk_theoremreach_bg",
            "sdk_theoremreach_bg_pressed",
            map
        );

        return map;
    }

    @NotNull
    public final static HashMap<String, UIVisualInfo> visualInfoMap = buildEntries();

    @NotNull
    public static UIVisualInfo getVisualInfo(@NotNull String key) {
        UIVisualInfo foundInfo = visualInfoMap.get(key);
        // The fallback reuses the bitlabs image but not its colours: e.g.
        // getVisualInfo(GENERAL_ADJOE_ID) returns "img_sdk_bitlab" with "generic_card_default" and
        // "generic_card_pressed".
        if(foundInfo == null) {
            //set a fallback
            return new UIVisualInfo(
                "img_sdk_bitlab",
                "generic_card_default",
                "generic_card_pressed"
            );
        } else {
            return foundInfo;
        }
    }

}
