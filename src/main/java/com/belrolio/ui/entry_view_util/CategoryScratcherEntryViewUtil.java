package com.belrolio.ui.entry_view_util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.R;
import com.belrolio.core.LibDefines;
import com.belrolio.model.CategoryScratcherData;
import com.belrolio.model.ScratcherData;
import com.belrolio.ui.bonus.ScratcherMainActivity;
import com.belrolio.ui.home.HorizScratcherAdapter;
import com.belrolio.ui.other.ContainerLibActivity;
import com.belrolio.ui.other.ScratchBoardFragment;
import com.belrolio.util.LibUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.RecyclerViewUtil;
import com.belrolio.util.ResourceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Binds the bonus page scratcher row: a header that opens the scratcher list page and a
 * horizontal list of the user's unrevealed scratchers. The adapter is static, so every entry bound
 * through this class shares it.
 */
public class CategoryScratcherEntryViewUtil {

    /**
     * Called with a scratcher once it has been revealed on its board.
     */
    public interface IResponse {
        void onComplete(ScratcherData scratcherData);
    }

    public static WeakReference<HorizScratcherAdapter> scratcherAdapter;

    public static void initCategorViewBonusPage(View entryView, CategoryScratcherData data, final Activity activity, final IResponse response) {
        RelativeLayout categoryContainerView = (RelativeLayout) ResourceUtil.getViewByString("category_container_id1", entryView, activity);
        TextView categoryTitleView = (TextView) ResourceUtil.getViewByString("category_title_id1", entryView, activity);
        categoryTitleView.setText(data.categoryTitle);
        categoryTitleView.setVisibility(View.VISIBLE);

        View categoryChevronView = ResourceUtil.getViewByString("category_icon_chevron_bg", entryView, activity);
        categoryChevronView.setVisibility(View.VISIBLE);
        // The header opens the scratcher list with its payout table. A scratcher reported back
        // from there is handled like one revealed from this row.
        LibUtil.enableButton(categoryContainerView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScratcherMainActivity.startScratcherMain(activity, new ScratcherMainActivity.IResponse() {
                    @Override
                    public void onResetScratcher(ScratcherData scratcherData) {
                        response.onComplete(scratcherData);
                    }
                });
            }
        });

        ArrayList<ScratcherData> scratcherDataList = data.scratcherDataList;
        RecyclerView recyclerView = (RecyclerView) ResourceUtil.getViewByString("recycler_view_id", entryView, activity);
        View emptyItemView = ResourceUtil.getViewByString("empty_item_id", entryView, activity);

        if (scratcherDataList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyItemView.setVisibility(View.GONE);

            // The callback captures the response from the bind that creates this adapter. Later
            // binds that reuse it do not update it.
            HorizScratcherAdapter horizAdapter = scratcherAdapter == null ? null : scratcherAdapter.get();
            if (horizAdapter == null || recyclerView.getAdapter() != horizAdapter) {
                horizAdapter = new HorizScratcherAdapter(LibDefines.ScratcherDispEnum.DISP_SCRATCHER_KARMAPLAY, activity, new ScratcherEntryViewUtil.IResponseComplete() {
                    @Override
                    public void onComplete(ScratcherData scratcherData) {
                        startScratchBoard(scratcherData, activity, response);
                    }
                });
                RecyclerViewUtil.initRecyclerViewHorizontal(true, recyclerView, horizAdapter, null, activity, null, null);
                scratcherAdapter = new WeakReference<HorizScratcherAdapter>(horizAdapter);
            }
            horizAdapter.setDataList(scratcherDataList);
            horizAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyItemView.setVisibility(View.VISIBLE);

            ImageView emptyImgView = (ImageView) ResourceUtil.getViewByString("empty_item_generic_img", emptyItemView, activity);
            emptyImgView.setImageResource(R.drawable.empty_scratch_cards);
            TextView primaryTextView = (TextView) ResourceUtil.getViewByString("empty_item_generic_primary_text", emptyItemView, activity);
            primaryTextView.setText(LocStringUtil.getLocString(R.string.scratch_empty_item_title, activity));
            TextView secondaryTextView = (TextView) ResourceUtil.getViewByString("empty_item_generic_secondary_text", emptyItemView, activity);
            secondaryTextView.setText(LocStringUtil.getLocString(R.string.scratch_empty_item_subtitle, activity));
        }
    }

    /**
     * Opens the scratch board for one card. After the reveal, the response removes the card from
     * the cached bonus page data, whose list this row shows, and the row is redrawn.
     */
    private static void startScratchBoard(ScratcherData scratcherData, Activity activity, final IResponse response) {
        // The card and reveal callback are handed over statically before the container starts.
        ScratchBoardFragment.setScratcherData(scratcherData, new ScratchBoardFragment.IResponse() {
            @Override
            public void onScratcherRevealed(ScratcherData revealedScratcher) {
                response.onComplete(revealedScratcher);
                HorizScratcherAdapter shownAdapter = scratcherAdapter == null ? null : scratcherAdapter.get();
                if (shownAdapter != null) {
                    shownAdapter.notifyDataSetChanged();
                }
            }
        });
        ContainerLibActivity.startFrag(ContainerLibActivity.FragType.SCRATCHER_SCRATCH_CARD, activity);
    }
}
