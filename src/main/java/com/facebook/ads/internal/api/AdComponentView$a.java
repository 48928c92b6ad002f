/*
 * Implements AdComponentViewParentApi by sending each of its eight overrides, with arguments
 * unchanged, to a matching static method of AdComponentView. The view given at construction is
 * passed as the first argument. The adapter holds no other state and adds no logic of its own.
 */
package com.facebook.ads.internal.api;

import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter class that connects the AdComponentViewParentApi with AdComponentView.
 */
class AdComponentView$a implements AdComponentViewParentApi {
    /**
     * The one view that every forwarded call targets; being final, one adapter serves a single
     * view for its whole life.
     */
    final AdComponentView val$a;

    /**
     * Stores the view without a null check, so whatever is passed here is handed as is to every
     * static call.
     */
    AdComponentView$a(AdComponentView view) {
        val$a = view;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        AdComponentView.access$701(this.val$a, child, index, params);
    }

    @Override
    public void onAttachedToWindow() {
        AdComponentView.access$301(this.val$a);
    }

    @Override
    public void onDetachedFromWindow() {
        AdComponentView.access$401(this.val$a);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        AdComponentView.access$001(this.val$a, params);
    }

    @Override
    public void onMeasure(int wMeasureSpec, int hMeasureSpec) {
        // Measure specs pass through as packed ints without decoding, so their size and mode bits
        // reach AdComponentView intact.
        AdComponentView.access$101(this.val$a, wMeasureSpec, hMeasureSpec);
    }

    @Override
    public void setMeasuredDimension(int measuredWidth, int measuredHeight) {
        AdComponentView.access$201(this.val$a, measuredWidth, measuredHeight);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        AdComponentView.access$501(this.val$a, hasWindowFocus);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        AdComponentView.access$601(this.val$a, changedView, visibility);
    }
}
