/*
 * Lets the user pick which parts of a project to copy: task board, members, files, basic info and
 * whether task principals come along. It then opens ProjectSubCreateActivity with those choices as
 * booleans. Items that the passed userPermission and roleRange do not allow are toggled once and
 * disabled instead of getting the click listener. The principal option is enabled only while both
 * task board and members are checked. The screen closes itself shortly after starting the next
 * step, or when a project deletion or copied-back event arrives on EventBus.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.app.oa.projects.view.ProjectSelectCopyItemView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;
import com.calrovel.wbg.ContextUtil;

import de.greenrobot.event.EventBus;

public class ProjectCopySelectActivity extends BaseActivity {

    @BindView(R.id.task_board_layout)
    ProjectSelectCopyItemView taskBoardLayout;
    @BindView(R.id.member_layout)
    ProjectSelectCopyItemView memberLayout;
    @BindView(R.id.file_layout)
    ProjectSelectCopyItemView fileLayout;
    @BindView(R.id.info_layout)
    ProjectSelectCopyItemView infoLayout;

    /**
     * One listener serves all four items and the OK button, and each item tap just toggles its
     * checked state.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.task_board_layout) {
                taskBoardLayout.toggle();
            } else if (v.getId() == R.id.member_layout) {
                memberLayout.toggle();
            } else if (v.getId() == R.id.file_layout) {
                fileLayout.toggle();
            } else if (v.getId() == R.id.info_layout) {
                infoLayout.toggle();
            } else if (v.getId() == R.id.ok_btn) {
                startSubProjectCreate();
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Closes with the no_anim transition for both enter and exit.
        overridePendingTransition(ContextUtil.getAnimId("no_anim"),
                ContextUtil.getAnimId("no_anim"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_copy_select_layout);
        // Registered here and unregistered in onDestroy, so project events reach onEventMainThread
        // only while the screen exists.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        initToolbar();
        setTitle(getString(R.string.project_copy));
        long userPermission = getIntent().getLongExtra("userPermission", 0);
        // The task board is selectable only with both taskboard and task watch permission and a
        // roleRange of 0. Otherwise it is toggled once, disabled and given the alternate icon, and
        // the principal option is switched off.
        if (ProjectUtils.canWatchTaskboard(userPermission) &&
                ProjectUtils.canWatchTask(userPermission) &&
                getIntent().getIntExtra("roleRange", 0) == 0) {
            taskBoardLayout.setOnClickListener(clickListener);
        } else {
            taskBoardLayout.toggle();
            taskBoardLayout.setEnable(false);
            taskBoardLayout.setItemIcon(R.drawable.project_copy_task_board_enable_icon);
            memberLayout.setPrincipalEnable(false);
        }
        memberLayout.setOnClickListener(clickListener);

        // Files follow the same pattern, gated on online disk watch permission alone.
        if (!ProjectUtils.canWatchOnlineDisk(userPermission)) {
            fileLayout.toggle();
            fileLayout.setEnable(false);
            fileLayout.setItemIcon(R.drawable.project_copy_file_enable_icon);
        } else {
            fileLayout.setOnClickListener(clickListener);
        }
        infoLayout.setOnClickListener(clickListener);
        findViewById(R.id.ok_btn).setOnClickListener(clickListener);
        // The principal checkbox is always shown and starts unchecked.
        memberLayout.setPrincipalVisible(true);
        memberLayout.setPrincipalCheck(false);
        // Both listeners recompute the principal option from the two items, so it is enabled only
        // while task board and members are both checked.
        taskBoardLayout.setOnChecked(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                memberLayout.setPrincipalEnable(memberLayout.isChecked() && isChecked);
            }
        });

        memberLayout.setOnChecked(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                memberLayout.setPrincipalEnable(taskBoardLayout.isChecked() && isChecked);
            }
        });
    }

    private void startSubProjectCreate() {
        Bundle bundle = new Bundle();
        // Each checked state becomes a flag for ProjectSubCreateActivity. The principal flag is
        // read even when that option is disabled.
        bundle.putBoolean("containTaskBoard", taskBoardLayout.isChecked());
        bundle.putBoolean("containMembers", memberLayout.isChecked());
        bundle.putBoolean("containOnlineDisk", fileLayout.isChecked());
        bundle.putBoolean("containBasinInfo", infoLayout.isChecked());
        bundle.putBoolean("containTaskPrincipals", memberLayout.isPrincipalCheckd());
        // projectId is read back as the string extra that startAction stored.
        startActivity(ProjectSubCreateActivity.getIntent(this, getIntent().getStringExtra("projectId"), bundle));
        overridePendingTransition(ContextUtil.getAnimId("push_up_in"),
                ContextUtil.getAnimId("no_anim"));
        // This screen closes 500 ms after the next one is started, not at once.
        App.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 关闭页面
    public void onEventMainThread(OnProjectChangedEvent event) {
        if (event == null) {
            return;
        }
        // Only deletion or copied-back events close the screen, and other types are ignored.
        if (event.type == OnProjectChangedEvent.PROJECT_DELETED
                || event.type == OnProjectChangedEvent.PROJECT_COPYED_BACK) {
            finish();
        }
    }

    /**
     * userPermission and roleRange travel as extras and decide in onCreate which items can be
     * toggled.
     */
    public static void startAction(Context context, String projectId, long userPermission, int roleRange) {
        Intent intent = new Intent(context, ProjectCopySelectActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("userPermission", userPermission);
        intent.putExtra("roleRange", roleRange);
        context.startActivity(intent);
    }
}
