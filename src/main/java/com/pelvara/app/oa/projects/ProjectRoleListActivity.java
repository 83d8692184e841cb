/*
 * Lets the user pick project roles from a server list, in single-select or multi-select mode
 * depending on which startAction overload launched it. onCreate reads the mode and the prior
 * selection from the intent and wires the adapter, then loadRoleData fetches the roles and hands
 * them to the adapter together with that selection. Tapping a row's arrow opens
 * ProjectRoleDetailActivity for that role. In multi-select mode the toolbar submit item returns
 * the full list and the chosen ids to the caller.
 */
package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.ProjectSingleAdapter;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProjectRoleListActivity extends BaseActivity {

    /**
     * Null until loadRoleData succeeds; submitSelection returns it as it is.
     */
    private List<MutiSelectModel> roleList;

    private ProjectSingleAdapter adapter;

    @BindView(R.id.recycleView)
    RecyclerView recycleView;

    private List<String> mutiSelectIds;//多选状态下，原来选中状态的ids

    private boolean isMultiSelect;

    /**
     * Replaced in onCreate by the intent extra, which is null when the multi-select overload
     * launched the screen; only single-select mode reads it.
     */
    private String selectId = "-2";


    /**
     * Result extras: "mutirolelist" carries every loaded role and "selectrolelist" the adapter's
     * selected ids, both cast to Serializable for the Intent.
     */
    private void submitSelection() {
        Intent intent = new Intent();
        intent.putExtra("mutirolelist", (Serializable) roleList);
        intent.putExtra("selectrolelist", (Serializable) adapter.getSelectIds());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void loadRoleData() {
        showDialog();
        // The progress dialog shown here is dismissed in onFinish.
        BaseRequest getRequest = PelvaraRestClient.get("project/role/list");
        // roleFlag is sent as the string "0".
        getRequest.param("roleFlag", String.valueOf(0));
        ((GetRequest) getRequest).execute(new WbgResponseCallback<WbgResponse<List<MutiSelectModel>>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                showToast(errorMessage);
            }

            @Override
            public void onSuccess(WbgResponse<List<MutiSelectModel>> response) {
                // A null list becomes an empty one, so the adapter always receives a non-null
                // list.
                if (response.data == null)
                    response.data = new ArrayList<>();
                roleList = response.data;
                if (isMultiSelect) {
                    adapter.setMultiSelectData(roleList, true, true, mutiSelectIds, true);
                } else {
                    adapter.setSingleSelectData(roleList, true, selectId);
                }
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * Both overloads start the screen with request code 3.
     */
    public static void startAction(Activity mContext, String selectId) {
        Intent intent = new Intent(mContext, ProjectRoleListActivity.class);
        intent.putExtra("selectId", selectId);
        mContext.startActivityForResult(intent, 3);
    }

    public static void startAction(Activity mContext, List<String> mutiSelectIds) {
        Intent intent = new Intent(mContext, ProjectRoleListActivity.class);
        intent.putExtra("mutiSelectIds", (Serializable) mutiSelectIds);
        intent.putExtra("isMutiSelect", true);
        mContext.startActivityForResult(intent, 3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_role_list_layout);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("选择项目角色");
        selectId = getIntent().getStringExtra("selectId");
        // Unchecked cast of the extra; it is null when the single-select overload launched the
        // screen.
        mutiSelectIds = (List<String>) getIntent().getSerializableExtra("mutiSelectIds");
        isMultiSelect = getIntent().getBooleanExtra("isMutiSelect", false);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ProjectSingleAdapter(this);
        adapter.setArrowClickListener(new ProjectSingleAdapter.OnRightArrowClickListener() {
            @Override
            public void onRightArrowClick(MutiSelectModel mutiSelectModel) {
                ProjectRoleDetailActivity.startAction(ProjectRoleListActivity.this,
                        mutiSelectModel.getId(), mutiSelectModel.getPermission(), mutiSelectModel.getTitle());
            }
        });
        recycleView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        loadRoleData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only multi-select mode gets a menu item, reusing the action_search item with its title
        // changed to the submit text.
        if (isMultiSelect) {
            getMenuInflater().inflate(R.menu.project_disc_pmn_menu, menu);
            MenuItem item = menu.findItem(R.id.action_search);
            item.setTitle(R.string.submit);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Submit runs only in multi-select mode, and the event is still passed to super
        // afterwards.
        if (item.getItemId() == R.id.action_search) {
            if (isMultiSelect) {
                submitSelection();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
