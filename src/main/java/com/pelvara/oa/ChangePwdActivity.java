/*
 * Shows the password change screen for the current user and submits the change to the server. The
 * old password comes in through the launching intent, the account field is filled from the stored
 * current user, and only the two new-password fields are checked locally. A submit click goes
 * through ChangePwdClickListener to changePassword, which validates the input and then starts the
 * request; PasswordChangeResponseHandler receives the response along with the new password.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.ProFilePasswordModifyApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;

/**
 * 密码修改
 */
public class ChangePwdActivity extends YXActivity {

    /**
     * Set from the "oldPassword" extra in onCreate and sent with the request unchanged; it is null
     * if the activity was started without that extra.
     */
    private String oldPassword;

    // 新密码
    private EditText newPasswordEdit;

    // 确认密码
    private EditText confirmPasswordEdit;

    private EditText accountEdit;

    YXUser currentUser;

    ProgressBar progressBar;

    /**
     * The context is cast to Activity, so it must be one or this throws ClassCastException; the
     * result comes back to the caller under request code 3.
     */
    public static void start(Context context, String oldPassword) {
        Intent intent = new Intent(context, ChangePwdActivity.class);
        intent.putExtra("oldPassword", oldPassword);
        ((Activity) context).startActivityForResult(intent, 3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);

        initBackButton();
        touchBackButton(R.string.back);
        setTitleRes(R.string.text_change_password);
        progressBar = findViewById(R.id.pwProgressBar);
        TextView btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new ChangePwdClickListener(this));
        accountEdit = findViewById(R.id.et_account);
        newPasswordEdit = findViewById(R.id.et_new_password);
        confirmPasswordEdit = findViewById(R.id.et_confirm_password);
        // The account field shows the stored user's login account, and currentUser is reused later
        // to build the request.
        currentUser = YXUser.currentUser(this);
        accountEdit.setText(currentUser.loginAccount);
        oldPassword = getIntent().getStringExtra("oldPassword");
    }

    /**
     * Returns -1 whenever a check fails and a message is shown, and 0 once the request has been
     * started, not once it succeeds. For example, "abc" and "abd" may each pass validatePassword
     * but fail the equality check, giving -1.
     */
    public final int changePassword() {
        String newPw = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(newPw) || TextUtils.isEmpty(confirmPassword)) {
            MessageUtil.show(ChangePwdActivity.this,
                    getResources().getString(R.string.error_enter_complete));
            return -1;
        } else {
            // validatePassword returns 0 for an acceptable password and otherwise a string
            // resource id, which is shown after a field label.
            int codeRes = ScreenTextUtils.validatePassword(newPw);
            if (codeRes != 0) {
                MessageUtil.show(ChangePwdActivity.this, "新密码：" + getResources().getString(codeRes));
                return -1;
            }

            // The confirm field is validated on its own, so its message names that field even when
            // both fields hold the same bad value.
            codeRes = ScreenTextUtils.validatePassword(confirmPassword);
            if (codeRes != 0) {
                MessageUtil.show(ChangePwdActivity.this, "确认新密码：" + getResources().getString(codeRes));
                return -1;
            }
            if (!confirmPassword.equals(newPw)) {
                MessageUtil.show(ChangePwdActivity.this,
                        getResources().getString(R.string.error_confirm_new_password));
                return -1;
            }
            // The handler is built with the request and the callback and is not stored; the
            // request is then started with execute.
            ProFilePasswordModifyApi changePasswordApi = new ProFilePasswordModifyApi(currentUser,
                    oldPassword, newPw);
            new PelvaraHttpResponseHandler(ChangePwdActivity.this, changePasswordApi,
                    new PasswordChangeResponseHandler(ChangePwdActivity.this,newPw));
            PelvaraRestClient.execute(changePasswordApi);
        }

        return 0;
    }

}
