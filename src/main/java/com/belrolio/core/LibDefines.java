/*
 * Groups shared enums, callback interfaces and a key-value pair used across screens. The code here
 * has no logic of its own beyond the listAll helpers and an empty default in each of two interface
 * methods.
 */
package com.belrolio.core;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.belrolio.model.ProfileRewardLevelStatData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LibDefines {

    public enum ClickSource {
        HOME_PAGE,
        SEARCH_PAGE,
        ADDITIONAL_OFFER_PAGE,
        TAGGED_OFFER_PAGE,
        SUGGESTED_OFFER,
        ;

        /**
         * Returns a new array on each call, listing every constant in declaration order, as
         * values() would; a constant added to the enum must also be added here or it will be left
         * out. Every listAll in this class follows this pattern.
         */
        @NotNull
        public static ClickSource[] listAll() {
            return new ClickSource[]{
                HOME_PAGE,
                SEARCH_PAGE,
                ADDITIONAL_OFFER_PAGE,
                TAGGED_OFFER_PAGE,
                SUGGESTED_OFFER,
            };
        }
    }

    public enum NavPageType {
        HOME,
        BONUS,
        REWARDS
        ;

        @NotNull
        public static NavPageType[] listAll() {
            return new NavPageType[]{
                HOME,
                BONUS,
                REWARDS
            };
        }
    }

    /**
     * Only onStartActivity must be implemented; the other two methods have empty defaults, so an
     * implementer that ignores them does nothing when they are called.
     */
    public interface IResponseMainActivity {

        void onStartActivity(
            @NotNull ActivityLaunchType launchMode,
            @NotNull Activity activity
        );

        default void onShowProfileActivity (
            @NotNull Activity activity
        ) {
            //NOTE: default so that not all pages need to implement this
        }

        default void onStartPageActivity (
            @NotNull NavPageType pageType,
            @NotNull Activity activity
        ) {

        }

    }

    /**
     * Every method here is abstract, so each implementer must provide all four.
     */
    public interface IResponseTabPage {

        void updateHomeRewardLevelData(
            @NotNull ProfileRewardLevelStatData inRewardLevelData,
            @NotNull Activity activity
        );

        /**
         * Shows or hides the badge indicator of the given page's bottom nav item.
         */
        void setBottomNavBadgeIndicator(
            @NotNull NavPageType pageType,
            boolean show
        );

        /**
         * Returns the page Fragment currently shown, or null.
         */
        @Nullable
        Fragment getCurrentFragment();

        void refreshMainAppBarTitle(
            @NotNull NavPageType currentPageType
        );

    }


    public enum ActivityLaunchType {
        DEFAULT,
        NEW,
        REORDER
        ;

        @NotNull
        public static ActivityLaunchType[] listAll() {
            return new ActivityLaunchType[]{
                DEFAULT,
                NEW,
                REORDER
            };
        }
    }

    /**
     * An immutable pair: both fields are final and set once by the constructor.
     */
    public static class KeyAndValue {
        @NotNull
        public final String key;
        @NotNull
        public final String value;
        public KeyAndValue(@NotNull String key, @NotNull String value) {
            this.key = key;
            this.value = value;
        }
    }

    public enum ScratcherDispEnum {
        DISP_SCRATCHER_KARMAPLAY,
        DISP_SCRATCHER_OFFER;

        @NotNull
        public static ScratcherDispEnum[] listAll() {
            return new ScratcherDispEnum[] {
                DISP_SCRATCHER_KARMAPLAY,
                DISP_SCRATCHER_OFFER
            };
        }

    }

    public enum PlacementType {
        SCRATCHER_VIEW_PAGE,
        SCRATCHER_REVEALED,
        KARMA_PLAY_COLLECT,
        ;
        @NotNull
        public static PlacementType[] listAll() {
            return new PlacementType[]{
                SCRATCHER_VIEW_PAGE,
                SCRATCHER_REVEALED,
                KARMA_PLAY_COLLECT
            };
        }
    }

}
