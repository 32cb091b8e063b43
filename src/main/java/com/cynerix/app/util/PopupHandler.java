/*
 * Reports true only when neither IncreaseNoticeUtil's notice nor FtueActivity is showing.
 */
package com.cynerix.app.util;

import com.cynerix.app.ui.activity.FtueActivity;

public class PopupHandler {
    private PopupHandler() {

    }

    public static boolean canShow() {
        boolean showIncrease = !IncreaseNoticeUtil.getIsShowingIncreaseNotice();
        boolean showFtue = !FtueActivity.isShowing();
        return showIncrease && showFtue;
    }

}
