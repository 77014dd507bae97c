/*
 * Stand-in for the TextDrawable library (com.amulyakhare.textdrawable.TextDrawable), which is not
 * served here. Only the members that the app calls: a Drawable that fills its bounds with a shape
 * of the given colour (shape 2 an oval, any other value a rectangle) and draws the text in white,
 * centred on it.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {

    private static final int SHAPE_ROUND = 2;

    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int shape;
    private final String text;

    private TextDrawable(Builder builder) {
        shape = builder.shape;
        text = builder.text;
        shapePaint.setColor(builder.color);
        textPaint.setColor(Color.WHITE);
        // The text keeps the paint's default typeface in this stub, unlike TextDrawable, whose
        // builder defaults to sans-serif-light.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (shape == SHAPE_ROUND) {
            canvas.drawOval(new RectF(bounds), shapePaint);
        } else {
            canvas.drawRect(bounds, shapePaint);
        }
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {

        private int color = Color.GRAY;
        private int shape;
        private String text = "";

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setShape(int shape) {
            this.shape = shape;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public TextDrawable build() {
            return new TextDrawable(this);
        }
    }
}
