package com.belrolio.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Utility class for handling RecyclerView item spacing and layout management
 * Provides consistent spacing logic across different orientations and layouts
 */
public class RecyclerViewItemSpacingUtil {
    
    private RecyclerViewItemSpacingUtil() {
    }

    /**
     * Item decoration for horizontal RecyclerViews that adds spacing on the right
     * of all items except the last one
     */
    public static class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;

        public HorizontalSpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // A view being removed reports NO_POSITION (-1), which is below count - 1, so it still
            // gets right spacing.
            int position = parent.getChildAdapterPosition(view);
            int totalItemCount = parent.getAdapter().getItemCount();
            
            // Add spacing to the right unless it's the last item
            if (position < totalItemCount - 1) {
                outRect.right = spacing;
            }
        }
    }
    
    /**
     * Advanced grid spacing item decoration for grid layouts
     * Provides consistent spacing between grid items in both horizontal and vertical directions
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        public final int spanCount;
        public final int spacing;
        public final boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, 
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // The column assumes every item spans exactly one cell and items fill rows in adapter
            // order.
            int column = position % spanCount;

            if (includeEdge) {
                // Include spacing on edges
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets top spacing; every row gets bottom spacing, so rows sit
                // spacing apart with spacing above and below.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // No spacing on edges
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Rows after the first get top spacing only, so no space appears above the first
                // row or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
    
    /**
     * Vertical list item spacing decoration for consistent vertical spacing between list items
     */
    public static class VerticalListItemSpacingDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;

        public VerticalListItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            
            // Add top spacing for all items except the first
            if (position > 0) {
                outRect.top = spacing;
            }
        }
    }
    
    /**
     * Edge padding horizontal item decoration for horizontal lists
     * Provides outer padding for first and last items and consistent spacing between items
     */
    public static class EdgePaddingHorizontalItemDecoration extends RecyclerView.ItemDecoration {
        public final int edgePadding;
        public final int itemSpacing;

        public EdgePaddingHorizontalItemDecoration(int edgePadding, int itemSpacing) {
            this.edgePadding = edgePadding;
            this.itemSpacing = itemSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int totalItemCount = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
            
            // With a null or empty adapter all offsets stay zero.
            if (totalItemCount == 0) return;
            
            // A single item matches position 0, so its right side gets half the spacing rather
            // than edgePadding.
            if (position == 0) {
                // First item: add left edge padding and right spacing
                outRect.left = edgePadding;
                // Each neighbour contributes half, so gaps equal itemSpacing. An odd value loses a
                // pixel: 9 gives 4 + 4 = 8.
                outRect.right = itemSpacing / 2;
            } else if (position == totalItemCount - 1) {
                // Last item: add left spacing and right edge padding
                outRect.left = itemSpacing / 2;
                outRect.right = edgePadding;
            } else {
                // Middle items: add spacing on both sides
                outRect.left = itemSpacing / 2;
                outRect.right = itemSpacing / 2;
            }
        }
    }
    
    /**
     * Top and bottom spacing decoration for list items
     */
    public static class TopBottomSpacingDecoration extends RecyclerView.ItemDecoration {
        public final int topSpacing;
        public final int bottomSpacing;

        public TopBottomSpacingDecoration(int topSpacing, int bottomSpacing) {
            this.topSpacing = topSpacing;
            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int totalItemCount = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
            
            // Add top spacing to first item
            if (position == 0) {
                outRect.top = topSpacing;
            }
            
            // Add bottom spacing to last item
            if (position == totalItemCount - 1) {
                outRect.bottom = bottomSpacing;
            }
        }
    }
}
