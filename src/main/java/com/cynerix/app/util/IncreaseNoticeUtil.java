/*
 * Decides which reward notice to show and clears the pending increase counters held in
 * GlobalVarUtil. A badge waiting to be shown takes precedence: the badge screen opens and only the
 * balance increase is cleared. Otherwise, when increases are allowed and any of the four counters
 * is positive, a dialog lists each positive increase; afterwards increases are allowed again and
 * all four counters are cleared. The static flag records whether an increase dialog was shown, for
 * reading through getIsShowingIncreaseNotice.
 */
package com.cynerix.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.ui.activity.ShowBadgeActivity;
import com.belrolio.util.AudioUtil;

public class IncreaseNoticeUtil {
    /**
     * Only used to build handleShowNotice's return value; NONE means nothing was shown.
     */
    enum NoticeType {
        NONE, BADGE, INCREASE;
    }

    /**
     * Set to true when the dialog is shown and to false when increases are allowed but all zero;
     * on the badge path, or when increases are not allowed, it keeps its earlier value, and
     * pressing OK does not reset it.
     */
    private static boolean showingIncreaseNotice = false;
    public static boolean setShowingIncreaseNotice(boolean flag) {
        IncreaseNoticeUtil.showingIncreaseNotice = flag;
        return flag;
    }
    private IncreaseNoticeUtil() {}

    /**
     * Returns true if the badge screen was started or the increase dialog was shown, and false
     * otherwise.
     */
    public static boolean handleShowNotice(final View.OnClickListener btnClick, final Activity activity) {
        NoticeType noticeType = NoticeType.NONE;
        String nextBadgeStrId = BadgeUtil.shouldShowBadgeStrId(activity);
        if(nextBadgeStrId != null) {
            noticeType = NoticeType.BADGE;
            ShowBadgeActivity.startActivity(activity);
            // The balance increase is dropped so it is not shown after the badge screen; the other
            // three counters are kept for a later call.
            GlobalVarUtil.disableIncreasedBalance();
        } else {
            Boolean didShowDialog = false;

            Boolean allowIncrease = GlobalVarUtil.getAllowIncrease();
            if(allowIncrease) {
                int increasedBalance = GlobalVarUtil.getIncreasedBalance();
                int increasedPlayCount= GlobalVarUtil.getIncreasedPlayCount();
                int increasedPlayPoints= GlobalVarUtil.getIncreasedPlayPoints();
                int increasedQuiz= GlobalVarUtil.getIncreasedQuiz();

                // A counter only gets a row when it is positive; for example, balance 5 and the
                // rest 0 shows just the points row as "+5" with the others hidden, and the method
                // returns true.
                if (increasedBalance > 0 || increasedPlayCount > 0 || increasedPlayPoints > 0 || increasedQuiz > 0) {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_new_account_activity, null);

                    if(increasedBalance > 0) {
                        dialogView.findViewById(R.id.new_karma_point_container).setVisibility(View.VISIBLE);
                        ((TextView)dialogView.findViewById(R.id.new_karma_point_amount)).setText("+" + increasedBalance);
                    }else {
                        dialogView.findViewById(R.id.new_karma_point_container).setVisibility(View.GONE);
                    }
                    if(increasedPlayCount > 0) {
                        dialogView.findViewById(R.id.new_karma_play_container).setVisibility(View.VISIBLE);
                        ((TextView)dialogView.findViewById(R.id.new_karma_play_amount)).setText("+" + increasedPlayCount);
                    }else {
                        dialogView.findViewById(R.id.new_karma_play_container).setVisibility(View.GONE);
                    }
                    if(increasedPlayPoints > 0) {
                        dialogView.findViewById(R.id.new_karma_play_pts_container).setVisibility(View.VISIBLE);
                        ((TextView)dialogView.findViewById(R.id.new_karma_play_pts_amount)).setText("+" + increasedPlayPoints);
                    }else {
                        dialogView.findViewById(R.id.new_karma_play_pts_container).setVisibility(View.GONE);
                    }
                    if(increasedQuiz > 0) {
                        dialogView.findViewById(R.id.new_karma_quiz_container).setVisibility(View.VISIBLE);
                        ((TextView)dialogView.findViewById(R.id.new_karma_quiz_amount)).setText("+" + increasedQuiz);
                    }else {
                        dialogView.findViewById(R.id.new_karma_quiz_container).setVisibility(View.GONE);
                    }

                    // The dialog is created before the OK listener so the listener can cancel it;
                    // btnClick then receives a null view, so it must not depend on its argument.
                    final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    Button okButton = (Button) dialogView.findViewById(R.id.dialog_ok_btn);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                            btnClick.onClick(null);
                        }
                    });
                    alertDialog.setView(dialogView);
                    alertDialog.show();

                    AudioUtil.playNewRewardNotice(activity);

                    didShowDialog = true;
                    IncreaseNoticeUtil.showingIncreaseNotice = true;
                } else {
                    IncreaseNoticeUtil.showingIncreaseNotice = false;
                }
            }

            if(didShowDialog) {
                noticeType = NoticeType.INCREASE;
            }

            // On every non-badge call, increases are allowed again and all four counters are
            // reset, so the same increase is not shown twice.
            GlobalVarUtil.setAllowIncrease(true);
            GlobalVarUtil.disableIncreasedBalance();
            GlobalVarUtil.disableIncreasedKarmaPlayCount();
            GlobalVarUtil.disableIncreasedKarmaPlayPoint();
            GlobalVarUtil.disableIncreasedKarmaQuiz();
        }

        return noticeType != NoticeType.NONE;
    }

    public static boolean getIsShowingIncreaseNotice() {
        return showingIncreaseNotice;
    }
}
