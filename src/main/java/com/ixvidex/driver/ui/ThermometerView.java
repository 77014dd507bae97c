package com.ixvidex.driver.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixvidex.driver.R;

/**
 * Thermometer of the fare multiplier: a tube with a bulb, filled from the bulb in proportion to
 * the multiplier between 0.5 and 1.5, green below 1.0, yellow at 1.0 and red above. Expanded, it
 * also draws a scale beside the tube, with a longer mark at 1.0.
 */
public class ThermometerView extends View {

    private static final float MIN_MULTIPLIER = 0.5f;
    private static final float MAX_MULTIPLIER = 1.5f;

    /**
     * Told each time setMultiplier changes the value.
     */
    public interface OnMultiplierChangeListener {
        void onMultiplierChanged(float multiplier);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float multiplier = 1.0f;
    private boolean expanded;
    private OnMultiplierChangeListener listener;

    public ThermometerView(Context context) {
        super(context);
    }

    public ThermometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMultiplier(float multiplier) {
        if (multiplier == this.multiplier) {
            return;
        }
        this.multiplier = multiplier;
        invalidate();
        if (listener != null) {
            listener.onMultiplierChanged(multiplier);
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        invalidate();
    }

    public void setOnMultiplierChangeListener(OnMultiplierChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float halfTube = 4 * density;
        float bulbRadius = 8 * density;
        float centerX = expanded ? getWidth() / 3f : getWidth() / 2f;
        float bulbY = getHeight() - bulbRadius;
        float top = halfTube;

        paint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(centerX - halfTube, 0, centerX + halfTube, bulbY, halfTube, halfTube, paint);

        int colorRes = multiplier < 1.0f ? R.color.colorGreen
                : multiplier == 1.0f ? R.color.colorYellow : R.color.colorRed;
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        canvas.drawRect(centerX - halfTube, levelY(multiplier, top, bulbY), centerX + halfTube, bulbY, paint);
        canvas.drawCircle(centerX, bulbY, bulbRadius, paint);

        if (expanded) {
            paint.setColor(Color.DKGRAY);
            paint.setStrokeWidth(density);
            for (float mark = MIN_MULTIPLIER; mark <= MAX_MULTIPLIER; mark += 0.25f) {
                float y = levelY(mark, top, bulbY);
                float length = (mark == 1.0f ? 8 : 4) * density;
                canvas.drawLine(centerX + bulbRadius, y, centerX + bulbRadius + length, y, paint);
            }
        }
    }

    /**
     * Height of the fill for a multiplier, clamped to the tube between top and bottom.
     */
    private float levelY(float value, float top, float bottom) {
        float level = (value - MIN_MULTIPLIER) / (MAX_MULTIPLIER - MIN_MULTIPLIER);
        level = Math.max(0f, Math.min(1f, level));
        return bottom - level * (bottom - top);
    }
}
