/*
 * Shows one project member's avatar, name, departments and job title, role, project status and a
 * quit or remove action, and lets the viewer change the role and status. runActivity hands over
 * the member in the intent and the shared ProjectMemberController through the App data store;
 * onCreate reads both back, and refreshViews renders every row from controller state. Role and
 * status edits open a picker for a result, and onActivityResult routes the returned value to
 * saveMemberRule or updateMemberStatus, which call the controller or the server and then redraw
 * the affected row. Quitting or removing closes the screen once the controller reports success.
 */
package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.ProjectMemberController;
import com.pelvara.app.oa.projects.event.OnMemberProjectStatusEvent;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;
import com.lanritor.contact.ViewUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目成员详情
 */
public class ProjectMemberDetailActivity extends BaseActivity {
    /**
     * Extra key under which runActivity stores the whole serialized UserMeta, which onCreate reads
     * back with getSerializableExtra.
     */
    public static final String USER_ID = "user_id";

    @BindView(R.id.mHeadIcon)
    SimpleDraweeView mHeadIcon;
    @BindView(R.id.mUserName)
    TextView mUserName;
    @BindView(R.id.mJobTitle)
    TextView mJobTitle;
    @BindView(R.id.mRightArrow)
    ImageView mRightArrow;
    @BindView(R.id.mRightText)
    TextView mRightText;
    @BindView(R.id.mStatusRightArrow)
    ImageView mStatusRightArrow;
    @BindView(R.id.mStatusRightText)
    TextView mStatusRightText;
    @BindView(R.id.mStatusRow)
    RelativeLayout mStatusRow;
    @BindView(R.id.quitBtn)
    TextView quitBtn;
    @BindView(R.id.quit)
    RelativeLayout quit;
    @BindView(R.id.mRemoveBtn)
    TextView mRemoveBtn;
    @BindView(R.id.mRemoveRow)
    RelativeLayout mRemoveRow;

    private UserMeta member; // 当前展示的成员

