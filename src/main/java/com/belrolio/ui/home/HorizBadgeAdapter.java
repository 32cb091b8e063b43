/*
 * Shows a horizontal strip of up to five badges, followed by one chevron when the list holds more
 * than five. getItemViewType marks positions 0 to 4 as BADGE and later ones as CHEVRON, while
 * getItemCount caps the count at 6, so the chevron can only sit at position 5. Badge rows are
 * filled by bindBadge, which reports clicks to the IResponse listener given to the constructor.
 * The chevron instead asks the main-activity callback held in LibResponseUtil to open the profile
 * page. The list comes from setDataList, and getItemCount reports 0 while it is null.
 */
package com.belrolio.ui.home;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.core.LibDefines;
import com.belrolio.model.BadgeData;
import com.belrolio.util.BadgeUtil;
import com.belrolio.util.CrashlyticsLogUtil;
import com.belrolio.util.LibResponseUtil;
import com.belrolio.util.LibUtil;
import com.belrolio.util.ResourceUtil;

import java.util.ArrayList;

public class HorizBadgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //<editor-fold desc="Constants">
    // Init
    public final static String TAG = "HorizBadgeAdapter";
    /**
     * Number of badge slots before the chevron; checkHasChevron and getItemViewType compare
     * against it, while getItemCount uses the literals 5 and 6.
     */
    private static final int MAX_BADGE_COUNT = 5; // 5 + chevron
    //</editor-fold>

    //<editor-fold desc="Listener">
    public IResponse responseListener;
    public interface IResponse {
        void onClickBadgeEntry(BadgeData item);

        void onStartProfilePage();
    }

    //</editor-fold>

    //<editor-fold desc="Members">
    // The list to be displayed by this adapter
    public ArrayList dataList;
    public Context context;
    //</editor-fold>

    //<editor-fold desc="Enum">
    public enum BadgeViewType {
        BADGE,
        CHEVRON,
        ViewTypeEnum;

        /**
         * Ids are ordinals: BADGE is 0 and CHEVRON is 1, matching what getItemViewType returns.
         */
        public int getTypeId() {
            return ordinal();
        }
        public static BadgeViewType[] getAllTypes() {
            return new BadgeViewType[]{BADGE, CHEVRON, ViewTypeEnum};
        }
    }
    //</editor-fold>

    //<editor-fold desc="Lifecycle">
    public HorizBadgeAdapter(Context context, IResponse responseListener) {
        // pass data to the adapter
        this.context = context;
        this.responseListener = responseListener;
    }
    //</editor-fold>


    //<editor-fold desc="Class functions">
    public static Context getContext(HorizBadgeAdapter adapter) {
        return adapter.context;
    }

    /**
     * Checks whether the type id matches the given view type
     */
    public final boolean isViewType(int typeIntVal, BadgeViewType type) {
        return typeIntVal == type.getTypeId();
    }

    /**
     * Views are found by name, so the badge layout must contain single_badge_icon, title, point,
     * progress_bar_container and progress_bar_fg.
     */
    public static void bindBadge(View view, BadgeData data, Context context, IResponse listener) {

        ImageView iv = (ImageView) ResourceUtil.getViewByString("single_badge_icon", view, context);
        // Load icon
        BadgeUtil.initImageIconView(iv, data.iconURL, true, context);

        TextView tv = (TextView) ResourceUtil.getViewByString("title", view, context);
        tv.setText(data.descStr);

        tv = (TextView) ResourceUtil.getViewByString("point", view, context);
        tv.setText(data.pointsDisplay);

        // Handle the progress bar if needed
        View progressBarContainer = ResourceUtil.getViewByString("progress_bar_container", view, context);
        // A negative value hides the bar; 0 or more scales the foreground horizontally from its
        // left edge, so 0.4 fills 40% of the track. INVISIBLE keeps the space the bar takes in the
        // layout.
        if (data.progressBarScaleVal >= 0.0) {
            // show and scale to the right state
            progressBarContainer.setVisibility(View.VISIBLE);
            View progressBarFg = ResourceUtil.getViewByString("progress_bar_fg", progressBarContainer, context);
            progressBarFg.setPivotX(0); // set pivot to the left side for scaling
            progressBarFg.setScaleX((float)data.progressBarScaleVal);
        } else {
            // hide it
            progressBarContainer.setVisibility(View.INVISIBLE);
        }

        // Set Click
        LibUtil.enableButton(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickBadgeEntry(data);
            }
        });
    }

    /**
     * True only for more than MAX_BADGE_COUNT items; 6 gives true, 5 gives false.
     */
    public static boolean checkHasChevron(int totalCount) {
        return totalCount > MAX_BADGE_COUNT;
    }

    //</editor-fold>

    //<editor-fold desc="Android Methods">
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // The first MAX_BADGE_COUNT items are badges, the rest is the chevron
        if (position < MAX_BADGE_COUNT) { // normal case
            return BadgeViewType.BADGE.getTypeId();
        }
        // last case
        return BadgeViewType.CHEVRON.getTypeId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeIntVal) {
        BadgeViewHolder holder;
        LayoutInflater inflater;
        View view = null;
        int layoutId = -1;
        Context context = this.context;

        // The two branches differ only in the layout name; an unknown type id or a missing
        // inflater falls through to the logged exception.
        if (isViewType(typeIntVal, BadgeViewType.BADGE)) {
            layoutId = ResourceUtil.getLayoutIdFromString("profile_include_badge_single_horiz", context);
            // Inflate View
            inflater = LayoutInflater.from(parent.getContext());
            if (inflater != null) {
                view = inflater.inflate(layoutId, parent, false);
                holder = new BadgeViewHolder(view);
                return holder;
            }
        } else if (isViewType(typeIntVal, BadgeViewType.CHEVRON)) {
            layoutId = ResourceUtil.getLayoutIdFromString("profile_include_chevron", context);
            // Inflate View
            inflater = LayoutInflater.from(parent.getContext());
            if (inflater != null) {
                view = inflater.inflate(layoutId, parent, false);
                holder = new BadgeViewHolder(view);
                return holder;
            }
        }

        // Handle
        String msg = "error_unhandled_view_type " + typeIntVal;
        Log.e(TAG, msg);
        throw new RuntimeException(msg);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // base on the view type, bind accordingly
        BadgeData data =  (BadgeData) dataList.get(position);
        Context context = this.context;
        // Now handle the true binding
        int typeIntVal = holder.getItemViewType();
        BadgeViewHolder badgeHolder = (BadgeViewHolder) holder;
        if (isViewType(typeIntVal, BadgeViewType.BADGE)) {
            bindBadge(badgeHolder.itemView, data, context, responseListener);
        } else if (isViewType(typeIntVal, BadgeViewType.CHEVRON)) {
            // Implement on click on the chevron (entry to profile page)
            View item = ResourceUtil.getViewByString("chevron_arrow_id", badgeHolder.itemView, context);
            // The listener checks the context when clicked; only an Activity context can open the
            // profile page, and any other context makes the click do nothing.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getContext(HorizBadgeAdapter.this) instanceof Activity) {
                        // Ask the main activity to open the profile page
                        Activity activity = (Activity) getContext(HorizBadgeAdapter.this);
                        LibDefines.IResponseMainActivity mainActivityResponse = LibResponseUtil.sResponseMainActivity;
                        // The main-activity callback is a static held in LibResponseUtil and can
                        // be null; in that case the click is only logged with user info, device
                        // model and API level, and no page opens.
                        if (mainActivityResponse != null) {
                            mainActivityResponse.onShowProfileActivity(activity);

                        } else {
                            // Log error
                            String logKeyPairs = CrashlyticsLogUtil.getUserInfoForLogging(getContext(HorizBadgeAdapter.this));
                            String errMsg = "CHEVRON_CLICK_NO_MAINACTIVITY: Cannot open profile - MainActivity not ready | File: HorizBadgeAdapter.java | Method: chevron onClick | "
                                    + logKeyPairs
                                    + " | Impact: User click ignored, no profile page opened | Device: " + Build.MODEL
                                    + " API:" + Build.VERSION.SDK_INT;
                            Log.e(TAG, errMsg);
                        }

                    }
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        int total = dataList != null ? dataList.size() : 0;
        // Examples: 3 badges give 3 rows and no chevron, 5 give 5, and 8 give 6, five badges plus
        // the chevron.
        return total > 5 ? 6 : total; // 5 + 1 chevron
    }
    //</editor-fold>


    //<editor-fold desc="Class Methods">
    public void setDataList(ArrayList<BadgeData> data) {
        this.dataList = data;
    }

    //</editor-fold>

    //<editor-fold desc="ViewHolder">
    public class BadgeViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides the base class itemView field; both refer to the view passed to the constructor,
         * for badge and chevron rows alike.
         */
        public final View itemView;

        public BadgeViewHolder(View view) {
            super(view);
            itemView = view;
        }
    }
    //</editor-fold>
}
