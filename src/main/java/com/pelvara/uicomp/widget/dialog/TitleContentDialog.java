/*
 * Builds a vertical dialog in code with a title, a content frame and a row of two equal-width
 * buttons. Each part stays hidden until a setter gives it text or a view. setContentView is
 * overridden to fill the frame instead of replacing the whole layout, which is why the constructor
 * calls super.setContentView itself. Each button tap runs its listener and then dismisses.
 */
package com.pelvara.uicomp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.uicomp.DialogClickListener;

/**
 * A dialog with a title, any content view and up to two buttons. A button's listener gets the
 * tap; the dialog closes after it.
 */
public class TitleContentDialog extends Dialog {

    private final TextView mTitleView;
    private final FrameLayout mContentFrame;
    private final Button mPositiveButton;
    private final Button mNegativeButton;

    public TitleContentDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTextSize(18);
        mTitleView.setVisibility(View.GONE);
        layout.addView(mTitleView);
        mContentFrame = new FrameLayout(context);
        mContentFrame.setPadding(0, padding, 0, padding);
        layout.addView(mContentFrame);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mNegativeButton = new Button(context);
        mPositiveButton = new Button(context);
        LinearLayout.LayoutParams weight = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(mNegativeButton, weight);
        // The params are copied so each button has its own instance; with weight 1 each, two
        // visible buttons split the width evenly.
        buttons.addView(mPositiveButton, new LinearLayout.LayoutParams(weight));
        mNegativeButton.setVisibility(View.GONE);
        mPositiveButton.setVisibility(View.GONE);
        layout.addView(buttons);
        // The super call is needed because the override would put the whole layout into the frame.
        super.setContentView(layout);
    }

    public void setTitleText(String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setDialogTitle(String title) {
        setTitleText(title);
    }

    @Override
    public void setContentView(View view) {
        // mContentFrame is still null until the constructor assigns it; a call before then goes to
        // Dialog's own content.
        if (mContentFrame == null) {
            super.setContentView(view);
            return;
        }
        // Replaces any earlier content; a null view just leaves the frame empty.
        mContentFrame.removeAllViews();
        if (view != null) {
            mContentFrame.addView(view);
        }
    }

    public void setPositiveButton(String text, DialogClickListener listener) {
        setButton(mPositiveButton, text, listener);
    }

    public void setNegativeButton(String text, DialogClickListener listener) {
        setButton(mNegativeButton, text, listener);
    }

    private void setButton(Button button, String text, final DialogClickListener listener) {
        // Null or empty text hides the button; its earlier click listener stays attached.
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Dismisses after the listener runs, and also when no listener was given.
                dismiss();
            }
        });
    }

    /**
     * Dismisses only while the dialog is shown.
     */
    public void closeDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