    /**
     * Shared with the screen that opened this one; it holds the project's roles, leaders, member
     * statuses and quit or remove rules, and it runs the leader, role, quit and delete calls.
     */
    private ProjectMemberController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_member_info);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("成员信息");
        member = (UserMeta) getIntent().getSerializableExtra(USER_ID);
        controller = (ProjectMemberController) App.getData("ProjectMemberController");
        // The controller arrives only through the App data store filled by runActivity; when it is
        // absent nothing can be rendered, so the screen closes before any view reads it.
        if (controller == null) {
            showToast("信息丢失，请尝试重新打开");
            finish();
            return;
        }

        findViewById(R.id.layout_user_info).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                UserContactDetailActivity.runActivity(ProjectMemberDetailActivity.this, member.id);
            }
        });

        refreshViews();
    }

    /**
     * Every helper reads controller state, so calling this again after that state changes redraws
     * all rows.
     */
    void refreshViews() {
        setUserInfo();
        setUserRule(controller.isCurrentUserAdmin(), controller.getMemberRoleName(StringUtils.toLong(member.id)));
        updateStatusRow();
        setQuitOrRemove();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one ProjectMemberRoleActivity.runActivity uses. Its boolean result
        // is passed with an empty role id, which makes saveMemberRule take the setMemberLeader
        // branch.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // 权限
            if (data != null) {
                boolean adminRights = data.getBooleanExtra("selected_rule", false);
                saveMemberRule(adminRights, "");
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            String roleId = data.getStringExtra("single_select_id_key");
            saveMemberRule(false, roleId);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 4096) {
            String statusId = data.getStringExtra("single_select_id_key");
            String statusName = data.getStringExtra("single_select_title_key");
            updateMemberStatus(statusId, statusName);
        }
    }

    /**
     * The role id selects the server path. An empty id, as from request code 1, changes only
     * leader rights through setMemberLeader; a non-empty one, say "5", assigns that role through
     * updateMemberRole. Both success callbacks close the progress dialog and redraw the role row
     * from the controller's updated data.
     */
    private void saveMemberRule(boolean adminRights, final String roleId) {
        showDialog();
        if (TextUtils.isEmpty(roleId)) {
            controller.setMemberLeader(this, StringUtils.toLong(member.id), adminRights, createFailCallback(), new com.pelvara.lib.sdk.utils.Callback() {
                @Override
                public void call(Object object) {
                    dismissDialog();
                    setUserRule(controller.isCurrentUserAdmin(), controller.getMemberRoleName(StringUtils.toLong(member.id)));
                }
            });
        } else {
            controller.updateMemberRole(StringUtils.toLong(member.id), roleId, new com.pelvara.lib.sdk.utils.Callback<Boolean>() {
                @Override
                public void call(Boolean o) {
                    dismissDialog();
                    setUserRule(controller.isCurrentUserAdmin(), controller.getMemberRoleName(StringUtils.toLong(member.id)));
                }
            });
        }
    }

    private void updateMemberStatus(final String statusId, final String title) {
        showDialog();
        // The request body is {projectId, memberId, status}. A JSONException is only printed, so
        // the request is still sent with whatever fields were put.
        JSONObject json = new JSONObject();
        try {
            json.put("projectId", controller.projectId);
            json.put("memberId", member.id);
            json.put("status", statusId);
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
        BaseRequest request = PelvaraRestClient.post("project/member/setstatus");
        request.tag(this);
        BaseBodyRequest bodyRequest = (PostRequest) request;
        bodyRequest.body(json.toString());
        ((PostRequest) bodyRequest).execute(new WbgResponseCallback<WbgResponse<Void>>() {

            @Override
            public void onError(String s, String s1) {
                showToast(s1);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                // On success the row text, the controller's cached status and the posted event all
                // carry the new value. The id string is parsed to an int, so "2" becomes 2.
                mStatusRightText.setText(title);
                ProjectModel.MemberProjectStatus memberProjectStatus = new ProjectModel.MemberProjectStatus();
                memberProjectStatus.id = StringUtils.toInt(statusId);
                memberProjectStatus.name = title;
                controller.putMemberStatus(member.id, memberProjectStatus);
                // Lets other EventBus subscribers update their copy of this member's status.
                EventBus.getDefault().post(new OnMemberProjectStatusEvent(member.id, memberProjectStatus));
            }
        });
    }

    private void quitProject() {
        showDialog();
        // The screen closes only from the success callback; failures go to the callback built by
        // createFailCallback.
        controller.quitProject(this, member.id, createFailCallback(), new com.pelvara.lib.sdk.utils.Callback() {
            @Override
            public void call(Object object) {
                dismissDialog();
                finish();
            }
        });
    }

    private void removeMember() {
        showDialog();
        controller.deleteMember(this, member.id, new com.pelvara.lib.sdk.utils.Callback() {
            @Override
            public void call(Object object) {
                dismissDialog();
                finish();
            }
        });
    }

    /**
     * The status row appears only outside team mode and when Account.isBeiDaZongHeng() is true. It
     * is editable only when the signed-in user is a project leader; other users see the status
     * with the arrow hidden and no click handler.
     */
    private void updateStatusRow() {
        if (controller.teamMode) {
            mStatusRow.setVisibility(View.GONE);
            return;
        }

        if (!Account.isBeiDaZongHeng()) {
            mStatusRow.setVisibility(View.GONE);
            return;
        }

        mStatusRow.setVisibility(View.VISIBLE);
        final ProjectModel.MemberProjectStatus memberProjectStatus = controller.getMemberStatus(member.id);
        mStatusRightText.setText(memberProjectStatus.name);
        if (controller.isLeaderId(StringUtils.toLong(Account.getInstance().getUserId()))) {
            mStatusRightArrow.setVisibility(View.VISIBLE);
            mStatusRow.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The options carry ids "1", "2" and "0", and the member's current id is
                    // passed as the preselected value; for a status id of 2, the second entry
                    // starts selected.
                    ArrayList<MutiSelectModel> memberProjectStatusList = new ArrayList<>(3);
                    memberProjectStatusList.add(new MutiSelectModel("1", "项目上"));
                    memberProjectStatusList.add(new MutiSelectModel("2", "项目下"));
                    memberProjectStatusList.add(new MutiSelectModel("0", "无"));
                    ProjectSingleHelper.SelectData selectData = new ProjectSingleHelper.SelectData("选择项目状态", memberProjectStatusList, String.valueOf(memberProjectStatus.id));
                    ProjectSingleActivity.startAction(ProjectMemberDetailActivity.this, selectData, 4096);
                }
            });
        } else {
            mStatusRightArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Start this screen only through here, because onCreate closes the screen when the controller
     * is not in the App data store under this key.
     */
    public static void runActivity(Context context, UserMeta member, ProjectMemberController controller) {
        App.putData("ProjectMemberController", controller);
        Intent intent = new Intent(context, ProjectMemberDetailActivity.class);
        intent.putExtra(USER_ID, member);
        context.startActivity(intent);
    }


    /**
     * 设置用户详细信息
     */
    public void setUserInfo() {
        if (member != null) {
            ViewUtil.setAvatar(mHeadIcon, member);
            mUserName.setText(member.fullname);
            UserObj userObj = UserObj.fromUserId(member.id);
            mJobTitle.setText(buildJobSubtitle(userObj));
        }
    }

    /**
     * Joins the member's department names and job title with two spaces. Departments "Sales" and
     * title "Manager" give "Sales  Manager"; with no departments the result is just the title.
     */
    String buildJobSubtitle(UserObj user) {
        StringBuilder subtitle = new StringBuilder();
        String contactsCompany = Contact.buildContactsString(ContactDoc.getInstance().getDepartsContaining(user.getId()));
        if (contactsCompany.length() > 0) {
            subtitle.append(contactsCompany);
        }
        if (subtitle.length() > 0) {
            subtitle.append("  ");
        }
        subtitle.append(user.getJobTitle());
        return subtitle.toString();
    }

    /**
     * Only an admin viewer may edit, and not when the member shown is a leader while fewer than
     * two leaders exist. When leaderIds holds only this member, the arrow is hidden and no click
     * handler is set, so the sole leader keeps the role.
     */
    public void setUserRule(final boolean isCurrentAmdin, String desc) {
        boolean canEdit = isCurrentAmdin;
        if (isCurrentAmdin) {
            boolean isSelfLeader = controller.isLeader(StringUtils.toLong(member.id));
            if (isSelfLeader && controller.leaderIds.size() < 2)
                canEdit = false;
        }
        mRightArrow.setVisibility(canEdit ? View.VISIBLE : View.INVISIBLE);
        mRightText.setText(desc);
        if (canEdit) {
            findViewById(R.id.mRoleRow).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // In team mode the viewer picks admin or member rights, which comes back under
                    // request code 1. Otherwise ProjectRoleListActivity opens with the first
                    // element of getMemberRoleInfo for this member.
                    if (controller.teamMode) {
                        ProjectMemberRoleActivity.runActivity(ProjectMemberDetailActivity.this, controller.isLeaderId(StringUtils.toLong(member.id)), controller.teamMode);
                    } else {
                        ProjectRoleListActivity.startAction(ProjectMemberDetailActivity.this, controller.getMemberRoleInfo(Long.valueOf(StringUtils.toLong(member.id)))[0]);
                    }
                }
            });
        }
    }

    /**
     * When the member is the signed-in user only quit can show; for any other member only remove
     * can show. Each appears only when the controller allows it, so at most one of the two rows is
     * visible.
     */
    public void setQuitOrRemove() {
        if (controller.isCurrentUser(member.id)) {
            mRemoveRow.setVisibility(View.GONE);
            if (controller.canQuit()) {
                quit.setVisibility(View.VISIBLE);
                quitBtn.setText(controller.getQuitText());
                quit.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        quitProject();
                    }
                });
            } else {
                quit.setVisibility(View.GONE);
            }
        } else {
            quit.setVisibility(View.GONE);
            if (controller.canRemove()) {
                mRemoveRow.setVisibility(View.VISIBLE);
                mRemoveBtn.setText(controller.getRemoveText());
                mRemoveRow.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        removeMember();
                    }
                });
            } else {
                mRemoveRow.setVisibility(View.GONE);
            }
        }
    }
}
