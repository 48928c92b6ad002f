/*
 * Lays out a grid that never scrolls and gives each cell an equal share of the list's inner
 * height. Each of the three layout-params factories passes its result through spanLayoutSize,
 * which sets the height from the current item count, span count and list height.
 */
package com.fenrivex.cutter.music.ringtone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid whose rows share the list's height, so all cells fill the list without scrolling.
 */
public class SpanningGridLayoutManager extends GridLayoutManager {

    public SpanningGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return spanLayoutSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        return spanLayoutSize(super.generateLayoutParams(context, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return spanLayoutSize(super.generateLayoutParams(params));
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    private RecyclerView.LayoutParams spanLayoutSize(RecyclerView.LayoutParams params) {
        // Rows are the item count divided by the span, rounded up. For example, 5 items in 2 spans
        // make 3 rows, so 900 px of inner height gives cells 300 px tall, less their vertical
        // margins. With no items or no height yet, the default height stays.
        int rows = (getItemCount() + getSpanCount() - 1) / getSpanCount();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (rows > 0 && height > 0) {
            params.height = height / rows - params.topMargin - params.bottomMargin;
        }
        return params;
    }
}
