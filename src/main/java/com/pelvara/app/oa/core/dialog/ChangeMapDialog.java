/*
 * Lets the user pick one of three map types from icons in a centered, full-width dialog and marks
 * the current choice with a highlight background. mapType holds the choice as 1, 2 or 4. Clicking
 * an icon updates it, redraws the highlight, records a statistics event and reports the view and
 * the new type to the listener; the cancel icon only dismisses. The choice can be preset through
 * the three-argument constructor or setMapType, and initViews applies it once the icons are found
 * in onCreate.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.statistic.PelvaraAgent;

public class ChangeMapDialog extends Dialog implements View.OnClickListener {

    private ImageView baiduView;
    private ImageView gaodeView;
    private ImageView tencentView;
    private ImageView cancelView;

    private OnItemClickListener listener;
    /**
     * Defaults to 1, which highlights baiduView; a value other than 1, 2 or 4 leaves every icon
     * unhighlighted.
     */
    private int mapType = 1; //默认百度

    public ChangeMapDialog(Context context, OnItemClickListener listener) {
        super(context, R.style.Theme_at_her);
        this.listener = listener;
    }

    /**
     * All three backgrounds are cleared first, so at most one icon is highlighted at a time.
     */
    private void refreshSelection() {
        resetBackgrounds();
        switch (mapType) {
            case 1:
                setIconBackground(baiduView, R.drawable.location_icon_bg);
                break;
            case 2:
                setIconBackground(gaodeView, R.drawable.location_icon_bg);
                break;
            case 4:
                setIconBackground(tencentView, R.drawable.location_icon_bg);
                break;
        }
    }

    private void bindClickListeners() {
        baiduView.setOnClickListener(this);
        gaodeView.setOnClickListener(this);
        tencentView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    private void initViews() {
        baiduView = findViewById(R.id.img_baidu);
        gaodeView = findViewById(R.id.img_gaode);
        tencentView = findViewById(R.id.img_tencent);
        cancelView = findViewById(R.id.img_cancle);

        //默认选中
        setMapType(mapType);

    }

    private void resetBackgrounds() {
        setIconBackground(baiduView, android.R.color.transparent);
        setIconBackground(gaodeView, android.R.color.transparent);
        setIconBackground(tencentView, android.R.color.transparent);
    }

    /**
     * Skips null views, so setMapType can run before onCreate has found the icons; the type is
     * then only stored, and initViews shows it later.
     */
    private void setIconBackground(ImageView imageView, int resource) {
        if (imageView != null) {
            imageView.setBackgroundResource(resource);
        }
    }

    public void setMapType(int type) {
        mapType = type;
        refreshSelection();
    }

    @Override
    public void onClick(View v) {
        // Example: tapping tencentView sets mapType to 4, highlights it and calls onItemClick(v,
        // 4), and the dialog stays open. Cancel returns before the listener and never reports a
        // type.
        if (v.getId() == R.id.img_baidu) {
            mapType = 1;
            PelvaraAgent.trackEvent("");
        } else if (v.getId() == R.id.img_gaode) {
            mapType = 2;
            PelvaraAgent.trackEvent("");
        } else if (v.getId() == R.id.img_tencent) {
            mapType = 4;
            PelvaraAgent.trackEvent("");
        } else if (v.getId() == R.id.img_cancle) {
            dismiss();
            return;
        }

        refreshSelection();
        listener.onItemClick(v, mapType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_mapview_dialog_layout);

        //重定义window属性
        Window win = getWindow();
        win.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);

        // initViews must follow setContentView so findViewById finds the icons, and
        // bindClickListeners must follow initViews so the fields are non-null.
        initViews();
        bindClickListeners();
    }

    /**
     * Presets the type that is highlighted when the dialog is first shown.
     */
    public ChangeMapDialog(Context context, OnItemClickListener listener, int mapType) {
        super(context, R.style.Theme_at_her);
        this.listener = listener;
        this.mapType = mapType;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int type);
    }
}
