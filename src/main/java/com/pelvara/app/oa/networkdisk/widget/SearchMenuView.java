/*
 * Inflates a search bar whose search area opens DiskSearchActivity for the current folder, and
 * whose order icon drives a drop-down with two sort rows. Callers set the folder with
 * setFolderModel, pass selection state through setChooseFileSearch and register an
 * OnMenuClickListener. The fields are read only when a tap happens, so the setters may run before
 * or after the view is shown.
 */
package com.pelvara.app.oa.networkdisk.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.lanritor.file.model.CommonFileModel;
import com.pelvara.app.oa.networkdisk.client.ui.disk.DiskSearchActivity;
import com.pelvara.app.oa.networkdisk.model.FolderModel;

import java.util.List;

public class SearchMenuView extends LinearLayout {
    private OnMenuClickListener mMenuClick;
    private DropPopWindow mDropPopWindow;
    /**
     * Search taps are ignored while this is null, so setFolderModel must be called before search
     * can open.
     */
    private FolderModel mFolderModel;
    /**
     * mAction, mChooseFiles and mMaxChooseFileSize go unchanged to DiskSearchActivity; they stay
     * 0, null and 0 until setChooseFileSearch is called.
     */
    private int mAction;
    private List<CommonFileModel> mChooseFiles;
    private int mMaxChooseFileSize;

    public SearchMenuView(Context context) {
        super(context);
        init();
    }

    public SearchMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SearchMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated without a parent, so the root's XML layout params are dropped; addView below
        // supplies full width and wrap-content height instead.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.net_disk_searchview, null);
        final LinearLayout searchLayout = contentView.findViewById(R.id.search_view);
        final ImageView orderChooseView = contentView.findViewById(R.id.iv_order_choose);

        searchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFolderModel != null) {
                    DiskSearchActivity.runActivityForResult(getContext(), mAction, mFolderModel, mChooseFiles, mMaxChooseFileSize);
                }
            }
        });
        orderChooseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuWindow(orderChooseView);
            }
        });
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    }

    private void showMenuWindow(View view) {
        // The popup, its content and its row listeners are built once, and that instance is kept
        // in mDropPopWindow and reused on later calls.
        if (mDropPopWindow == null) {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.net_disk_drop_menu, null);
            mDropPopWindow = new DropPopWindow(getContext(), contentView, view);
            TextView nameView = contentView.findViewById(R.id.orderby_name);
            TextView timeView = contentView.findViewById(R.id.orderby_time);

            nameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is closed before the listener runs, and it closes even when no
                    // listener is registered.
                    dismissPopWindow();
                    if (mMenuClick != null) {
                        // The name row reports 0 and the time row reports 2, so listeners must
                        // switch on exactly these values.
                        mMenuClick.onMenuClick(0);
                    }
                }
            });

            timeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopWindow();
                    if (mMenuClick != null) {
                        mMenuClick.onMenuClick(2);
                    }
                }
            });
        } else {
            mDropPopWindow.showAsDropDown(view);
        }
    }

    private void dismissPopWindow() {
        // A null window means the menu was never built; the isShowing check skips windows already
        // off screen.
        if (mDropPopWindow != null && mDropPopWindow.isShowing()) {
            mDropPopWindow.dismiss();
        }
    }

    public OnMenuClickListener getMenuClick() {
        return mMenuClick;
    }

    public void setMenuClick(OnMenuClickListener menuClick) {
        this.mMenuClick = menuClick;
    }

    public void setFolderModel(FolderModel folderModel) {
        mFolderModel = folderModel;
    }

    /**
     * Only references are stored, so later changes to the caller's list are what search receives.
     */
    public void setChooseFileSearch(int mAction, List<CommonFileModel> mChooseFiles, int mMaxChooseFileSize) {
        this.mAction = mAction;
        this.mChooseFiles = mChooseFiles;
        this.mMaxChooseFileSize = mMaxChooseFileSize;
    }

    public interface OnMenuClickListener {
        void onMenuClick(int position);
    }
}
