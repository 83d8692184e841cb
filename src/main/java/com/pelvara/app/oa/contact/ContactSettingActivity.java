/*
 * Settings screen for one user contact, opened for result with the user's sId in the Intent. It
 * sets the admin and status switches from the loaded UserObj, then disables controls depending on
 * whether the target is the logged-in user, an admin or the root, and whether the logged-in
 * account is root. The switches never toggle from touch. On release, a JSON request to
 * contacts/<sId> is sent, and only its success callback moves the switch, updates the cached user
 * and calls Contact.setModifiedFlag. Deleting sends status "3" after a confirmation dialog and
 * closes the screen on success.
 */
package com.pelvara.app.oa.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.model.Account;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.HttpHelper;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.IdParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key carrying the user's sId string; onCreate reads it back with getSerializableExtra
     * and casts it to String.
     */
    public final static String INTENT_USER = "user";
    /**
     * Request code used by the launcher below; onBackPressed always answers with RESULT_OK.
     */
    public static final int REQUSTCODE = 1001;
    private LinearLayout editContactLayout;

    private SwitchCompat adminSwitch, startUsingSwitch; //设置管理员开关 和 启用/禁用通讯录开关

    private Button deleteButton; //删除
    /**
     * Loaded once in onCreate and updated locally only after a request succeeds.
     */
    private UserObj user;

    /**
     * 跳转个人通讯录设置
     */
    public static void ActionContactSettingItentForresult(Context context, UserObj user) {
        // context must be an Activity, since it is cast to start this screen for result.
        Intent intent = new Intent(context, ContactSettingActivity.class);
        intent.putExtra(INTENT_USER, user.getSId());
        ((Activity) context).startActivityForResult(intent, REQUSTCODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_setting_layout);
        setupToolbar();
        user = UserObj.fromUserId((String) getIntent().getSerializableExtra(INTENT_USER));
        initViews();
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set whether or not anything changed, so the caller cannot tell edits from a
        // plain return.
        setResult(Activity.RESULT_OK);
        finish();
        super.onBackPressed();
    }

    private void initViews() {
        setTitle(R.string.contact_edit_title);
        editContactLayout = (LinearLayout) findViewById(R.id.btn_edit_contact);
        adminSwitch = (SwitchCompat) findViewById(R.id.set_admin_switch);
        startUsingSwitch = (SwitchCompat) findViewById(R.id.start_using_switch);
        deleteButton = (Button) findViewById(R.id.delete_contact);

        editContactLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Returning true consumes every touch, so the switch never flips by itself. On release, an
        // admin target sends "0" and any other sends "1"; the switch moves only after success.
        adminSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String command = user.isAdmin() ? "0" : "1";
                    updateAdmin(command);
                }
                return true;
            }
        });
        startUsingSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Status 2 sends "1"; any other status, including an unparsable one, sends
                    // "2". Example: status "1" sends "2".
                    String command = IdParser.parseInt(user.getStatus()) == 2 ? "1" : "2";
                    updateStatus(command);
                }
                return true;
            }
        });

        adminSwitch.setChecked(user.isAdmin());
        // Status 0 disables the status switch; values other than 0, 1 and 2 leave it at its layout
        // default.
        switch (IdParser.parseInt(user.getStatus())) {
            case 0:
                startUsingSwitch.setEnabled(false);
                break;
            case 1:
                startUsingSwitch.setChecked(true);
                break;
            case 2:
                startUsingSwitch.setChecked(false);
                break;
        }
        // The logged-in user cannot change their own admin flag or status, or delete themselves.
        if (Account.getInstance().isCurrentUserId(user.getSId())) {
            adminSwitch.setEnabled(false);
            startUsingSwitch.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.color_EDEDED));
            deleteButton.setEnabled(false);
        }
        // The admin row is shown only when the logged-in account is root.
        if (Account.getInstance().isRoot()) {
            findViewById(R.id.ll_set_admin).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_set_admin).setVisibility(View.GONE);
        }
        // Delete is blocked for a root target, and for an admin target unless the logged-in
        // account is root; unlike the checks around it, this keeps the button's normal text color.
        if (user.isRoot() || (user.isAdmin() && (!Account.getInstance().isRoot()))) {
            deleteButton.setEnabled(false);
        }
        // 登陆用户不是企业创建者
        Contact logined = ContactManager.getInstance().getContact(IdParser.parseLong(Account.getInstance().getUserId()));
        // The logged-in user is looked up in ContactManager by parsed id and cast to UserObj; this
        // also locks both switches and greys out delete.
        if (!((UserObj) logined).isRoot() && (user.isAdmin() || user.isRoot())) {
            // 被编辑的用户是管理员或企业创建者
            adminSwitch.setEnabled(false);
            startUsingSwitch.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.color_EDEDED));
            deleteButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit_contact:     //跳转编辑联系人
                UserDetailsEditActivity.actionUserDetailsEdit(this, user.getSId());
                break;
            case R.id.delete_contact: //点击删除
                // The dialog's callback sends status "3" through updateStatus; nothing is sent
                // before the dialog is answered.
                new MaterialDialog.Builder(this)
                        .b("确定删除该用户?")
                        .c(getString(R.string.delete))
                        .e(getString(R.string.cancel))
                        .a(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                updateStatus("3");
                            }
                        })
                        .b()
                        .show();
                break;
        }
    }

    /**
     * Shows the progress dialog, which onFinish dismisses after either success or error. The body
     * is {"status": status}.
     */
    private void updateStatus(final String status) {
        showDialog();
        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpHelper.sendJson(this, String.format("contacts/%s", user.getSId()), null, jsObject.toString(), new ResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                showToast(R.string.setting_ok);
                // Status 3 stores the new status and closes the screen. Other values flip the
                // switch from the old status, so the switch must be set before user.setStatus
                // overwrites it. Example: old "1" unchecks the switch, then status becomes "2"; an
                // old status of 0 leaves the switch as it was.
                switch (IdParser.parseInt(status)) {
                    case 3:
                        user.setStatus(status);
                        Contact.setModifiedFlag();
                        finish();
                        break;
                    default:
                        switch (IdParser.parseInt(user.getStatus())) {
                            case 1:
                                startUsingSwitch.setChecked(false);
                                break;
                            case 2:
                                startUsingSwitch.setChecked(true);
                                break;
                        }
                        user.setStatus(status);
                        Contact.setModifiedFlag();
                        break;

                }
            }

            @Override
            public void onError(String url, String reason) {
                // On error the server's reason is shown and both the user and the switch stay
                // unchanged.
                Toast.makeText(ContactSettingActivity.this, reason, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });


    }

    /**
     * Rebuilds the role list: every existing role except "1" is kept, and "1" is appended when
     * command is "1". Example: roles ["1","3"] give ["3"] for "0" and ["3","1"] for "1". If the
     * user is not valid, an empty JSON object is still sent.
     */
    private void updateAdmin(final String command) {
        showDialog();
        JSONObject jsObject = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            if (UserObj.isValidUser(user)) {
                // roles is a raw List, so its items are first copied into a JSONArray, where
                // getString can read each one.
                List roles = user.getRoles();
                if (roles.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < roles.size(); i++) {
                        jsonArray.put(i, roles.get(i));
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        String role = jsonArray.getString(i);
                        if (command.equals("0")) {
                            if (!role.equals("1")) {
                                jArray.put(role);
                            }
                        } else if (command.equals("1")) {
                            if (!role.equals("1")) {
                                jArray.put(role);
                            }
                        }
                    }
                }
                if (command.equals("1")) {
                    jArray.put(command);
                }
                jsObject.put("roles", jArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpHelper.sendJson(this, String.format("contacts/%s", user.getSId()), null, jsObject.toString(), new ResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                showToast(R.string.setting_ok);
                // Success sets the switch and the cached admin flag from the command that was
                // sent, not from the server response.
                if ("0".equals(command)) {
                    adminSwitch.setChecked(false);
                    user.setAdmin(false);
                } else {
                    adminSwitch.setChecked(true);
                    user.setAdmin(true);
                }
                Contact.setModifiedFlag();
            }

            @Override
            public void onError(String url, String reason) {
                Toast.makeText(ContactSettingActivity.this, reason, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }
}
