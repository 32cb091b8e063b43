/*
 * Presents a pinned chip and a separate scrollable ChipGroup as one single-choice group, so
 * checking a chip on one side unchecks the other. setupPinnedChip stores the three views and then
 * installs checked-change listeners on the pinned chip and the inner group. Those listeners keep
 * the two sides exclusive and forward each change to the matching listener field. The check,
 * clearCheck and getCheckedChipId overrides route to whichever part owns the id. The listener
 * fields are read only when a change happens, so their setters may be called before or after
 * setup.
 */
package com.belrolio.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public class PinnedChipGroup extends ChipGroup {
    public Chip pinnedChip;
    public ChipGroup scrollableChipGroup;
    public HorizontalScrollView scrollView;
    /**
     * Receives this group and the pinned chip's id, and only when the pinned chip becomes checked.
     */
    public OnCheckedChangeListener pinnedChipListener;
    /**
     * Receives the inner group and its checked id, including View.NO_ID when the inner group is
     * cleared while the pinned chip is unchecked.
     */
    public OnCheckedChangeListener scrollableChipListener;

    public PinnedChipGroup(@NonNull Context context) {
        super(context);
        initView();
    }

    public PinnedChipGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PinnedChipGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
    }

    /**
     * Replaces any checked-change listener already set on the pinned chip and on the inner group.
     * A part that is still null is skipped, so this must run after the fields are assigned, as
     * setupPinnedChip does.
     */
    public final void bindChipListeners() {
        if(pinnedChip != null) {
            pinnedChip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking is ignored, so when the other side turns the pinned chip off,
                    // pinnedChipListener is not called.
                    if (isChecked == true) {
                        if(scrollableChipGroup != null) {
                            scrollableChipGroup.clearCheck();
                        }

                        if (pinnedChipListener != null) {
                            pinnedChipListener.onCheckedChanged(PinnedChipGroup.this, pinnedChip.getId());
                        }
                    }
                }
            });
        }

        if(scrollableChipGroup != null) {
            scrollableChipGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, @IdRes int checkedId) {
                    // Runs for every change the scrollable group reports, except the clear that
                    // follows checking the pinned chip. It unchecks the pinned chip before
                    // forwarding, so the two sides never stay checked together.
                    if (checkedId == View.NO_ID && pinnedChip != null && pinnedChip.isChecked()) {
                        return;
                    }

                    if(pinnedChip != null) {
                        pinnedChip.setChecked(false);
                    }

                    if (scrollableChipListener != null) {
                        scrollableChipListener.onCheckedChanged(group, checkedId);
                    }
                }
            });
        }
    }

    public void setupPinnedChip(Chip pinnedChip, HorizontalScrollView scrollView, ChipGroup scrollableChipGroup) {
        this.pinnedChip = pinnedChip;
        this.scrollView = scrollView;
        this.scrollableChipGroup = scrollableChipGroup;
        bindChipListeners();
    }

    public void setPinnedChipChecked(boolean isChecked) {
        if(pinnedChip != null) {
            pinnedChip.setChecked(isChecked);
        }
    }

    public void setPinnedChipListener(OnCheckedChangeListener pinnedChipListener) {
        this.pinnedChipListener = pinnedChipListener;
    }

    public void setScrollableChipListener(OnCheckedChangeListener scrollableChipListener) {
        this.scrollableChipListener = scrollableChipListener;
    }

    @Override
    public void check(@IdRes int id) {
        // An id matching the pinned chip checks that chip, and its listener then clears the inner
        // group. Any other id goes to the inner group, whose listener unchecks the pinned chip.
        if(pinnedChip != null && pinnedChip.getId() == id) {
            setPinnedChipChecked(true);
        } else {
            if(scrollableChipGroup != null) {
                scrollableChipGroup.check(id);
            }
        }
    }

    @Override
    public void clearCheck() {
        // The pinned chip is unchecked first, so the inner group's listener does not skip the
        // clear that follows. scrollableChipListener then receives View.NO_ID.
        if(pinnedChip != null) {
            pinnedChip.setChecked(false);
        }

        if(scrollableChipGroup != null) {
            scrollableChipGroup.clearCheck();
        }
    }

    @IdRes
    @Override
    public int getCheckedChipId() {
        // A checked pinned chip takes priority. With no inner group the result is -1, the value of
        // View.NO_ID.
        if(pinnedChip != null && pinnedChip.isChecked()) {
            return pinnedChip.getId();
        } else {
            if(scrollableChipGroup != null) {
                return scrollableChipGroup.getCheckedChipId();
            } else {
                return -1;
            }
        }
    }
}
