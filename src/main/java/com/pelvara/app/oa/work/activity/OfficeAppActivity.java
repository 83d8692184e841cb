/*
 * Lists the office apps through MoreAppAdapter so the user can edit the workbench, and saves the
 * result when the screen is paused. The adapter reports list changes through onDataChange, which
 * toggles the empty view, and tracks edits through its changed flag.
 */
package com.pelvara.app.oa.work.activity;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.recyclerview.animator.SlideLeftTopOutItemAnimator;
import com.pelvara.app.oa.work.WorkbenchController;
import com.pelvara.app.oa.work.adapter.MoreAppAdapter;
import com.pelvara.app.oa.work.model.OfficeAppItem;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import java.util.List;

/**
 * 办公应用
 * 编辑工作台
 */
public class OfficeAppActivity extends BaseActivity implements MoreAppAdapter.OnDataChangeListener {
    private View emptyView;
    MoreAppAdapter adapter;

    private void initView() {
        setTitle(R.string.app_more_title);
        RecyclerView rvOfficeApp = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty_view);
        adapter = new MoreAppAdapter(this);
        rvOfficeApp.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.ItemAnimator animator = new SlideLeftTopOutItemAnimator(rvOfficeApp);
        animator.setAddDuration(800);
        animator.setRemoveDuration(800);
        rvOfficeApp.setItemAnimator(animator);
        rvOfficeApp.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The list gets a header-and-footer wrapper, while the adapter field keeps the inner
        // adapter so onPause can query it directly.
        rvOfficeApp.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_app);
        initToolbar();
        initView();
    }

    @Override
    public void onDataChange(List<OfficeAppItem> itemList) {
        // An empty list shows the empty view; any item hides it.
        if (itemList.size() <= 0) {
            showView(emptyView);
        } else {
            hideView(emptyView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves only when the adapter reports an edit, then clears the flag so a later pause
        // without edits does not save again.
        if (adapter.isChanged()) {
            WorkbenchController.saveWorkbench(adapter.buildWorkbench());
            adapter.setChanged(false);
        }
    }
}
