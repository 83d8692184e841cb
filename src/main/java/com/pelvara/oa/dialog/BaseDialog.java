/*
 * Supplies the building blocks of code-built dialogs: a rounded white vertical panel, title and
 * message text, full-width option rows, and a horizontal button bar whose buttons split the width
 * evenly. One-pixel dividers separate rows and buttons. Subclasses assemble the panel with these
 * helpers, then hand it to setPanel, which sets it as content and sizes the window as either a
 * full-width bottom sheet or a centred box. Sizes go through dp and text sizes through sp, so both
 * scale with screen density and font settings.
 */
package com.pelvara.oa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the old app's dialogs. The dialogs build their views in code (no layout files): a
 * white panel with an optional title and message, option rows and a button bar. Subclasses
 * fill the panel in their constructor and call {@link #setPanel(View, boolean)}.
 */
public class BaseDialog extends Dialog {

    protected static final int TEXT_COLOR = 0xFF333333;
    protected static final int HINT_COLOR = 0xFF999999;
    protected static final int ACCENT_COLOR = 0xFF2D8CF0;
    protected static final int WARN_COLOR = 0xFFE64340;
    protected static final int DIVIDER_COLOR = 0xFFE5E5E5;

    /**
     * Records which layout setPanel chose; isBottomSheet reads it back.
     */
    private boolean bottom;

    public BaseDialog(Context context) {
        super(context);
        // Window features must be requested before any content is set, so this runs in the
        // constructor, ahead of the subclass's setPanel call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Converts density-independent pixels to whole screen pixels, truncating; for example, 6 dp at
     * density 2.0 gives 12 px.
     */
    protected final int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    /** A vertical white panel with rounded corners. */
    protected LinearLayout createPanel() {
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(6));
        panel.setBackgroundDrawable(bg);
        return panel;
    }

    protected TextView addTitle(LinearLayout panel, CharSequence title) {
        TextView view = newText(title, 18, TEXT_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(16), dp(16), dp(16), dp(8));
        panel.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    protected TextView addMessage(LinearLayout panel, CharSequence message) {
        TextView view = newText(message, 15, TEXT_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(20), dp(16), dp(20), dp(16));
        view.setMinHeight(dp(64));
        panel.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    protected void addDivider(LinearLayout panel) {
        View line = new View(getContext());
        line.setBackgroundColor(DIVIDER_COLOR);
        panel.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /** A full-width clickable row; a divider goes above it when the panel already has children. */
    protected TextView addOption(LinearLayout panel, int id, CharSequence text, int color, View.OnClickListener listener) {
        // Only the first child goes without a divider, so n rows get n−1 dividers between them; a
        // title already in the panel counts as a child, so the first row then gets a divider above
        // it.
        if (panel.getChildCount() > 0) {
            addDivider(panel);
        }
        TextView view = newText(text, 16, color);
        // 0 means no id, so rows that need no lookup keep the default id.
        if (id != 0) {
            view.setId(id);
        }
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(dp(50));
        view.setPadding(dp(16), dp(8), dp(16), dp(8));
        view.setClickable(true);
        view.setOnClickListener(listener);
        panel.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** A horizontal bar of buttons, each taking an equal share; returns the bar. */
    protected LinearLayout addButtonBar(LinearLayout panel) {
        // The divider always goes above the bar, separating it from whatever the panel already
        // holds.
        addDivider(panel);
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        panel.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        return bar;
    }

    protected TextView addButton(LinearLayout bar, int id, CharSequence text, int color, View.OnClickListener listener) {
        // Vertical one-pixel lines are added only between buttons, never before the first.
        if (bar.getChildCount() > 0) {
            View line = new View(getContext());
            line.setBackgroundColor(DIVIDER_COLOR);
            bar.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        TextView button = newText(text, 16, color);
        if (id != 0) {
            button.setId(id);
        }
        button.setGravity(Gravity.CENTER);
        button.setClickable(true);
        button.setOnClickListener(listener);
        // Zero width with weight 1 gives every button an equal share whatever its text length; for
        // example, two buttons get half each.
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        return button;
    }

    protected TextView newText(CharSequence text, int sp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    /**
     * Sets the panel as content. bottom: a full-width sheet at the bottom of the screen;
     * otherwise a centred box 85% of the screen wide.
     */
    protected void setPanel(View panel, boolean bottom) {
        this.bottom = bottom;
        setContentView(panel);
        Window window = getWindow();
        // When there is no window, the content is still set, but the window background and size
        // keep their defaults.
        if (window == null) {
            return;
        }
        // A transparent window background lets the panel's rounded corners show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        if (bottom) {
            params.gravity = Gravity.BOTTOM;
            params.width = screenWidth;
        } else {
            params.gravity = Gravity.CENTER;
            // For example, a 1080-pixel-wide screen gives a 918-pixel-wide box.
            params.width = (int) (screenWidth * 0.85f);
        }
        // The height follows the content, so the sheet or box is only as tall as its rows.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    protected boolean isBottomSheet() {
        return bottom;
    }

    /** A click listener that just closes this dialog. */
    protected View.OnClickListener dismissOnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }
}
