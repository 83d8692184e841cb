/*
 * Lets the user pick contacts and a role, then adds them to a project or team through the
 * controller. runActivity stores the controller in the App data store, and onCreate reads it back,
 * so runActivity must be the entry point. The picker callback keeps only ids that are not already
 * members, and the role dialog switches between leader and member. Save sends a copy of the
 * selection with a numeric type and the role string, and closes the screen only on a true result.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.projects.data.ProjectMemberController;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds members to a project or team: the user picks people from the contact book and the role
 * they join with (leader "-1" as type 1, plain member "-2" as type 2), then saves. The controller
 * is handed over through the App object store, as ProjectMembersActivity does.
 */
public class ProjectAddMemberActivity extends BaseActivity {

    /**
     * Same key for the write in runActivity and the read in onCreate; changing one without the
     * other leaves onCreate with no controller.
     */
    private static final String KEY_CONTROLLER = "projectAddMemberController";
    private static final String ROLE_LEADER = "-1";
    private static final String ROLE_MEMBER = "-2";

    private ProjectMemberController controller;
    private final ArrayList<Long> selectedIds = new ArrayList<>();
    /**
     * Starts as plain member. showRole treats only the leader value as index 0, so any other value
     * displays as the member label.
     */
    private String role = ROLE_MEMBER;
    /**
     * Set before addMembers and cleared only in its callback, so repeated taps on save are ignored
     * while a request is pending.
     */
    private boolean saving;

    private TextView membersText;
    private TextView roleText;

    public static void runActivity(Context context, ProjectMemberController controller) {
        App.putData(KEY_CONTROLLER, controller);
        context.startActivity(new Intent(context, ProjectAddMemberActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_add_member_activity);
        initToolbar();

        // Every later method dereferences controller, so the screen closes before any view is
        // wired when nothing was stored.
        controller = (ProjectMemberController) App.getData(KEY_CONTROLLER);
        if (controller == null) {
            finish();
            return;
        }
        setTitle(controller.teamMode ? "添加团队成员" : "添加项目成员");

        membersText = findViewById(R.id.tv_members);
        roleText = findViewById(R.id.tv_role);
        findViewById(R.id.layout_members).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPicker();
            }
        });
        findViewById(R.id.layout_role).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseRole();
            }
        });
        showRole();
        // The picker opens immediately, so the first thing the user does is choose people; tapping
        // the members row reopens it.
        openPicker();
    }

    private void openPicker() {
        controller.openAddMemberPicker(this, new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> selectIds, int nCallerData) {
                // Each pick replaces the earlier selection. For example, picking 5, 7 and 9 when 7
                // is already a member leaves [5, 9].
                selectedIds.clear();
                if (selectIds != null) {
                    List<Long> existing = controller.getMemberIds();
                    for (Long id : selectIds) {
                        // People already in the project are not sent again.
                        if (id != null && (existing == null || !existing.contains(id))) {
                            selectedIds.add(id);
                        }
                    }
                }
                showMembers();
                return true;
            }
        });
    }

    private void showMembers() {
        List<UserMeta> metas = new ArrayList<>();
        for (Long id : selectedIds) {
            metas.add(UserMetaUtils.getUserMetaById(id));
        }
        membersText.setText(UserMetaUtils.joinNames(metas));
    }

    private String[] roleNames() {
        return controller.teamMode
                ? new String[]{"团队管理员", "团队成员"}
                : new String[]{"项目负责人", "项目成员"};
    }

    private void showRole() {
        // Index 0 is the leader label in roleNames, so in team mode a leader shows "团队管理员".
        roleText.setText(roleNames()[ROLE_LEADER.equals(role) ? 0 : 1]);
    }

    private void chooseRole() {
        new AlertDialog.Builder(this)
                .setItems(roleNames(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which follows the order of roleNames: 0 maps to leader and 1 to member.
                        role = which == 0 ? ROLE_LEADER : ROLE_MEMBER;
                        showRole();
                    }
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        MenuItem item = menu.findItem(R.id.tv_right);
        if (item != null) {
            // The title is set only when the inflated menu contains tv_right.
            item.setTitle("保存");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        if (saving) {
            return;
        }
        if (selectedIds.isEmpty()) {
            App.showToast("请选择成员");
            return;
        }
        saving = true;
        App.showLoading("正在保存...");
        // Type is derived from role: "-1" gives 1 and "-2" gives 2.
        int type = ROLE_LEADER.equals(role) ? 1 : 2;
        // A copy is passed, so a new pick clearing selectedIds cannot change the list already
        // sent.
        controller.addMembers(new ArrayList<>(selectedIds), type, role, new Callback<Boolean>() {
            @Override
            public void call(Boolean ok) {
                // The flag and the loading indicator are reset on every result. On false or null
                // the screen stays open, so the user can retry.
                saving = false;
                App.hideLoading();
                if (ok != null && ok) {
                    finish();
                }
            }
        });
    }
}
