/*
 * Stand-in for the ViewTooltip library (com.github.florent37.viewtooltip.ViewTooltip), which is not
 * served here. Only the members that the app calls: show() puts the text, on a rounded background
 * of the given colour, in a PopupWindow above, below or left of the view, centred on it, and
 * autoHide dismisses it after the delay.
 */
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ViewTooltip {

    /**
     * The library also offers Position.RIGHT and the START and END alignments, which this stub
     * leaves out.
     */
    public enum Position { TOP, BOTTOM, LEFT }

    public enum ALIGN { CENTER }

    private final Activity activity;
    private final View view;
    private boolean autoHide;
    private long duration;
    private int color = 0xFF1F7C82;
    private int textColor = Color.WHITE;
    private int corner = 30;
    private Position position = Position.BOTTOM;
    private ALIGN align = ALIGN.CENTER;
    private int distanceWithView;
    private String text = "";

    private ViewTooltip(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public static ViewTooltip on(Activity activity, View view) {
        return new ViewTooltip(activity, view);
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip color(int color) {
        this.color = color;
        return this;
    }

    public ViewTooltip textColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ViewTooltip corner(int corner) {
        this.corner = corner;
        return this;
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    public ViewTooltip align(ALIGN align) {
        this.align = align;
        return this;
    }

    public ViewTooltip distanceWithView(int distanceWithView) {
        this.distanceWithView = distanceWithView;
        return this;
    }

    public ViewTooltip text(String text) {
        this.text = text;
        return this;
    }

    /**
     * Shows the tooltip once the view is laid out and attached; nothing shows if it never is.
     */
    public void show() {
        view.post(new Runnable() {
            @Override
            public void run() {
                if (view.getWindowToken() == null || activity.isFinishing()) {
                    return;
                }
                showNow();
            }
        });
    }

    private void showNow() {
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        TextView content = new TextView(activity);
        content.setText(text);
        content.setTextColor(textColor);
        content.setPadding(2 * padding, padding, 2 * padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(corner);
        content.setBackground(background);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int maxWidth = position == Position.LEFT ? location[0] - distanceWithView
                : activity.getResources().getDisplayMetrics().widthPixels;
        content.measure(View.MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();

        // ALIGN.CENTER, the only alignment, centres the tooltip on the view's side.
        int x = location[0] + (view.getWidth() - width) / 2;
        int y = location[1] + (view.getHeight() - height) / 2;
        switch (position) {
            case TOP:
                y = location[1] - height - distanceWithView;
                break;
            case BOTTOM:
                y = location[1] + view.getHeight() + distanceWithView;
                break;
            case LEFT:
                x = location[0] - width - distanceWithView;
                break;
        }

        // The text sits in a plain PopupWindow with no arrow, while the library's tooltip draws an
        // arrow pointing at the view.
        final PopupWindow popup = new PopupWindow(content, width, height);
        popup.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
        if (autoHide) {
            content.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popup.isShowing()) {
                        popup.dismiss();
                    }
                }
            }, duration);
        }
    }
}
