/*
 * Keeps a bottom sheet's drag and an inner scroll view from competing, and resizes the
 * constructor's view as the sheet slides. handleButtonContainerPost measures the button container
 * and sets the peek height and starting expanded height. handleOnSlide then interpolates between
 * the expanded and button container heights, or shifts a bottom margin below peek.
 * handleTouchScrollView switches sheet dragging on and off. handleOnSlide relies on
 * handleButtonContainerPost having run first, since both heights start at -1.
 */
package com.belrolio.helper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ResourceUtil;

public class BottomSheetScrollHelper {
  private View contentView;
  /**
   * Sentinel meaning that no earlier touch point exists in the current gesture.
   */
  private float lastTouchY = -999999.0f;
  private float buttonContainerHeight = -1.0f;
  private float expandedHeight = -1.0f;
  
  public BottomSheetScrollHelper(View contentView, Context context)
  {
    this.contentView = contentView;
    this.contentView.setBackgroundColor(ResourceUtil.getColor2("bottom_sheet_button_bg", context));
  }
  public void handleButtonContainerPost(View contentView, BottomSheetDialog bottomSheetDialog, int peekHeight, Context context)
  {
    // 量測 button container 的高度
    if (contentView != null)
    {
      // UNSPECIFIED specs measure the view at its natural height, unconstrained by the sheet.
      contentView.measure(
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
      );
      buttonContainerHeight = contentView.getMeasuredHeight();
    }
    else
    {
      buttonContainerHeight = 0;
    }

    // 16:9 直接當成吸頂後的高度
    float pinnedHeight = DeviceUtil.getScreenWidth(context) * 9.0f/16.0f;
    // Example: on a 1080 x 2340 screen pinnedHeight is 607.5. With no given peek height, the peek
    // becomes 1732 after the int cast drops the half.
    if (peekHeight >= 0)
    {
      //直接指定高度
      bottomSheetDialog.getBehavior().setPeekHeight(peekHeight);
    }
    else
    {
      // 螢幕高度扣掉 pinned 的高度
      float notPinnedHeight = DeviceUtil.getScreenHeight(context) - pinnedHeight;
      // 設定 peek height 代表上拉/下拉可能停留的高度
      bottomSheetDialog.getBehavior().setPeekHeight((int)notPinnedHeight);
    }

    // 設定 buttop sheet 完全打開的高度
    expandedHeight = pinnedHeight + buttonContainerHeight - (15.0f + 55.0f);
    // 一開始限定高度, 之後拖曳就不用限定動態改
    this.contentView.getLayoutParams().height = Math.round(expandedHeight);
    // With a 200 px button container the expanded height is 607.5 + 200 - 70 = 737.5, rounded to
    // 738, and the parent is asked to lay out again.
    this.contentView.getParent().requestLayout();
  }
  public void handleOnSlide(float slideOffset, BottomSheetDialog bottomSheetDialog, View contentView)
  {
    if (contentView != null)
    {
      // BottomSheetBehavior reports negative offsets between collapsed and hidden. The margin
      // follows them, so a 1732 peek at offset -0.5 gives bottomMargin -866.
      if (slideOffset < 0.0f)
      {
        int peekHeight = bottomSheetDialog.getBehavior().getPeekHeight();
        // 往下拉時依滑動比例調整 bottomMargin
        float height = peekHeight * slideOffset;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)contentView.getLayoutParams();
        params.bottomMargin = Math.round(height);
        contentView.getParent().requestLayout();
      }
      else 
      {
        // 清除 bottom margin
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)contentView.getLayoutParams();
        params.bottomMargin = 0;
        contentView.getParent().requestLayout();
        //slideOffset 從 0 到 1
        float height = expandedHeight - slideOffset * (expandedHeight - buttonContainerHeight);
        // Offset 0 gives the expanded height and offset 1 gives the button container height. With
        // 737.5 and 200, offset 0.5 yields 469.
        this.contentView.getLayoutParams().height = Math.round(height);
        this.contentView.getParent().requestLayout();
      }
    }
    else 
    {
      // Without a content view the same formula runs for every offset, so negative offsets make
      // the height exceed expandedHeight.
      float height = expandedHeight - slideOffset * (expandedHeight - buttonContainerHeight);
      this.contentView.getLayoutParams().height = Math.round(height);
      this.contentView.getParent().requestLayout();
    }
  }
  
  public static void setDraggableAndIntercept(boolean draggable, BottomSheetDialog bottomSheetDialog, View view)
  {
    // 同時設定 bottom sheet 是否可拖曳與 parent 是否攔截觸控
    if (draggable)
    {
      bottomSheetDialog.getBehavior().setDraggable(true);
      view.getParent().requestDisallowInterceptTouchEvent(false);
    }
    else
    {
      bottomSheetDialog.getBehavior().setDraggable(false);
      view.getParent().requestDisallowInterceptTouchEvent(true);
    }
  }
  /**
   * The first event after a reset always locks the sheet. Later moves unlock it only when the view
   * is scrolled to the top and the finger moves down.
   */
  public void handleTouchScrollView(View v, MotionEvent event, BottomSheetDialog bottomSheetDialog)
  {
    // ACTION_MASK strips the pointer index. ACTION_UP and ACTION_CANCEL both reset the state.
    int action = event.getAction() & MotionEvent.ACTION_MASK;
    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
    {
      // 放開螢幕, 恢復初始狀態
      lastTouchY = -999999.0f;
      setDraggableAndIntercept(true, bottomSheetDialog, v);
    }
    else 
    {
      if (lastTouchY != -999999.0f)
      {
        float dy = event.getY() - lastTouchY;
        // 已捲到頂端且往下拉時才讓 bottom sheet 拖曳
        if (v.getScrollY() <= 0 && dy > 0)
        {
          setDraggableAndIntercept(true, bottomSheetDialog, v);
        }
        else 
        {
          setDraggableAndIntercept(false, bottomSheetDialog, v);
        }
      }
      else 
      {
        setDraggableAndIntercept(false, bottomSheetDialog, v);
      }
      lastTouchY = event.getY();
    }
  }
}
