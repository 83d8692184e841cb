/*
 * First step of a password reset by SMS code. The countdown button requests a code from
 * "verifycode/code/<mobile>"; the response body is parsed as an integer status and handled by
 * handleError, which shows the "code sent" notice for 0 and sends some codes to other screens. The
 * next button posts the mobile number and code to "verifycode/verify". On success it stores the
 * returned token through Account.updateAccessToken, opens ResetPasswordStepTwoActivity and
 * finishes. Two text watchers enable the buttons as the fields change.
 */
package com.pelvara.app.oa.account.activity;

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

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.model.Account;
import com.pelvara.app.oa.account.views.CountdownButton;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.HttpClient;
import com.pelvara.lib.sdk.utils.IdParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mobileInput;
    private EditText codeInput;
    private Button nextButton;
    private CountdownButton countdownButton;
    private TextView notifyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        setupToolbar();
        initViews();
    }

    private void initViews() {
        setTitle(R.string.findpassword);
        nextButton = (Button) findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(this);
        countdownButton = (CountdownButton) findViewById(R.id.countDownBtn);
        countdownButton.setOnClickListener(this);

        mobileInput = (EditText) findViewById(R.id.mobile_num_ed);
        mobileInput.addTextChangedListener(mobileWatcher);
        codeInput = (EditText) findViewById(R.id.validation_ed);
        codeInput.addTextChangedListener(codeWatcher);
        notifyText = (TextView) findViewById(R.id.msg_notify);
    }

    /**
     * Enables the countdown button once the mobile field holds more than 10 characters, so an
     * 11-digit number enables it and a 10-digit one does not.
     */
    private TextWatcher mobileWatcher = new TextWatcher() {

        // Captured in onTextChanged and read in afterTextChanged, which runs after it.
        private CharSequence lastText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // only while the button is not counting down
            if (countdownButton.getButtonStatus() == 0) {
                if (lastText.length() > 10) {
                    countdownButton.setEnabled(true);
                } else {
                    countdownButton.setEnabled(false);
                }
            }
        }
    };

    /**
     * Watches only the code field, so the next button's state changes when the code is edited, not
     * when the mobile number is edited.
     */
    private TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(mobileInput.getText().toString())
                    ||TextUtils.isEmpty(codeInput.getText().toString())) {
                nextButton.setEnabled(false);
                // Grey text while disabled, white while enabled.
                nextButton.setTextColor(0xFFB9C1CD);
            }else {
                nextButton.setEnabled(true);
                nextButton.setTextColor(0xFFFFFFFF);
            }
        }
    };

    private void requestVerifyCode(){
        // Needs exactly 11 characters. Besides the toast, it sends status 90000 through
        // handleError, which falls to the default branch and shows the red message.
        if (TextUtils.isEmpty(mobileInput.getText().toString()) || mobileInput.getText().toString().length() != 11) {
            Toast.makeText(this, R.string.input_mobile, Toast.LENGTH_SHORT).show();
            handleError(90000,"请输入正确的手机号！");
            return;
        }
        showDialog();
        // The mobile number goes in the URL path; no query parameters are sent.
        HttpClient.getWithListeners(this, "verifycode/code/" + mobileInput.getText().toString(), null, new HttpClient.ResponseListener() {
            @Override
            public void onResponse(String response, Object tag) {
                super.onResponse(response, tag);
                dismissDialog();
                // The response body is parsed as a status code, and 0 shows the "code sent"
                // notice. The countdown starts only when the parsed code is 0.
                int code = IdParser.toInt(response);
                handleError(code, "");
                if (code == 0) {
                    countdownButton.startCountDown();
                }
            }
        }, new HttpClient.ErrorListener() {
            @Override
            public void onError(Context context, int errorCode, String response, String statusCode) {
                dismissDialog();
                // The error body is parsed as a status code too. The statusCode string becomes the
                // note text, shown in red for unknown codes or passed to the final status screen
                // for 10082 and 10083.
                handleError(IdParser.toInt(response), statusCode);
            }
        });
    }

    private void verifyCode(){
        // Rejects fewer than 11 characters but, unlike requestVerifyCode, accepts longer input.
        if (TextUtils.isEmpty(mobileInput.getText().toString()) || mobileInput.getText().toString().length() < 11) {
            Toast.makeText(this, R.string.input_mobile, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            Toast.makeText(this, R.string.input_validation, Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobileInput.getText().toString());
            jsonObject.put("code", codeInput.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.postWithListeners(this, "verifycode/verify", null, jsonObject.toString(), new HttpClient.ResponseListener() {
            @Override
            public void onJsonResponse(String response, JSONObject ext) {
                dismissDialog();
                String token = "";
                try {
                    // If ext has no "token", the JSONException is caught and the empty default is
                    // still passed to updateAccessToken.
                    token = ext.getString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Account.getInstance().updateAccessToken(token);
                Intent intent = new Intent(ResetPasswordActivity.this, ResetPasswordStepTwoActivity.class);
                startActivity(intent);
                // Finishes, so going back from step two does not return to this form.
                finish();
            }
        }, new HttpClient.ErrorListener() {
            @Override
            public void onError(Context context, int errorCode, String response, String statusCode) {
                dismissDialog();
                // Status 10080 opens ResetPasswordPicAuthActivity with the mobile number, as
                // handleError does; any other status shows statusCode in red.
                if (IdParser.toInt(response) == 10080) {
                    startActivity(ResetPasswordPicAuthActivity.getIntent(ResetPasswordActivity.this, mobileInput.getText().toString()));
                } else {
                    showErrorMessage(statusCode);
                }
            }
        });
    }

    private void showErrorMessage(String message) {
        notifyText.setText(message);
        notifyText.setTextColor(Color.RED);
        notifyText.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a status code to the UI. 0 shows a grey notice with the mobile number highlighted in
     * blue. 10080 opens the picture-auth screen. 10082 and 10083 open the final status screen with
     * status -1, so it shows statusNote on its failure layout. Any other code shows statusNote in
     * red.
     */
    private void handleError(int statusCode, String statusNote) {
        switch (statusCode) {
            case 0:
                notifyText.setTextColor(0xFF9B9B9B);
                notifyText.setText(IdParser.highlight(0xFF2888E5, "我们已给你的手机号码" + mobileInput.getText().toString() + "发送了一条验证短信，请注意查收" , mobileInput.getText().toString()));
                notifyText.setVisibility(View.VISIBLE);
                break;
            case 10080:
                startActivity(ResetPasswordPicAuthActivity.getIntent(ResetPasswordActivity.this, mobileInput.getText().toString()));
                break;
            case 10082:
                startActivity(ResetPasswordFinalStausActivity.getIntent(ResetPasswordActivity.this, -1, statusNote));
                break;
            case 10083:
                startActivity(ResetPasswordFinalStausActivity.getIntent(ResetPasswordActivity.this, -1, statusNote));
                break;
            default:
                notifyText.setTextColor(Color.RED);
                notifyText.setText(statusNote);
                notifyText.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Inflates a fresh layout and runs initViews again, so the views are new, the stored
        // watchers are attached to the new fields and earlier input is gone.
        setContentView(R.layout.reset_password);
        setupToolbar();
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextBtn:
                verifyCode();
                break;

            case R.id.countDownBtn:
                requestVerifyCode();
                break;

            default:
                break;
        }
    }
}
