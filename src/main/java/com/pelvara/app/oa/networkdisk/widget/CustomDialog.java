/*
 * Shows a dialog from the net_disk_custom_dialog layout with an optional title, message, custom
 * content view and either two buttons or a single one. onCreate inflates the layout, finds the
 * views, sizes the window as a fraction of the display and sets its vertical position. The setters
 * only fill and reveal sections, so they must be called after the dialog is created. Any button
 * click dismisses the dialog and then reports LEFT, RIGHT or CENTER to the listener.
 */
package com.pelvara.app.oa.networkdisk.widget;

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

public class CustomDialog extends Dialog implements android.view.View.OnClickListener {

    private TextView titleText;
    private TextView messageText;
    private LinearLayout contentLayout;
    private TextView leftText;
    private TextView rightText;
    private TextView singleText;
    private View dividerLine;

    /**
     * Optional; a click with no listener still dismisses the dialog.
     */
    private ClickListener clickListener;
    //宽 占屏幕百分比
    private double widthRatio = 0.8;
    //高 占屏幕百分比  如果为0 则自适应高度
    private double heightRatio = 0;
    //显示位置
    public enum AttributesShow {
        TOP, CENTER, BOTTOM
    }

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * widthRatio and heightRatio are fractions of the display size; a heightRatio of 0 keeps the
     * layout's own height.
     */
    public CustomDialog(Context context, int theme, double widthRatio, double heightRatio) {
        this(context, theme);
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    /**
     * Starts as CENTER, so without a change the dialog sits with y offset 0.
     */
    private AttributesShow attributesShow = AttributesShow.CENTER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.net_disk_custom_dialog);
        titleText = findViewById(R.id.title);
        messageText = findViewById(R.id.message);
        contentLayout = findViewById(R.id.linear);
        leftText = findViewById(R.id.left_text);
        rightText = findViewById(R.id.right_text);
        singleText = findViewById(R.id.single_text);
        dividerLine = findViewById(R.id.line_onepx);
        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        singleText.setOnClickListener(this);
        //设置宽度
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // The width is cut to an int, so a 1080 px display with the default ratio of 0.8 gives 864
        // px.
        p.width = (int) (d.getWidth() * widthRatio);    //宽度设置为屏幕的*
        // Height is set only for a non-zero ratio; for example, 0.5 on a 1920 px display gives 960
        // px.
        if (heightRatio != 0) {
            //如果有高度比则根据比例设置高度
            p.height = (int) (d.getHeight() * heightRatio);
        }
        getWindow().setAttributes(p);
        // x and y are set after setAttributes and applied through onWindowAttributesChanged. On a
        // 1920 px display, TOP gives y = -960 and BOTTOM gives y = 1920.
        p.x = 0;
        if (attributesShow == AttributesShow.TOP) {
            p.y = -d.getHeight() / 2;
        } else if (attributesShow == AttributesShow.CENTER) {
            p.y = 0;
        } else if (attributesShow == AttributesShow.BOTTOM) {
            p.y = d.getHeight();
        }
        onWindowAttributesChanged(p);
    }

    //设置标题文本
    public void setTitle(String title) {
        // titleText is assigned only in onCreate, so calling this first throws. An empty or null
        // title leaves the header as it was.
        if (!TextUtils.isEmpty(title)) {
            findViewById(R.id.top_linear).setVisibility(View.VISIBLE);
            findViewById(R.id.line_onepx_1).setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
    }

    //设置内容文本
    public void setMessage(String message) {
        // Like setTitle, this shows the header row and the divider; empty text changes nothing.
        if (!TextUtils.isEmpty(message)) {
            findViewById(R.id.line_onepx_1).setVisibility(View.VISIBLE);
            findViewById(R.id.top_linear).setVisibility(View.VISIBLE);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
        }
    }
    /**
     * @param rightText 右侧按钮文本，为空时保留原文本
     * @param leftText  参照常规布局 左按钮显示在左侧 右侧按钮在右侧
     */
    public void setButtonTexts(String rightText, String leftText) {
        // Always switches to the two-button layout and hides the single button; the first argument
        // goes to the right button, and an empty string keeps its current text.
        findViewById(R.id.line_onepx_1).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_linear).setVisibility(View.VISIBLE);
            singleText.setVisibility(View.GONE);
            this.rightText.setVisibility(View.VISIBLE);
            this.leftText.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(rightText)) {
                this.rightText.setText(rightText);
            }
            if (!TextUtils.isEmpty(leftText)) {
                this.leftText.setText(leftText);
            }
    }

    //自定义内容view
    public void setCustomView(View v) {
        // Old children are removed first, so only the last view passed in is shown.
        contentLayout.removeAllViews();
        contentLayout.addView(v);
        contentLayout.setVisibility(View.VISIBLE);
    }

    //按钮监听器 点击位置为 左侧 右侧 和 中间
    public interface ClickListener {
        void onDialogClick(ClickPosition position);
    }

    public enum ClickPosition{
        LEFT,RIGHT,CENTER
    }
    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each button is handled only while the dialog is showing. The dialog is dismissed before
        // the listener runs, so the listener may open another dialog.
        switch (v.getId()) {
            case R.id.left_text:
                if (isShowing()) {
                    dismiss();
                    if (clickListener != null) {
                        clickListener.onDialogClick(ClickPosition.LEFT);
                    }
                }
                break;
            case R.id.right_text:
                if (isShowing()) {
                    dismiss();
                    if (clickListener != null) {
                        clickListener.onDialogClick(ClickPosition.RIGHT);
                    }
                }
                break;
            case R.id.single_text:
                if (isShowing()) {
                    dismiss();
                    if (clickListener != null) {
                        clickListener.onDialogClick(ClickPosition.CENTER);
                    }
                }
                break;
            default:
                break;
        }
    }

}
