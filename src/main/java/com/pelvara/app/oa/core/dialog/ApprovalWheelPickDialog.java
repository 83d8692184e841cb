/*
 * Shows a list of strings on a wheel picker in a full-width dialog at the bottom of the screen,
 * starting at the given index. Each time a scroll ends, the listener receives the wheel's current
 * position as a decimal string, not the chosen text, so callers map it back into their own array.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelScrollListener;
import com.pelvara.design.widget.wheel.adapters.ArrayWheelAdapter;

/**
 * 审批wheel封装dialog
 */
public class ApprovalWheelPickDialog extends Dialog {

    /********************************* 业务属性 ****************************************/
    private String[] items;
    private int currentIndex;


    /********************************* 对象属性 ****************************************/
    private Context context;
    /**
     * Must be set through setOnItemSetListener before the user scrolls, because the
     * scroll-finished callback calls it directly.
     */
    private OnItemSetListener listener;


    public ApprovalWheelPickDialog(Context context, String[] items, int currentIndex) {
        super(context, R.style.Theme_at_her);
        this.context = context;
        this.items = items;
        this.currentIndex = currentIndex;
    }

    public void setOnItemSetListener(OnItemSetListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_wheel_layout);
        final AbstractWheel approvalWheel = findViewById(R.id.approval_wheel);
        approvalWheel.setViewAdapter(new SettingArrayAdapter(context, items));
        // currentIndex is applied once when the view is built; scrolling does not update it.
        approvalWheel.setCurrentItem(currentIndex);
        approvalWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                //设置数据回传
                listener.onItemSelected(String.valueOf(wheel.getCurrentItem()));
            }
        });

        //重定义window属性
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The window is changed after setContentView, so the dialog spans the screen width and
        // sits at the bottom with the theme's animation.
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.BOTTOM;

        window.setAttributes(wlp);
    }

    /**
     * Item views come from the approval item layout, with a text size of 16; each text view the
     * wheel configures also gets a sans-serif face.
     */
    private class SettingArrayAdapter extends ArrayWheelAdapter<String> {
        public SettingArrayAdapter(Context context, String[] items) {
            super(context, items);
            this.setTextSize(16);
            this.setItemResource(R.layout.approval_wheel_item_layout);
            this.setItemTextResource(R.id.approval_item_text);
        }

        @Override
        protected void configureTextView(TextView tv) {
            super.configureTextView(tv);
            tv.setTypeface(Typeface.SANS_SERIF);
        }
    }

    public interface OnItemSetListener {
        void onItemSelected(String index);
    }
}
