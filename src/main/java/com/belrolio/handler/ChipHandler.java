/*
 * Fills a Material ChipGroup with one chip per offer tag and reports clicks and checked changes to
 * a listener. It also checks an initial chip, which the listener can tell apart from a user's
 * choice. populateWithChipEntries stores the first chip's id and an initial-select flag in public
 * fields, and the group's checked-change callback reads and clears that flag. A separate static
 * helper measures how far a rectangle of a given width, placed at an anchor, would spill past the
 * left or right edge of a bounds rectangle.
 */
package com.belrolio.handler;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.belrolio.model.OfferTagData;
import com.belrolio.util.ResourceUtil;

import java.util.ArrayList;

public class ChipHandler
{
    /**
     * Id of the first chip from the last populate call, or -1 when that list was empty.
     */
    public int mFirstId;
    /**
     * Set by populateWithChipEntries just before its initial check, and cleared by the next
     * checked-change callback.
     */
    public boolean mbIsInitialSelect;

    public interface IChipResponse
    {
        void onClickChip(ChipGroup chipGroup, Chip chip);
        void onCheckedChipChanged(boolean isRenderState, String tagId, Chip chip);
    }

    static public class BoundResult
    {
        public BoundResult(OutOfBounType outOfBoundType, int deltaX)
        {
            if(outOfBoundType == null)
            {
                isInBounds = true;
            }
            else
            {
                isInBounds = false;
            }
            this.outOfBoundType = outOfBoundType;
            this.deltaX = deltaX;
        }

        final public boolean isInBounds;
        final public int deltaX;
        final public OutOfBounType outOfBoundType;

    }

    static public enum OutOfBounType
    {
        LEFT,
        RIGHT;

        static public OutOfBounType[] allValues()
        {
            return new OutOfBounType[]
            {
                    LEFT,
                    RIGHT
            };
        }
    }

    public ChipHandler()
    {
    }

    // checks the right overflow first, then the left one
    static public BoundResult checkOutOfBounds(Rect anchorRect, int width, Rect boundsRect, int padding)
    {
        BoundResult result = null;
        // Right test: the width and padding are laid out from the anchor's left edge, so left 900,
        // width 200, padding 10 and bounds right 1080 give 30, which means RIGHT with deltaX 30.
        int rightOverflow = anchorRect.left + width + padding - boundsRect.right;
        if(rightOverflow > 0)
        {
            result = new BoundResult(OutOfBounType.RIGHT, rightOverflow);
        }

        if(result == null)
        {
            // Left test, reached only when the right side fits: the width is laid out leftward
            // from the anchor's right edge, so right 150, width 200, padding 10 and bounds left 0
            // give -60, which means LEFT with deltaX -60.
            int leftOverflow = anchorRect.right - width - padding - boundsRect.left;
            if(leftOverflow < 0)
            {
                result = new BoundResult(OutOfBounType.LEFT, leftOverflow);
            }
        }

        if(result == null)
        {
            return new BoundResult(null, 0);
        }
        return result;
    }

    public void populateWithChipEntries(final ChipGroup chipGroup,
                                               String selectedId,
                                               ArrayList<OfferTagData> itemData,
                                               Activity activity,
                                               final IChipResponse listener)
    {
        int resId = ResourceUtil.getLayoutIdFromString("component_chip_choice_single", activity);

        chipGroup.removeAllViews();

        int firstViewId = -1;
        int initialCheckedId = -1;

        for(int i = 0; i < itemData.size(); i++)
        {
            OfferTagData tagData = itemData.get(i);
            final Chip chip = (Chip)LayoutInflater.from(chipGroup.getContext()).inflate(resId, chipGroup, false);

            chip.setText(tagData.tagChoiceDisp );
            int viewId = View.generateViewId();
            chip.setId(viewId);
            if(i == 0)
            {
                firstViewId = viewId;
            }

            chip.setTag(tagData.tagId);
            if(selectedId != null && selectedId.equals(tagData.tagId))
            {
                initialCheckedId = viewId;
            }

            chipGroup.addView(chip);
            chip.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onClickChip(chipGroup, chip);
                }
            });
        }

        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId)
            {
                Chip chip = group.findViewById(checkedId);
                if(chip != null)
                {
                    String tagId = (String)chip.getTag();
                    // Reads and then clears the flag so that only the first change after
                    // populating is reported as the render state.
                    boolean isInitialSelect = mbIsInitialSelect;
                    mbIsInitialSelect = false;

                    listener.onCheckedChipChanged(isInitialSelect, tagId, chip);
                }
            }
        });

        mFirstId = firstViewId;
        // The saved choice is checked when it matches a chip other than the first. When it is
        // non-null but matches the first chip or no chip, the first chip is checked instead, and
        // when selectedId is null nothing is checked. The listener is already attached, so a
        // resulting change reaches onCheckedChipChanged with the flag set.
        if(initialCheckedId != -1 && initialCheckedId != mFirstId)
        {
            mbIsInitialSelect = true;
            chipGroup.check(initialCheckedId);
        }
        else if (selectedId != null)
        {
            mbIsInitialSelect = true;
            chipGroup.check(mFirstId);
        }
    }
}
