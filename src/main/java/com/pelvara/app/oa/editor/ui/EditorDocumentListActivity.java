/*
 * Lists collaborative documents in four tabs (all, recent, mine, shared). Each tab is shown by an
 * EditorDocumentListFragment kept in the fragments array and tagged with its tab index. Choosing a
 * title category calls switchTab, which shows that fragment and hides the rest. fetchData, the
 * EditorListener.Listener hook, picks the netHelper call for a tab, and the onGet...List callbacks
 * update fragments[tab] only while it is the current fragment. EventBus events switch to the mine
 * tab after a document is created or updated, and refresh the current tab when document info
 * changes.
 */
package com.pelvara.app.oa.editor.ui;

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
import com.pelvara.app.oa.editor.data.EditorListener;
import com.pelvara.app.oa.editor.data.EditorNetHelperImpl;
import com.pelvara.app.oa.editor.data.EditorNetResponse;
import com.pelvara.app.oa.editor.data.IEditorNetHelper;
import com.pelvara.app.oa.editor.model.EditorCreatedOrSharedListModel;
import com.pelvara.app.oa.editor.model.EditorModel;
import com.pelvara.app.oa.editor.model.EventCreateOrUpdateEditorDocSuccess;
import com.pelvara.app.oa.editor.model.EventUpdateInfo;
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

public final class EditorDocumentListActivity extends BaseActivity implements EditorListener.Listener, View.OnClickListener, EditorNetResponse.OnRequestListListener {
    @BindView(R.id.custom_title)
    TextView mTitle;
    @BindView(R.id.fab)
    FloatingActionButton mFab;

    /**
     * Built on first use in showCreateDialog and reused afterwards.
     */
    private ActionSheetAlertDialog createDialog;
    private IEditorNetHelper netHelper;

    // frag
    private Fragment currentFragment;
    /**
     * One slot per tab, indexed by tab id; a slot fills the first time its tab is switched to.
     */
    private Fragment[] fragments;

    /**
     * Tab ids serve as the fragments index, fragment tag, category item id and position, and the
     * "data" argument given to each fragment. They must stay 0..3 to fit the array of 4.
     */
    public static final int TAB_ALL = 0;
    public static final int TAB_RECENT = 1;
    public static final int TAB_MINE = 2;
    public static final int TAB_SHARED = 3;

