/*
 * Collects a new password twice, checks both entries locally, and sends the new one to the server
 * to finish the forgotten-password flow. The checks run in a fixed order and stop at the first
 * failure with a toast: password empty, password rules, confirmation empty, confirmation rules,
 * then equality. Only after all of them pass is the progress dialog shown and the request sent.
 * Both callbacks close the dialog, and success opens the final status screen and closes this one.
 */
package com.pelvara.app.oa.account.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.util.AccountHelper;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */
public class ResetPasswordStepTwoActivity extends BaseActivity implements View.OnClickListener {

	private EditText passwordEdit, verifyEdit;
	private TextView pwdCheckText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_step_two);
		initToolbar();
		initViews();
	}
	
	private void initViews() {
		setTitle(R.string.reset_password);
		findViewById(R.id.nextBtn).setOnClickListener(this);
		passwordEdit = (EditText)findViewById(R.id.password_ed);
		verifyEdit = (EditText)findViewById(R.id.verify_ed);
		pwdCheckText
				= (TextView) findViewById(R.id.pwd_check);
	}

    /**
     * 提交新密码
     */
    private void submitPassword() {
        pwdCheckText.setVisibility(View.GONE);

        if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            showToast(R.string.hint_password);
            return;
        } else {
            // A nonzero result is passed straight to showToast like the string resources above, so
            // it is used as a message id and 0 means the password is acceptable.
            int pwdErrorCode = AccountHelper.validatePassword(passwordEdit.getText().toString());
            if (pwdErrorCode != 0) {
                showToast(pwdErrorCode);
                return;
            }
        }

        if (TextUtils.isEmpty(verifyEdit.getText().toString())) {
            showToast(R.string.hint_verify);
            return;
        } else {
            // The confirmation gets the same rule check, so a confirmation that breaks a rule is
            // reported before any mismatch.
            int verifyErrorCode = AccountHelper.validatePassword(verifyEdit.getText().toString());
            if (verifyErrorCode != 0) {
                showToast(verifyErrorCode);
                return;
            }
        }

        // Exact string comparison: "abc123" and "abc123 " count as different, because nothing
        // trims the text.
        if (!passwordEdit.getText().toString().equals(verifyEdit.getText().toString())) {
            showToast(R.string.error_password);
            // The inline mismatch hint is only made visible here. Each new attempt hides it first.
            pwdCheckText.setVisibility(View.VISIBLE);
            return;
        }

        // Shown only after the local checks pass, so none of the early returns above leaves a
        // dialog open; each callback below calls dismissDialog.
        showDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            // The body holds only the new password, for example {"newPassword":"abc123"}, and no
            // query parameters are sent.
            jsonObject.put("newPassword", passwordEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        HttpHelper.requestWithBody(this,
                "verifycode/password",
                null,
                jsonObject.toString(),
                new HttpHelper.SuccessCallback() {
                    @Override
                    public void onSuccess(String msg, Object data) {
                        super.onSuccess(msg, data);
                        dismissDialog();
                        // Opens the final status screen with the values 1 and null, then closes
                        // this one so Back does not return to the form.
                        startActivity(ResetPasswordFinalStausActivity.getIntent(
                                ResetPasswordStepTwoActivity.this,
                                1,
                                null));
                        finish();
                    }
                },
                new HttpHelper.ErrorCallback() {
                    @Override
                    public void onError(Context context, int statusCode, String errorCode, String message) {
                        dismissDialog();
                        // The dialog is closed and the server message shown, and the typed
                        // passwords stay in place for another try.
                        Toast.makeText(ResetPasswordStepTwoActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.nextBtn:
			submitPassword();
			break;

		}
	}
}
