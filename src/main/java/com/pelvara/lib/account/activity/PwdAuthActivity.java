/*
 * Asks the signed-in user to re-enter their password and posts it to "user/passwordauth". On
 * success, the same text is passed to the account-change or password-change screen, chosen by the
 * "from" extra, which defaults to "_change_psd". Any result that comes back from that next screen
 * closes this one. Clicks, text input and back presses are reported through PelvaraAgent with
 * fixed event ids.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.statistic.PelvaraAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PwdAuthActivity
 * desc: 密码验证
 */
public class PwdAuthActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordEdit;
    /**
     * This value is used when the starting Intent carries no "from" extra. Only "_change_account"
     * and "_change_psd" lead anywhere after a successful check.
     */
    private String fromType = "_change_psd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pwd_auth);
        initToolbar();
        passwordEdit = findViewById(R.id.edittext_confirm_pwd);

        Intent intent = getIntent();
        if (intent.hasExtra("from")) {
            fromType = intent.getStringExtra("from");
        }

        TextView accountView = findViewById(R.id.edittext_confirm_account);
        // The login account is shown read-only next to the password field, so the user can see
        // which account is being verified.
        String account = "登录账号   " + Account.getInstance().getLoginAccount();
        accountView.setText(account);

        setTitle(R.string.verify_password_title);
        findViewById(R.id.complete_btn).setOnClickListener(new complete_btn_onclick());

        // Typing in the password field is reported under this event id.
        PelvaraAgent.bindTextWatcher(passwordEdit,"M10026");
    }

    private class complete_btn_onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            PelvaraAgent.trackEvent("M10027");
            // An empty field is rejected before any request is made, and the dialog is not shown.
            if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                Toast.makeText(PwdAuthActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
                return;
            }

            // The dialog is closed in onFinish, after success or error.
            showDialog();

            JSONObject params = new JSONObject();
            // Captured before the request so the account change flow receives exactly the text
            // that was verified. The password change branch passes the same captured text.
            final String password = passwordEdit.getText().toString();
            try {
                params.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            PelvaraRestClient.post(PwdAuthActivity.this,
                    "user/passwordauth", null, params.toString(),
                    new WbgResponseCallback<WbgResponse<Void>>() {
                        @Override
                        public void onError(String code, String message) {
                            Toast.makeText(PwdAuthActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish() {
                            dismissDialog();
                        }

                        @Override
                        public void onSuccess(WbgResponse<Void> response) {
                            // A "from" value other than the two handled here leaves the user on
                            // this screen after a successful check.
                            if ("_change_account".equals(fromType)) {
                                ChangeLoginAccountActivity.actionForResult(PwdAuthActivity.this, password);
                            } else if ("_change_psd".equals(fromType)) {
                                ChangePwdActivity.actionForResult(PwdAuthActivity.this, password);
                            }

                        }
                    });
        }


    }

    /**
     * The complete button has its own listener, so this interface method is given no work.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code and any result code finish this screen. Leaving the next step therefore
        // skips past the verification screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        PelvaraAgent.trackEvent("M10032");
        // finish() runs before the default back handling, so the screen closes even if that
        // handling does nothing.
        finish();
        super.onBackPressed();

    }
}