    /**
     * The two items open the creation screen for a document or for a spreadsheet.
     */
    private void showCreateDialog() {
        if (createDialog == null) {
            ActionSheetItem item1 = new ActionSheetItem("协作文档", new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dlg) {
                    EditorDocumentCreateActivity.newDoc(EditorDocumentListActivity.this);
                }
            });
            ActionSheetItem item2 = new ActionSheetItem("协作表格", new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dlg) {
                    EditorDocumentCreateActivity.newXls(EditorDocumentListActivity.this);
                }
            });
            List<ActionSheetItem> list = new ArrayList<>();
            list.add(item1);
            list.add(item2);
            createDialog = new ActionSheetAlertDialog(this, list, true);
        }
        createDialog.setCancelEnabled(true);
        createDialog.show();
    }

    /**
     * 切换到对应 tab 的 fragment，已存在的 fragment 会重新刷新
     */
    private void switchTab(int checkedId) {
        // Each named tab reports its own statistics event; any other id counts as the all tab.
        if (checkedId == TAB_RECENT) {
            PelvaraAgent.trackEvent("M00121");
        } else if (checkedId == TAB_MINE) {
            PelvaraAgent.trackEvent("M00122");
        } else if (checkedId == TAB_SHARED) {
            PelvaraAgent.trackEvent("M00123");
        } else {
            PelvaraAgent.trackEvent("M00126");
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        boolean create = true;
        // Fragments are looked up by tag rather than from the array. A fragment already in the
        // fragment manager is reused, and only a missing one is created, with its tab id under
        // "data".
        Fragment t = fragmentManager.findFragmentByTag(String.valueOf(checkedId));
        if (t == null) {
            t = EditorDocumentListFragment.newInstance();
            fragments[checkedId] = t;

            Bundle args = new Bundle();
            args.putInt("data", checkedId);
            t.setArguments(args);
            trans.add(R.id.fragment_container, t, String.valueOf(checkedId));
        } else {
            fragments[checkedId] = t;
            create = false;
        }
        // Only the target fragment is shown and every other non-null slot is hidden, so tabs
        // opened earlier stay added but invisible.
        for (Fragment f : fragments) {
            if (f == t) {
                trans.show(f);
            } else if (f != null) {
                trans.hide(f);
            }
        }
        currentFragment = t;
        // Committed synchronously so a reused fragment is already shown when onRefresh runs below;
        // allowing state loss keeps the switch from throwing after state has been saved.
        trans.commitNowAllowingStateLoss();
        // A newly created fragment is not refreshed here; a reused one reloads its list every time
        // it is switched back to.
        if (!create) {
            ((EditorDocumentListFragment) currentFragment).onRefresh();
        }
    }

    private void initView() {

        // The selector reports the category item id, which equals the tab id, so it goes straight
        // to switchTab.
        new CategorySelector(this, mTitle, getCategoryList(), new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int id, String name) {
                switchTab(id);
                mTitle.setText(name);
            }
        }).enable(true);

        //切换为默认标题
        setTitle("");
        mTitle.setVisibility(View.VISIBLE);
        // This initial title matches the TAB_ALL item shown by switchTab(TAB_ALL) below.
        mTitle.setText("全部文档");

        switchTab(TAB_ALL);

        mFab.setOnClickListener(this);
    }

    /**
     * Recent has no paging, so page and pagesize are ignored for it; the paged calls take pagesize
     * before page.
     */
    @Override
    public void fetchData(int checkedId, int page, int pagesize) {
        if (checkedId == TAB_RECENT) {
            netHelper.loadRecentList(this);
        } else if (checkedId == TAB_MINE) {
            netHelper.loadCreatedList(pagesize, page, this);
        } else if (checkedId == TAB_SHARED) {
            netHelper.loadSharedList(pagesize, page, this);
        } else {
            // default is all
            netHelper.loadCreatedAndSharedList(pagesize, page, this);
        }
    }

    public List<CategorySelector.CategoryItem> getCategoryList() {
        List<CategorySelector.CategoryItem> tabs = new ArrayList<>();
        // Items are inserted by index in ascending order, so list position equals item id. Adding
        // one out of order would throw IndexOutOfBoundsException.
        tabs.add(TAB_ALL, new CategorySelector.CategoryItem(TAB_ALL, "全部文档"));
        tabs.add(TAB_RECENT, new CategorySelector.CategoryItem(TAB_RECENT, "最近打开"));
        tabs.add(TAB_MINE, new CategorySelector.CategoryItem(TAB_MINE, "我创建的"));
        tabs.add(TAB_SHARED, new CategorySelector.CategoryItem(TAB_SHARED, "与我共享"));
        return tabs;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            showCreateDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity_document_list);
        PelvaraAgent.trackEvent("M00120");
        ButterKnife.bind(this);
        mFab.setVisibility(View.GONE);
        netHelper = new EditorNetHelperImpl(this);
        // The array must exist before initView, whose switchTab(TAB_ALL) writes into it.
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
     * After a document is created or updated, the list jumps to the mine tab and its title. A
     * missing model or name in the log line only logs an exception.
     */
    public void onEvent(EventCreateOrUpdateEditorDocSuccess event) {
        switchTab(TAB_MINE);
        setTitle("");
        mTitle.setText("我创建的");
        mTitle.setVisibility(View.VISIBLE);
        try {
            PelvaraLog.log(TAG, "successfully create " + event.model.name);
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    // TAB_ALL
    @Override
    public void onGetAllList(EditorCreatedOrSharedListModel model) {
        EditorDocumentListFragment tmpFragment = (EditorDocumentListFragment) fragments[TAB_ALL];
        // hideLoading is called before the checks, so it runs even for a fragment that is no
        // longer current. Results for a detached or non-current fragment are then dropped.
        if (tmpFragment == null) return;
        tmpFragment.hideLoading();
        if (tmpFragment.isDetached() || currentFragment != tmpFragment) {
            return;
        }
        // The item count is read before updateModels. If old plus new items equal the total,
        // loading more stops; otherwise the load ends as a refresh. With 20 shown, 20 received and
        // a total of 40, the sum is 40, so finishLoadingMore runs.
        if (tmpFragment.getAdapterItemCount() + CollectionUtils.size(model.items) == model.total) {
            tmpFragment.finishLoadingMore();
        } else {
            tmpFragment.finishRefreshing();
        }
        tmpFragment.updateModels(model.items);
        if (tmpFragment.getAdapterItemCount() == 0) {
            tmpFragment.showEmptyView("暂时还没有协作文档哦");
        }
    }

    // TAB_RECENT
    @Override
    public void onGetRecentList(List<EditorModel> models) {
        // Same current-fragment guard as onGetAllList.
        EditorDocumentListFragment tmpFragment = (EditorDocumentListFragment) fragments[TAB_RECENT];
        if (tmpFragment == null) return;
        tmpFragment.hideLoading();
        if (tmpFragment.isDetached() || currentFragment != tmpFragment) {
            return;
        }
        // Recent results are not paged, so they always finish as a refresh.
        tmpFragment.finishRefreshing();
        tmpFragment.updateModels(models);
        if (tmpFragment.getAdapterItemCount() == 0) {
            tmpFragment.showEmptyView("最近还没有打开过协作文档哦");
        }
    }

    @Override
    public void onGetSharedList(EditorCreatedOrSharedListModel model) {
        EditorDocumentListFragment tmpFragment = (EditorDocumentListFragment) fragments[TAB_SHARED];
        if (tmpFragment == null) return;
        tmpFragment.hideLoading();
        if (tmpFragment.isDetached() || currentFragment != tmpFragment) {
            return;
        }
        // Same completion test as onGetAllList, against the shared tab's item count.
        if (tmpFragment.getAdapterItemCount() + CollectionUtils.size(model.items) == model.total) {
            tmpFragment.finishLoadingMore();
        } else {
            tmpFragment.finishRefreshing();
        }
        tmpFragment.updateModels(model.items);
        if (tmpFragment.getAdapterItemCount() == 0) {
            tmpFragment.showEmptyView("还没有人与你共享协作文档哦");
        }
    }

    // TAB_MINE
    @Override
    public void onGetMineList(EditorCreatedOrSharedListModel model) {
        EditorDocumentListFragment tmpFragment = (EditorDocumentListFragment) fragments[TAB_MINE];
        if (tmpFragment == null) return;
        tmpFragment.hideLoading();
        if (tmpFragment.isDetached() || currentFragment != tmpFragment) {
            return;
        }
        // Same completion test as onGetAllList, against the mine tab's item count.
        if (tmpFragment.getAdapterItemCount() + CollectionUtils.size(model.items) == model.total) {
            tmpFragment.finishLoadingMore();
        } else {
            tmpFragment.finishRefreshing();
        }
        tmpFragment.updateModels(model.items);
        if (tmpFragment.getAdapterItemCount() == 0) {
            tmpFragment.showEmptyView("你还没有新建过协作文档哦");
        }
    }

    @Override
    public void onGetListFailed(int checkedId, String msg) {
        // Failures are matched to the current fragment by its data type, so a failure for a tab
        // the user has left is ignored. An empty list shows the message as the empty view;
        // otherwise the fragment keeps its items and shows a load failure.
        EditorDocumentListFragment tmpFragment = (EditorDocumentListFragment) currentFragment;
        if (tmpFragment == null) return;
        if (!tmpFragment.isDetached() && checkedId == tmpFragment.getDataType()) {
            if (tmpFragment.getAdapterItemCount() == 0) {
                tmpFragment.showEmptyView(msg);
            } else {
                tmpFragment.showLoadFailed(msg);
            }
        }
    }

    public void onEvent(EventUpdateInfo event) {
        // Only the current tab reloads when document info changes, for example when the link
        // settings screen posts EventUpdateInfo on going back. Hidden tabs reload when switchTab
        // shows them again.
        if (currentFragment instanceof EditorDocumentListFragment) {
            if (currentFragment.isDetached()) return;
            ((EditorDocumentListFragment) currentFragment).onRefresh();
        }
    }
}
