/*
 * Displays who liked an item in a bottom-anchored dialog that takes 70 percent of the screen
 * height, with a title showing the count and a grid of likers. The list can be handed over before
 * showing through setLikers, which only stores it. It can also be handed over while the dialog is
 * showing through showLikers, which also refreshes the title and the grid.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.LikerAdapter;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

/**
 * 点赞查看对话框
 */
public class LikesDialog extends Dialog {
    private Activity activity;
    private List<BasicDetailModel.Liker> likers;

    /** UI相关*/
    private TextView titleView;
    private GridView likersGrid;

    private LikerAdapter adapter;

    public LikesDialog(Activity activity) {
        super(activity, R.style.Theme_at_her);
        this.activity = activity;
        adapter = new LikerAdapter(activity);
    }

    /**
     * Needs titleView and likersGrid from onCreate and a non-null list, so showLikers works only
     * after the dialog has been created, and setLikers must come before show.
     */
    private void refreshViews() {
        // Example: three likers put "3" into the count placeholder of text_like_count.
        titleView.setText(String.format(activity.getResources().getString(R.string.text_like_count), likers.size() + ""));
        adapter.setLikers(likers);
        likersGrid.setAdapter(adapter);
    }

    public void setLikers(List<BasicDetailModel.Liker> likers) {
        this.likers = likers;
    }

    public void showLikers(List<BasicDetailModel.Liker> likers) {
        this.likers = likers;
        refreshViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.likes_dialog_layout);
        //重定义window属性
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Example: a screen 2000 pixels high gives a window 1400 pixels high, truncated toward
        // zero by the int cast.
        wlp.height = (int) (Utils.getScreenHeight(getContext()) * 0.7);
        window.setAttributes(wlp);

        titleView = findViewById(R.id.textview_title);
        likersGrid = findViewById(R.id.gridview_likers);
        findViewById(R.id.btn_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        refreshViews();
    }
}
