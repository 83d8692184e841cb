/*
 * Drives a screen that either creates a new department or shows and edits an existing one.
 * onCreate reads the admin flag, initView builds the grid with its header and footer, and initData
 * then picks the mode from the id popped from App's parameter store. In create mode, the name,
 * manager, parent and members are kept on this screen until the done menu item posts them all at
 * once. In edit mode, each change to the name, manager or members goes to the server at once. The
 * `members` list is the same object the adapter shows, so changing it and then calling
 * notifyDataSetChanged refreshes the grid.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.R;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.utils.SDKUtils;
import com.pelvara.design.view.GridViewWithHeaderAndFooter;
import com.pelvara.design.widget.selectitem.SelectItemSingleView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentInfoActivity extends BaseActivity implements
        View.OnClickListener, DepartmentAdapter.DeleteUserCallbackListenner, ContactBookParam.ISelect {

    /**
     * Key of an intent string extra holding the parent department id. It is read in initData, and
     * createDepartment replaces an empty or "0" value with the account's organization id.
     */
    public static final String ADD_SUB_ORG = "parentId";  // 创建子部门，父部门id
    private SelectItemSingleView nameView;  // 名称
    private SelectItemSingleView managerView;  // 负责人
    private SelectItemSingleView parentDepartmentView;
    private GridViewWithHeaderAndFooter userGrid;
    private DepartmentAdapter memberAdapter;
    private Button deleteButton;
    /**
     * The adapter is built with this very list, so it is changed in place (clear, addAll, add) and
     * never reassigned.
     */
    private ArrayList<Contact> members = new ArrayList<>();
    /**
     * A value of 0 means no manager; createDepartment and editDepartment leave managerId out of
     * the request body in that case.
     */
    private long managerId; // 管理者的id
    private long departmentId; // 部门的id
    private String departmentName; // 部门名称
    private String managerName;
    private String parentDepartmentId;  // 父部门的id
    // 1: 隐藏完成按钮, 16: 显示完成按钮
    private int menuMode = 1;
    private boolean isAdmin;
    private Contact departmentContact;  // 部门的contact

    /**
     * Stays true unless initData finds a valid department. onSelect and the name dialog read it to
     * choose between changing local state and calling the server.
     */
    private boolean isCreateMode = true;

    /**
     * The department id travels through App.pushParam, keyed by this class, not through the intent.
     * If it is missing, initData falls back to id 0, which opens the screen in create mode.
     */
    public static void runActivity(Context context, long departmentId) {
        // The id is pushed before the activity starts so that initData in the new instance can pop
        // it.
        App.pushParam(DepartmentInfoActivity.class, departmentId);
        context.startActivity(new Intent(context, DepartmentInfoActivity.class));
    }

    /**
     * Reads the department from the ContactDoc cache, refills `members` in place, and looks up the
     * manager only for a nonzero manager id. The view updates are then handed to the handler as
     * message 0, with the manager, or null, as its object.
     */
    private void loadDepartment() {
        ContactDoc doc = ContactDoc.getInstance();
        DepartObj depart = doc.getDepart(departmentId);
        ArrayList<Contact> contactList = doc.getContactsFromCollection
                (depart.getMembers());
        members.clear();
        members.addAll(contactList);
        UserObj managerContact = null;
        if (depart.getManagerId() != 0) {
            managerContact = doc.getUser(depart.getManagerId());
        }
        Message message = new Message();
        message.what = 0;
        message.obj = managerContact;
        handler.sendMessage(message);
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that runs this field
     * initializer, which is the thread constructing the activity. Only message 0 is handled.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                nameView.setContent(departmentContact.getFullName());
                // obj is null when the department has no manager; managerView and managerId are
                // then left as they were.
                Contact manager = (Contact) msg.obj;
                if (manager != null) {
                    managerView.setContent(manager.getFullName());
                    managerId = manager.getId();
                    memberAdapter.setmManager(manager);
                }
                nameView.requestFocus();
                userGrid.smoothScrollToPosition(0);
            }
        }
    };

    // 解散部门
    private void dismissDepartment() {
        // Sends DELETE organizations/{departmentId}. On success the cached contact is removed and
        // the screen closes; on error the server message is shown and the screen stays open.
        showDialog(getResources().getString(R.string.please_wait));
        PelvaraRestClient.deleteWithAbsCallback(
                DepartmentInfoActivity.this,
                "organizations/" + departmentId, null, null,
                new WbgResponseCallback<WbgResponse<Void>>() {

                    @Override
                    public void onSuccess(
                            WbgResponse<Void> response) {
                        dismissDialog();
                        Toast.makeText(DepartmentInfoActivity.this, "部门解散成功", Toast.LENGTH_SHORT).show();
                        if (departmentContact != null) {
                            ContactDoc.getInstance().removeContact(departmentContact.getId());
                        }
                        finish();
                    }

                    @Override
                    public void onError(String code, String msg) {
                        dismissDialog();
                        Toast.makeText(DepartmentInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Sends only the changed ids, never the whole list. For example, adding contacts 12 and 15
     * builds {"addition":["12","15"]} and removing 12 builds {"deletion":["12"]}. If
     * extractStringIds returns null, the body is {}. The PUT goes to
     * security/dept/member_v2/{departmentId}.
     */
    private void updateMembers(List<Contact> users, boolean isAdd) {
        showDialog();
        List<String> ids = Contact.extractStringIds(users);
        JSONObject json = new JSONObject();
        if (ids != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (String id : ids) {
                    jsonArray.put(id);
                }
                if (isAdd) {
                    json.put("addition", jsonArray);
                } else {
                    json.put("deletion", jsonArray);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
        BaseBodyRequest request = PelvaraRestClient
                .put("security/dept/member_v2/" + departmentId);
        request.body(json.toString());
        ((PutRequest) request).execute(new WbgResponseCallback<WbgResponse<Void>>() {

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                Toast.makeText(DepartmentInfoActivity.this, " 修改成功",
                        Toast.LENGTH_SHORT).show();
                memberAdapter.notifyDataSetChanged();
                // After the server accepts, the shared contact cache is refreshed from the server
                // so that other screens see the new membership.
                ContactDoc.getInstance().syncFromServer();
            }

            @Override
            public void onError(String code, String msg) {
                Toast.makeText(DepartmentInfoActivity.this, msg,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // The wait dialog is closed here rather than in onSuccess and onError, so both
                // outcomes close it.
                dismissDialog();
            }
        });

    }

    /**
     * Must run after initView, because it uses memberAdapter, userGrid and the header and footer
     * views that initView creates.
     */
    private void initData() {
        memberAdapter.isOwer = false;
        userGrid.setAdapter(memberAdapter);
        // While the grid is disabled, a touch is consumed whenever the grid is clickable or
        // long-clickable. While it is enabled, a finger lifted where pointToPosition finds no item
        // (-1) turns off the adapter's edit status. Returning false lets the grid go on with its
        // normal handling.
        userGrid.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!userGrid.isEnabled()) {
                    return userGrid.isClickable()
                            || userGrid.isLongClickable();
                } else {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && userGrid.pointToPosition(
                            (int) event.getX(), (int) event.getY()) == -1) {
                        if (memberAdapter.editStatus) {
                            memberAdapter.editStatus = false;
                            memberAdapter.notifyDataSetChanged();
                        }
                    }
                }
                return false;
            }
        });

        // With no pushed id, 0 is used; the contact looked up for it is then checked by
        // isValidContact on the next lines.
        Long objId = (Long) App.popParam(DepartmentInfoActivity.class);
        if (objId == null) {
            objId = 0L;
        }
        departmentContact = ContactDoc.getInstance().getContact(objId);
        // Only create mode uses the parent id; edit mode never reads it.
        parentDepartmentId = getIntent().getStringExtra(ADD_SUB_ORG);
        // Create branch: the adapter is put into create mode, the parent picker is shown, and
        // menuMode 16 together with invalidateOptionsMenu makes onPrepareOptionsMenu show the done
        // item.
        if (!Contact.isValidContact(departmentContact)) { // 新建一个部门
            memberAdapter.setCreate(true);
            setTitle(R.string.create_new_department);
            memberAdapter.setListener(DepartmentInfoActivity.this);
            memberAdapter.isOwer = true;
            parentDepartmentView.setVisibility(View.VISIBLE);
            menuMode = 16;
            invalidateOptionsMenu();
        } else {
            memberAdapter.setCreate(false);
            memberAdapter.setListener(DepartmentInfoActivity.this);
            departmentId = departmentContact.getId();
            isCreateMode = false;
            setTitle(R.string.department_info);
            // The dismiss button is hidden unless the account is an admin, and only admins get
            // owner rights in the adapter.
            deleteButton.setVisibility(View.GONE);
            if (isAdmin) {
                deleteButton.setVisibility(View.VISIBLE);
                memberAdapter.isOwer = true;
                deleteButton.setText(R.string.dismissdepartment);
            }
            menuMode = 1;
            invalidateOptionsMenu();

            // Fills members and the manager through the cache and the handler.
            loadDepartment();
        }
    }

    /**
     * Wires the name, manager, parent and dismiss views to onClick. For non-admins it also marks
     * the name and manager views as not editable, and onClick returns early for them as well.
     */
    private void initView() {
        setTitle(R.string.create_new_department);
        userGrid = findViewById(R.id.users_grid);
        LayoutInflater inflater = LayoutInflater.from(this);
        // 添加header
        View headView = inflater.inflate(R.layout.header_department_info, userGrid, false);
        userGrid.addHeaderView(headView);
        // 添加footer
        View footView = inflater.inflate(R.layout.footer_department_info, userGrid, false);
        userGrid.addFooterView(footView);

        deleteButton = (Button) footView
                .findViewById(R.id.btn_delete_exit);
        deleteButton.setOnClickListener(this);


        parentDepartmentView = headView.findViewById(R.id.parent_dep_btn);
        parentDepartmentView.setOnClickListener(this);
        // 名称、负责人
        nameView = headView.findViewById(R.id.name_layout);
        nameView.setOnClickListener(this);
        managerView = headView.findViewById(R.id.manager_layout);
        managerView.setOnClickListener(this);
        // The adapter gets a reference to `members`, not a copy of it.
        memberAdapter = new DepartmentAdapter(this, members);
        if (!isAdmin) {
            nameView.setEditable(false);
            managerView.setEditable(false);
        }
    }

    /**
     * Records the manager's id and name, makes sure the manager appears among the members, and
     * tells the adapter who the manager is. Both the create path in onSelect and the
     * server-accepted edit path use it.
     */
    private void applyManager(Contact manager) {
        managerId = manager.getId();
        managerName = manager.getFullName();
        addManagerToUsers(manager);
        memberAdapter.setmManager(manager);
    }

    public void addManagerToUsers(Contact manager) {
        // Whether the contact is already present is decided by Contact's equals; if it is, nothing
        // is added, but the grid is still refreshed.
        if (!members.contains(manager)) {
            members.add(manager);
        }
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the whole department to organizations. For example, with members 3 and 4 and managerId
     * 7, the body has managerId "7" and contactIds ["3","4","7"], because a nonzero manager is
     * added to the ids when not already listed.
     */
    public void createDepartment() {
        List<String> memberIds = Contact.extractStringIds(members);
        String managerIdStr = String.valueOf(managerId);
        if (!TextUtils.equals(managerIdStr, "0")) {
            // 将负责人添加到成员列表
            if (!memberIds.contains(managerIdStr)) {
                memberIds.add(managerIdStr);
            }
        }

        if (TextUtils.isEmpty(parentDepartmentId) || TextUtils.equals(parentDepartmentId, "0")) {  // 如果parentDepartmentId为空或者为"0" 说明是一级部门
            parentDepartmentId = Account.getInstance().getOrganizationId();
        }
        // The name check comes before showDialog, so an early return never leaves the wait dialog
        // open.
        if (TextUtils.isEmpty(departmentName)) {
            Toast.makeText(DepartmentInfoActivity.this, R.string.no_department_name, Toast
                    .LENGTH_SHORT).show();
            return;
        }
        showDialog();
        JSONObject json = new JSONObject();
        try {
            json.put("fullname", departmentName);
            if (!TextUtils.equals(managerIdStr, "0")) {
                // 添加负责人
                json.put("managerId", managerIdStr);
            }

            json.put("parentId", parentDepartmentId);  // 父部门的id

            JSONArray jsonArray = new JSONArray();
            for (String id : memberIds) {
                jsonArray.put(id);
            }
            json.put("contactIds", jsonArray);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        PelvaraRestClient.postWithAbsCallback(DepartmentInfoActivity.this,
                "organizations", null, json.toString(),
                new WbgResponseCallback<WbgResponse<Void>>() {

                    @Override
                    public void onSuccess(
                            WbgResponse<Void> response) {
                        dismissDialog();
                        Toast.makeText(DepartmentInfoActivity.this, "创建成功",
                                Toast.LENGTH_SHORT).show();
                        // The screen closes only after the server accepts; on error the entered
                        // data stays so the user can try again.
                        finish();

                    }

                    @Override
                    public void onError(String code, String msg) {
                        dismissDialog();
                        Toast.makeText(DepartmentInfoActivity.this, msg,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // 修改部门信息
    public void editDepartment(final String modifyDepartmentName, final ArrayList<String> contactIds) {
        // With no new manager, the current managerId is sent again, when it is nonzero.
        editDepartment(modifyDepartmentName, contactIds, null);
    }

    /**
     * newManager, when given, is the manager picked in edit mode; it is kept once the server
     * accepts.
     */
    private void editDepartment(final String modifyDepartmentName, final ArrayList<String> contactIds, final Contact newManager) {
        // Each field goes into the body only when present: a null or empty name, null contactIds
        // and a manager id of 0 are all left out. For example, editDepartment(null, null, contact
        // 42) sends just {"managerId":42}.
        showDialog();
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(modifyDepartmentName)) {
                json.put("fullname", modifyDepartmentName);
            }
            // A picked manager overrides the stored id. The stored one is not changed until the
            // server accepts.
            long sentManagerId = newManager != null ? newManager.getId() : managerId;
            if (sentManagerId != 0) {
                json.put("managerId", sentManagerId);
            }
            if (contactIds != null) {
                JSONArray jsonArray = new JSONArray();
                for (String id : contactIds) {
                    jsonArray.put(id);
                }
                json.put("contactIds", jsonArray);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        PelvaraRestClient.putWithAbsCallback(DepartmentInfoActivity.this,
                "organizations/" + departmentId, null, json.toString(), new WbgResponseCallback<WbgResponse<Void>>() {

            @Override
            public void onError(String code, String msg) {
                dismissDialog();
                Toast.makeText(DepartmentInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                dismissDialog();
                Toast.makeText(DepartmentInfoActivity.this, " 修改成功", Toast.LENGTH_SHORT).show();
                // Views change only after the server accepts; on error the old name and manager
                // stay on screen.
                if (!TextUtils.isEmpty(modifyDepartmentName)) {
                    nameView.setContent(modifyDepartmentName);
                }
                if (newManager != null) {
                    // This must come before the managerName check below, because applyManager sets
                    // managerName from the new manager.
                    applyManager(newManager);
                }
                // loadDepartment never sets managerName, so in edit mode it stays null until a
                // manager has been applied through applyManager.
                if (!TextUtils.isEmpty(managerName)) {
                    managerView.setContent(managerName);
                }
                if (contactIds != null) {
                    memberAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void userDeleteCallback(ArrayList<Contact> userList,
                                   Contact deletePerson, boolean isDeleteOwner) {
        // Edit-mode removal sends only the deleted person as a deletion; the list and owner flag
        // passed in are not used.
        updateMembers(Collections.singletonList(deletePerson), false);
    }

    @Override
    public void userDeleteInCreateModel(int index, boolean isDeletingOwner) {
        // In create mode, removing the manager clears the id so that createDepartment will leave
        // managerId out.
        if (isDeletingOwner) {
            managerId = 0;
            managerView.setContent("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.department_info_layout);
        // The admin flag is read before initView and initData, because both of them check it.
        isAdmin = Account.getInstance().isAdmin();
        initToolbar();
        initView();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.contact_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The done item is visible only in create mode (menuMode 16), so this path creates the
        // department.
        if (itemId == R.id.ok) {
            createDepartment();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // menuMode 16 shows the done item and 1 hides it. initData sets the mode and then calls
        // invalidateOptionsMenu so this method runs again.
        if (menuMode == 16) {
            menu.findItem(R.id.ok).setVisible(true);
        } else if (menuMode == 1) {
            menu.findItem(R.id.ok).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onSelect(List<Long> ids, int requestCode) {
        // Request code 1000 comes from member selection and 3000 from the manager picker in
        // onClick. In edit mode, the picked contacts are added to the local list before the server
        // call.
        if (requestCode == 1000) {// 添加成员
            ArrayList<Contact> targetUsers = ContactDoc.getInstance()
                    .getContactsFromCollection(ids);
            if (targetUsers != null) {
                members.addAll(targetUsers);
                if (isCreateMode) {
                    memberAdapter.notifyDataSetChanged();
                } else {
                    updateMembers(targetUsers, true);
                }
            }
        } else if (requestCode == 3000) {// 添加负责人
            // Exactly one picked contact is required; any other count is ignored, though true is
            // still returned.
            if (ids.size() == 1) {
                Contact user = ContactDoc.getInstance().getContact(ids.get(0));
                if (user != null) {
                    if (isCreateMode) {
                        applyManager(user);
                        // Create mode makes no server call here, so the displayed name is set
                        // right away.
                        managerView.setContent(user.getFullName());
                    } else {
                        // With name and contacts null, only the picked manager's id is sent; it
                        // is kept once the server accepts.
                        editDepartment(null, null, user);
                    }
                }
            }
        }
        return true;
    }

    @TargetApi(17)
    @Override
    public void onClick(View v) {
        if (v == nameView) {
            if (!isAdmin) {
                return;
            }
            // The name entered is trimmed, and an empty result is ignored. Create mode only shows
            // it here; edit mode sends it through editDepartment, which also sends the current
            // manager again.
            final EditText input = new EditText(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setTitle("输入部门名称")
                    .setIcon(android.R.drawable.ic_dialog_info).setView(input)
                    .setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    departmentName = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(departmentName)) {
                        if (isCreateMode) {
                            nameView.setContent(departmentName);
                        } else {
                            editDepartment(departmentName, null);
                        }
                    }
                    hideKeyboard(input);
                }
            });
            // On API 17 and up, a dismiss listener hides the keyboard however the dialog closes.
            // Below 17, the cancel button is replaced with one that hides it.
            if (SDKUtils.getSdkVersion() >= 17) {
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        hideKeyboard(input);
                    }
                });
            } else {
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        hideKeyboard(input);
                    }
                });
            }
            builder.show();
        } else if (v == managerView) {
            if (!isAdmin) {
                return;
            }
            ContactBookParam param = ContactBookParam
                    .buildSingleUserSelectParam("选择部门负责人",
                            DepartmentInfoActivity.this);
            // 3000 is the request code that onSelect matches to route the result to the manager
            // branch.
            param.nCallerData = 3000;
            ContactBookActivity.runActivity(
                    DepartmentInfoActivity.this, param);
        } else if (v == deleteButton) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder
                    (this);
            // Dismissal starts only from the positive button of this confirmation dialog.
            builder.content("确认解散该部门?");
            builder.positiveText(getString(R.string.confirm));
            builder.negativeText(getString(R.string.cancel));
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dismissDepartment();
                }
            });
            builder.build().show();
        } else if (v == parentDepartmentView) {
            ChooseParentOrgActivity.Param param = new ChooseParentOrgActivity.Param();
            param.multiSelect = false;
            param.callback = new ChooseParentOrgActivity.ISelectDeparts() {
                @Override
                public boolean onSelected(List<Long> targetIdArray) {
                    // A single-select picker; true is returned only when exactly one id comes
                    // back, and only then is the parent set.
                    if (targetIdArray.size() == 1) {
                        setParentDepartment(targetIdArray.get(0));
                        return true;
                    }
                    return false;
                }
            };
            ChooseParentOrgActivity.runActivity(this, param);
        }
    }

    /*
    *  选中的父部门
    */
    void setParentDepartment(long targetId) {
        // The id is stored as a string for the parentId field that createDepartment sends.
        parentDepartmentId = String.valueOf(targetId);
        parentDepartmentView.setContent(Contact.fromId(targetId).getFullName());
    }

}
