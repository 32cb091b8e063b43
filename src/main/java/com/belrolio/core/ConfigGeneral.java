/*
 * Maps entry-type keys to a small visual record: an image name, which may be null, and a
 * description colour name. The table is built once when the class initialises. buildEntries fills
 * a fresh HashMap through addEntry, visualInfoMap keeps that map, and getVisualInfo reads from it,
 * falling back to a default record for unknown keys.
 */
package com.belrolio.core;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

public class ConfigGeneral {

    public static class UIVisualInfo {

        public final String imageDrawableStringId;
        @NotNull
        public final String descColorStringId;

        public UIVisualInfo (
            String imageDrawableStringId,
            @NotNull String descColorStringId
        ) {
            this.imageDrawableStringId = imageDrawableStringId;
            this.descColorStringId = descColorStringId;
        }
    }

    public static void addEntry(
        @NotNull String entryTypeString,
        @NotNull String imageDrawableId,
        @NotNull String descColorStringId,
        @NotNull HashMap<String, UIVisualInfo> map
    ) {
        UIVisualInfo tempInfo = new UIVisualInfo(
            imageDrawableId, descColorStringId
        );
        // Stored values are never null, so a non-null get means the key is already present;
        // because buildEntries runs from the static initialiser, this throw reaches callers as
        // ExceptionInInitializerError on first use of the class.
        if(map.get(entryTypeString) != null) {
            throw new RuntimeException("Duplicate entry in map!!! " + entryTypeString);
        } else {
            map.put(entryTypeString, tempInfo);
        }
    }

    @NotNull
    public static HashMap<String, UIVisualInfo> buildEntries() {
        final HashMap<String, UIVisualInfo> map = new HashMap<>();
        addEntry(
            LibConstants.GENERAL_ALL_VIDEOS_ID,
            "img_sdk_video",
            "card_cta_sdk_video_text",
            map
        );
        addEntry(
            LibConstants.GENERAL_INMARKET_ID,
            "img_sdk_inmarket",
            "card_cta_sdk_inmarket_text",
            map
        );
        addEntry(
            LibConstants.GENERAL_FYBER_ID,
            "img_sdk_fyber",
            "card_cta_sdk_fyber_text",
            map
        );
        return map;
    }


    @NotNull
    public final static HashMap<String, UIVisualInfo> visualInfoMap = buildEntries();

    @NotNull
    public static UIVisualInfo getVisualInfo(@NotNull String key) {
        UIVisualInfo foundInfo = visualInfoMap.get(key);
        // A miss builds a new record on each call, e.g. getVisualInfo(GENERAL_ADJOE_ID), a key
        // this table lacks, gives a null image and "text_primary".
        if(foundInfo == null) {
            //set a fallback
            return new UIVisualInfo(
                null,
                "text_primary"
            );
        } else {
            return foundInfo;
        }
    }

}
