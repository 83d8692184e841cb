/*
 * Shows what a project role may do as groups of checkboxes, one group per area: task boards,
 * tasks, members, the file disk, statistics, calendar and project settings. onCreate reads the
 * role id, title and permission value from the intent, and initView turns that value into labelled
 * items through ProjectUtils checks and lays each group into its AutoLinearLayout. For role ids
 * "-1" and "-2" the permission is taken from the current project in ProjectDataStore instead of
 * the intent.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.ProjectDataStore;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.AutoLinearLayout;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ProjectRoleDetailActivity extends BaseActivity {

    private String modelName;
    /**
     * The single permission value that every item list is derived from; it must be set before
     * initView runs.
     */
    private long permission;
    @BindView(R.id.taskBoardLayout)
    AutoLinearLayout taskBoardLayout;
    @BindView(R.id.taskLayout)
    AutoLinearLayout taskLayout;
    @BindView(R.id.memberLayout)
    AutoLinearLayout memberLayout;
    @BindView(R.id.netdiskLayout)
    AutoLinearLayout netdiskLayout;
    @BindView(R.id.statisLayout)
    AutoLinearLayout statisLayout;
    @BindView(R.id.calendarLayout)
    AutoLinearLayout calendarLayout;
    @BindView(R.id.projectSettingLayout)
    AutoLinearLayout projectSettingLayout;

    /**
     * One checkbox to draw: its checked state and its visible label.
     */
    private static class BoxItem {
        public boolean checked;
        public String label;

        public BoxItem(boolean checked, String label) {
            this.checked = checked;
            this.label = label;
        }
    }

    private View createCheckBox(BoxItem item) {
        // Inflated with no parent, so the layout root's own params are dropped; fillLayout
        // supplies the params when it adds the box.
        CheckBox view = (CheckBox) getLayoutInflater().inflate(R.layout.project_role_detail_checkbox, null, false);
        if (view != null) {
            view.setChecked(item.checked);
            view.setText(item.label);
        }
        return view;
    }

    private List<BoxItem> memberItems() {
        List<BoxItem> items = new ArrayList<>();
        items.add(new BoxItem(ProjectUtils.canAddMember(permission), "添加成员"));
        items.add(new BoxItem(ProjectUtils.canSetMember(permission), "成员设置"));
        items.add(new BoxItem(ProjectUtils.canRemoveMember(permission), "移除成员"));
        return items;
    }

    /**
     * isWatchOnlineDisk is passed in rather than derived here; initView supplies
     * canWatchOnlineDisk.
     */
    private List<BoxItem> netdiskItems(boolean isWatchOnlineDisk) {
        List<BoxItem> items = new ArrayList<>();
        items.add(new BoxItem(isWatchOnlineDisk, "查看"));
        items.add(new BoxItem(ProjectUtils.canCreateRootFolderPermission(permission), "新建根目录文件夹"));
        items.add(new BoxItem(ProjectUtils.canChangeFolderPermission(permission), "移交权限"));
        return items;
    }

    /**
     * Shared by the statistics and calendar groups, each of which passes its own view check.
     */
    private List<BoxItem> viewOnlyItems(boolean isViewChecked) {
        List<BoxItem> items = new ArrayList<>();
        items.add(new BoxItem(isViewChecked, "查看"));
        return items;
    }

    private List<BoxItem> projectSettingItems() {
        List<BoxItem> items = new ArrayList<>();
        items.add(new BoxItem(ProjectUtils.canEditProjectInfo(permission), "编辑项目资料"));
        items.add(new BoxItem(ProjectUtils.canAddCustomer(permission), "添加客户"));
        items.add(new BoxItem(ProjectUtils.canWatchCustomer(permission), "查看客户"));
        items.add(new BoxItem(ProjectUtils.canDeleteCustomer(permission), "解除客户"));
        items.add(new BoxItem(ProjectUtils.canArchiveProject(permission), "归档项目"));
        items.add(new BoxItem(ProjectUtils.canUnarchiveProject(permission), "恢复项目"));
        items.add(new BoxItem(ProjectUtils.canDeleteProject(permission), "删除项目"));
        return items;

    }


    /**
     * Clears the layout first, so calling it again replaces the group instead of appending to it.
     * Each box gets wrap-content size with a 20 dp right margin.
     */
    private void fillLayout(List<BoxItem> items, AutoLinearLayout linearLayout) {
        linearLayout.removeAllViews();
        for (BoxItem item : items) {
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = Utils.dp2px(20.0F);
            linearLayout.addView(createCheckBox(item), layoutParams);
        }
    }

    private List<BoxItem> taskBoardItems() {
        List<BoxItem> items = new ArrayList<>();
        items.add(new BoxItem(ProjectUtils.canCreateTaskboard(permission), "新建"));
        items.add(new BoxItem(ProjectUtils.canEditTaskboard(permission), "编辑"));
        items.add(new BoxItem(ProjectUtils.canWatchTaskboard(permission), "查看"));
        items.add(new BoxItem(ProjectUtils.canMoveTaskboard(permission), "任务板移动"));
        items.add(new BoxItem(ProjectUtils.canMoveTask(permission), "任务移动"));
        items.add(new BoxItem(ProjectUtils.canDeleteTaskboard(permission), "删除"));
        return items;
    }

    private List<BoxItem> taskItems() {
        List<BoxItem> items = new ArrayList<>();
        items.add(new BoxItem(ProjectUtils.canCreateTask(permission), "新建"));
        items.add(new BoxItem(ProjectUtils.canEditTaskboard(permission), "编辑"));
        items.add(new BoxItem(ProjectUtils.canWatchTask(permission), "查看"));
        return items;
    }

    /**
     * Each group is filled independently from the same permission value, so the order of these
     * calls does not change the result.
     */
    private void initView() {
        fillLayout(taskBoardItems(), taskBoardLayout);
        fillLayout(taskItems(), taskLayout);
        fillLayout(memberItems(), memberLayout);
        fillLayout(netdiskItems(ProjectUtils.canWatchOnlineDisk(permission)), netdiskLayout);
        fillLayout(viewOnlyItems(ProjectUtils.canWatchStat(permission)), statisLayout);
        fillLayout(viewOnlyItems(ProjectUtils.canWatchCalendar(permission)), calendarLayout);
        fillLayout(projectSettingItems(), projectSettingLayout);
    }

    /**
     * permission is used only when roleId is neither "-1" nor "-2"; otherwise onCreate reads the
     * current project's value.
     */
    public static void startAction(Context context, String roleId, long permission, String modelName) {
        Intent intent = new Intent(context, ProjectRoleDetailActivity.class);
        intent.putExtra("id", roleId);
        intent.putExtra("permission", permission);
        intent.putExtra("modelName", modelName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_role_detail_layout);
        ButterKnife.bind(this);
        initToolbar();
        String roleId = getIntent().getStringExtra("id");
        modelName = getIntent().getStringExtra("modelName");

        if (TextUtils.isEmpty(modelName)) {
            setTitle("项目成员角色权限");
        } else {
            setTitle(modelName);
        }
        // TextUtils.equals accepts a null roleId, which then falls through to the intent branch.
        if (TextUtils.equals(roleId, "-1") || TextUtils.equals(roleId, "-2")) {
            permission = ProjectDataStore.getInstance().getProject().userPermission;
        } else {
            // A missing extra yields 0, and every ProjectUtils check then receives 0.
            permission = getIntent().getLongExtra("permission", 0L);
        }

        initView();
    }
}
