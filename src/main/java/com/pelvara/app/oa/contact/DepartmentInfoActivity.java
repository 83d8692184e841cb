/*
 * Shows one department's details, or a blank form for a new department, and sends changes to the
 * server. runActivity hands the id over through WbgApplicationLike instead of the intent, and
 * initData reads it back to choose create mode or edit mode. In create mode the chosen name,
 * manager, parent and members stay in fields and views until the ok menu item calls
 * createDepartment, which posts them together. In edit mode each name, manager or member change
 * goes straight to editDepartment as a PUT, fed by the name dialog, the contact picker's onSelect
 * and the adapter's delete callback. An admin can also dismiss the department with a DELETE.
 */
package com.pelvara.app.oa.contact;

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
import android.widget.GridView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.model.Account;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemSingleView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.util.SystemUtils;
import com.pelvara.design.view.GridViewWithHeaderAndFooter;
import com.pelvara.lib.sdk.net.http.HttpCallback;
import com.pelvara.lib.sdk.net.http.HttpHelper;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentInfoActivity extends BaseActivity implements
        View.OnClickListener, ContactBookParam.OnSelectListener, DepartmentAdapter.OnUserDeleteListener {

    /**
     * Intent extra key whose string value becomes parentId, the parent organisation of a new
     * department.
     */
    public static final String ADD_SUB_ORG = "parentId";
    private static final int MODE_EDIT = 1;
    /**
     * MODE_SAVE and MODE_CREATE share the value 16, so setting mode to MODE_CREATE makes
     * onPrepareOptionsMenu show the ok item, while MODE_EDIT hides it.
     */
    private static final int MODE_SAVE = 16;
    private static final int MODE_CREATE = 16;
    /**
     * Caller codes passed to the contact picker as nCallerData; onSelect matches them to tell a
     * member pick from a manager pick.
     */
    private static final int ADD_BUTTON = 1000;
    private static final int MANAGER_BUTTON = 3000;
    private boolean isAdmin;
    /**
     * Id of the chosen manager. The value 0 means none: the ok action then stops with a toast, and
     * removing the manager in create mode sets it back to 0.
     */
    private long managerId;
    /**
     * Text from the name dialog. createDepartment requires it, so a new department cannot be
     * created until that dialog has been confirmed with non-blank text.
     */
    private String newName;
    /**
     * Set only when a manager is picked in onSelect, and written into the manager view after a
     * successful edit.
     */
    private String managerName;
    /**
     * The same list object is given to the adapter, so it is cleared, refilled and appended in
     * place, and the grid shows changes after notifyDataSetChanged.
     */
    private ArrayList<Contact> members = new ArrayList<>();
    private GridViewWithHeaderAndFooter userGrid;
    private DepartmentAdapter adapter;

    private Button exitButton;
    private CrmCustomSelectItemSingleView parentOrgView;
    private CrmCustomSelectItemSingleView nameView;
    private CrmCustomSelectItemSingleView managerView;

    private Contact department;
    /**
     * String id of the parent organisation, taken from the ADD_SUB_ORG extra or from setParentOrg;
     * while it is empty the ok action stops with a toast.
     */
    private String parentId;
    private long departmentId;
    /**
     * Member waiting to be removed. It is dropped from members only when the PUT succeeds, and it
     * is cleared on both success and error.
     */
    private Contact pendingRemovedContact;
    private int mode = MODE_EDIT;
    /**
     * Stays true until initData finds a valid department; onSelect and the name dialog use it to
     * choose between updating views locally and sending an edit.
     */
    private boolean createMode = true;


    /**
     * Opens the department with the given id; an invalid id opens the form for a new department.
     * @param context
     * @param departmentId
     */
    public static void runActivity(Context context, long departmentId) {
        // The id is kept in application-wide storage keyed by this class instead of an intent
        // extra; initData fetches it back and casts it to Long.
        WbgApplicationLike.storeObjectForActivity(DepartmentInfoActivity.class,
                departmentId);
        Intent intent = new Intent(context, DepartmentInfoActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.department_info_layout);

        isAdmin = Account.getInstance().isAdmin();
        initToolbar();
        initViews();
        initData();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu call in initData, so the ok item follows the
        // mode chosen there.
        if (mode == MODE_SAVE) {
            menu.findItem(R.id.ok).setVisible(true);
        } else if (mode == MODE_EDIT) {
            menu.findItem(R.id.ok).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A failed check shows a toast and stops. Otherwise createDepartment runs and applies its
        // own name and member checks.
        if (item.getItemId() == R.id.ok) {
            if (0 == managerId) {
                Toast.makeText(this, R.string.please_setmanager, Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(
                    parentId)) {
                Toast.makeText(this, R.string.please_setparetndep, Toast.LENGTH_SHORT).show();
            } else {
                createDepartment();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    private void initViews() {
        setTitle(R.string.create_new_department);
        userGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.users_grid);
        LayoutInflater inflater = LayoutInflater.from(this);

        // The header holds the parent, name and manager rows and the footer holds the dismiss
        // button, so both scroll together with the member grid.
        View header = inflater.inflate(R.layout.header_department_info, userGrid, false);
        userGrid.addHeaderView(header);
        View footer = inflater.inflate(R.layout.footer_department_info, userGrid, false);
        userGrid.addFooterView(footer);

        exitButton = (Button) footer.findViewById(R.id.btn_delete_exit);
        exitButton.setOnClickListener(this);

        parentOrgView = (CrmCustomSelectItemSingleView) header.findViewById(R.id.parent_dep_btn);
        parentOrgView.setOnClickListener(this);

        nameView = (CrmCustomSelectItemSingleView) header.findViewById(R.id.name_layout);
        nameView.setOnClickListener(this);

        managerView = (CrmCustomSelectItemSingleView) header.findViewById(R.id.manager_layout);
        managerView.setOnClickListener(this);

        adapter = new DepartmentAdapter(this, members);

        // Non-admins see the name and manager rows as read-only; onClick also ignores taps on
        // those rows for them.
        if (!isAdmin) {
            nameView.setEditable(false);
            managerView.setEditable(false);
        }
    }


    private void initData() {
        adapter.isOwer = false;
        userGrid.setAdapter(adapter);
        // Returns false while the grid is enabled, so the grid still handles its own taps and
        // scrolls; the listener only watches for a lift that lands on no item.
        userGrid.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                boolean handledHere = false;

                final int action = ev.getActionMasked();

                final boolean isUp = action == MotionEvent.ACTION_UP;

                // Find out whether the grid is enabled so we
                // can change the way we handle the touch event.
                final boolean isGridEnabled = userGrid.isEnabled();

                if (!isGridEnabled) {
                    // The event is consumed here only if the grid is
                    // clickable or long-clickable
                    handledHere = userGrid.isClickable() || userGrid.isLongClickable();
                } else {
                    // Grid is enabled.
                    if (isUp) {
                        final int position = userGrid.pointToPosition((int) ev.getX(), (int) ev.getY());
                        if (position == GridView.INVALID_POSITION) {
                            // A tap outside of any item leaves the edit status
                            if (adapter.editStatus) {
                                adapter.editStatus = false;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                return handledHere;
            }
        });

        // Reads back the value stored by runActivity and unboxes it as a Long.
        long departmentId = (Long) WbgApplicationLike.getObjectForActivity(DepartmentInfoActivity.class);
        department = ContactManager.getInstance().getContact(departmentId);
        parentId = getIntent().getStringExtra(ADD_SUB_ORG);
        // An id with no valid contact selects create mode: the parent row is shown, the adapter is
        // told it is creating, and the ok item becomes visible.
        if (!Contact.isValidContact(department)) {
            adapter.setCreate(true);
            setTitle(R.string.create_new_department);
            adapter.setListener(this);
            adapter.isOwer = true;
            parentOrgView.setVisibility(View.VISIBLE);
            mode = MODE_CREATE;
            invalidateOptionsMenu();

        } else {
            adapter.setCreate(false);
            adapter.setListener(this);
            this.departmentId = department.getId();
            createMode = false;

            setTitle(R.string.department_info);
            // The dismiss button is hidden for everyone and then shown again, relabelled, only for
            // admins, who are also the only users the adapter treats as owner here.
            exitButton.setVisibility(View.GONE);
            if (isAdmin) {
                exitButton.setVisibility(View.VISIBLE);
                adapter.isOwer = true;
                exitButton.setText(R.string.dismissdepartment);
            }

            mode = MODE_EDIT;
            invalidateOptionsMenu();

            loadDepartment();
        }

    }

    /**
     * Fills members from the cached department object and looks up its manager, then hands the
     * manager, or null when the manager id is 0, to handler, which writes the name and manager
     * into the views.
     */
    private void loadDepartment() {
        ContactManager depManager = ContactManager.getInstance();
        DepartObj obj = depManager.getDepartment(departmentId);
        ArrayList<Contact> aList = depManager.getContacts(obj.getMembers());
        // Clearing first keeps a reload from listing members twice.
        members.clear();
        members.addAll(aList);

        UserObj managerContact = null;
        if (obj.getManagerId() != 0) {
            managerContact = depManager.getUser(obj.getManagerId());
        }
        Message msg = new Message();
        msg.what = 0;
        msg.obj = managerContact;
        handler.sendMessage(msg);
    }


    /**
     * A message with what 0 carries the manager or null; with null only the department name is
     * shown and managerId keeps its value. The name row then takes focus and the grid scrolls to
     * the top, where the header sits.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                nameView.setContent(department.getFullName());
                Contact maneger = (Contact) msg.obj;
                if (maneger != null) {
                    managerView.setContent(maneger.getFullName());
                    managerId = maneger.getId();
                    adapter.setmManager(maneger);
                }
                nameView.requestFocus();
                userGrid.smoothScrollToPosition(0);
            }
        }
    };

    @Override
    public boolean onSelect(List<Long> oDataSet, int nCallerData) {
        if (nCallerData == ADD_BUTTON) {
            ArrayList<Contact> contactList = ContactManager.getInstance().getContacts(oDataSet);
            if (contactList != null) {
                members.addAll(contactList);
                if (createMode) {
                    adapter.notifyDataSetChanged();
                } else {
                    editDepartment(null, Contact.extractStringIds(members));
                }

            }
        } else if (nCallerData == MANAGER_BUTTON) {
            if (oDataSet.size() == 1) {
                Contact contact = ContactManager.getInstance().getContact(oDataSet.get(0));
                if (contact != null) {
                    managerId = contact.getId();
                    managerName = contact.getFullName();
                    addManagerToUsers(contact);
                    adapter.setmManager(contact);
                    if (createMode) {
                        managerView.setContent(contact.getFullName());
                    } else {
                        // editDepartment always sends managerId, so null name and ids make this
                        // request update only the manager.
                        editDepartment(null, null);
                    }

                }
            }
        }
        return true;
    }

    /**
     * Builds a partial update: fullname only for a non-empty name, managerId always, contactIds
     * only when ids is non-null, then PUTs it to organizations/ plus the department id. For
     * example name null, managerId 9 and ids ["5","9"] give
     * {"managerId":9,"contactIds":["5","9"]}. The progress dialog shown first is dismissed in both
     * callbacks.
     */
    public void editDepartment(final String name, final ArrayList<String> ids) {
        showDialog();
        JSONObject object = new JSONObject();
        try {
            if (!TextUtils.isEmpty(name)) {
                object.put("fullname", name);
            }
            object.put("managerId", managerId);
            if (ids != null) {
                JSONArray array = new JSONArray();
                for (String string : ids) {
                    array.put(string);
                }
                object.put("contactIds", array);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpHelper.put(
                DepartmentInfoActivity.this,
                "organizations/" + departmentId, null, object.toString(),
                new HttpCallback<WbgResponse<Void>>() {

                    @Override
                    public void onError(String errCode, String errMsg) {
                        dismissDialog();
                        // Clearing here keeps a failed removal from being applied by a later
                        // successful edit.
                        pendingRemovedContact = null;
                        Toast.makeText(DepartmentInfoActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        dismissDialog();
                        Toast.makeText(DepartmentInfoActivity.this, " 修改成功", Toast.LENGTH_SHORT).show();
                        if (!TextUtils.isEmpty(name)) {
                            nameView.setContent(name);
                        }
                        if (!TextUtils.isEmpty(managerName)) {
                            managerView.setContent(managerName);
                        }

                        // Members are redrawn only when this request carried ids; when a deletion
                        // started it, the pending contact is removed from members first.
                        if (ids != null) {
                            if (DepartmentInfoActivity.this.pendingRemovedContact != null) {
                                DepartmentInfoActivity.this.members.remove(pendingRemovedContact);
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        pendingRemovedContact = null;
                    }

                });
    }

    /**
     * contains uses Contact equality, so a manager already listed is not added twice; the grid is
     * redrawn either way.
     */
    public void addManagerToUsers(Contact manager) {
        if (!members.contains(manager)) {
            members.add(manager);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * TargetApi(17) covers builder.setOnDismissListener, which is reached only after the runtime
     * SDK check below.
     */
    @TargetApi(17)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete_exit:
                // Asks for confirmation in a dialog whose button callback calls dismissDepartment.
                new MaterialDialog.Builder(this).b("确认解散该部门?")
                        .c(getString(R.string.confirm)).e(getString(R.string.cancel)).a(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dismissDepartment();
                    }
                }).build().show();
                break;

            case R.id.parent_dep_btn: {
                // Single selection without the root; the callback accepts only exactly one id and
                // returns false for any other count.
                ChooseParentOrgActivity.ChooseArgs args = new ChooseParentOrgActivity.ChooseArgs();
                args.isMultiSelect = false;
                args.allowRoot = false;
                args.callback = new ChooseParentOrgActivity.SelectCallback() {
                    @Override
                    public boolean onSelected(List<Long> selections) {
                        boolean ok = selections.size() == 1;
                        if (ok) {
                            setParentOrg(selections.get(0));
                        }
                        return ok;
                    }
                };
                ChooseParentOrgActivity.runActivity(this, args);
                break;
            }
            case R.id.name_layout:
                if (isAdmin) {
                    // The typed text is trimmed and blank input changes nothing. In create mode
                    // the name is only shown; in edit mode it is sent at once and shown after the
                    // PUT succeeds.
                    final EditText editText = new EditText(this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("输入部门名称")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setView(editText)
                            .setNegativeButton("取消", null);
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    newName = editText.getText().toString().trim();
                                    if (!TextUtils.isEmpty(newName)) {
                                        if (createMode) {
                                            nameView.setContent(newName);
                                        } else {
                                            editDepartment(newName, null);
                                        }
                                    }
                                    hideSoftInput(editText);
                                }
                            });
                    // On SDK 17 and later any dismissal hides the keyboard; older versions replace
                    // the plain cancel button with one that hides it, so the keyboard closes on
                    // both paths.
                    if (SystemUtils.getSdkVersion() >= 17) {
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                hideSoftInput(editText);
                            }
                        });
                    } else {
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                hideSoftInput(editText);
                            }
                        });
                    }
                    builder.show();
                }
                break;

            case R.id.manager_layout:
                if (isAdmin) {
                    // The picker reports back through onSelect with nCallerData set to
                    // MANAGER_BUTTON.
                    ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择部门负责人", this);
                    param.nCallerData = MANAGER_BUTTON;
                    ContactBookActivity.runActivity(this, param);
                }
                break;
        }
    }

    /**
     * Stores the id as a string for the create request and shows the organisation's name taken
     * from Contact.fromId.
     */
    void setParentOrg(long id) {
        parentId = String.valueOf(id);
        parentOrgView.setContent(Contact.fromId(id).getFullName());
    }


    /**
     * Collects member ids and adds the manager's id when it is missing, so members 5 and 7 with
     * manager 9 give ["5","7","9"]. After the name and member checks it POSTs fullname, managerId
     * (as a string here), parentId and contactIds to organizations, and closes the screen on
     * success.
     */
    public void createDepartment() {
        ArrayList<String> uIds = Contact.extractStringIds(members);
        String manager = String.valueOf(managerId);

        if (!uIds.contains(manager)) {
            uIds.add(manager);
        }
        if (TextUtils.isEmpty(newName)) {
            Toast.makeText(DepartmentInfoActivity.this, R.string.no_department_name, Toast.LENGTH_SHORT).show();

        } else {
            if (uIds.size() == 0) {
                Toast.makeText(DepartmentInfoActivity.this, R.string.no_department_memner, Toast.LENGTH_SHORT).show();
            } else {
                showDialog();
                JSONObject object = new JSONObject();
                try {
                    object.put("fullname", newName);
                    object.put("managerId", manager);
                    object.put("parentId", parentId);
                    JSONArray array = new JSONArray();
                    for (String string : uIds) {
                        array.put(string);
                    }
                    object.put("contactIds", array);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                HttpHelper.post(this, "organizations", null, object.toString(), new HttpCallback<WbgResponse<Void>>() {

                    @Override
                    public void onError(String errCode, String errMsg) {
                        dismissDialog();
                        Toast.makeText(DepartmentInfoActivity.this, errMsg, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        dismissDialog();
                        Toast.makeText(DepartmentInfoActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                });
            }
        }


    }

    /**
     * Sends DELETE to organizations/ plus the id. On success it removes the department from the
     * ContactManager cache and finishes; on error it only shows the message.
     */
    private void dismissDepartment() {
        showDialog(getResources().getString(R.string.please_wait));
        HttpHelper
                .delete(this, "organizations/" + departmentId, null, null,
                        new HttpCallback<WbgResponse<Void>>() {

                            @Override
                            public void onError(String errCode, String errMsg) {
                                dismissDialog();
                                Toast.makeText(DepartmentInfoActivity.this, errMsg, Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onSuccess(WbgResponse<Void> response) {
                                dismissDialog();
                                Toast.makeText(DepartmentInfoActivity.this, "部门解散成功", Toast.LENGTH_SHORT).show();
                                if (department != null) {
                                    ContactManager.getInstance().removeDepartment(department.getId());
                                }
                                finish();
                            }

                        });

    }


    /**
     * Edit-mode deletion: the ids in oDeleteList are sent as contactIds, and removedMember is
     * remembered so onSuccess can drop it from members.
     */
    @Override
    public void userDeleteCallback(final ArrayList<Contact> oDeleteList,
                                   final Contact removedMember, boolean changed) {
        pendingRemovedContact = removedMember;
        editDepartment(null, Contact.extractStringIds(oDeleteList));
    }


    /**
     * Create-mode removal sends no request; removing the manager clears managerId and the manager
     * row, so ok stays blocked until a new manager is chosen.
     */
    @Override
    public void userDeleteInCreateModel(int nUserID, boolean isManager) {
        if (isManager) {
            managerId = 0;
            managerView.setContent("");
        }
    }


}
