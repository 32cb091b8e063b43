/*
 * Maps entry-type keys to an eight-part visual record: an image name, two gradient colours, a
 * pressed colour, title, description and call-to-action text colours, and a call-to-action
 * background, all held as name strings. buildEntries fills a fresh HashMap through addEntry, and
 * the static visualInfoMap holds the copy built at class initialisation. getVisualInfo reads that
 * map and returns a substitute record when a key is absent, so callers always get a non-null
 * result.
 */
package com.belrolio.core;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

public class ConfigPlayWithApp {

    /**
     * A separate type from ConfigGeneral.UIVisualInfo and ConfigSurvey.UIVisualInfo despite the
     * shared simple name, so records from one table cannot be passed where another is expected.
     */
    public static class UIVisualInfo {

        @NotNull
        public final String imageIdStr;
        @NotNull
        public final String backgroundGradientStartColorIdStr;
        @NotNull
        public final String backgroundGradientEndColorIdStr;
        @NotNull
        public final String backgroundPressedColorIdStr;
        @NotNull
        public final String titleColorIdStr;
        @NotNull
        public final String descColorIdStr;
        @NotNull
        public final String ctaTextColorIdStr;
        @NotNull
        public final String ctaBgDrawableIdStr;

        public UIVisualInfo (
            @NotNull String imageIdStr,
            @NotNull String backgroundGradientStartColorIdStr,
            @NotNull String backgroundGradientEndColorIdStr,
            @NotNull String backgroundPressedColorIdStr,
            @NotNull String titleColorIdStr,
            @NotNull String descColorIdStr,
            @NotNull String ctaTextColorIdStr,
            @NotNull String ctaBgDrawableIdStr
        ) {
            this.imageIdStr = imageIdStr;
            this.backgroundGradientStartColorIdStr = backgroundGradientStartColorIdStr;
            this.backgroundGradientEndColorIdStr = backgroundGradientEndColorIdStr;
            this.backgroundPressedColorIdStr = backgroundPressedColorIdStr;
            this.titleColorIdStr = titleColorIdStr;
            this.descColorIdStr = descColorIdStr;
            this.ctaTextColorIdStr = ctaTextColorIdStr;
            this.ctaBgDrawableIdStr = ctaBgDrawableIdStr;
        }
    }

    /**
     * Builds the record first, then stores it under entryTypeString; a key already in the map
     * throws RuntimeException, so each key can be added only once per map.
     */
    public static void addEntry(
        @NotNull String entryTypeString,
        @NotNull String imageIdStr,
        @NotNull String backgroundGradientStartColorIdStr,
        @NotNull String backgroundGradientEndColorIdStr,
        @NotNull String backgroundPressedColorIdStr,
        @NotNull String titleColorIdStr,
        @NotNull String descColorIdStr,
        @NotNull String ctaTextColorIdStr,
        @NotNull String ctaBgDrawableIdStr,
        @NotNull HashMap<String, UIVisualInfo> map
    ) {
        UIVisualInfo tempInfo = new UIVisualInfo(
            imageIdStr,
            backgroundGradientStartColorIdStr,
            backgroundGradientEndColorIdStr,
            backgroundPressedColorIdStr,
            titleColorIdStr,
            descColorIdStr,
            ctaTextColorIdStr,
            ctaBgDrawableIdStr
        );
        if(map.get(entryTypeString) != null) {
            throw new RuntimeException("Duplicate entry in map!!! " + entryTypeString);
        } else {
            map.put(entryTypeString, tempInfo);
        }
    }


    /**
     * Returns a new map on every call; only the static field below keeps one, and a repeated key
     * here would make class initialisation fail with ExceptionInInitializerError.
     */
    @NotNull
    public static HashMap<String, UIVisualInfo> buildEntries() {
        final HashMap<String, UIVisualInfo> map = new HashMap<>();
        // Each record's colour and drawable names follow a per-key pattern, as the two entries
        // here show, so a new key needs its own set of matching names.
        addEntry(
            LibConstants.GENERAL_ADJOE_ID,
            "img_playtime_adjoe",
            "playtime_card_adjoe_bg_gradient_start",
            "playtime_card_adjoe_bg_gradient_end",
            "playtime_card_adjoe_bg_pressed",
            "playtime_title",
            "playtime_subtitle",
            "playtime_cta_text",
            "bg_playtime_adjoe_cta",
            map
        );
        addEntry(
            LibConstants.GENERAL_MYCHIPS_ID,
            "img_sdk_mychips",
            "mychips_card_bg_gradient_start",
            "mychips_card_bg_gradient_end",
            "mychips_card_bg_pressed",
            "mychips_title",
            "mychips_subtitle",
            "mychips_cta_text",
            "bg_mychips_cta",
            map
        );

        return map;
    }


    @NotNull
    public final static HashMap<String, UIVisualInfo> visualInfoMap = buildEntries();

    /**
     * Never returns null: e.g. getVisualInfo(GENERAL_FYBER_ID), which lives only in ConfigGeneral,
     * misses here and gets a new record that copies the GENERAL_ADJOE_ID entry except for the
     * image, which becomes "img_star" instead of "img_playtime_adjoe".
     */
    @NotNull
    public static UIVisualInfo getVisualInfo(@NotNull String key) {
        UIVisualInfo foundInfo = visualInfoMap.get(key);
        if(foundInfo == null) {
            //set a fallback
            return new UIVisualInfo(
                "img_star",
                "playtime_card_adjoe_bg_gradient_start",
                "playtime_card_adjoe_bg_gradient_end",
                "playtime_card_adjoe_bg_pressed",
                "playtime_title",
                "playtime_subtitle",
                "playtime_cta_text",
                "bg_playtime_adjoe_cta"
            );
        } else {
            return foundInfo;
        }
    }

}
