/*
 * Stand-in for the ad SDK's AdComponentViewParentApi (the ad SDK is not part of this build): the
 * View calls that an ad component forwards to its view's own implementations.
 */
package com.facebook.ads.internal.api;

import android.view.View;
import android.view.ViewGroup;

public interface AdComponentViewParentApi {
    void addView(View child, int index, ViewGroup.LayoutParams params);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    void setLayoutParams(ViewGroup.LayoutParams params);

    void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

    void setMeasuredDimension(int measuredWidth, int measuredHeight);

    void onWindowFocusChanged(boolean hasWindowFocus);

    void onVisibilityChanged(View changedView, int visibility);
}
