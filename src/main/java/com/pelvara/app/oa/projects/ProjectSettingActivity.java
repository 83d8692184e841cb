/*
 * Shows the settings screen of one project. The project id comes from the launching intent, either
 * as a long extra or, for deep links, as a string extra. A ProjectSettingPresenter is built over a
 * ProjectDataSourceImpl for that id and asked to load the project's details. It answers through
 * the View callbacks: initMemberData fills the member grid, and initViewByUserPermission shows or
 * hides the action rows. Row and avatar clicks open other screens or confirm dialogs that call
 * back into the presenter, and OnProjectChangedEvent posts for the same project make the screen
 * reload or close.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.MemberAdapter;
import com.pelvara.app.oa.projects.data.ProjectDataSourceImpl;
import com.pelvara.app.oa.projects.data.ProjectDataStore;
import com.pelvara.app.oa.projects.data.ProjectMemberController;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.polymer.ProjectSettingContract;
import com.pelvara.app.oa.projects.presenter.ProjectSettingPresenter;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.app.oa.projects.view.CustomGridView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ProjectSettingActivity extends BaseActivity implements ProjectSettingContract.View {

    /**
     * Created in initArgument and replaceable through setPresenter; every click handler and
     * onDestroy use it, so it must be set before the view can be touched.
     */
    ProjectSettingContract.Presenter presenter;
    /**
     * Stays 0 when neither intent form yields an id, and the presenter and its data source are
     * then built with 0.
     */
    private long projectId;
    @BindView(R.id.member_gridView) CustomGridView memberGridView;
    @BindView(R.id.project_member_count) TextView project_member_count; //成员总数
    /**
     * The adapter holds this same list, so initMemberData clears and refills it in place rather
     * than replacing it, then notifies the adapter.
     */
    private List<UserMeta> members = new ArrayList<>(); //网格中显示的成员
    private MemberAdapter memberAdapter;
    @BindView(R.id.project_member_layout) RelativeLayout projectMemberLayout;
    @BindView(R.id.project_custom_layout) RelativeLayout projectCustomLayout;

    @BindView(R.id.project_approval_layout) RelativeLayout projectApprovalLayout;
    @BindView(R.id.project_copy_layout) RelativeLayout projectCopyLayout;
    @BindView(R.id.project_archive_layout) RelativeLayout projectArchiveLayout;
    @BindView(R.id.project_archive_txt) TextView archiveTxt;
    @BindView(R.id.project_delete_layout) TextView projectDeleteLayout;

    /**
     * opens the settings page of the given project
     *
     * @param context
     * @param projectId
     */
    public static void startAction(Context context, long projectId) {
        // The id travels as a long extra, which is the first form initArgument reads.
        Intent intent = new Intent(context, ProjectSettingActivity.class);
        intent.putExtra("projectId", projectId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_setting_layout);
        ButterKnife.bind(this);
        // Events arrive through onEventMainThread only between this registration and the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        initToolbar();
        setTitle(R.string.project_setting);
        // initArgument must come first because it creates the presenter used on the load below,
        // and initAdapter must run before that load so that initMemberData finds memberAdapter
        // already set.
        initArgument();
        initView();
        initAdapter();
        // When the intent sets "test_project" to true, no details are loaded, so the grid stays
        // empty and the rows keep their layout visibility.
        boolean isTest = getIntent().getBooleanExtra("test_project", false);
        if (!isTest) {
            this.presenter.loadProjectDetail(projectId);
        }
    }

    /**
     * 获取传过来的参数
     */
    private void initArgument() {
        projectId = getIntent().getLongExtra("projectId", 0);
        // A deep link carries projectId as a string, so the long read above gives the default 0
        // and the string is parsed instead; for example "123" becomes 123, and an empty or absent
        // string leaves 0.
        if (projectId == 0) {
            //由外部深链接而来
            if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
                String projectIdStr = getIntent().getStringExtra("projectId");
                if (!TextUtils.isEmpty(projectIdStr)) {
                    projectId = StringUtils.toLong(projectIdStr);
                }
            }
        }
        // The presenter is built only after the id is final, so its data source gets the resolved
        // id.
        presenter = new ProjectSettingPresenter(this, new ProjectDataSourceImpl(projectId));
    }

    /**
     * Grid listener: tapping an avatar opens that member's detail screen, and tapping the add cell
     * opens the add-member screen.
     */
    private MemberAdapter.OnClickUserImgListener userImgClickListener = new MemberAdapter.OnClickUserImgListener() {
        @Override
        public void onUserClick(UserMeta user) {
            //点击头像
            if (presenter.getLeaders() != null) {
                List<UserMeta> leaders = presenter.getLeadersInfo();
                ArrayList<Long> leaderIds = new ArrayList<>();
                for (UserMeta item : leaders) {
                    leaderIds.add(StringUtils.toLong(item.id));
                }
                ProjectMemberController controller = new ProjectMemberController(String.valueOf(projectId), leaderIds, presenter.getUserPermission(), false);
                // Member statuses are read from the shared ProjectDataStore singleton's current
                // project, not from the presenter.
                controller.setMemberStatuses(ProjectDataStore.getInstance().getProject().memberProjectStatus);
                ProjectMemberDetailActivity.runActivity(ProjectSettingActivity.this, user, controller);
            }
        }

        @Override
        public void onAddClick() {
            //添加成员操作
            ArrayList<UserMeta> existedUserMetas = new ArrayList<>();
            CollectionUtils.addAll(existedUserMetas, presenter.getLeadersInfo());
            CollectionUtils.addAll(existedUserMetas, presenter.getParticipatorsInfo());
            List<UserMeta> leaders = presenter.getLeadersInfo();
            ArrayList<Long> leaderIds = new ArrayList<>();
            for (UserMeta item : leaders) {
                leaderIds.add(StringUtils.toLong(item.id));
            }
            ProjectMemberController controller = new ProjectMemberController(existedUserMetas, String.valueOf(projectId), leaderIds, "添加成员", presenter.getUserPermission(), false);
            ProjectAddMemberActivity.runActivity(ProjectSettingActivity.this, controller);
        }

    };

    private void initAdapter() {
        // The adapter gets the members field itself, not a copy made here, so later in-place
        // changes show after notifyDataSetChanged.
        memberAdapter = new MemberAdapter(ProjectSettingActivity.this, members);
        memberAdapter.setOnClickUserImgListener(userImgClickListener);
        memberGridView.setAdapter(memberAdapter);
    }

    private void initView() {
        projectMemberLayout.setOnClickListener(singleClickListener);
        projectCustomLayout.setOnClickListener(singleClickListener);
        projectApprovalLayout.setOnClickListener(singleClickListener);
        projectCopyLayout.setOnClickListener(singleClickListener);
        projectArchiveLayout.setOnClickListener(singleClickListener);
        projectDeleteLayout.setOnClickListener(singleClickListener);
        findViewById(R.id.project_info_layout).setOnClickListener(singleClickListener); //项目信息
    }

    /**
     * One listener shared by every row wired in initView; it branches on the clicked view's id.
     */
    private View.OnClickListener singleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.project_member_layout) {
                //点击跳到成员页面
                ArrayList<UserMeta> existedUserMetas = new ArrayList<>();
                CollectionUtils.addAll(existedUserMetas, presenter.getLeadersInfo());
                CollectionUtils.addAll(existedUserMetas, presenter.getParticipatorsInfo());
                List<UserMeta> leaders = presenter.getLeadersInfo();
                ArrayList<Long> leaderIds = new ArrayList<>();
                for (UserMeta item : leaders) {
                    leaderIds.add(StringUtils.toLong(item.id));
                }
                ProjectMemberController controller = new ProjectMemberController(existedUserMetas, String.valueOf(projectId), leaderIds, getString(R.string.project_member_rights2), presenter.getUserPermission(), false);
                controller.setMemberStatuses(ProjectDataStore.getInstance().getProject().memberProjectStatus);//成员的状态
                ProjectMembersActivity.runActivity(ProjectSettingActivity.this, controller);
                PelvaraAgent.trackEvent("M00067");
            } else if (v.getId() == R.id.project_custom_layout) {
                //点击客户信息
                ProjectCustomerInfoActivity.startAction(ProjectSettingActivity.this, projectId, presenter.getUserPermission(), null, false);
            } else if (v.getId() == R.id.project_approval_layout) {
                //点击审批模块
                ProjectInvokeHelper.openProjectApproval(ProjectSettingActivity.this, String.valueOf(projectId));
            } else if (v.getId() == R.id.project_copy_layout) {
                //点击复制项目
                ProjectCopySelectActivity.startAction(ProjectSettingActivity.this, String.valueOf(projectId), presenter.getUserPermission(), presenter.getRoleRange());
            } else if (v.getId() == R.id.project_archive_layout) {
                //点击归档
                if (!presenter.isClosed() && ProjectUtils.canArchiveProject(presenter.getUserPermission())) {
                    //归档
                    showConfirmDialog(getString(R.string.archive_toast), getString(R.string.archive));
                } else if (ProjectUtils.canUnarchiveProject(presenter.getUserPermission())) {
                    //恢复
                    showConfirmDialog(getString(R.string.restore_archive_toast), getString(R.string.restore));
                }
            } else if (v.getId() == R.id.project_delete_layout) {
                //点击删除
                MaterialDialog.Builder builder = new MaterialDialog.Builder(ProjectSettingActivity.this);
                // Only the positive button reaches presenter.deleteProject; cancelling sends
                // nothing to the presenter.
                builder.content(getString(R.string.project_delete_toast));
                builder.positiveText(getString(R.string.delete));
                builder.negativeText(getString(R.string.cancel));
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        presenter.deleteProject(projectId);
                    }
                });
                builder.build().show();
            } else if (v.getId() == R.id.project_info_layout) {
                // The project info screen receives the id as a decimal string.
                startActivity(ProjectActivity.getIntent(ProjectSettingActivity.this, Long.toString(projectId)));
            }
        }
    };

    /**
     * title is shown as the dialog body and okText labels the confirm button; the cancel button
     * adds no callback.
     */
    private void showConfirmDialog(String title, String okText) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(title);
        builder.positiveText(okText);
        builder.negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The state is checked again when the dialog is confirmed. An open, archivable
                // project is archived and the archive page shown; a closed one with unarchive
                // rights goes to presenter.archiveProject. In any other state confirming does
                // nothing.
                if (!presenter.isClosed() && ProjectUtils.canArchiveProject(presenter.getUserPermission())) {
                    presenter.openArchivePage(projectId);
                } else if (presenter.isClosed() && ProjectUtils.canUnarchiveProject(presenter.getUserPermission())) {
                    presenter.archiveProject(projectId);
                }
            }
        });
        builder.build().show();
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the EventBus unregister and before the superclass runs
        // its own teardown.
        presenter.destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setPresenter(ProjectSettingContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initMemberData(long userPermission, List<UserMeta> metas) {
        // The count uses the full list size before trimming; with 15 members the text shows 15
        // while the grid shows at most 10 cells.
        project_member_count.setText(getString(R.string.project_all_member, metas.size()));
        members.clear();
        // With add permission the grid shows at most 9 avatars plus the add cell; without it, at
        // most 10 avatars. For example, 12 members with add rights give 9 avatars and the add
        // cell.
        boolean canAddShow = ProjectUtils.canAddMember(userPermission);
        if (canAddShow) {
            //只显示9个头像
            if (metas.size() > 9) {
                metas = metas.subList(0, 9);
            }
        } else {
            //只显示10个头像
            if (metas.size() > 10) {
                metas = metas.subList(0, 10);
            }
        }

        if (canAddShow) {
            UserMeta user = new UserMeta();
            // The placeholder is appended after trimming, so it is always the last cell.
            user.id = "-1"; //具有加人权限时显示加号
            metas.add(user);
        }
        members.addAll(metas);
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void initViewByUserPermission(String bizType, long userPermission) {
        // A bizType of "4" counts as closed. The archive row is visible for a closed project with
        // unarchive rights or an open project with archive rights. Its label reads archive only in
        // the open case; for example, a closed project with unarchive rights shows the unarchive
        // label.
        boolean closed = "4".equals(bizType);
        boolean showArchive = closed && ProjectUtils.canUnarchiveProject(userPermission) || !closed && ProjectUtils.canArchiveProject(userPermission);
        this.projectArchiveLayout.setVisibility(showArchive ? View.VISIBLE : View.GONE);
        if (showArchive) {
            archiveTxt.setText(getString(!closed && ProjectUtils.canArchiveProject(userPermission) ? R.string.project_archive : R.string.project_unarchive));
        }
        // Copy, delete, approval and customer rows are set on each call, so a later reload with
        // new permissions updates them too.
        this.projectCopyLayout.setVisibility(View.VISIBLE);//任何时候都可拷贝项目
        this.projectDeleteLayout.setVisibility(ProjectUtils.canDeleteProject(userPermission) ? View.VISIBLE : View.GONE);
        this.projectApprovalLayout.setVisibility(ProjectUtils.canWatchApproval(userPermission) ? View.VISIBLE : View.GONE);
        this.projectCustomLayout.setVisibility(ProjectUtils.canWatchCustomer(userPermission) ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(OnProjectChangedEvent event) {
        // Null events and events for another project id are ignored.
        if (event == null) {
            return;
        }
        if (event.projectId != projectId) {
            return;
        }
        switch (event.type) {
            case OnProjectChangedEvent.PROJECT_DELETED: {
                finish();
                break;
            }
            // Rule and member-update changes reload the details, which runs the grid and
            // permission callbacks again.
            case OnProjectChangedEvent.PROJECT_MEMBER_RULE: {
                presenter.loadProjectDetail(projectId);
                break;
            }
            case OnProjectChangedEvent.PROJECT_MEMBER_REMOVE: {
                // When the removed member is the current account, a deleted event for this project
                // is posted so other subscribers react as to a deletion, and this screen closes;
                // removing anyone else only reloads.
                if (Account.getInstance().isCurrentUserId(String.valueOf(event.memberId))) {
                    //自己被从项目中移除
                    EventBus.getDefault().post(OnProjectChangedEvent.projectDeleted(projectId));
                    finish();
                } else {
                    presenter.loadProjectDetail(projectId);
                }
                break;
            }
            case OnProjectChangedEvent.PROJECT_MEMBER_UPDATE: {
                presenter.loadProjectDetail(projectId);
                break;
            }
        }

    }

    @Override
    public void showLoading() {
        // Loading is shown with the base activity's dialog.
        showDialog();
    }

    @Override
    public void dismissLoading() {
        dismissDialog();
    }

    @Override
    public void finishSelf() {
        // Lets the presenter close the screen.
        finish();
    }

    @Override
    public void startArchivePage(long projectId, String name) {
        // The project id fills both id arguments, and 2 is passed as the last argument unchanged.
        CopyProjectActivity.startAction(this, String.valueOf(projectId), String.valueOf(projectId), name, 2);
    }
}
