/*
 * Lists project-disk folders shared within a parent folder and lets the user hand a folder's
 * creator role to another project member. onCreate binds the views, sets up the list, then
 * initData reads parentId and memberIds from the intent and loads the first page. Pull-to-refresh
 * reloads from offset 0, while scroll-end loading appends the next page using the current list
 * size as the offset. Tapping a row stores selectedFolder and opens a single-user contact picker
 * limited to memberIds; onSelect asks for confirmation and calls replaceCreator, which reloads the
 * list on success.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.ProjectDiskFolderAdapter;
import com.pelvara.app.oa.projects.model.ProjectDiskFolder;
import com.pelvara.app.oa.projects.presenter.IAdapterClickCallback;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 修改权限给他人
 */
public class ProjectDiskPermissionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener, ContactBookParam.ISelect, IAdapterClickCallback {

    /**
     * Backing list handed to folderAdapter; updateFolders changes it in place, so the adapter sees
     * new rows once notifyDataSetChanged runs.
     */
    private List<ProjectDiskFolder> folders = new ArrayList<>();
    private ProjectDiskFolderAdapter folderAdapter = null;
    /**
     * Sent as limit by both loaders; because onLoad uses folders.size() as offset, one full page
     * of 10 makes the next request start at offset 10.
     */
    private int pageSize = 10;
    /**
     * Project member IDs from the intent; they become the contact picker's only choices and are
     * also passed on to the search screen.
     */
    private long[] memberIds;
    private String userId = "";                //查询这个userId的共享给我的文件
    private String parentId = "";        //查询这个父文件夹下的，userId的共享给我的文件
    /**
     * Set by clickPositionItem before the picker opens; onSelect does nothing while it is null.
     */
    ProjectDiskFolder selectedFolder;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.custom_title)
    TextView customTitle;
    @BindView(R.id.toolbar_line)
    View toolbarLine;
    @BindView(R.id.rv_permission_list)
    RecyclerView rvPermissionList;
    @BindView(R.id.empty_image)
    ImageView emptyImage;
    @BindView(R.id.tv_empty_title)
    TextView tvEmptyTitle;
    @BindView(R.id.tv_empty_hint)
    TextView tvEmptyHint;
    @BindView(R.id.empty_view)
    RelativeLayout emptyView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView swipeLayout;

    /**
     * Shows a wait dialog, then PUTs folderId, a fixed source of 1 and the new creator ID; both
     * callbacks dismiss the dialog. On success the first page is reloaded with refresh true, so
     * the list also scrolls to the top; on failure the fourth callback argument is shown as a
     * toast.
     */
    private void replaceCreator(String folderId, long newUserId) {
        try {
            showDialog(getResources().getString(R.string.please_wait));
            HashMap<String, String> params = new HashMap<>();
            params.put("folderId", folderId);
            params.put("source", String.valueOf(1));
            params.put("newCreator", String.valueOf(newUserId));
            PelvaraRestClient.putWithCallbacks(this, "onlinedisk/replaceCreator", params, "",
                    new PelvaraRestClient.SuccessCallBack() {
                        @Override
                        public void dispatchResult(String s, Object o) {
                            dismissDialog();
                            ProjectDiskPermissionActivity.this.loadSharedFolders(true);
                            Toast.makeText(ProjectDiskPermissionActivity.this, "转移成功", Toast.LENGTH_SHORT).show();
                        }
                    }, new PelvaraRestClient.FailCallBack() {
                        @Override
                        public void onFail(Context context, int i, String s, String s1) {
                            dismissDialog();
                            Toast.makeText(ProjectDiskPermissionActivity.this, s1, Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (final Exception e) {
        }
    }

    /**
     * Always asks for offset 0 and replaces the whole list through updateFolders(true, ...); the
     * refresh flag only decides whether to scroll back to the top. onFinish resets the swipe
     * widget whatever the outcome, and a response with null data leaves the list unchanged.
     */
    private void loadSharedFolders(final boolean refresh) {
        PelvaraRestClient.get("onlinedisk/querySharedByRange/v2").tag(this).params("offset", String.valueOf(0)).params("userId", userId).params("parentId", parentId).params("limit", String.valueOf(pageSize)).execute(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectDiskFolder>>>() {
            @Override
            public void onFinish() {
                swipeLayout.dissmissLoading();
                swipeLayout.setRefreshing(false);
                swipeLayout.setState(2);
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<ProjectDiskFolder>> response) {
                WbgListModel<ProjectDiskFolder> data = response.data;
                if (data != null) {
                    updateFolders(true, data.items);
                    if (refresh) {
                        rvPermissionList.smoothScrollToPosition(0);
                    }
                }
            }
        });
    }

    /**
     * isClear true replaces the list, false appends to it; a null folders list makes addAll throw.
     */
    private void updateFolders(boolean isClear, List<ProjectDiskFolder> folders) {
        if (isClear) {
            this.folders.clear();
        }
        this.folders.addAll(folders);
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the same extra keys that startAction writes. The adapter must be created here before
     * loadSharedFolders, because updateFolders calls notifyDataSetChanged on it.
     */
    private void initData() {
        parentId = getIntent().getStringExtra("parentId");
        memberIds = getIntent().getLongArrayExtra("memberIds");
        folderAdapter = new ProjectDiskFolderAdapter(folders, this);
        // The list is shown through a header/footer wrapper, and the positions clickPositionItem
        // receives are used as direct indexes into folders.
        rvPermissionList.setAdapter(new HeaderAndFooterRecyclerViewAdapter(folderAdapter));
        loadSharedFolders(true);
    }

    private void initView() {
        setTitle(R.string.project_change_permission);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
        rvPermissionList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_disk_permission);
        // Binding must come before initToolbar, initView and initData, since all of them use the
        // bound view fields.
        ButterKnife.bind(this);
        initToolbar();
        initView();
        initData();
    }

    /**
     * Starts this screen with the parent folder ID and the member IDs that initData reads back.
     */
    public static void startAction(Context context, String parentId, long[] memberIds) {
        Intent intent = new Intent(context, ProjectDiskPermissionActivity.class);
        intent.putExtra("parentId", parentId);
        intent.putExtra("memberIds", memberIds);
        context.startActivity(intent);
    }

    @Override
    public void clickPositionItem(int position) {
        // Remembered so that onSelect, which runs after the picker returns, knows which folder to
        // transfer.
        selectedFolder = folders.get(position);
        ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择接收人", this);
        param.nCallerData = 3000;
        // Only the project members passed in memberIds can be picked as the new creator.
        param.sourceItems = ContactDoc.getInstance().getContactsFromArray(memberIds);
        param.parentId = 0L;
        param.bGlobalSearch = false;
        param.bSelectMode = true;
        param.bMultiSelect = false;
        param.bDepartSelectable = false;
        // The picker reports its choice back through onSelect on this activity.
        param.selectDone = this;
        ContactBookActivity.runActivity(this, param);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.project_disc_pmn_menu, menu);
        menu.findItem(R.id.action_search).setIcon(R.drawable.ic_search_black);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            // Opens search with this screen's parent folder and members, so results stay within
            // the same scope.
            SearchByTypeActivity.actionByTypeAndId(this, 11, parentId, memberIds);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Passes false, so a pull-to-refresh reloads page one but does not scroll.
        loadSharedFolders(false);
    }

    @Override
    public void onLoad() {
        // Appends the next page: with 20 folders already loaded it requests offset 20 and limit
        // 10, then resets the swipe widget in onFinish.
        PelvaraRestClient.get("onlinedisk/querySharedByRange/v2").tag(this).params("userId", userId).params("parentId", parentId).params("offset", String.valueOf(folders.size())).params("limit", String.valueOf(pageSize)).execute(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectDiskFolder>>>() {
            @Override
            public void onFinish() {
                swipeLayout.dissmissLoading();
                swipeLayout.setRefreshing(false);
                swipeLayout.setState(2);
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<ProjectDiskFolder>> response) {
                WbgListModel<ProjectDiskFolder> data = response.data;
                if (data != null) {
                    // An empty page shows a no-more-data toast, yet updateFolders still runs,
                    // appending nothing and re-notifying the adapter.
                    if (data.items.isEmpty() || data.items.size() == 0) {
                        showToast(R.string.no_more_data);
                    }
                    updateFolders(false, data.items);
                }
            }
        });
    }

    @Override
    public boolean onSelect(List<Long> selectList, int caller_data) {
        if (selectedFolder != null) {
            // Single-select mode, so only the first ID is used; an empty selection list would
            // throw here.
            final long newCreatorId = selectList.get(0);
            final String toName = ContactDoc.getInstance().getContact(newCreatorId).getFullName();
            ProjectDiskFolder folder = selectedFolder;
            final String fromName = folder.creatorIdInfo.fullname;
            final String folderName = folder.name;
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            // Confirmation text is formatted with the folder name, the current creator and the
            // chosen new creator, in that order.
            builder.content(getString(R.string.project_change_folder_confirm, folderName, fromName, toName)).positiveText(getString(R.string.submit)).negativeText(getString(R.string.cancel)).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // Reads the selectedFolder field when the button is pressed, not the local
                    // copy taken above.
                    replaceCreator(selectedFolder.id, newCreatorId);
                }
            });
            builder.build().show();
        }
        // Returns true whether or not a folder was selected.
        return true;
    }

}
