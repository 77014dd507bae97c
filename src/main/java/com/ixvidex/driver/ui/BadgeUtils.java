/*
 * Puts a count badge on a layered menu icon: setBadgeCount looks up the ic_badge layer, keeps the
 * BadgeDrawable already there or makes a new one, stores the count and writes the badge back into
 * that layer. BadgeDrawable keeps the count as text, empty for zero or less. Its draw skips the
 * empty case and otherwise paints a circle in the top right of its bounds with the number centred
 * in it.
 */
package com.ixvidex.driver.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.ixvidex.driver.R;

/**
 * Draws a notification count on a menu icon.
 */
public class BadgeUtils {

    /**
     * Puts the count into the layer R.id.ic_badge of icon, reusing the badge already there. A
     * count of 0 hides the badge.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {
        BadgeDrawable badge;
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        // Any other drawable in that layer, such as one set in the menu XML, is replaced by a new
        // badge.
        if (reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        // Mutating first gives this icon its own state, so the new layer does not spread to other
        // drawables loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * Red circle in the top right corner of its bounds with the count in white; draws nothing for 0.
     */
    static class BadgeDrawable extends Drawable {

        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private String count = "";

        BadgeDrawable(Context context) {
            circlePaint.setColor(Color.RED);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        }

        void setCount(int count) {
            // Negative counts also become "", so they hide the badge just as 0 does.
            this.count = count > 0 ? Integer.toString(count) : "";
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            if (count.isEmpty()) {
                return;
            }
            Rect bounds = getBounds();
            // Bounds of 24 by 32 px give radius 24 / 4 = 6, with the centre at (right - 6, top +
            // 6).
            float radius = Math.min(bounds.width(), bounds.height()) / 4f;
            float centerX = bounds.right - radius;
            float centerY = bounds.top + radius;
            canvas.drawCircle(centerX, centerY, radius, circlePaint);
            canvas.drawText(count, centerX, centerY - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
