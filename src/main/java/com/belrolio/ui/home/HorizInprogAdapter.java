/*
 * Shows up to five in-progress offers in a horizontal list, followed by a chevron entry that opens
 * the full in-progress screen when there are more. getItemCount caps the count at six,
 * getItemViewType picks a view type from the position and the offer's reward type, and
 * onCreateViewHolder inflates a matching layout looked up by name. onBindViewHolder wires each
 * row: regular offers get a removal callback, and karma-time offers get click and long-click
 * listeners that reach back into this adapter through categoryData and mResponse. setDataList must
 * run before the list is laid out, because the count and binding read categoryData without a null
 * check.
 */
package com.belrolio.ui.home;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrolio.model.CategoryInProgOfferData;
import com.belrolio.model.InProgressOfferData;
import com.belrolio.model.OfferModel;
import com.belrolio.ui.entry_view_util.InProgHomeEntryViewUtil;
import com.belrolio.ui.entry_view_util.InProgressKarmaTimeHomeEntryViewUtil;
import com.belrolio.util.CrashLogUtil;
import com.belrolio.util.InProgMenuUtil;
import com.belrolio.util.PageUtil;
import com.belrolio.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class HorizInprogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

  public static final String TAG = HorizInprogAdapter.class.getSimpleName();
  public Context context;
  /**
   * Shared with the listeners through getCategoryData; every removal path mutates its
   * inProgressOfferDataList in place.
   */
  public CategoryInProgOfferData categoryData;

  /**
   * Called after each successful removal so the owner can refresh its category entry.
   */
  public IResponse mResponse;

  public HorizInprogAdapter(Context context, IResponse mResponse)
  {
    this.context = context;
    this.mResponse = mResponse;
  }

  @Override
  public int getItemViewType(int position)
  {
    // Positions 0 to 4 are offers, and position 5 only exists when there are more than five, so it
    // is the chevron. Example: with 8 offers the count is 6, positions 0 to 4 are offers and 5 is
    // the chevron.
    if(position < 5)
    {
      ArrayList<InProgressOfferData> dataList = categoryData.inProgressOfferDataList;
      // Falls back to the regular offer layout when the list is null or shorter than the position.
      if((dataList != null) && (position < dataList.size()))
      {
        InProgressOfferData offer = dataList.get(position);
        if(offer.rewardTypeEnum == OfferModel.RewardType.KARMA_TIME)
        {
          return InProgViewType.INPROG_OFFER_KARMATIME.getTypeId();
        }
      }
      return InProgViewType.INPROG_OFFER.getTypeId();
    }
    return InProgViewType.CHEVRON.getTypeId();
  }


  @Override
  public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
  {
    Context context = this.context;
    View rootView;

    // All three layouts share OfferViewHolder, so binding tells them apart by
    // holder.getItemViewType rather than by holder class.
    if(viewType == InProgViewType.INPROG_OFFER.getTypeId())
    {
      int job_item_id = ResourceUtil.getLayoutIdFromString("inprogress_item_offer_horiz", context);
      rootView = LayoutInflater.from(parent.getContext()).inflate(job_item_id, parent, false);
      return new OfferViewHolder(rootView);
    }
    else if(viewType == InProgViewType.INPROG_OFFER_KARMATIME.getTypeId())
    {
      int job_item_id = ResourceUtil.getLayoutIdFromString("inprogress_item_karmatime_horiz", context);
      rootView = LayoutInflater.from(parent.getContext()).inflate(job_item_id, parent, false);
      return new OfferViewHolder(rootView);
    }
    else if(viewType == InProgViewType.CHEVRON.getTypeId())
    {
      int job_item_id = ResourceUtil.getLayoutIdFromString("profile_include_chevron", context);
      rootView = LayoutInflater.from(parent.getContext()).inflate(job_item_id, parent, false);
      return new OfferViewHolder(rootView);
    }
    // getItemViewType never returns any other id, including the ViewTypeEnum ordinal 3, so
    // reaching here means the two methods disagree.
    String error_msg = "error_unhandled_view_type " + viewType;
    Log.e(TAG, error_msg);
    throw new RuntimeException(error_msg);
  }

  public static class OfferViewHolder extends RecyclerView.ViewHolder
  {
    public final View view;

    public OfferViewHolder(View itemView)
    {
      super(itemView);
      this.view = itemView;
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
  {
    // This also runs for the chevron at position 5, which stays in range because the chevron only
    // appears when the list holds at least six offers.
    final InProgressOfferData offerData = categoryData.inProgressOfferDataList.get(position);
    Context context = this.context;
    int viewType = holder.getItemViewType();
    OfferViewHolder viewHolder = (OfferViewHolder) holder;

    if(this.matchesViewType(viewType, InProgViewType.INPROG_OFFER))
    {
      // Captured so the anonymous callback can hand this adapter to PageUtil.
      final HorizInprogAdapter adapter = this;
      InProgHomeEntryViewUtil.initInProgOfferViewHome(viewHolder.view, offerData, context,
          new InProgMenuUtil.IRemoveResponse() {
            @Override
            public void onSuccessInProgOfferRemove()
            {
              // Resets the in-progress fetch, drops the offer from the shared list, then tells the
              // owner, so the list has already changed when updateOfferCategoryEntry runs.
              InProgressOfferActivity.resetFetch();
              ArrayList<InProgressOfferData> list = HorizInprogAdapter.getCategoryData(HorizInprogAdapter.this).inProgressOfferDataList;
              PageUtil.removeEntryInProgOffer(offerData, list, adapter);
              HorizInprogAdapter.this.mResponse.updateOfferCategoryEntry();
            }
          });
    }
    else if(this.matchesViewType(viewType, InProgViewType.INPROG_OFFER_KARMATIME))
    {
      InProgressKarmaTimeHomeEntryViewUtil.initKarmaTimeHomeView(viewHolder.view, offerData, context);
      // The same adapter fills both the adapter role (categoryData and mResponse) and the
      // listAdapter role (passed to PageUtil). The bind-time position is what PermissionResponse
      // later refreshes.
      viewHolder.view.setOnClickListener(new KarmaTimeClickListener(this, context, offerData, position, this));
      viewHolder.view.setOnLongClickListener(new OfferLongClickListener(this, context, offerData, this));
    }
    else if(this.matchesViewType(viewType, InProgViewType.CHEVRON))
    {
      // Only the arrow view is clickable, not the whole row. The context is cast to Activity, so
      // the adapter needs an Activity context whenever a chevron is shown.
      View chevronView = ResourceUtil.getViewByString("chevron_arrow_id", viewHolder.view, context);
      chevronView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
          InProgressOfferActivity.startInProgressOffer((Activity) context, null);
        }
      });
    }
  }


  public final boolean matchesViewType(int id, InProgViewType typeEnum)
  {
    return (id == typeEnum.getTypeId());
  }


  public static boolean checkHasChevron(int position)
  {
    return (position > 5);
  }

  @Override
  public int getItemCount()
  {
    ArrayList<InProgressOfferData> dataList = categoryData.inProgressOfferDataList;
    if(dataList == null)return 0;
    // Example: 3 offers give 3 rows, 5 give 5, and 12 give 6.
    int num = dataList.size();
    // at most five offers, plus one chevron entry when there are more
    return ((num <= 5) ? num : 6);
  }

  @Override
  public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
  {
    super.onAttachedToRecyclerView(recyclerView);
  }

  @Override
  public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView)
  {
     super.onDetachedFromRecyclerView(recyclerView);
  }

  public void setDataList(CategoryInProgOfferData temp)
  {
    // Swaps the reference without notifying the RecyclerView, so the caller must trigger a
    // refresh.
    this.categoryData = temp;
    cleanupKarmaTimeTrackedApps();
  }

  public static CategoryInProgOfferData getCategoryData(HorizInprogAdapter adapter)
  {
    return adapter.categoryData;
  }

  public interface IResponse
  {
    void updateOfferCategoryEntry();
  }



  public static enum InProgViewType
  {
    INPROG_OFFER,
    INPROG_OFFER_KARMATIME,
    CHEVRON,
    ViewTypeEnum;

    public static InProgViewType[] getAllViewTypes()
    {
      return new InProgViewType[]{INPROG_OFFER, INPROG_OFFER_KARMATIME, CHEVRON, ViewTypeEnum};
    }

    /**
     * Ids are ordinals: INPROG_OFFER is 0, INPROG_OFFER_KARMATIME is 1 and CHEVRON is 2.
     * Reordering the constants changes these ids.
     */
    public int getTypeId()
    {
      return this.ordinal();
    }
  }

  /**
   * Collects the package names of karma-time offers and passes them to cleanupTrackedApps. A null
   * categoryData or list skips the call entirely. Exceptions are logged and appended to the crash
   * log instead of propagating, so setDataList is not interrupted by a cleanup failure.
   */
  public final void cleanupKarmaTimeTrackedApps()
  {

    Log.d("KarmaTime", "[Cleanup] cleanupKarmaTimeTrackedApps() called");

    try
    {
      if (categoryData == null)
      {
        Log.d("KarmaTime", "[Cleanup] mCatagoryInProgressOfferData is null, skipping cleanup");
        return;
      }

      if (categoryData.inProgressOfferDataList == null)
      {
        Log.d("KarmaTime", "[Cleanup] inProgressOfferDataList is null, skipping cleanup");
        return;
      }

      List<String> activePackages = new ArrayList<>();
      for (InProgressOfferData offer : categoryData.inProgressOfferDataList)
      {
        // Offers without a package name are skipped. Duplicate package names are kept as they are.
        if (offer.rewardTypeEnum == OfferModel.RewardType.KARMA_TIME && offer.packageName != null)
        {
          activePackages.add(offer.packageName);
        }
      }
      InProgressKarmaTimeHomeEntryViewUtil.cleanupTrackedApps(activePackages, context);


    }
    catch (Exception e)
    {
      Log.e("KarmaTime", "[Cleanup] Failed to cleanup tracked apps: " + e.getMessage());
      CrashLogUtil.logAppend("HorizInprogAdapter: Failed to cleanup tracked apps", e);
    }
  }


}
