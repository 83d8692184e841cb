/*
 * Lets the user choose between member and admin rights for a team or a project, and returns the
 * choice to the caller as the boolean extra "selected_rule" with RESULT_OK. runActivity passes the
 * current rights and the team flag through App.pushParam, and onCreate pops them in that same
 * order, so the two must stay in step. The wording on screen switches between team and project
 * according to the team flag.
 */
package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;

public class ProjectMemberRoleActivity extends BaseActivity {
    @BindView(R.id.mText1)
    TextView mText1;
    @BindView(R.id.mText2)
    TextView mText2;
    @BindView(R.id.mText3)
    TextView mText3;
    @BindView(R.id.mText4)
    TextView mText4;
    @BindView(R.id.mInfoText)
    TextView mInfoText;
    @BindView(R.id.mCheck1)
    ImageView mCheck1;
    @BindView(R.id.mCheck2)
    ImageView mCheck2;

    boolean adminRights;
    /**
     * Replaced in onCreate before updateRightsViews first reads it.
     */
    boolean teamMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_member_rights);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("选择团队角色");
        adminRights = (boolean) App.popParam(getClass());
        teamMode = (boolean) App.popParam(getClass());
        updateRightsViews(adminRights);
    }

    public static void runActivity(Activity context, boolean adminRights, boolean isTeam) {
        App.pushParam(ProjectMemberRoleActivity.class, adminRights);
        App.pushParam(ProjectMemberRoleActivity.class, isTeam);
        Intent intent = new Intent(context, ProjectMemberRoleActivity.class);
        // Request code 1 is the code ProjectMemberDetailActivity.onActivityResult checks for this
        // result.
        context.startActivityForResult(intent, 1);
    }

    @OnClick(R.id.mAdminRights)
    public void OnClickAdminRights() {
        finishWithRule(true);
    }

    @OnClick(R.id.mMemberRights)
    public void OnClickMemberRights() {
        finishWithRule(false);
    }

    private void finishWithRule(boolean adminRights) {
        updateRightsViews(adminRights);
        // The launching intent is reused as result data. Leaving with Back sets no result, so the
        // caller gets RESULT_CANCELED and does not save a rule.
        Intent intent = getIntent();
        intent.putExtra("selected_rule", adminRights);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * mCheck1 marks member rights and mCheck2 admin rights; mText1 and mText2 describe the member
     * option, and mText3 and mText4 the admin option.
     */
    void updateRightsViews(boolean admin) {
        mCheck1.setVisibility(admin ? View.INVISIBLE : View.VISIBLE);
        mCheck2.setVisibility(admin ? View.VISIBLE : View.INVISIBLE);
        if (teamMode) {
            mInfoText.setText("选择该项目的任务、文件、分享的可见范围和编辑权限");
            mText1.setText("团队成员");
            mText2.setText("可查看团队可见项目，成员可共享自己负责的项目给该团队");
            mText3.setText("团队管理员");
            mText4.setText("可查看团队可见项目，管理员可以共享自己负责的项目给该团队；管理员可以更改团队设置");
        } else {
            mInfoText.setText("选择该项目的任务、文件、分享的可见范围和编辑权限");
            mText1.setText("项目成员");
            mText2.setText("可以查看和编辑任务，不能更改团队项目设置");
            mText3.setText("项目管理员");
            mText4.setText("可以查看和编辑任务，删除成员，并更改项目设置");
        }
    }
}
