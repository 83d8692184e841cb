/*
 * Builds a general-purpose dialog with an optional title, message, custom content and either one
 * or two bottom buttons. Its size comes from ratios of the display. onCreate inflates the layout,
 * wires the buttons, then sizes and places the window. The setters use views found in onCreate, so
 * they only work once the dialog has been created, for example after show(). Any button press
 * dismisses the dialog and then reports which position was pressed.
 */
package com.pelvara.app.oa.networkdisk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class CustomDialog extends Dialog implements View.OnClickListener {
    private TextView titleView, messageView;
    private LinearLayout linearLayout;
    private TextView leftText, rightText, singleText;
    private View lineView;

    private ButtonClickListener buttonClickListener;

    /**
     * The width is a fraction of the display width. With a 1080 px display and 0.8 it is 864 px.
     */
    private double widthRatio = 0.8;
    /**
     * Zero leaves the window height as the theme sets it, and any other value scales the display
     * height.
     */
    private double heightRatio = 0;

    public enum AttributesShow {
        TOP, CENTER, BOTTOM
    }

    /**
     * Starts as CENTER, and nothing in this class changes it, so the vertical offset computed in
     * onCreate is 0.
     */
    private AttributesShow attributesShow = AttributesShow.CENTER;

    public enum ClickPosition {
        LEFT, RIGHT, CENTER
    }

    public interface ButtonClickListener {
        void onButtonClick(ClickPosition clickPosition);
    }

    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public CustomDialog(Context context) {
        super(context, R.style.CustomerDialog);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CustomDialog(Context context, int themeResId, double widthRatio, double heightRatio) {
        super(context, themeResId);
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    /**
     * Replaces whatever the custom area held with this single view.
     */
    public void setCustomView(View view) {
        linearLayout.removeAllViews();
        linearLayout.addView(view);
        linearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Null or empty text leaves the message area untouched, as does an empty title in
     * setTitleText.
     */
    public void setMessageText(String string) {
        if (!TextUtils.isEmpty(string)) {
            findViewById(R.id.line_onepx_1).setVisibility(View.VISIBLE);
            findViewById(R.id.top_linear).setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(string);
        }
    }

    /**
     * Switches from the single button to the two-button row. leftTitle is written into the
     * rightText view and rightTitle into the leftText view. An empty title keeps that view's
     * layout text.
     */
    public void setBottomButtons(String leftTitle, String rightTitle) {
        findViewById(R.id.line_onepx_1).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_linear).setVisibility(View.VISIBLE);
        singleText.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(leftTitle)) {
            rightText.setText(leftTitle);
        }
        if (!TextUtils.isEmpty(rightTitle)) {
            leftText.setText(rightTitle);
        }
    }

    public void setTitleText(String string) {
        if (!TextUtils.isEmpty(string)) {
            findViewById(R.id.top_linear).setVisibility(View.VISIBLE);
            findViewById(R.id.line_onepx_1).setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(string);
        }
    }

    /**
     * The isShowing check makes repeat taps on an already closed dialog report nothing. The dialog
     * is dismissed before the listener runs.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_text) {
            if (isShowing()) {
                dismiss();
                if (buttonClickListener != null) buttonClickListener.onButtonClick(ClickPosition.LEFT);
            }
        } else if (id == R.id.right_text) {
            if (isShowing()) {
                dismiss();
                if (buttonClickListener != null) buttonClickListener.onButtonClick(ClickPosition.RIGHT);
            }
        } else if (id == R.id.single_text) {
            if (isShowing()) {
                dismiss();
                if (buttonClickListener != null) buttonClickListener.onButtonClick(ClickPosition.CENTER);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_custom_dialog);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        linearLayout = findViewById(R.id.linear);

        leftText = findViewById(R.id.left_text);
        rightText = findViewById(R.id.right_text);
        singleText = findViewById(R.id.single_text);
        lineView = findViewById(R.id.line_onepx);
        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        singleText.setOnClickListener(this);

        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();

        // The cast truncates, so 0.8 × 1079 becomes 863.
        p.width = (int) (d.getWidth() * widthRatio);
        if (heightRatio != 0) {
            p.height = (int) (d.getHeight() * heightRatio);
        }
        getWindow().setAttributes(p);

        // x and y are offsets from the window's gravity position. For TOP with a 1920 px tall
        // display, y becomes -960.
        p.x = 0;
        if (attributesShow == AttributesShow.TOP) {
            p.y = -d.getHeight() / 2;
        } else if (attributesShow == AttributesShow.CENTER) {
            p.y = 0;
        } else if (attributesShow == AttributesShow.BOTTOM) {
            p.y = d.getHeight();
        }
        // Pushes the updated attributes, including the offsets set after setAttributes, back to
        // the window.
        onWindowAttributesChanged(p);
    }
}
