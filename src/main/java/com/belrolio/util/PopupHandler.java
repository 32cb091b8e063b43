package com.belrolio.util;

/**
 * Lets a screen check whether a reward notice is on screen before it opens another popup over it.
 */
public class PopupHandler {
    private PopupHandler() { }

    /**
     * True while RewardNoticesUtil is working through its queue of reward notices.
     */
    public static boolean isDialogShowing() {
        return RewardNoticesUtil.getIsShowingIncreaseNotice();
    }
}
