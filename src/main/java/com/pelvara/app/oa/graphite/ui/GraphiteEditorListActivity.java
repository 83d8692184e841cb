/*
 * Hosts four tabs of collaborative documents (all, recently opened, created by me, shared with
 * me). Each tab is a GraphiteEditorListFragment tagged with its tab index, and a floating button
 * offers to create a document or a spreadsheet. The title's CategorySelector calls switchTab,
 * which adds a tab's fragment the first time it is shown and refreshes it on later visits.
 * Fragments ask for data through fetchData, which maps the list type to a netHelper call with this
 * activity as callback. Each onGet… result is applied only when its fragment exists, is attached
 * and is the current tab. Bus events for created or updated documents switch to the "mine" tab or
 * refresh the current tab.
 */
package com.pelvara.app.oa.graphite.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.graphite.data.GraphiteEditorListener;
import com.pelvara.app.oa.graphite.data.GraphiteEditorNetHelperImpl;
import com.pelvara.app.oa.graphite.data.GraphiteEditorNetResponse;
import com.pelvara.app.oa.graphite.model.EventGraphiteCreateOrUpdateInfo;
import com.pelvara.app.oa.graphite.model.EventGraphiteUpdateInfo;
import com.pelvara.app.oa.graphite.model.GraphiteEditorListModel;
import com.pelvara.app.oa.graphite.model.GraphiteEditorModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public final class GraphiteEditorListActivity extends BaseActivity implements
        GraphiteEditorListener.Listener, View.OnClickListener,
        GraphiteEditorNetResponse.OnRequestListListener {
    /**
     * Created in onCreate with this activity, before initView triggers the first fetches.
     */
    private GraphiteEditorNetHelperImpl netHelper;
    /**
     * Each tab id serves as the fragment tag (as a string), the index into fragments, the value
     * passed in the fragment's "data" argument, and the CategorySelector item id.
     */
    public static final int TAB_ALL = 0;
    public static final int TAB_RECENT = 1;
    public static final int TAB_MINE = 2;
    public static final int TAB_SHARED = 3;
    @BindView(R.id.custom_title)
    TextView mTitle;
    @BindView(R.id.fab)
    FloatingActionButton mFab;
    private Fragment currentFragment;
    /**
     * Four slots indexed by tab id, each null until that tab is first shown or is restored by the
     * fragment manager.
     */
    private Fragment[] fragments;
    private ActionSheetAlertDialog createDocSheet;

    /**
     * The sheet is built on first use and then reused; both items start the create screen with
     * this activity as context.
     */
    private void showCreateSheet() {
        if (createDocSheet == null) {
            ActionSheetItem docItem = new ActionSheetItem(
                    "协作文档", new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    GraphiteEditorCreateActivity.newDoc(GraphiteEditorListActivity.this);
                }
            });
            ActionSheetItem sheetItem = new ActionSheetItem(
                    "协作表格", new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    GraphiteEditorCreateActivity.newXls(GraphiteEditorListActivity.this);
                }
            });
            List<ActionSheetItem> items = new ArrayList<>();
            items.add(docItem);
            items.add(sheetItem);
            createDocSheet = new ActionSheetAlertDialog(this, items, true);
        }
        createDocSheet.setDismissOnItemClick(true);
        createDocSheet.show();
    }

    private void switchTab(int tabId) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // The tag is the tab id as text, e.g. TAB_MINE (2) gives "2".
        String fragmentTag = String.valueOf(tabId);
        // Fragments restored by the fragment manager after recreation are recorded here too.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] == null) {
                fragments[i] = supportFragmentManager.findFragmentByTag(String.valueOf(i));
            }
        }
        Fragment fragment = supportFragmentManager.findFragmentByTag(fragmentTag);
        boolean isNewFragment = false;
        // A new fragment receives its tab id under "data" and is added to the container in the
        // same transaction that shows it.
        if (fragment == null) {
            fragment = GraphiteEditorListFragment.newInstance();
            isNewFragment = true;
            fragments[tabId] = fragment;
            Bundle b = new Bundle();
            b.putInt("data", tabId);
            fragment.setArguments(b);
            transaction.add(R.id.fragment_container, fragment, fragmentTag);
        }
        // Hides every other known fragment, so only the chosen tab stays visible.
        for (Fragment f : fragments) {
            if (f == fragment) {
                transaction.show(fragment);
            } else if (f != null) {
                transaction.hide(f);
            }
        }
        currentFragment = fragment;
        // Committed synchronously so the fragment is attached before any refresh. Allowing state
        // loss keeps the commit from throwing if state was already saved, such as when an event
        // arrives in the background.
        transaction.commitNowAllowingStateLoss();
        // A fragment added just now is not refreshed here; a tab that already existed reloads each
        // time it is shown again.
        if (!isNewFragment) {
            ((GraphiteEditorListFragment) currentFragment).onRefresh();
        }
    }

    private void initView() {
        // The selector's type is the CategoryItem id, which equals the tab index that switchTab
        // expects.
        new CategorySelector(this, mTitle,
                getCategoryList(),
                new CategorySelector.OnTypeChangedListener() {
                    @Override
                    public void onTypeChanged(int type, String name) {
                        switchTab(type);
                        mTitle.setText(name);
                    }
                }).setup(true);
        setTitle("");
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("全部文档");
        switchTab(TAB_ALL);
        mFab.setOnClickListener(this);
    }

    /**
     * List type 1 loads the recent list, which has no paging; 2 loads created and 3 loads shared
     * documents. Any other value, including 0, loads created and shared together.
     */
    @Override
    public void fetchData(int listType, int pageSize, int pageIndex) {
        if (listType == 1) {
            netHelper.fetchRecent(this);
        } else if (listType == 2) {
            netHelper.fetchCreated(pageIndex, pageSize, this);
        } else if (listType == 3) {
            netHelper.fetchShared(pageIndex, pageSize, this);
        } else {
            netHelper.fetchCreatedAndShared(pageIndex, pageSize, this);
        }
    }

    /**
     * Items are inserted at indexes 0–3 in ascending order, so each position matches its id.
     * Inserting at an index above the current size would throw IndexOutOfBoundsException.
     */
    public List<CategorySelector.CategoryItem> getCategoryList() {
        List<CategorySelector.CategoryItem> categoryNames = new ArrayList<>();
        categoryNames.add(TAB_ALL, new CategorySelector.CategoryItem(TAB_ALL, "全部文档"));
        categoryNames.add(TAB_RECENT, new CategorySelector.CategoryItem(TAB_RECENT, "最近打开"));
        categoryNames.add(TAB_MINE, new CategorySelector.CategoryItem(TAB_MINE, "我创建的"));
        categoryNames.add(TAB_SHARED, new CategorySelector.CategoryItem(TAB_SHARED, "与我共享"));
        return categoryNames;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            showCreateSheet();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity_document_list);
        PelvaraAgent.trackEvent("M00127");
        ButterKnife.bind(this);
        netHelper = new GraphiteEditorNetHelperImpl(this);
        // The array must exist before initView, because the first switchTab reads it.
        fragments = new Fragment[4];
        initToolbar();
        initView();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Jumps to the "mine" tab and sets the title text to match its label.
     */
    public void onEvent(EventGraphiteCreateOrUpdateInfo createInfo) {
        switchTab(TAB_MINE);
        setTitle("");
        mTitle.setText("我创建的");
        mTitle.setVisibility(View.VISIBLE);
        // Any exception while building the log message is logged instead of propagated.
        try {
            PelvaraLog.log(TAG, "successfully create " + createInfo.model.name);
        } catch (Exception ex) {
            PelvaraLog.logException(ex);
        }
    }

    @Override
    public void onGetAllList(GraphiteEditorListModel model) {
        GraphiteEditorListFragment allFragment = ((GraphiteEditorListFragment) fragments[TAB_ALL]);
        if (allFragment == null) {
            return;
        }
        // The refresh spinner is hidden before the detached and current-tab checks, so it stops
        // even when the result is then dropped.
        allFragment.hideRefreshLoading();
        if (allFragment.isDetached()) return;
        if (currentFragment != allFragment) return;
        // The count is read before setItems. Example: 20 loaded plus 10 received against a total
        // of 30 marks the list complete; otherwise the fragment keeps its load-more state.
        int loadedItemCount = allFragment.getAdapterItemCount();
        if (loadedItemCount + CollectionUtils.size(model.items) == model.total) {
            allFragment.showLoadingComplete();
        } else {
            allFragment.showLoading();
        }
        allFragment.setItems(model.items);
        // The empty view is checked after setItems, on the adapter's resulting count.
        if (allFragment.getAdapterItemCount() == 0) {
            allFragment.showEmptyView("暂时还没有协作文档哦");
        }
    }

    @Override
    public void onGetListFailed(int listType, String error) {
        GraphiteEditorListFragment f = (GraphiteEditorListFragment) currentFragment;
        if (f == null) {
            return;
        }
        if (f.isDetached()) {
            return;
        }
        if (listType != f.getListType()) return;
        int size = f.getAdapterItemCount();
        // With nothing loaded the error replaces the list as an empty view; otherwise it is shown
        // as a load failure and the items already shown stay.
        if (size == 0) {
            f.showEmptyView(error);
        } else {
            f.showLoadFailed(error);
        }
    }

    @Override
    public void onGetMineList(GraphiteEditorListModel model) {
        GraphiteEditorListFragment mineFragment = ((GraphiteEditorListFragment) fragments[TAB_MINE]);
        if (mineFragment == null) {
            return;
        }
        mineFragment.hideRefreshLoading();
        if (mineFragment.isDetached()) return;
        if (currentFragment != mineFragment) return;
        int loadedItemCount = mineFragment.getAdapterItemCount();
        if (loadedItemCount + CollectionUtils.size(model.items) == model.total) {
            mineFragment.showLoadingComplete();
        } else {
            mineFragment.showLoading();
        }
        mineFragment.setItems(model.items);
        if (mineFragment.getAdapterItemCount() == 0) {
            mineFragment.showEmptyView("你还没有新建过协作文档哦");
        }
    }

    @Override
    public void onGetRecentList(List<GraphiteEditorModel> model) {
        GraphiteEditorListFragment recentFragment = ((GraphiteEditorListFragment)
                fragments[TAB_RECENT]);
        if (recentFragment == null) {
            return;
        }
        recentFragment.hideRefreshLoading();
        if (recentFragment.isDetached()) return;
        if (currentFragment != recentFragment) return;
        recentFragment.showLoading();
        recentFragment.setItems(model);
        if (recentFragment.getAdapterItemCount() == 0) {
            recentFragment.showEmptyView("最近还没有打开过协作文档哦");
        }
    }

    @Override
    public void onGetSharedList(GraphiteEditorListModel model) {
        GraphiteEditorListFragment sharedFragment = ((GraphiteEditorListFragment) fragments[TAB_SHARED]);
        if (sharedFragment == null) {
            return;
        }
        sharedFragment.hideRefreshLoading();
        if (sharedFragment.isDetached()) return;
        if (currentFragment != sharedFragment) return;
        int loadedItemCount = sharedFragment.getAdapterItemCount();
        if (loadedItemCount + CollectionUtils.size(model.items) == model.total) {
            sharedFragment.showLoadingComplete();
        } else {
            sharedFragment.showLoading();
        }
        sharedFragment.setItems(model.items);
        if (sharedFragment.getAdapterItemCount() == 0) {
            sharedFragment.showEmptyView("还没有人与你共享协作文档哦");
        }
    }

    /**
     * Only the visible tab reloads here; hidden tabs reload when switchTab next shows them.
     */
    public void onEvent(EventGraphiteUpdateInfo updateInfo) {
        if (currentFragment instanceof GraphiteEditorListFragment
                && !currentFragment.isDetached()) {
            ((GraphiteEditorListFragment) currentFragment).onRefresh();
        }
    }
}
