/*
 * Reuses the folder-creation screen to edit an existing folder's name and authority groups,
 * working on fields inherited from CreateFolderActivity (parentFolder, projectRoot, projectId,
 * authorityGroups, roleList, adapter and the views). setupTitle decides where the groups come
 * from: the passed folder for ordinary folders, or two chained requests, the project role list and
 * then the folder info, for a project root. Pressing ok saves through one of two endpoints. A
 * project root goes to updateRootFolder, and any other folder is validated and sent by
 * submitFolder. Both close the screen with RESULT_OK on success.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create.CreateFolderActivity;
import com.pelvara.app.oa.networkdisk.model.AuthorityGroup;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectCreateRootFolder;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DiskFolderSettingActivity extends CreateFolderActivity {

    /**
     * Returns the passed-in folder object itself with its name replaced by the edited text, so
     * parentFolder is changed in place before validation runs. Its id, level and group list go
     * into the request as they are.
     */
    private FolderModel buildFolderModel() {
        FolderModel folderModel = parentFolder;
        folderModel.name = getFolderName();

        return folderModel;
    }

    /**
     * Rejects an empty name by shaking the name field and showing a toast. For folders with level
     * at most 1, it also requires some authority group with a non-empty getGroups(); deeper
     * folders skip that check.
     */
    private boolean validateInput(FolderModel folderModel) {
        if (TextUtils.isEmpty(getFolderName())) {
            Utils.shakeView(mNameLayout);
            showToast(R.string.input_folder_name);
            return false;
        }

        if (folderModel.level <= 1) {
            // at least one authority group needs a scope
            boolean isAuthorized = false;
            // Stops at the first group with a non-empty scope. For example, scopes of sizes 0 and
            // 2 pass on the second group, while all zeros fail.
            for (int i = 0; i < CollectionUtils.size(folderModel.authorityGroups); i++) {
                AuthorityGroup authorityGroup = authorityGroups.get(i);
                if (CollectionUtils.size(authorityGroup.getGroups()) != 0) {
                    isAuthorized = true;
                    break;
                }
            }

            if (!isAuthorized) {
                // Shakes the scope area of the first visible row only when at least one row is
                // laid out, so getChildAt(0) is never called on an empty layout.
                if (mRecyclerView.getLayoutManager().getChildCount() > 0) {
                    Utils.shakeView(mRecyclerView.getLayoutManager().getChildAt(0).findViewById(R.id.scope_layout));
                }
                showToast(R.string.choose_folder_scope);
                return false;
            }
        }
        return true;
    }

    /**
     * Loads project roles (roleFlag 0) under a progress dialog, hands them to the adapter as
     * options, then chains loadFolderInfo. An error shows the message and skips the folder load.
     * Null data is replaced by an empty list before it reaches roleList and the adapter.
     */
    private void loadRoleData() {
        showDialog();
        PelvaraRestClient.get("project/role/list")
                .params("roleFlag", String.valueOf(0))
                .execute(new WbgResponseCallback<WbgResponse<List<MutiSelectModel>>>() {
            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                showToast(message);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<List<MutiSelectModel>> response) {
                if (response.data == null) {

                    response.data = new ArrayList<>();
                }

                DiskFolderSettingActivity.this.roleList = response.data;
                adapter.setRoleOptions(DiskFolderSettingActivity.this.roleList);
                loadFolderInfo();
            }
        });
    }

    /**
     * Posts projectId and the folder id to fetch the saved role relations. Only a non-empty
     * rolesRelations replaces authorityGroups and refreshes the adapter; otherwise the adapter
     * keeps its current items. Exceptions while building or sending the request are caught and
     * ignored.
     */
    private void loadFolderInfo() {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("projectId", projectId);
            jsonObject.put("folderId", parentFolder.id);
            PelvaraRestClient.post("project/onlinedisk/showFolderInfo").tag(this)
                    .body(jsonObject.toString())
                    .execute(new WbgResponseCallback<WbgResponse<ProjectCreateRootFolder>>() {
                        @Override
                        public void onError(String code, String message) {
                            super.onError(code, message);
                        }

                        @Override
                        public void onSuccess(WbgResponse<ProjectCreateRootFolder> response) {
                            ProjectCreateRootFolder result = response.data;

                            if(result != null){


                                if(result.rolesRelations != null && result.rolesRelations.size() > 0){
                                    authorityGroups = result.rolesRelations;
                                    // Role options are set again before the items, so rows rebound
                                    // by notifyDataSetChanged see the loaded roles.
                                    adapter.setRoleOptions(roleList);
                                    adapter.setItems(authorityGroups);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        }
                    });
        } catch (Exception e) {

        }

    }

    /**
     * Opens the dialog before validating, so the failure path must dismiss it itself: no request
     * is made and no onFinish follows. Valid input is sent with PUT as JSON to
     * onlinedisk/{id}/update; for example, id 42 gives onlinedisk/42/update.
     */
    private void submitFolder() {
        showDialog(300L);
        final FolderModel folderModel = buildFolderModel();
        if (!validateInput(folderModel)) {
            dismissDialog();
            return;
        }
        PelvaraRestClient.putWithAbsCallback(DiskFolderSettingActivity.this,
                String.format("onlinedisk/%1$s/update", folderModel.id), null,
                Convert.toJson(folderModel), new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String code, String message) {
                        showToast(message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> dstu) {
                        showToast("设置成功");
                        // Reports success to a caller that started this screen for a result.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * Saves a project root through its own endpoint, without calling validateInput. The body comes
     * from the inherited buildProjectRootFolder, with parentId cleared and folderId set to this
     * folder.
     */
    private void updateRootFolder() {
        showDialog();
        ProjectCreateRootFolder folder = buildProjectRootFolder();
        folder.parentId = null;
        folder.folderId = parentFolder.id;

        PelvaraRestClient.post("project/onlinedisk/updateRootFolder")
                .tag(this)
                .body(Convert.toJson(folder))
                .execute(new WbgResponseCallback<WbgResponse<FolderModel>>() {
                    @Override
                    public void onError(String code, String message) {
                        showToast(message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<FolderModel> folderModel) {
                        // Only a reply with non-null data closes the screen. A reply with null
                        // data leaves it open with no toast, and only a null reply shows the
                        // failure toast.
                        if (folderModel != null) {
                            if (folderModel.data != null) {
                                FolderModel.initChildren(folderModel.data);
                                Toast.makeText(DiskFolderSettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            Toast.makeText(DiskFolderSettingActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    public static void runActivity(Context context, FolderModel folderModel) {
        Intent intent = new Intent(context, DiskFolderSettingActivity.class);
        intent.putExtra("bundle", folderModel);
        context.startActivity(intent);
    }

    /**
     * Does nothing when context is not an Activity, since only an Activity can start another for a
     * result.
     */
    public static void runActivityForResult(Context context, FolderModel folderModel, int
            requestCode) {
        if (context instanceof Activity) {
            Intent intent = new Intent(context, DiskFolderSettingActivity.class);
            intent.putExtra("bundle", folderModel);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Also passes the project-root flag and project id; the flag goes under the lower-case key
     * isprojectroot.
     */
    public static void runActivityForResult(Context context, FolderModel folderModel, int requestCode, boolean projectRoot, String projectId) {
        if (context instanceof Activity) {
            Intent intent = new Intent(context, DiskFolderSettingActivity.class);
            intent.putExtra("bundle", folderModel);
            intent.putExtra("isprojectroot", projectRoot);
            intent.putExtra("projectId", projectId);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Always passes false to the parent whatever addGroup is, then pre-fills the name and puts the
     * cursor at its end. For ordinary folders the scope list and add button appear only at level
     * 1; project roots keep whatever visibility the parent set.
     */
    @Override
    protected void setupRecyclerView(boolean addGroup) {
        super.setupRecyclerView(false);
        mNameEdit.setText(parentFolder.name);
        mNameEdit.setSelection(mNameEdit.getText().length());
        if (!projectRoot) {
            if (parentFolder == null || parentFolder.level != 1) {
                hideView(mRecyclerView);
                hideView(mAddItemBtn);
            } else {
                showView(mRecyclerView);
                showView(mAddItemBtn);
            }
        }
    }

    @Override
    protected void setupTitle() {
        // Also starts the data loading. Project roots fetch roles and then folder info. Other
        // folders reuse the passed folder's own list object as authorityGroups, so changes to that
        // list also change parentFolder.authorityGroups, which submitFolder sends.
        initTitle("设置权限", 16);
        setOnMenuItemSelectedListener(this);

        if(projectRoot){
            loadRoleData();
        }else {
            authorityGroups = parentFolder.authorityGroups;
        }

    }

    /**
     * Returns true for every id; only ok acts, choosing the save path by projectRoot.
     */
    @Override
    public boolean onMenuItemSelected(int id) {
        switch (id) {
            case R.id.ok:
                if (projectRoot) {
                    updateRootFolder();
                } else {
                    submitFolder();
                }
                break;
        }
        return true;
    }
}
