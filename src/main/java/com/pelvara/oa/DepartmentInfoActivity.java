/*
 * Creates a department, or shows an existing one and lets an admin edit or dissolve it. The mode
 * depends on the "organization" extra: without it, changes to members, manager, parent and name
 * collect locally until the save button sends CreateDepartmentApi. With it, organizationId is set,
 * the save button is hidden, and each member or manager change goes straight to editDepartment.
 * Member and manager picks come back through onActivityResult with request code 1000 for several
 * contacts, 3000 for one user and 0 for the parent organisation. DepartmentAdapter calls back
 * through the DepartmentAdapterListener methods and shares the members list with the activity.
 */
package com.pelvara.oa;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.adapter.DepartmentAdapter;
import com.pelvara.oa.adapter.DepartmentAdapterListener;
import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.dialog.MessageConfirmDialog;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CreateDepartmentApi;
import com.pelvara.oa.net.DeleteDepartmentApi;
import com.pelvara.oa.net.EditDepartmentApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.UserListUtil;
import com.pelvara.oa.views.MyGridView;

import java.util.ArrayList;

public class DepartmentInfoActivity extends BaseActivity implements View.OnClickListener,
        DepartmentAdapterListener {

    /**
     * Null while creating; when editing, this is the department passed in the intent.
     */
    Organization organization;
    /**
     * Taken from the "parentId" extra and replaced by the organisation picked on the parent
     * screen; it is sent only with a create request.
     */
    private String parentId;

    /**
     * Set only in edit mode; the edit and dissolve requests both rely on it.
     */
    String organizationId;

    private MyGridView memberGrid;
    /**
     * The adapter is given this same list, so adding or removing users here and notifying the
     * adapter updates the grid.
     */
    ArrayList<User> members = new ArrayList();
    TextView memberCountText;
    User manager;
    TextView managerText;
    /**
     * A create request is blocked while this is null. updateMemberCount clears it when the adapter
     * reports hasMoved.
     */
    String managerId;
    String managerName;
    DepartmentAdapter memberAdapter;
    private TextView nameText;
    private TextView saveButton;
    private View dissolveButton;
    private View backButton;
    private View addMemberRow;
    TextView titleText;
    private View editNameRow;
    private View createOnlyRow;
    private View parentOrgRow;
    private boolean isAdmin;
    ScrollView scrollView;
    /**
     * Becomes false when an organization is passed in. It decides whether a change stays local or
     * is sent to the server straight away.
     */
    boolean isCreating = true;
    private int flagType;
    /**
     * Must be non-empty before a create request is sent.
     */
    String departmentName;
    TextView managerNameText;

    Handler handler = new DepartmentInfoHandler(this);

    /**
     * Clears the stored manager for callers outside the activity; it always returns null.
     */
    static User clearManager(DepartmentInfoActivity activity) {
        activity.manager = null;
        return null;
    }

    // Dissolves the current department.
    static void dissolveDepartment(DepartmentInfoActivity activity) {
        // Uses organizationId, so this only makes sense in edit mode. onClick reaches it through
        // the confirm dialog's listener rather than calling it directly.
        activity.showLoading(activity.getResources().getString(R.string.tip_dissolving_department));
        DeleteDepartmentApi api = new DeleteDepartmentApi(activity.organizationId);
        new PelvaraHttpResponseHandler(activity, api, new DeleteDepartmentResponseListener(activity));
        PelvaraRestClient.execute(api);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelvara_activity_department_info);
        // Defaults to 1 when the extra is missing.
        flagType = getIntent().getIntExtra("flag_type", 1);
        isAdmin = YXUser.isAdmin(this);
        createOnlyRow = findViewById(R.id.create_only_row);
        parentOrgRow = findViewById(R.id.parent_org_row);
        nameText = findViewById(R.id.department_name_text);
        parentOrgRow.setOnClickListener(this);
        scrollView = findViewById(R.id.scroll_view);
        backButton = findViewById(R.id.close_button);
        saveButton = findViewById(R.id.right_text);
        managerText = findViewById(R.id.department_manager_text);
        saveButton.setText(R.string.tip_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
        // The view with id saveV acts as the dissolve button; in edit mode it is cast to Button to
        // set its label.
        dissolveButton = findViewById(R.id.saveV);
        dissolveButton.setOnClickListener(this);
        addMemberRow = findViewById(R.id.add_member_row);
        editNameRow = findViewById(R.id.department_name_row);
        titleText = findViewById(R.id.title_text);
        managerNameText = findViewById(R.id.department_manager_name);
        memberCountText = findViewById(R.id.department_member_count_text);
        titleText.setText(R.string.title_create_department);

        memberGrid = findViewById(R.id.member_grid);
        backButton.setOnClickListener(this);
        addMemberRow.setOnClickListener(this);
        editNameRow.setOnClickListener(this);
        memberAdapter = new DepartmentAdapter(this, members);
        // Non-admins never see the manager or member-count rows.
        if (!isAdmin) {
            findViewById(R.id.department_manager_row).setVisibility(View.GONE);
            findViewById(R.id.department_member_count_row).setVisibility(View.GONE);
        }
        // isOwer starts false. It becomes true when creating, and when an admin opens an existing
        // department.
        memberAdapter.isOwer = false;
        memberGrid.setAdapter(memberAdapter);

        memberGrid.setOnTouchBlankPositionListener(new MemberGridBlankTouchListener(this));
        // A null extra selects create mode; any Organization selects edit mode.
        organization = (Organization) getIntent().getSerializableExtra("organization");
        parentId = getIntent().getStringExtra("parentId");
        if (organization == null) {
            memberAdapter.setCreate(true);
            titleText.setText(R.string.title_create_department);
            memberAdapter.setListener(this);
            memberAdapter.isOwer = true;
            createOnlyRow.setVisibility(View.VISIBLE);
        } else {
            memberAdapter.setCreate(false);
            memberAdapter.setListener(this);
            organizationId = organization.getOrganizationId();
            isCreating = false;

            titleText.setText(String.format(getString(R.string.tip_department_info),
                    organization.getFullname()));
            // The dissolve button is hidden first and shown again only for admins.
            dissolveButton.setVisibility(View.GONE);
            if (isAdmin) {
                dissolveButton.setVisibility(View.VISIBLE);
                memberAdapter.isOwer = true;
                ((Button) dissolveButton).setText(R.string.tip_dissolve_department);
            } else {
                titleText.setText(String.format(getString(R.string.tip_department_info),
                        organization.getFullname()));
            }

            // Hidden because in edit mode each change is sent on its own through editDepartment.
            saveButton.setVisibility(View.GONE);

            // Members are loaded by DepartmentMemberLoader on a new thread, so the grid starts
            // empty in edit mode.
            Runnable action = new DepartmentMemberLoader(this);
            new Thread(action).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picked contacts are merged by user id. Each id is added to ids as it is merged, so
        // repeats inside the selection are also skipped. For example, members A and B plus a
        // selection of B, C and C gives A, B and C. In edit mode the whole id list is sent, both
        // the existing and the new ids.
        if (requestCode == 1000
                && data != null) {
            if (data.getExtras() != null) {
                ArrayList contacts = (ArrayList)
                        data.getSerializableExtra("selectedContacts");
                ArrayList<User> selectedUsers =
                        UserModel.getInstance(this).convertToUserList(
                                contacts);
                if (selectedUsers != null) {
                    ArrayList<String> ids = UserListUtil.getUserIds(members);
                    for (User user : selectedUsers) {
                        if (!ids.contains(user.getUserId())) {
                            members.add(user);
                            ids.add(user.getUserId());
                        }
                    }
                    if (isCreating) {
                        memberAdapter.notifyDataSetChanged();

                        memberCountText.setText("共" + members.size() + "人");
                    } else {
                        editDepartment(null, ids);
                    }
                }
            }
        } else if (requestCode ==
                3000 && data != null) {
            if (data.getExtras() != null) {
                User selectUser =
                        ((User) data.getSerializableExtra("back_one_user"));
                if (selectUser != null) {
                    if (!members.contains(selectUser))
                        members.add(selectUser);
                    memberAdapter.notifyDataSetChanged();
                    memberAdapter.setmManager(selectUser);
                    managerId = selectUser.getUserId();
                    managerName = selectUser.getFullname();
                    memberCountText.setText("共" + members.size() + "人");
                    memberAdapter.setmManager(selectUser);
                    if (isCreating) {
                        managerNameText.setText(selectUser.getFullname());
                    } else {
                        editDepartment(null, null);
                    }
                }
            }
        }

        else if (requestCode == 0 && resultCode == 1)
        {
            if (data.getExtras() != null) {
                Organization org = (Organization) data.getSerializableExtra("selectedOrg");
                parentId = org.getOrganizationId();
                nameText.setText(org.getFullname());
            }
        }


    }

    /**
     * Sends the current managerId together with the name and ids the caller gives; callers in this
     * class pass a null name. The response listener receives the same name and ids.
     */
    public final void editDepartment(String departmentName, ArrayList<String> memberIds) {
        showDefaultLoading();
        EditDepartmentApi editDepartmentApi = new EditDepartmentApi(organizationId,
                departmentName, managerId, memberIds);
        new PelvaraHttpResponseHandler(this, editDepartmentApi, new EditDepartmentResponseListener(this,
                departmentName, memberIds));
        PelvaraRestClient.execute(editDepartmentApi);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_button:
                finish();
                break;
            case R.id.parent_org_row:
                ChooseParentOrgActivity.start(this);
                break;
            case R.id.add_member_row:
                // This row opens the single-user picker with request 3000, the same path as
                // addManagerDepartment. Non-admin taps do nothing.
                if (isAdmin) {
                    Intent i = new Intent(this, ContactBookSelectOneActivity.class);
                    i.putExtra("type", 8);
                    startActivityForResult(i, 3000);
                }
                break;
            case R.id.department_name_row:
                if (isAdmin) {
                    final EditText et = new EditText(this);//输入框控件
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("输入部门名称")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(et)
                            .setNegativeButton("取消", null);
                    // On API levels below 17, this second setNegativeButton replaces the plain
                    // cancel button set above with one that has a listener.
                    builder.setPositiveButton("确定",
                            new DepartmentNameConfirmListener(this, et));
                    // Builder.setOnDismissListener needs API level 17
                    if (ChatDataManager.getSdkVersion() >= 17) {
                        builder.setOnDismissListener(new DepartmentNameDismissListener(this, et));
                    } else {
                        builder.setNegativeButton("取消",
                                new DepartmentNameCancelListener(this, et));
                    }

                    builder.show();
                }
                break;
            // Checks run in this order: manager chosen, parent chosen, department name present, at
            // least one member. The manager's id is added to the member ids first, so the manager
            // is always sent as a member.
            case R.id.right_text:
                if (managerId == null) {
                    Toast.makeText(this, R.string.notice_choose_manager_toast, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(nameText.getText().toString())) {
                    Toast.makeText(this, R.string.notice_choose_parent_toast, Toast.LENGTH_SHORT).show();
                    return;
                }
                ArrayList<String> memberIDs = UserListUtil.getUserIds(members);
                if (!memberIDs.contains(managerId)) {
                    memberIDs.add(managerId);
                }
                if (TextUtils.isEmpty(departmentName)) {
                    Toast.makeText(this, getResources().getString(R.string
                            .notice_department_name_can_not_null), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (memberIDs.size() == 0) {
                    Toast.makeText(this, getResources().getString(R.string
                            .notice_choose_member_toast), Toast.LENGTH_SHORT).show();
                    return;
                }

                showDefaultLoading();
                CreateDepartmentApi api = new CreateDepartmentApi(departmentName,
                        managerId, memberIDs, parentId);
                new PelvaraHttpResponseHandler(this, api, new CreateDepartmentResponseListener(this));
                PelvaraRestClient.execute(api);

                break;
            // Nothing is deleted until the user confirms; the confirm listener then calls
            // dissolveDepartment.
            case R.id.saveV:
                MessageConfirmDialog confirmDialog2 = new MessageConfirmDialog(this, new DissolveDepartmentConfirmListener(this), "确认解散该部门？", "确认", "取消");
                confirmDialog2.show();
        }
    }

    /**
     * In create mode only the manager field changes. In edit mode the full current member id list
     * is sent at once.
     */
    @Override
    public final void onManagerChanged(ArrayList<User> members, User manager) {
        this.manager = manager;
        if (!isCreating) {
            editDepartment(null, UserListUtil.getUserIds(members));
        }
    }

    /**
     * Opens the multi-select contact book; the result comes back under request 1000.
     */
    @Override
    public final void addDepartment() {
        startActivityForResult(new Intent(this, ContactBookCheckableActivity.class), 1000);
    }

    @Override
    public final void addManagerDepartment() {
        Intent i = new Intent(this, ContactBookSelectOneActivity.class);
        i.putExtra("type", 8);
        startActivityForResult(i, 3000);
    }

    @Override
    public final void showManagerWithUser(User user) {
        startActivity(new Intent(this, UserContactDetailActivity.class).putExtra("user", user));
    }

    /**
     * Removes the user from the list the adapter shows. It then goes through onManagerChanged, so
     * in edit mode the removal is saved at once.
     */
    @Override
    public final void deleteDepartment(User user) {
        members.remove(user);
        memberAdapter.notifyDataSetChanged();
        onManagerChanged(members, manager);
    }

    /**
     * When hasMoved is true the manager is cleared, so in create mode saving stays blocked until a
     * new manager is picked.
     */
    @Override
    public final void updateMemberCount(int memberCount, boolean hasMoved) {
        memberCountText.setText("共" + memberCount + "人");
        if (hasMoved) {
            managerId = null;
            managerText.setText("");
        }
    }
}
