/*
 * Shows a read-only list of a folder's authority groups, each row pairing an access description
 * with the groups or roles it applies to. onCreate reads the intent extras, then initView adds a
 * footer link and a header with the folder name. For ordinary folders the list binds straight from
 * the folder's own authorityGroups. For a project root it first fetches the project role list into
 * roles, then fetches the folder info and binds its rolesRelations, building each row's group text
 * from roles. The ok menu item closes the screen.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.AuthorityGroup;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.projects.RolesAboutActivity;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectCreateRootFolder;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NDViewAuthorityActivity extends NetDiskBaseActivity {

    private TextView clickDetailView;
    private View footerView;
    private ListView listView;
    /**
     * Project role options filled by loadRoleData; bindAuthorityList reads it only in project-root
     * mode, so it must be set before loadFolderInfo binds.
     */
    private List<MutiSelectModel> roles;
    private FolderModel folder;
    /**
     * Selects the server-driven loading path and decides how each row's access string and group
     * text are built.
     */
    private boolean projectRoot;

    private String projectId;


    /**
     * Keys must match those written by runActivity. A missing isProjectRoot defaults to false, and
     * a missing folder leaves null, which initView turns into an error toast and finish.
     */
    private void readExtras(Intent intent) {
        this.folder = (FolderModel) intent.getSerializableExtra("bundle");
        this.projectRoot = intent.getBooleanExtra("isProjectRoot",false);
        this.projectId = intent.getStringExtra("projectId");
    }

    /**
     * Requests the folder's details for projectId and folder.id, and binds the list only when the
     * reply carries a non-empty rolesRelations. A null reply, an empty list or an error leaves the
     * list unbound. Called only from loadRoleData, after roles is set.
     */
    private void loadFolderInfo(){

        // Exceptions from building the JSON body or starting the request are caught and dropped,
        // so the screen just shows no rows.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("projectId",projectId);
            jsonObject.put("folderId",folder.id);
            PelvaraRestClient.post("project/onlinedisk/showFolderInfo").tag(this)
                    .body(jsonObject.toString())
                    .execute(new WbgResponseCallback<WbgResponse<ProjectCreateRootFolder>>() {
                        // No handling beyond the base callback's; no toast is shown here.
                        @Override
                        public void onError(String code, String message) {
                            super.onError(code, message);
                        }

                        @Override
                        public void onSuccess(WbgResponse<ProjectCreateRootFolder> response) {
                            ProjectCreateRootFolder result = response.data;

                            if(result != null){


                                if(result.rolesRelations != null && result.rolesRelations.size() > 0){
                                    bindAuthorityList(listView, result.rolesRelations);
                                }
                            }

                        }
                    });
        }catch (Exception e){

        }

    }


    /**
     * Turns each AuthorityGroup into a two-key map. The entries of key line up by position with
     * ids, so "authority" fills tv_authority and "group" fills tv_group_name in each
     * authority_item row. Two groups give two rows; an empty list gives an adapter with no rows.
     */
    private void bindAuthorityList(ListView listView, List<AuthorityGroup> authorityGroups) {
        List<Map<String, String>> mapList = new ArrayList<>();
        for (AuthorityGroup group : authorityGroups) {
            Map<String, String> map = new HashMap<>();
            map.put("authority", Access.buildAccessString(group.getAuthorities(),this.projectRoot));

            // Project-root groups hold role references that need the role list to become text;
            // other folders already carry a readable groups string.
            if(this.projectRoot){
                map.put("group", MutiSelectModel.genRolesString(roles, group.getRoles()));
            }else {
                map.put("group", group.getGroupsInfo());
            }

            mapList.add(map);
        }
        String[] key = new String[]{"authority", "group"};
        int[] ids = new int[]{R.id.tv_authority, R.id.tv_group_name};
        listView.setAdapter(new SimpleAdapter(NDViewAuthorityActivity.this, mapList, R.layout.authority_item, key, ids));
    }

    /**
     * Must run after readExtras, since it reads folder and projectRoot to build the header and
     * choose the data path.
     */
    private void initView() {
        initTitle("查看权限",0);
        setOnMenuItemSelectedListener(this);
        footerView = LayoutInflater.from(this).inflate(R.layout.authority_buttom, null);
        listView = findViewById(R.id.list_view);
        // Header and footer are added before any adapter is set, which ListView on older Android
        // versions requires.
        listView.addFooterView(footerView);
        clickDetailView = footerView.findViewById(R.id.click_detail);

        clickDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NDViewAuthorityActivity.this,RolesAboutActivity.class);
                // Passes the mode on so the opened screen knows whether this is a project root.
                intent.putExtra("isProjectRoot",projectRoot);
                startActivity(intent);
            }
        });

        if (folder == null) {
            Toast.makeText(this, "查看权限失败", Toast.LENGTH_SHORT).show();
            // finish() does not stop this method; the else branch is what keeps folder from being
            // dereferenced.
            finish();
        } else {
            // Missing groups still show the failure toast, but the screen stays open, and in the
            // non-project-root path an empty list is bound so the header with the name still
            // appears.
            if(folder.authorityGroups == null){
                Toast.makeText(this, "查看权限失败", Toast.LENGTH_SHORT).show();
                folder.authorityGroups = new ArrayList<>();
            }
            View headerView = LayoutInflater.from(this).inflate(R.layout.authority_header, null);
            TextView textView = headerView.findViewById(R.id.tv_name);
            textView.setText(folder.name);
            listView.addHeaderView(headerView);
            if(projectRoot){
                loadRoleData();
            }else {
                bindAuthorityList(listView, folder.authorityGroups);
            }
        }
    }

    /**
     * Fetches the project roles (roleFlag 0) under a progress dialog, stores them in roles and
     * only then calls loadFolderInfo, so bindAuthorityList never runs in project-root mode without
     * the role list. Null data becomes an empty list so later lookups get a list. An error shows
     * the server message and ends the chain, so no rows are bound.
     */
    private void loadRoleData() {
        showDialog();
        PelvaraRestClient.get("project/role/list")
                .params("roleFlag",String.valueOf(0))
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
                if(response.data == null){

                    response.data = new ArrayList<>();
                }

                NDViewAuthorityActivity.this.roles = response.data;
                loadFolderInfo();
            }
        });
    }

    /**
     * Writes the three extras under the keys readExtras expects.
     */
    public static void runActivity(Context context, FolderModel folderModel,boolean projectRoot,String projectId){
        Intent intent = new Intent(context, NDViewAuthorityActivity.class);
        intent.putExtra("bundle", folderModel);
        intent.putExtra("isProjectRoot",projectRoot);
        intent.putExtra("projectId",projectId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nd_view_authority);
        readExtras(getIntent());
        initView();
    }

    /**
     * Returns true for every id, so every selection counts as handled; only ok has an effect,
     * closing the screen.
     */
    @Override
    public boolean onMenuItemSelected(int id) {
        switch (id){
            case R.id.ok:
                finish();
                break;
        }
        return true;
    }
}
