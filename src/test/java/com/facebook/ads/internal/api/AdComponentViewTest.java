/*
 * Checks, under Robolectric, that calls made through an AdComponentViewParentApi built over an
 * AdComponentView change that view itself: the added child, the layout params and the measured
 * size are all read back from the view.
 */
package com.facebook.ads.internal.api;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AdComponentViewTest {

    @Test
    public void theParentApiForwardsToItsViewsOwnImplementations() {
        AdComponentView view = new AdComponentView(RuntimeEnvironment.getApplication());
        AdComponentViewParentApi api = new AdComponentView$a(view);
        View child = new View(RuntimeEnvironment.getApplication());
        // The child is given index 0, so getChildAt(0) must return that same instance.
        api.addView(child, 0, new FrameLayout.LayoutParams(10, 20));
        assertSame(child, view.getChildAt(0));

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(30, 40);
        api.setLayoutParams(params);
        assertSame(params, view.getLayoutParams());
        api.setMeasuredDimension(50, 60);
        assertEquals(50, view.getMeasuredWidth());
        assertEquals(60, view.getMeasuredHeight());
    }
}
