/*
 * Takes a new password and its confirmation and checks them locally, stopping at the first failed
 * check. Only when every check passes does it post {"newPassword": ...} to "verifycode/password".
 * Success opens ResetPasswordFinalStausActivity and closes this screen. Failure toasts the server
 * message and leaves both fields filled for another try.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.utils.AccountUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 重置密码第二步随后完成
 */
public class ResetPasswordStepTwoActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordEdit, verifyEdit;

    private TextView pwdCheckView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_step_two);
        initToolbar();
        initView();
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: empty password, format
     * code, fewer than three character types, empty confirmation, confirmation format, then
     * mismatch. For example, a valid password with an empty confirmation shows only hint_verify.
     */
    private void submitNewPassword() {
        String password = passwordEdit.getText().toString();
        String verifyPassword = verifyEdit.getText().toString();
        // Hidden at the start of every attempt, so a mismatch hint from an earlier try does not
        // linger.
        pwdCheckView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.hint_password);
        } else if (AccountUtils.validatePassword(password) != 0) {
            showToast(AccountUtils.validatePassword(password));
        } else if (AccountUtils.countCharacterTypes(password) < 3) {
            showToast(R.string.hint_type);
        } else if (TextUtils.isEmpty(verifyPassword)) {
            showToast(R.string.hint_verify);
        } else if (AccountUtils.validatePassword(verifyPassword) != 0) {
            showToast(AccountUtils.validatePassword(verifyPassword));
        } else if (!password.equals(verifyPassword)) {
            showToast(R.string.error_password);
            // The mismatch hint is only ever made visible here. Each new attempt hides it first.
            pwdCheckView.setVisibility(View.VISIBLE);
        } else {

            // The progress dialog is shown before the request, and each of the two callbacks
            // dismisses it.
            showDialog();

            JSONObject newPassword = new JSONObject();
            try {
                newPassword.put("newPassword", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PelvaraRestClient.postWithCallbacks(this, "verifycode/password", null, newPassword.toString(), new PelvaraRestClient.SuccessCallBack() {
                @Override
                public void dispatchResult(String tag, Object result) {
                    super.dispatchResult(tag, result);
                    dismissDialog();
                    startActivity(ResetPasswordFinalStausActivity.getIntent(ResetPasswordStepTwoActivity.this, 1, null));
                    // Finishing here keeps the back button from the status screen from returning
                    // to the password form.
                    finish();
                }
            }, new PelvaraRestClient.FailCallBack() {
                @Override
                public void onFail(Context context, int httpCode, String errorCode, String message) {
                    dismissDialog();
                    Toast.makeText(ResetPasswordStepTwoActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Must run after setContentView in onCreate, since every lookup here searches the inflated
     * layout.
     */
    private void initView() {
        setTitle(R.string.reset_password);
        findViewById(R.id.nextBtn).setOnClickListener(this);
        passwordEdit = findViewById(R.id.password_ed);
        verifyEdit = findViewById(R.id.verify_ed);
        pwdCheckView = findViewById(R.id.pwd_check);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.nextBtn) {
            submitNewPassword();
        }
    }
}
