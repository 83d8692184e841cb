/*
 * First step of resetting a forgotten password. The user enters a phone number, requests an SMS
 * code from "verifycode/code/{mobile}", and then posts the number and code to "verifycode/verify".
 * A successful verify stores the returned "token" as the access token and moves on to step two.
 * Server error codes are routed through showCodeResult or the verify failure callback: 10080 opens
 * picture authentication, 10082 and 10083 open the failure status page, and other codes are shown
 * in red in notifyText. Two text watchers keep the countdown and next buttons enabled only when
 * their inputs allow it.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.views.CountdownButton;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ResetPasswordActivity
 * desc: 忘记密码，输入验证码
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mobileEdit;
    private EditText codeEdit;
    private CountdownButton countdownButton;
    private TextView notifyText;


    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        initToolbar();
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new Intent inflates the layout again and rebinds every view and watcher, so anything
        // entered earlier is cleared.
        setContentView(R.layout.reset_password);
        initToolbar();
        initView();
    }

    private void initView() {
        setTitle(R.string.findpassword);
        nextButton = findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(this);
        countdownButton = findViewById(R.id.countDownBtn);
        countdownButton.setOnClickListener(this);
        mobileEdit = findViewById(R.id.mobile_num_ed);
        mobileEdit.addTextChangedListener(mobileWatcher);
        codeEdit = findViewById(R.id.validation_ed);
        codeEdit.addTextChangedListener(codeWatcher);
        notifyText = findViewById(R.id.msg_notify);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nextBtn) {
            verifyCode();
        } else if (id == R.id.countDownBtn) {
            requestVerifyCode();
        }
    }

    private void requestVerifyCode() {
        // Requesting a code needs exactly 11 characters. verifyCode accepts 11 or more.
        if (TextUtils.isEmpty(mobileEdit.getText().toString()) || mobileEdit.getText().toString().length() != 11) {
            Toast.makeText(ResetPasswordActivity.this, R.string.input_mobile, Toast.LENGTH_SHORT).show();
            // 90000 matches no case in showCodeResult, so it falls to the default branch and shows
            // this text in red.
            showCodeResult(90000, "请输入正确的手机号！");
            return;
        }
        showDialog();
        // The phone number is part of the URL path, not a query parameter.
        BaseRequest jsonRequest = PelvaraRestClient.get("verifycode/code/" + mobileEdit.getText().toString());
        jsonRequest.tag(this);
        ((GetRequest) jsonRequest).execute(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String code, String message) {
                dismissDialog();
                // The server's string code is turned into an int to pick a branch in
                // showCodeResult. For example, "10082" opens the failure status page.
                showCodeResult(StringUtils.toInt(code), message);
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                dismissDialog();
                // Code 0 selects the branch that shows the "SMS sent" tip with the phone number
                // highlighted.
                showCodeResult(0, "");
                // The countdown starts only after the server accepts the request, not when the
                // button is pressed.
                countdownButton.startCountDown();
            }


        });
    }

    private void verifyCode() {
        // Unlike requestVerifyCode, this check accepts numbers longer than 11 characters.
        if (TextUtils.isEmpty(mobileEdit.getText().toString()) || mobileEdit.getText().toString().length() < 11) {
            Toast.makeText(ResetPasswordActivity.this, R.string.input_mobile, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(codeEdit.getText().toString())) {
            Toast.makeText(ResetPasswordActivity.this, R.string.input_validation, Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog();
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", mobileEdit.getText().toString());
            params.put("code", codeEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postWithCallbacks(this,
                "verifycode/verify", null, params.toString(),
                new PelvaraRestClient.SuccessCallBack() {
                    @Override
                    public void onSuccessObject(String json, JSONObject jsonObject) {
                        dismissDialog();
                        // If the response has no "token", the exception is logged and this initial
                        // value is stored.
                        String token = "";   //重设密码后台返回的access_token
                        try {
                            token = jsonObject.getString("token");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Account.getInstance().updateAccessToken(token);

                        Intent intent = new Intent(ResetPasswordActivity.this,ResetPasswordStepTwoActivity.class);
                        startActivity(intent);
                        // This screen closes, so going back from step two does not return to code
                        // entry.
                        finish();
                    }
                },
                new PelvaraRestClient.FailCallBack() {
                    @Override
                    public void onFail(Context context, int status, String errorCode, String message) {
                        dismissDialog();
                        // This matches the 10080 routing in showCodeResult, so picture
                        // authentication can be triggered by either request.
                        if (10080 == StringUtils.toInt(errorCode)) {
                            startActivity(ResetPasswordPicAuthActivity.getIntent(ResetPasswordActivity.this, mobileEdit.getText().toString()));
                        } else {
                            showErrorMessage(message);
                        }

                    }
                }
        );

    }

    private TextWatcher mobileWatcher = new TextWatcher() {

        // Holds the text seen in onTextChanged, because afterTextChanged reads its length from
        // this field rather than from its own argument.
        private CharSequence text;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            text = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // While the countdown button's status is anything but 0, the watcher leaves its
            // enabled state alone.
            if (countdownButton.getButtonStatus() != 0) {
                return;
            }
            // The threshold is 11 or more characters. For example, 10 digits leave the button
            // disabled, and the 11th digit enables it.
            if (text.length() > 10) {
                countdownButton.setEnabled(true);
            } else {
                countdownButton.setEnabled(false);
            }
        }
    };


    private TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Next is enabled only when both the phone field and the code field are non-empty.
            // This is checked only when the code field changes.
            if (TextUtils.isEmpty(mobileEdit.getText().toString()) || TextUtils.isEmpty(codeEdit.getText().toString())) {
                nextButton.setEnabled(false);
                nextButton.setTextColor(0xffb9c1cd);
            } else {
                nextButton.setEnabled(true);
                nextButton.setTextColor(Color.WHITE);
            }
        }
    };

    private void showErrorMessage(String message) {
        notifyText.setText(message);
        notifyText.setTextColor(Color.RED);
        notifyText.setVisibility(View.VISIBLE);
    }

    /**
     * errorCode selects the outcome: 10080 opens picture authentication, 10082 and 10083 open the
     * failure page with status -1 and the server message, 0 shows the sent tip, and any other
     * value shows the message in red.
     */
    private void showCodeResult(int errorCode, String message) {

        switch (errorCode) {
            case 10080:
                startActivity(ResetPasswordPicAuthActivity.getIntent(this, mobileEdit.getText().toString()));
                break;

            case 10082:
            case 10083:
                startActivity(ResetPasswordFinalStausActivity.getIntent(ResetPasswordActivity.this, -1, message));
                break;
            case 0:
                notifyText.setTextColor(0xff9b9b9b);
                String mobile = mobileEdit.getText().toString();
                String tipStr = "我们已给你的手机号码" + mobile + "发送了一条验证短信，请注意查收";
                int color = 0xff2888e5;

                notifyText.setText(StringUtils.highlight(color, tipStr, mobile));
                notifyText.setVisibility(View.VISIBLE);
                break;

            default:
                notifyText.setTextColor(Color.RED);
                notifyText.setText(message);
                notifyText.setVisibility(View.VISIBLE);
                break;

        }
    }
}
