/*
 * Builds and drives a row of offer-tag filter chips in a search bar. handleChipGroup puts the
 * first OfferTagData on a separate pinned chip and hands the rest to ChipHandler, which fills a
 * ChipGroup inside a horizontal scroll view. It also stores the root view and chip group that
 * setSelectedTagId later reads, so it must run first. A tap on either kind of chip writes
 * GlobalVar.sSelectedOfferTagId and reports to ISearchAndTagResponse, and the code unchecks the
 * pinned chip and the group against each other by hand.
 */
package com.belrolio.handler;

import android.app.Activity;
import android.graphics.Rect;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.belrolio.R;
import com.belrolio.localcache.GlobalVar;
import com.belrolio.model.OfferTagData;
import com.belrolio.model.SearchBarData;
import com.belrolio.util.MyThreadUtil;

import java.util.ArrayList;

public class SearchAndGroupTagHandler {
  // Constructor to test
  public SearchAndGroupTagHandler() {
      System.out.println("SearchAndGroupTagHandler: Constructor called");
      android.util.Log.d("SearchAndGroupTagHandler", "=== DEBUG: Constructor called ===");
      // Created here because handleChipGroup calls populateWithChipEntries on it; the field is
      // public, so outside code reaches the same instance.
      chipHandler = new ChipHandler();
  }
  public interface ISearchAndTagResponse
  {
    /**
     * A scrollable chip reports its checked state and passes its id in both id arguments. The
     * pinned chip reports false and an empty tagId, with its own id only in selectedTagId, so
     * listeners can tell the two apart.
     */
    void onFilterWithTag(boolean isChecked, String tagId, String selectedTagId);
  }
  /**
   * JUST_IN_VIEW scrolls only when the chip is found out of bounds. FIXED_POS_MIDDLE always
   * scrolls so that the chip's centre meets the scroll view's centre.
   */
  public enum TagScrollType
  {
    JUST_IN_VIEW,
    FIXED_POS_MIDDLE;
    public static TagScrollType[] getAllTypes()
    {
      return new TagScrollType[]{JUST_IN_VIEW, FIXED_POS_MIDDLE};
    }
  }
  /**
   * Set by handleChipGroup; setSelectedTagId dereferences rootView and chipGroup directly, so
   * handleChipGroup must have run before it.
   */
  private View rootView;
  private String mSelectedTagId;
  public ChipHandler chipHandler;
  private ChipGroup chipGroup;
  private boolean suppressChipCallback;
  private ChipGroup getChipGroup()
  {
    return chipGroup;
  }
  private static void scrollChipIntoView(final ChipGroup chipGroup, final Chip chip, final HorizontalScrollView scrollView, TagScrollType scrollType)
  {
    performChipScroll(chipGroup, chip, scrollView, scrollType);
  }
  /**
   * Works in global screen coordinates, taking both rects from getGlobalVisibleRect and the chip
   * width from its measured width. The scroll itself is handed to MyThreadUtil.runOnMainThread,
   * whose onBegin calls smoothScrollBy.
   */
  private static void performChipScroll(ChipGroup chipGroup, Chip chip, final HorizontalScrollView scrollView, TagScrollType scrollType)
  {
    Rect chipRect = new Rect();
    chip.getGlobalVisibleRect(chipRect);
    final int chipWidth = chip.getMeasuredWidth();
    Rect scrollViewRect = new Rect();
    scrollView.getGlobalVisibleRect(scrollViewRect);

    final int offset = chipGroup.getChipSpacingHorizontal();
    if (scrollType == TagScrollType.JUST_IN_VIEW)
    {
      // checkOutOfBounds gets the chip's rect and width, the scroll view's rect and the group's
      // horizontal chip spacing. Its result carries both the in-bounds flag and deltaX, the
      // distance passed to smoothScrollBy.
      ChipHandler.BoundResult boundResult = ChipHandler.checkOutOfBounds(chipRect, chipWidth, scrollViewRect, offset);
      //計算看是否原本元件就在螢幕上, 不用scroll
      if (!boundResult.isInBounds)
      {
        MyThreadUtil.runOnMainThread(new MyThreadUtil.IThreadResponse() {
          @Override
          public void onBegin() {
            scrollView.smoothScrollBy(boundResult.deltaX, 0);
          }
        });
      }
    }
    else if (scrollType == TagScrollType.FIXED_POS_MIDDLE)
    {
      //把chip塞到中間
      //算中間點 = (左側座標 + 右側座標) / 2.0
      int middleX = (int)((scrollViewRect.left + scrollViewRect.right) * 0.5);
      //算chip中間點
      int chipMiddleX = (int)(chipRect.left + chipWidth * 0.5);
      //調整
      final int scrollDeltaX = chipMiddleX - middleX;
      // Example: a scroll view spanning 0 to 1080 has middleX 540, and a chip with left 900 and
      // width 200 has chipMiddleX 1000. The view scrolls right by 460, and a negative delta would
      // scroll left.
      MyThreadUtil.runOnMainThread(new MyThreadUtil.IThreadResponse() {
        @Override
        public void onBegin() {
          scrollView.smoothScrollBy(scrollDeltaX, 0);
        }
      });
    }
  }
  public void handleChipGroup(final View searchBarTopView, final SearchBarData searchBarData, final Activity activity, final ISearchAndTagResponse response)
  {
    System.out.println("SearchAndGroupTagHandler: handleChipGroup ENTERED");
    android.util.Log.d("SearchAndGroupTagHandler", "=== DEBUG: handleChipGroup ENTERED ===");
    android.util.Log.d("SearchAndGroupTagHandler", "=== DEBUG: handleChipGroup called ===");
    android.util.Log.d("SearchAndGroupTagHandler", "searchBarData: " + (searchBarData != null ? "not null" : "null"));
    android.util.Log.d("SearchAndGroupTagHandler", "searchBarTopView: " + (searchBarTopView != null ? "not null" : "null"));
    android.util.Log.d("SearchAndGroupTagHandler", "activity: " + (activity != null ? "not null" : "null"));
    android.util.Log.d("SearchAndGroupTagHandler", "response: " + (response != null ? "not null" : "null"));
    rootView = searchBarTopView;
    chipGroup = (ChipGroup) this.rootView.findViewById(R.id.offer_tag_group_id);
    if (searchBarData != null && searchBarData.getTagIdList().size() > 0)
    {
      android.util.Log.d("SearchAndGroupTagHandler", "SearchBarData has " + searchBarData.getTagIdList().size() + " tags");
      final ChipGroup chipGroup = getChipGroup();
      // Chips are built only while the group is empty. On later calls the existing chips stay and
      // only visibility is restored, so changed tag data is not applied again.
      if (chipGroup.getChildCount() == 0)
      {
        android.util.Log.d("SearchAndGroupTagHandler", "Chip group is empty, populating");
        
        chipGroup.setVisibility(View.VISIBLE);
        
        // Get all tags, first tag will be pinned as "All", rest will be scrollable
        ArrayList<OfferTagData> tagDataList = searchBarData.getTagIdList();
        android.util.Log.d("SearchAndGroupTagHandler", "All tags count: " + tagDataList.size());
        
        if (tagDataList.size() > 0) {
          // First tag becomes the pinned "All" tag
          OfferTagData pinnedTag = tagDataList.get(0);
          android.util.Log.d("SearchAndGroupTagHandler", "Pinned tag: " + pinnedTag.tagId + " - " + pinnedTag.tagChoiceDisp);
          
          // Set up the pinned "All" chip
          final Chip pinnedChip = (Chip) searchBarTopView.findViewById(R.id.chip_tag_all);
          if (pinnedChip != null) {
            android.util.Log.d("SearchAndGroupTagHandler", "Found pinned chip, updating it");
            pinnedChip.setText(pinnedTag.tagChoiceDisp);
            pinnedChip.setTag(pinnedTag.tagId);
            pinnedChip.setChecked(true);
            
            // Add click listener to pinned chip
            pinnedChip.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                android.util.Log.d("SearchAndGroupTagHandler", "Pinned chip clicked");
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                pinnedChip.setChecked(true);
                getChipGroup().clearCheck();
                // The chained assignment stores the pinned id in the shared GlobalVar field and in
                // the local that is reported. clearCheck runs first so that no scrollable chip
                // stays checked.
                String selectedTagId = GlobalVar.sSelectedOfferTagId = pinnedTag.tagId;
                response.onFilterWithTag(false, "", selectedTagId);
              }
            });
          } else {
            android.util.Log.d("SearchAndGroupTagHandler", "Pinned chip not found!");
          }
          
          // Remaining tags go to scrollable row
          ArrayList<OfferTagData> scrollableTags = new ArrayList<>();
          // Starts at index 1 so the pinned tag is not repeated. Four tags give one pinned chip
          // and three scrollable ones, and a single tag gives an empty list.
          for (int i = 1; i < tagDataList.size(); i++) {
            scrollableTags.add(tagDataList.get(i));
          }
          android.util.Log.d("SearchAndGroupTagHandler", "Scrollable tags count: " + scrollableTags.size());
          
          chipHandler.populateWithChipEntries(chipGroup, null, scrollableTags, activity, new ChipHandler.IChipResponse() {
            @Override
            public void onCheckedChipChanged(boolean isChecked, String selectedTagId, Chip chip) {
              android.util.Log.d("SearchAndGroupTagHandler", "Scrollable chip checked: " + selectedTagId);
              // Uncheck the pinned "All" chip when a scrollable chip is selected
              if (pinnedChip != null) {
                // Runs on every check of a scrollable chip; the group keeps its checked chip
                // checked when it is tapped again.
                pinnedChip.setChecked(false);
              }
              GlobalVar.sSelectedOfferTagId = selectedTagId;
              response.onFilterWithTag(isChecked, selectedTagId, selectedTagId);
            }

            @Override
            public void onClickChip(ChipGroup chipGroup, Chip chip) {
              chip.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
              // The scroll view is looked up from searchBarTopView at click time, and JUST_IN_VIEW
              // is used so that a fully visible chip does not move.
              HorizontalScrollView scrollView = (HorizontalScrollView) searchBarTopView.findViewById(R.id.scroll_view_id);
              scrollChipIntoView(chipGroup, chip, scrollView, TagScrollType.JUST_IN_VIEW);
            }
          });
        }
      }
      else
      {
        android.util.Log.d("SearchAndGroupTagHandler", "Chip group already has children, just making visible");
        chipGroup.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      android.util.Log.d("SearchAndGroupTagHandler", "No search bar data or empty tag list");
      getChipGroup().setVisibility(View.GONE);
    }
  }
  /**
   * Selects a tag by id from code. A match on the pinned chip checks it and clears the group;
   * otherwise the first group child whose tag equals the id is clicked.
   */
  public void setSelectedTagId(String tagId)
  {
    // Check if this matches the pinned "All" chip
    Chip pinnedChip = (Chip) rootView.findViewById(R.id.chip_tag_all);
    // tagId must not be null, since equals is called on it; the pinned chip's tag holds the id set
    // in handleChipGroup.
    if (pinnedChip != null && tagId.equals(pinnedChip.getTag())) {
      pinnedChip.setChecked(true);
      // Clear check for scrollable chips
      chipGroup.clearCheck();
      return;
    }
    
    // Otherwise, search in scrollable chips
    int subId = -1;
    Chip targetChip = null;
    int count = chipGroup.getChildCount();
    for (int i=0; i < count; i++)
    {
      Chip chip = (Chip) chipGroup.getChildAt(i);
      // Every group child is cast to Chip and its tag to String, so the group may hold only chips
      // tagged with String ids.
      if (((String)chip.getTag()).equals(tagId))
      {
        subId = chip.getId();
        targetChip = chip;
        break;
      }
    }
    // A match counts only when the chip's id is positive. With no match nothing changes, and the
    // pinned chip keeps its state.
    if (subId > 0)
    {
      // Uncheck the pinned chip when selecting a scrollable chip
      if (pinnedChip != null) {
        pinnedChip.setChecked(false);
      }
      suppressChipCallback = false;
      // performClick runs the same click path as a tap, so the chip's listeners fire rather than
      // only its checked state changing.
      targetChip.performClick();
    }
  }
  
  // Simple test method to verify instance is working
  public void testMethod() {
    System.out.println("SearchAndGroupTagHandler: testMethod called");
    android.util.Log.d("SearchAndGroupTagHandler", "=== DEBUG: testMethod called ===");
  }
}
