/*
 * Paints a white play triangle or two pause bars inside the drawable's bounds, chosen by
 * pauseShown; showPlayIcon and showPauseIcon flip that flag and call invalidateSelf so the host
 * redraws with the new shape.
 */
package com.fenrivex.cutter.music.ringtone.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a play sign (a triangle) or a pause sign (two bars). It starts as pause, since the player
 * starts playing.
 */
public class PlayIconDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean pauseShown = true;

    public PlayIconDrawable() {
        paint.setColor(0xFFFFFFFF);
    }

    public void showPlayIcon(boolean animate) {
        pauseShown = false;
        invalidateSelf();
    }

    public void showPauseIcon(boolean animate) {
        pauseShown = true;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float w = bounds.width();
        float h = bounds.height();
        if (pauseShown) {
            // Both bars sit 20% in from top and bottom and each is 17% of the width; with bounds
            // 0,0 to 100,100 they span x 25 to 42 and 58 to 75, y 20 to 80.
            canvas.drawRect(bounds.left + w * 0.25f, bounds.top + h * 0.2f, bounds.left + w * 0.42f, bounds.bottom - h * 0.2f, paint);
            canvas.drawRect(bounds.left + w * 0.58f, bounds.top + h * 0.2f, bounds.left + w * 0.75f, bounds.bottom - h * 0.2f, paint);
        } else {
            Path path = new Path();
            // With bounds 0,0 to 100,100 the points are (30,20), (80,50) and (30,80), so the tip
            // on the right is centred vertically.
            path.moveTo(bounds.left + w * 0.3f, bounds.top + h * 0.2f);
            path.lineTo(bounds.left + w * 0.8f, bounds.top + h * 0.5f);
            path.lineTo(bounds.left + w * 0.3f, bounds.bottom - h * 0.2f);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the shape leaves most of the bounds unpainted and alpha
        // can be lowered.
        return PixelFormat.TRANSLUCENT;
    }
}
