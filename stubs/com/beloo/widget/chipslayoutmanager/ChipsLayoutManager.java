// Stand-in for ChipsLayoutManager (com.beloo.widget.chipslayoutmanager) under its shrunken member names, which
// no reachable registry serves. H(context) starts a builder; children are laid out in rows that wrap at the
// list's width, each row centred, with at most the given number of views in a row.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out every item at once in centred rows that wrap at the padded width, and never scrolls;
 * orientation, scrolling, row strategy and last-row settings are stored but not used, unlike the
 * library, which honours them.
 */
public class ChipsLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;
    public static final int STRATEGY_CENTER_DENSE = 6;

    private int orientation = HORIZONTAL;
    private boolean scrollingEnabled = true;
    private int maxViewsInRow = Integer.MAX_VALUE;
    private int rowStrategy;
    private boolean withLastRow;

    private ChipsLayoutManager() {
    }

    /** newBuilder */
    public static b H(Context context) {
        return new ChipsLayoutManager().new b();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        int rowHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int childWidth = getDecoratedMeasuredWidth(child);
            int childHeight = getDecoratedMeasuredHeight(child);
            // A child wider than the whole width still gets a row, because wrapping needs a
            // non-empty row first; the max-per-row limit is never set here, so it stays unlimited.
            if (!row.isEmpty() && (rowWidth + childWidth > width || row.size() >= maxViewsInRow)) {
                layoutRow(row, rowWidth, top, width);
                top += rowHeight;
                row.clear();
                rowWidth = 0;
                rowHeight = 0;
            }
            row.add(child);
            rowWidth += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
        if (!row.isEmpty()) {
            layoutRow(row, rowWidth, top, width);
        }
    }

    private void layoutRow(List<View> row, int rowWidth, int top, int width) {
        int left = getPaddingLeft() + Math.max(0, (width - rowWidth) / 2);
        for (View child : row) {
            int childWidth = getDecoratedMeasuredWidth(child);
            layoutDecoratedWithMargins(child, left, top, left + childWidth, top + getDecoratedMeasuredHeight(child));
            left += childWidth;
        }
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    /** Builder */
    public class b {
        /** setOrientation */
        public b b(int orientation) {
            ChipsLayoutManager.this.orientation = orientation;
            return this;
        }

        /** setScrollingEnabled */
        public b d(boolean enabled) {
            scrollingEnabled = enabled;
            return this;
        }

        /** setRowStrategy, giving the strategy builder */
        public c c(int strategy) {
            rowStrategy = strategy;
            return new c();
        }

        /** build */
        public ChipsLayoutManager a() {
            return ChipsLayoutManager.this;
        }
    }

    /** StrategyBuilder */
    public class c extends b {
        /** withLastRow */
        public c e(boolean withLastRow) {
            ChipsLayoutManager.this.withLastRow = withLastRow;
            return this;
        }
    }
}
