/*
 * Presents KarmaPlayData cards in a horizontal list and delegates each card's contents to a
 * KarmaPlayCardHandler built from the hosting activity and its callback. Cards are grouped into
 * pages of columnCount items. Both the sizing in onCreateViewHolder and the margins in
 * onBindViewHolder derive the page count from the dataList size. A single page makes the card fill
 * its parent, while several pages size each card to 85% of the screen width.
 * setFirstReadyToBeginKarmaPlayPkg marks one package whose card is asked to autoplay when it is
 * bound.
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

import com.belrolio.model.KarmaPlayData;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.KarmaPlayCardHandler;
import com.belrolio.util.LibUtil;
import com.belrolio.util.ResourceUtil;

import java.util.ArrayList;

public class HorizKarmaPlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  public static final String TAG = HorizKarmaPlayAdapter.class.getSimpleName();
  public Context context;
  public int columnCount;
  public KarmaPlayCardHandler cardHandler;
  /**
   * A raw list whose entries are cast to KarmaPlayData in onBindViewHolder.
   */
  public ArrayList dataList;
  /**
   * Compared with each card's pkgName, and null means no card autoplays.
   */
  public String readyPkgName = null;


  public HorizKarmaPlayAdapter(Activity activity, KarmaPlayCardHandler.IResponsePlayhandler responsePlayhandler)
  {
    this.cardHandler = new KarmaPlayCardHandler(responsePlayhandler, activity);
    this.context = (Context)activity;
    // One card per page, so the page count equals the item count. Example: 3 items give 3 pages.
    this.columnCount = 1;
  }


  @Override
  public int getItemViewType(int position)
  {
    // Every position uses the same single view type.
    KarmaPlayViewType type = KarmaPlayViewType.KARMAPLAY;
    return type.getTypeId();
  }


  @Override
  public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
  {
    Context context = this.context;

    if(viewType == HorizKarmaPlayAdapter.KarmaPlayViewType.KARMAPLAY.getTypeId())
    {
      int screenWidth = DeviceUtil.getScreenWidth(context);
      int itemCount = (dataList != null) ? dataList.size() : 0;
      int localColumnCount = columnCount > 0 ? columnCount : 1;
      // Example: 5 items with columnCount 2 give ceil(2.5) = 3 pages. With the constructor's
      // columnCount of 1, the page count equals the item count.
      int pageCount = (int) Math.ceil((double) itemCount / localColumnCount);

      int layoutId = ResourceUtil.getLayoutIdFromString("karmaplay_item_horiz", context);
      View view = LayoutInflater.from(context).inflate(layoutId, parent, false);

      // The cast relies on the view having been inflated with the RecyclerView as parent, which
      // gives it RecyclerView.LayoutParams.
      ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
      // -1 is MATCH_PARENT. The width is fixed when the holder is created, based on the page count
      // at that moment.
      if (pageCount == 1)
      {
        //set card to full page
        params.width=-1;
        params.height=-1;
      }
      else
      {
        //shrink card to 85% of the screen width
        params.width = Math.round(screenWidth * 0.85f);
        // Example: on a 1080-pixel-wide screen the width becomes round(918.0) = 918 pixels, and
        // the height still matches the parent.
        params.height=-1;
      }

      view.setLayoutParams(params);
      return new KarmaPlayViewHolder(view);
    }

    String error_msg = "error_unhandled_view_type " +viewType;
    Log.e(TAG, error_msg);
    throw new RuntimeException(error_msg);
  }


  public class KarmaPlayViewHolder extends RecyclerView.ViewHolder
  {
    public final View view;

    public KarmaPlayViewHolder(View itemView)
    {
      super(itemView);
      this.view = itemView;
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
  {
    // dataList is non-null here whenever getItemCount returned a positive count.
    KarmaPlayData mData = (KarmaPlayData)dataList.get(position);

    {
      Context context = this.context;

      int itemCount = (dataList != null) ? dataList.size() : 0;
      int localColumnCount = columnCount > 0 ? columnCount : 1;
      int pageCount = (int)Math.ceil((double)itemCount / localColumnCount);
      // With columnCount 1 this is the position itself. Example with 3 items: position 0 gets
      // (padding, spacing), position 1 gets (0, spacing) and position 2 gets (0, padding). The
      // strip therefore starts and ends with page padding, with spacing between cards.
      int pageIndex = position / localColumnCount;
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
      //set page padding
      int padding = context.getResources().getDimensionPixelSize(context.getResources().getIdentifier("page_generic_padding", "dimen", context.getPackageName()));
      int spacing = context.getResources().getDimensionPixelSize(context.getResources().getIdentifier("spacing_between_horiz_item", "dimen", context.getPackageName()));
      if (pageCount == 1)
      {
        //single page, L/R padding
        if (params != null)
        {
          params.leftMargin = padding;
          params.rightMargin = padding;
        }
      }
      else
      {
        if (params != null)
        {
          if (pageIndex == 0)
          {
            params.leftMargin = padding;
            params.rightMargin = spacing;
          }
          else if (pageIndex == pageCount - 1)
          {
            params.leftMargin = 0;
            params.rightMargin = padding;
          }
          else
          {
            params.leftMargin = 0;
            params.rightMargin = spacing;
          }
        }
      }

      // Recycled holders keep the margins of their previous position, so every branch overwrites
      // both sides before they are reapplied here.
      holder.itemView.setLayoutParams(params);
    }


    int viewType = holder.getItemViewType();
    KarmaPlayViewHolder viewHolder = (KarmaPlayViewHolder)holder;

    // Only the card whose pkgName equals readyPkgName autoplays.
    boolean shouldAutoplay = (readyPkgName != null) && readyPkgName.equals(mData.pkgName);

    // Enable button alpha on the card view
    LibUtil.enableButtonAlpha(viewHolder.view);

    this.cardHandler.initKarmaPlayContainer(viewHolder.view, mData, this.context, shouldAutoplay);
  }

  public static enum KarmaPlayViewType
  {
    KARMAPLAY,
    ViewTypeEnum;
    public static KarmaPlayViewType[] getAllViewTypes()
    {
      return new KarmaPlayViewType[]{KARMAPLAY, ViewTypeEnum};
    }

    public int getTypeId()
    {
      return this.ordinal();
    }
  }

  @Override
  public int getItemCount()
  {
    if(dataList ==null)return 0;
    return dataList.size();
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

  public void setDataList(ArrayList<KarmaPlayData> temp)
  {
    // Does not notify the RecyclerView, so the caller must refresh the list.
    dataList = temp;
  }


  public void setFirstReadyToBeginKarmaPlayPkg(String pkgName)
  {
    // Takes effect only when cards are next bound, since nothing is notified here.
    readyPkgName = pkgName;
  }
}
