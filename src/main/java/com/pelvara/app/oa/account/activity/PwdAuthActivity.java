/*
 * Asks the logged-in user to re-enter their password and posts it to "user/passwordauth". On
 * success it opens either the change-login-account screen or the change-password screen, depending
 * on the "from" extra, which defaults to "_change_psd". The DeepLink annotation makes this screen
 * reachable through the declared URI. Any result returned to this screen closes it. Statistics
 * events are recorded when the view is shown, when the user submits and when the user presses
 * back.
 */
package com.pelvara.app.oa.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.model.Account;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.HttpClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.statistic.Statistics;

import org.json.JSONException;
import org.json.JSONObject;

@DeepLink("wbg://setting/changepwd")
public class PwdAuthActivity extends BaseActivity implements View.OnClickListener {
    private EditText passwordInput;
    /**
     * The "from" extra overrides this value; any value other than the two checked in onSuccess
     * means a successful check opens no further screen.
     */
    private String fromSource = "_change_psd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_auth);
        setupToolbar();
        passwordInput = (EditText) findViewById(R.id.edittext_confirm_pwd);
        Intent intent = getIntent();
        if (intent.hasExtra("from")) {
            fromSource = intent.getStringExtra("from");
        }
        ((TextView) findViewById(R.id.edittext_confirm_account)).setText("登录账号   " + Account.getInstance().getLoginAccount());
        setTitle(R.string.verify_password_title);
        findViewById(R.id.complete_btn).setOnClickListener(this);

        Statistics.trackView(passwordInput, "M10026");
    }

    @Override
    public void onBackPressed() {
        Statistics.trackEvent("M10032");
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete_btn:
                Statistics.trackEvent("M10027");
                // Only an empty field is rejected. The password is sent untrimmed but passed to
                // ChangePwdActivity trimmed.
                if(TextUtils.isEmpty(passwordInput.getText().toString())) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                showDialog();
                JSONObject pwdJson = new JSONObject();
                try {
                    pwdJson.put("password", passwordInput.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpClient.post(this, "user/passwordauth", null, pwdJson.toString(), new ResponseCallback<WbgResponse<Void>>() {

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        if ("_change_account".equals(fromSource)) {
                            ChangeLoginAccountActivity.actionForResult(PwdAuthActivity.this);
                        }else if("_change_psd".equals(fromSource)){
                            // Passes the just-verified password on to the change-password screen.
                            ChangePwdActivity.actionForResult(PwdAuthActivity.this, passwordInput.getText().toString().trim());
                        }
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(String errorCode, String hint) {
                        Toast.makeText(PwdAuthActivity.this, hint, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes for every request and result code, so the user returns past this screen after
        // the next step ends.
        finish();
    }
}
