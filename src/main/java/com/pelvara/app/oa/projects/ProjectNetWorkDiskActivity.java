package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.ui.disk.DiskFragment;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.projects.netdisk.ProjectRecentFragment;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.List;

/**
 * A project's share of the network disk: the project's root folder (DiskFragment in project-root
 * mode) and, on the second tab, the project's recent files (ProjectRecentFragment). Members who
 * may change folder permissions get a menu entry to ProjectDiskPermissionActivity.
 */
public class ProjectNetWorkDiskActivity extends BaseActivity {

    private static final String EXTRA_FOLDER_ID = "folderId";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_PROJECT_ID = "projectId";
    private static final String EXTRA_PERMISSION = "userPermission";
    private static final String EXTRA_MEMBER_IDS = "memberIds";

    private String folderId;
    private long projectId;
    private long userPermission;
    private long[] memberIds;
    private Fragment diskFragment;
    private ProjectRecentFragment recentFragment;
    private boolean recentShown;

    public static void startDiskContent(Context context, String folderId, String title, long projectId,
                                        long userPermission, List<Long> memberIds) {
        Intent intent = new Intent(context, ProjectNetWorkDiskActivity.class);
        intent.putExtra(EXTRA_FOLDER_ID, folderId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_PROJECT_ID, projectId);
        intent.putExtra(EXTRA_PERMISSION, userPermission);
        long[] ids = new long[memberIds == null ? 0 : memberIds.size()];
        for (int i = 0; i < ids.length; i++) {
            Long id = memberIds.get(i);
            ids[i] = id == null ? 0 : id;
        }
        intent.putExtra(EXTRA_MEMBER_IDS, ids);
        intent.putExtra("_from", "_from_project");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_network_disk_activity);
        initToolbar();
        Intent intent = getIntent();
        folderId = intent.getStringExtra(EXTRA_FOLDER_ID);
        projectId = intent.getLongExtra(EXTRA_PROJECT_ID, 0);
        userPermission = intent.getLongExtra(EXTRA_PERMISSION, 0);
        memberIds = intent.getLongArrayExtra(EXTRA_MEMBER_IDS);
        setTitle(intent.getStringExtra(EXTRA_TITLE));
        PelvaraAgent.onEvent("M00068");

        RadioGroup tabs = findViewById(R.id.rg_tabs);
        tabs.check(R.id.rb_files);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId == R.id.rb_recent);
            }
        });
        showTab(false);
    }

    private Fragment createDiskFragment() {
        FolderModel root = FolderModel.emptyInstance();
        root.id = folderId;
        root.name = getIntent().getStringExtra(EXTRA_TITLE);
        root.isProjectFolderRoot = true;
        Bundle args = new Bundle();
        args.putInt("action", 800);
        args.putBoolean("type_folder", true);
        args.putSerializable("bundle", root);
        args.putString("projectId", String.valueOf(projectId));
        args.putBoolean("isProjectRoot", true);
        DiskFragment fragment = new DiskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showTab(boolean recent) {
        recentShown = recent;
        Fragment target;
        if (recent) {
            if (recentFragment == null) {
                recentFragment = new ProjectRecentFragment();
                Bundle args = new Bundle();
                args.putLong("projectId", projectId);
                recentFragment.setArguments(args);
            }
            target = recentFragment;
        } else {
            if (diskFragment == null) {
                diskFragment = createDiskFragment();
            }
            target = diskFragment;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, target)
                .commitAllowingStateLoss();
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        MenuItem item = menu.findItem(R.id.tv_right);
        if (item != null) {
            if (recentShown) {
                item.setTitle("编辑");
                item.setVisible(true);
            } else {
                item.setTitle("权限设置");
                item.setVisible(ProjectUtils.canChangeFolderPermission(userPermission));
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            if (recentShown) {
                if (recentFragment != null) {
                    recentFragment.toggleEditMode();
                }
            } else {
                ProjectDiskPermissionActivity.startAction(this, folderId, memberIds);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
