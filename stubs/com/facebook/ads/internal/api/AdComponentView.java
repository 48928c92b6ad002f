/*
 * Stand-in for the ad SDK's AdComponentView (the ad SDK is not part of this build): a FrameLayout
 * whose access$N01 statics run its own super implementations of the View methods that
 * AdComponentView$a forwards.
 */
package com.facebook.ads.internal.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdComponentView extends FrameLayout {

    public AdComponentView(Context context) {
        super(context);
    }

    static void access$001(AdComponentView view, ViewGroup.LayoutParams params) {
        view.superSetLayoutParams(params);
    }

    static void access$101(AdComponentView view, int widthMeasureSpec, int heightMeasureSpec) {
        view.superOnMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    static void access$201(AdComponentView view, int measuredWidth, int measuredHeight) {
        view.superSetMeasuredDimension(measuredWidth, measuredHeight);
    }

    static void access$301(AdComponentView view) {
        view.superOnAttachedToWindow();
    }

    static void access$401(AdComponentView view) {
        view.superOnDetachedFromWindow();
    }

    static void access$501(AdComponentView view, boolean hasWindowFocus) {
        view.superOnWindowFocusChanged(hasWindowFocus);
    }

    static void access$601(AdComponentView view, View changedView, int visibility) {
        view.superOnVisibilityChanged(changedView, visibility);
    }

    static void access$701(AdComponentView view, View child, int index, ViewGroup.LayoutParams params) {
        view.superAddView(child, index, params);
    }

    private void superSetLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    private void superOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void superSetMeasuredDimension(int measuredWidth, int measuredHeight) {
        super.setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private void superOnAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void superOnDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void superOnWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    private void superOnVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    private void superAddView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }
}
