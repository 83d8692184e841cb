/*
 * Settings screen for one contact: enable or disable the account, delete it, open the detail
 * editor, and, for root users only, open the admin-role screen. Every status change goes through
 * updateStatus, which patches contacts/{sid}. The switch ignores its own toggling; it moves only
 * after the server accepts the change. onCreate disables controls based on the target's status,
 * whether it is the current account, and the admin or root flags of both the viewer and the
 * target.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.R;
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
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactSettingActivity extends BaseActivity implements View.OnClickListener {
    public static final String INTENT_USER = "user";
    /**
     * Request code used by ActionContactSettingItentForresult; onBackPressed returns RESULT_OK for
     * it.
     */
    public static final int REQUSTCODE = 1001;

    private LinearLayout editContactRow;
    private LinearLayout adminRow;
    private SwitchCompat startUsingSwitch;
    private Button deleteButton;


    private UserObj user;

    /**
     * The context is cast to Activity so it can start for a result, so it must be an Activity.
     */
    public static void ActionContactSettingItentForresult(Context context, UserObj user) {
        Intent i = new Intent(context, ContactSettingActivity.class);
        i.putExtra(INTENT_USER, user.getSId());
        ((Activity) context).startActivityForResult(i, REQUSTCODE);
    }

    /**
     * Patches contacts/{sid} with the new status. Status 3, or the "5" sent by deleteContact,
     * closes the screen. Any other value keeps it open and updates the switch.
     */
    private void updateStatus(final String status) {
        // The dialog shown here is dismissed in onFinish, whether the request succeeds or fails.
        showDialog();
        JSONObject params = new JSONObject();
        try {
            params.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.patch(ContactSettingActivity.this, String.format("contacts/%s", user.getSId()), null, params.toString(), new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                showToast(R.string.setting_ok);
                if (StringUtils.toInt(status) == 3 || StringUtils.toInt(status) == 5) {
                    user.setStatus(status);
                    Contact.setModifiedFlag();
                    finish();
                } else {
                    // Reads the old status, before the setStatus call below. For example, going
                    // from 1 to 2 unchecks the switch, which matches how onCreate shows status 2.
                    switch (StringUtils.toInt(user.getStatus())) {
                        case 1: {
                            startUsingSwitch.setChecked(false);
                            break;
                        }
                        case 2: {
                            startUsingSwitch.setChecked(true);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    user.setStatus(status);
                    Contact.setModifiedFlag();
                }
            }

            @Override
            public void onError(String code, String msg) {
                // On failure the user status and the switch stay as they were.
                Toast.makeText(ContactSettingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    private void deleteContact() {
        updateStatus("5");
    }

    private void initView() {
        setTitle(R.string.contact_edit_title);
        editContactRow = findViewById(R.id.btn_edit_contact);
        adminRow = findViewById(R.id.ll_set_admin);
        startUsingSwitch = findViewById(R.id.start_using_switch);
        deleteButton = findViewById(R.id.delete_contact);

        editContactRow.setOnClickListener(this);
        adminRow.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Returning true consumes every touch, so the switch never toggles by itself. Android only
        // delivers touches to this listener while the view is enabled, so the setEnabled(false)
        // calls in onCreate also block status changes.
        startUsingSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        // Status "2" sends "1"; any other status, including 0 or 1, sends "2".
                        String status = StringUtils.toInt(user.getStatus()) == 2 ? "1" : "2";
                        updateStatus(status);
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_setting_layout);
        initToolbar();
        user = UserObj.fromUserId((String) getIntent().getSerializableExtra(INTENT_USER));
        initView();

        // Status 1 shows the switch checked and 2 unchecked. Status 0 disables it; other values
        // leave the layout default.
        switch (StringUtils.toInt(user.getStatus())) {
            case 1: {
                startUsingSwitch.setChecked(true);
                break;
            }
            case 2: {
                startUsingSwitch.setChecked(false);
                break;
            }
            case 0: {
                startUsingSwitch.setEnabled(false);
                break;
            }
            default: {
                break;
            }
        }

        // 不能禁用自己的账号
        if (Account.getInstance().isCurrentUserId(user.getSId())) {
            startUsingSwitch.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.color_EDEDED));
            deleteButton.setEnabled(false);
        }


        // Looks up the signed-in user in ContactDoc and expects a result. The admin row appears
        // only when that contact is a user with the root flag.
        Contact me = ContactDoc.getInstance().getContact(StringUtils.toLong(Account.getInstance().getUserId()));
        boolean isUserRoot = me.isUser() && ((UserObj) me).isRoot();
        if (isUserRoot) {
            adminRow.setVisibility(View.VISIBLE);
        } else {
            adminRow.setVisibility(View.GONE);
        }

        // Root targets, and admin targets when the viewer is not root, cannot be deleted. This
        // branch leaves the button color unchanged, unlike the blocks above and below.
        if (user.isRoot() || (user.isAdmin() && !Account.getInstance().isRoot())) {
            deleteButton.setEnabled(false);
        }

        // A viewer without root cannot change the status of, or delete, an admin or root contact.
        if (!isUserRoot && (user.isAdmin() || user.isRoot())) {
            startUsingSwitch.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.color_EDEDED));
            deleteButton.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before finishing so the caller started with REQUSTCODE receives
        // RESULT_OK.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == editContactRow) {
            UserDetailsEditActivity.actionUserDetailsEdit(this, user.getSId());
        } else if (v == adminRow) {
            ContactSetAdminActivity.runActivity(this, user.getSId());
        } else if (v == deleteButton) {
            // The delete, which sends status "5" through deleteContact, runs only after the
            // positive button in the confirmation dialog.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content("确认离职删除" + user.getFullName() + "?")
                    .positiveText(getString(R.string.delete))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            deleteContact();
                        }
                    });
            builder.build().show();
        }
    }
}
