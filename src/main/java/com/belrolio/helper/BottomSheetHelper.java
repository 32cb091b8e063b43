/*
 * Connects a BottomSheetDialog to a BottomSheetScrollHelper. handleBottomSheetLogic first installs
 * a touch listener on the nested scroll view and a slide callback, and both forward to the helper.
 * When the dialog shows, it sets the initial expanded or collapsed state, asks IResponseShow for a
 * view and attaches it at the bottom of the dialog's container. The helper applies sizing and peek
 * height after layout, using the peekHeight set by setPeekHeightPortion.
 */
package com.belrolio.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belrolio.util.DeviceUtil;

public class BottomSheetHelper {
  /**
   * Exists only when the constructor got a view; every use of it is guarded by a null check.
   */
  private BottomSheetScrollHelper scrollHelper;
  /**
   * The view returned by IResponseShow and attached on show; it stays null until then, and
   * handleOnSlide moves it.
   */
  private View contentView = null;
  private boolean startExpanded;
  /**
   * -1 means unset, and the scroll helper then derives the peek height from the screen size.
   */
  private int peekHeight = -1;
  public interface IResponseShow
  {
    public abstract View onShow(FrameLayout container);
  }
  /**
   * @param startExpanded 是不是要在開 dialog 時直接 expand
   * @param contentToAttach 要丟進去的內容物
   * */
  public BottomSheetHelper(boolean startExpanded, View contentToAttach, Context context)
  {
    this.startExpanded = startExpanded;
    if (contentToAttach != null) {
      scrollHelper = new BottomSheetScrollHelper(contentToAttach, context);
    }
  }
  private void attachContent(FrameLayout container, View contentView, final BottomSheetDialog bottomSheetDialog, final Context context)
  {
    if (contentView != null)
    {
      // 準備要放進去的內容, 寬度是 match_parent, 高度是 wrap_content
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      // The content is given full width, wrap height and bottom gravity before it is added, so it
      // sits at the bottom of the container.
      contentView.setLayoutParams(params);
      ((FrameLayout.LayoutParams) contentView.getLayoutParams()).gravity = Gravity.BOTTOM;

      container.addView(contentView); 
      this.contentView = contentView;

      // 等 view 放進去後 layout 結束後  
      contentView.post(new Runnable() 
      {
        @Override 
        public void run() 
        {
          // Deferred with post so that the view is already in the hierarchy when the helper
          // measures it. peekHeight is read when the runnable runs.
          if (getScrollHelper() != null)
          {
            getScrollHelper().handleButtonContainerPost(contentView, bottomSheetDialog, peekHeight, context);
          }
        }
      });
    }
    else
    {
      if (scrollHelper != null)
      {
        // With no content the helper still sets the peek and expanded heights, treating the button
        // container as zero tall.
        scrollHelper.handleButtonContainerPost(null, bottomSheetDialog, peekHeight, context);
      }
    }
  }
  private BottomSheetScrollHelper getScrollHelper()
  {
    return scrollHelper;
  }
  private View getContentView()
  {
    return contentView;
  }
  private boolean isStartExpanded()
  {
    return startExpanded;
  }
  private int getPeekHeight()
  {
    return peekHeight;
  }
  private void setupScrollBehavior(final NestedScrollView scrollView, final BottomSheetDialog dialog)
  {
    if (scrollView != null)
    {
      scrollView.setOnTouchListener(new View.OnTouchListener()
      {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
          if (getScrollHelper() != null)
          {
            getScrollHelper().handleTouchScrollView(v, event, dialog);
          }
          // Returning false leaves the event to the scroll view, so the helper only switches sheet
          // dragging while the view still scrolls.
          return false;
        }
      });
    }
    // bottom_sheet 上下滑動時會觸發 callback
    dialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
    {
      @Override
      public void onStateChanged(View bottomSheet, int newState)
      {
      }

      @Override
      public void onSlide(View bottomSheet, float slideOffset)
      {
        if (getScrollHelper() != null)
        {
          getScrollHelper().handleOnSlide(slideOffset, dialog, getContentView());
        }
      }
    });
  }
  public void handleBottomSheetLogic(final NestedScrollView scrollView, final BottomSheetDialog bottomSheetDialog, final Context context, final IResponseShow responseShow)
  {
    setupScrollBehavior(scrollView, bottomSheetDialog);
    bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener()
    {
      @Override
      public void onShow(DialogInterface dialogInterface)
      {
        BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
        // These ids belong to the Material library's dialog layout, since R here is
        // com.google.android.material.R.
        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null)
        {
          // 預設 dialog 開啟時是即時開啟還是從地底緩緩上升
          if (isStartExpanded())
          {
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
          }
          else
          {
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
          }
          CoordinatorLayout coordinatorLayout = (CoordinatorLayout) dialog.findViewById(R.id.coordinator);
          FrameLayout container = (FrameLayout) dialog.findViewById(R.id.container);
          // onShow may return null, and attachContent then adds nothing.
          View contentView = responseShow.onShow(container);
          // 把外面要放的內容放進去
          BottomSheetHelper.this.attachContent(container, contentView, bottomSheetDialog, context);
        }
      }
    });
  }
  public void setPeekHeightPortion(float scale, Context context)
  {
    // Example: scale 0.4 on a screen 2000 px tall gives a peek height of 800. Call this before the
    // dialog shows, because the value is read when content is attached.
    peekHeight = Math.round(scale * DeviceUtil.getScreenHeight(context));
  }
}
