/*
 * Screen for setting a new password: the user types it twice, and changePassword validates both
 * entries. When they match, profilemodifyExec posts the old password from the launching intent,
 * the new password and the current user name to profile/password. On success the keyboard is
 * hidden and the user is logged out through Account.doLogout. On first window focus it shows the
 * company note popup when the account has more than one company, passing mFromChangePwd.
 */
package com.pelvara.lib.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.AccountUtils;
import com.pelvara.lib.account.views.ChangeAccountNotePopupWindow;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新设密码
 */
public class ChangePwdActivity extends BaseActivity{
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    /**
     * Old password read from the "oldPassword" extra set by actionForResult; it is null if the
     * screen was started without that extra.
     */
    private String oldPassword;
    private boolean popupShown = true;

    /**
     * Requires an Activity context because of the cast; the password travels as an intent extra
     * and becomes oldPassword in onCreate.
     */
    public static void actionForResult(Context context, String password) {
        Intent i = new Intent(context, ChangePwdActivity.class);
        i.putExtra("oldPassword", password);
        ((Activity) context).startActivityForResult(i, REQUEST_CODE);
    }

    public static final int RESULT_CODE = 4;
    public static final int REQUEST_CODE = 3;
    /**
     * Third argument to the note popup; ChangeLoginAccountActivity uses 2 for the same purpose.
     */
    public static int mFromChangePwd = 1;

    private class SaveClickListenser implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            PelvaraAgent.trackEvent("M10036");
            changePassword();
        }

    }
    /**
     * Validates both fields and submits a password change. Checks run in
     * this order: both fields non-empty, new password valid, at least three character types,
     * confirmation valid, then both equal. The first failure shows its own message and stops.
     */
    public void changePassword() {
        String PasswordNew = newPwdEdit.getText().toString();
        String CheckPasswordNew = confirmPwdEdit.getText().toString();
        // If either box is empty, every other check is skipped and change_pwd is shown.
        if(!TextUtils.isEmpty(PasswordNew)&&!TextUtils.isEmpty(CheckPasswordNew)) {
            // validatePassword returns 0 when the password is acceptable and otherwise a string
            // resource id, which is toasted with a prefix naming the field.
            int errorRes = AccountUtils.validatePassword(PasswordNew);
            if (errorRes != 0) {
                Toast.makeText(this, "新密码：" + getResources().getString(errorRes), Toast.LENGTH_SHORT).show();
                return;
            }
            // The character-type count is checked only on the new password; because the
            // confirmation must later equal it, the confirmation meets the same rule.
            if(AccountUtils.countCharacterTypes(PasswordNew) < 3)
            {
                showToast(R.string.hint_type);
                return;
            }
            errorRes = AccountUtils.validatePassword(CheckPasswordNew);
            if (errorRes != 0) {
                Toast.makeText(this, "确认新密码：" + getResources().getString(errorRes), Toast.LENGTH_SHORT).show();
                return;
            }

            // Equality is checked last, so a pair whose confirmation is itself invalid reports
            // that error rather than the mismatch.
            if(CheckPasswordNew.equals(PasswordNew))
            {
                String password = oldPassword;
                profilemodifyExec(password,PasswordNew);
            }
            else
            {
                Toast.makeText(this, R.string.change_error, Toast.LENGTH_SHORT).show();
            }
        }

        else
        {
            Toast.makeText(this, R.string.change_pwd, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.change_password);
        initToolbar();
        setTitle(R.string.change_password);
        View save = findViewById(R.id.finish_btn);
        save.setOnClickListener(new SaveClickListenser());
        newPwdEdit = findViewById(R.id.passwordnew);
        confirmPwdEdit = findViewById(R.id.checkpasswordnew);
        EditText loginAccountEdit = findViewById(R.id.edittext_login_account);
        // The current login account is displayed for context only; saving never reads it back.
        loginAccountEdit.setText(Account.getInstance().getLoginAccount());

        oldPassword = getIntent().getStringExtra("oldPassword");

        PelvaraAgent.bindTextWatcher(newPwdEdit, "M10034");
        PelvaraAgent.bindTextWatcher(confirmPwdEdit, "M10035");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Same first-focus logic as the login-number screen: the flag is cleared at once, and the
        // popup appears only when there are more than one company.
        if (hasFocus && popupShown) {
            popupShown = false;

            int companySize = Account.getInstance().getCompanySize();
            if (companySize > 1) {
                ChangeAccountNotePopupWindow popup = new ChangeAccountNotePopupWindow(this, companySize, mFromChangePwd);
                View root = getWindow().getDecorView();
                popup.showAtLocation(root, Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * The oldPassword parameter shadows the field of the same name; changePassword passes the
     * field's value. If that value is null, Android's JSONObject.put removes the key, so the
     * request carries only fullname and newPassword.
     */
    public void profilemodifyExec(String oldPassword, String password)
    {

        showDialog();

        JSONObject json = new JSONObject();
        try {
            json.put("fullname", Account.getInstance().getUserName());
            json.put("oldPassword", oldPassword);
            json.put("newPassword", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postWithAbsCallback(this, "profile/password", null,
                json.toString(),
                new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String code, String message) {
                        // The error path closes the progress dialog and toasts the server message,
                        // leaving the screen open for another attempt.
                        dismissDialog();
                        Toast.makeText(
                                ChangePwdActivity.this, message,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        Toast.makeText(
                                ChangePwdActivity.this, R.string.update_password_success,
                                Toast.LENGTH_SHORT).show();
                        Utils.hideSoftInput(ChangePwdActivity.this);
                        // Logout is posted through runOnUiThread rather than called directly
                        // inside the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Account.doLogout(ChangePwdActivity.this);
                            }
                        });
                    }

                });

    }
}
