/*
 * Maps each scratcher level to the resources that draw it: icons, card covers, colours, a
 * display-name string and an animation file name. buildLevelMap fills an EnumMap through addLevel,
 * one call per level, and the static levelInfoMap holds the result built at class initialisation.
 * getScratcherInfo reads it by level, returning null rather than a fallback when nothing matches.
 * Unlike the string-keyed config tables, the drawable and colour ids here are compiled resource
 * ints from R, and only the name and animation fields are strings.
 */
package com.belrolio.core;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.belrolio.R;
import com.belrolio.model.ScratcherData.LavelTypeEnum;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EnumMap;

public class ConfigScratcher {

    /**
     * levelType repeats the map key, so a record carries its own level once it is passed around on
     * its own.
     */
    public static class ScratcherVisualInfo {
        public final LavelTypeEnum levelType;
        @DrawableRes
        public final int iconId;
        @DrawableRes
        public final int iconNegId;
        @DrawableRes
        public final int scratchCoverId;
        @DrawableRes
        public final int scratchCoverMultiplierId;
        @ColorRes
        public final int defaultColorId;
        @ColorRes
        public final int fadedColorId;
        @NotNull
        public final String dispNameIdStr; //string resource
        @NotNull
        public final String animRawFilename;

        public ScratcherVisualInfo (
            LavelTypeEnum levelType,
            @DrawableRes int iconId,
            @DrawableRes int iconNegId,
            @DrawableRes int scratchCoverId,
            @DrawableRes int scratchCoverMultiplierId,
            @ColorRes int defaultColorId,
            @ColorRes int fadedColorId,
            @NotNull String dispNameIdStr,
            @NotNull String animRawFilename
        ) {
            this.levelType = levelType;
            this.iconId = iconId;
            this.iconNegId = iconNegId;
            this.scratchCoverId = scratchCoverId;
            this.scratchCoverMultiplierId = scratchCoverMultiplierId;
            this.defaultColorId = defaultColorId;
            this.fadedColorId = fadedColorId;
            this.dispNameIdStr = dispNameIdStr;
            this.animRawFilename = animRawFilename;
        }

    }

    /**
     * A null levelType passes the duplicate check, because EnumMap.get(null) returns null, and
     * then fails in put with NullPointerException.
     */
    public static void addLevel(
        LavelTypeEnum levelType,
        @DrawableRes int iconId,
        @DrawableRes int iconNegId,
        @DrawableRes int scratchCoverId,
        @DrawableRes int scratchCoverMultiplierId,
        @ColorRes int defaultColorId,
        @ColorRes int fadedColorId,
        @NotNull String dispNameIdStr,
        @NotNull String animRawFilename,
        @NotNull EnumMap<LavelTypeEnum, ScratcherVisualInfo> levelInfoMap
    ) {
        ScratcherVisualInfo tempInfo = new ScratcherVisualInfo(
            levelType,
            iconId,
            iconNegId,
            scratchCoverId,
            scratchCoverMultiplierId,
            defaultColorId,
            fadedColorId,
            dispNameIdStr,
            animRawFilename
        );
        // A level that is already present throws RuntimeException; during static initialisation
        // this reaches callers as ExceptionInInitializerError.
        if(levelInfoMap.get(levelType) != null) {
            throw new RuntimeException("Duplicate entry in map!!! " + levelType);
        } else {
            levelInfoMap.put(levelType, tempInfo);
        }
    }


    @NotNull
    public static EnumMap<LavelTypeEnum, ScratcherVisualInfo> buildLevelMap() {
        // EnumMap needs the enum class to fix its key set, and it iterates in the enum's
        // declaration order, whatever order the addLevel calls use.
        final EnumMap<LavelTypeEnum, ScratcherVisualInfo> map = new EnumMap<>(LavelTypeEnum.class);
        // Five levels, LVL_1 to LVL_5, each using the same lvN resource naming; a level with no
        // addLevel call here has no record.
        addLevel(
            LavelTypeEnum.LVL_1,
            R.drawable.scratcher_lv1_pos,
            R.drawable.scratcher_lv1_neg,
            R.drawable.scratch_card_cover_main_lv1,
            R.drawable.scratch_card_cover_multiplier_lv1,
            R.color.scratcher_lv1_color,
            R.color.scratcher_lv1_color_faded,
            "scratcher_dispname_level_1",
            "animation_scratcher_lv1_star",
            map
        );
        addLevel(
            LavelTypeEnum.LVL_2,
            R.drawable.scratcher_lv2_pos,
            R.drawable.scratcher_lv2_neg,
            R.drawable.scratch_card_cover_main_lv2,
            R.drawable.scratch_card_cover_multiplier_lv2,
            R.color.scratcher_lv2_color,
            R.color.scratcher_lv2_color_faded,
            "scratcher_dispname_level_2",
            "animation_scratcher_lv2_star",
            map
        );
        addLevel(
            LavelTypeEnum.LVL_3,
            R.drawable.scratcher_lv3_pos,
            R.drawable.scratcher_lv3_neg,
            R.drawable.scratch_card_cover_main_lv3,
            R.drawable.scratch_card_cover_multiplier_lv3,
            R.color.scratcher_lv3_color,
            R.color.scratcher_lv3_color_faded,
            "scratcher_dispname_level_3",
            "animation_scratcher_lv3_star",
            map
        );
        addLevel(
            LavelTypeEnum.LVL_4,
            R.drawable.scratcher_lv4_pos,
            R.drawable.scratcher_lv4_neg,
            R.drawable.scratch_card_cover_main_lv4,
            R.drawable.scratch_card_cover_multiplier_lv4,
            R.color.scratcher_lv4_color,
            R.color.scratcher_lv4_color_faded,
            "scratcher_dispname_level_4",
            "animation_scratcher_lv4_star",
            map
        );
        addLevel(
            LavelTypeEnum.LVL_5,
            R.drawable.scratcher_lv5_pos,
            R.drawable.scratcher_lv5_neg,
            R.drawable.scratch_card_cover_main_lv5,
            R.drawable.scratch_card_cover_multiplier_lv5,
            R.color.scratcher_lv5_color,
            R.color.scratcher_lv5_color_faded,
            "scratcher_dispname_level_5",
            "animation_scratcher_lv5_star",
            map
        );
        return map;
    }

    /**
     * Built once when the class initialises; buildLevelMap itself returns a new map on each call.
     */
    @NotNull
    public final static EnumMap<LavelTypeEnum, ScratcherVisualInfo> levelInfoMap = buildLevelMap();

    /**
     * Returns null for a level without an entry and also for a null argument, because EnumMap.get
     * accepts null; e.g. LVL_3 gives the record holding R.drawable.scratcher_lv3_pos and
     * "animation_scratcher_lv3_star".
     */
    @Nullable
    public static ScratcherVisualInfo getScratcherInfo(
        LavelTypeEnum levelType
    ) {
        return levelInfoMap.get(levelType);
    }

}
