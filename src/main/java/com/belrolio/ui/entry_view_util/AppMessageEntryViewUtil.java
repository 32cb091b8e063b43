package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belrolio.model.AppWallMessageData;
import com.belrolio.util.ResourceUtil;

/**
 * Binds a dismissable in-app message row on the home list. Removing the row and storing the
 * dismissal are left to the IResponse, so this class only reports the tap on the close button.
 */
public class AppMessageEntryViewUtil {

    public interface IResponse {
        void onDismiss();
    }

    public static void initAppMessageView(View entryView, AppWallMessageData data, Activity activity, final IResponse response) {
        TextView titleView = (TextView) ResourceUtil.getViewByString("reminder_item_title", entryView, activity);
        titleView.setText(data.title);

        TextView descView = (TextView) ResourceUtil.getViewByString("reminder_item_desc", entryView, activity);
        // Only null hides the description. An empty string still shows an empty line.
        if (data.desc != null) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(data.desc);
        } else {
            descView.setVisibility(View.GONE);
        }

        // The row itself has no click. Only the close button dismisses the message.
        View closeView = ResourceUtil.getViewByString("reminder_item_close", entryView, activity);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                response.onDismiss();
            }
        });
    }
}
