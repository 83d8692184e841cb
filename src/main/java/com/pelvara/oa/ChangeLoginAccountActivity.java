/*
 * Lets the user change the login mobile number in two steps. sendVerifyCode requests a code for
 * the entered number. submit sends the number and the code; on success the screen returns
 * RESULT_OK to the caller that used launch. Both steps show a loading indicator and write server
 * errors into errorView. Focus changes and edits clear that message.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.net.UpdateMobileApi;
import com.pelvara.oa.net.VerifyCodeApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.CountdownButton;

public class ChangeLoginAccountActivity extends YXActivity implements TextWatcher, View.OnFocusChangeListener{

    private TextView titleView;
    EditText accountInput, codeInput;
    TextView errorView;
    private TextView submitButton;
    CountdownButton sendCodeButton;

    // Requests a verification code for the entered mobile number
    private void sendVerifyCode() {
        // The number is accepted when it has at least 11 characters; there is no upper limit and
        // no digit check here. The non-empty test is already implied by the length test.
        if (!TextUtils.isEmpty(accountInput.getText().toString()) && accountInput.getText().toString().length() >= 11) {
            showDefaultLoading();
            VerifyCodeApi api = new VerifyCodeApi(accountInput.getText().toString());
            new PelvaraHttpResponseHandler(this, api, new PelvaraHttpResponseHandler.Callback() {
                @Override
                public void onSuccess(Object data) {
                    // Success only hides the progress; nothing else changes on screen here.
                    dismissProgress();
                }

                @Override
                public void onFailed(String msg) {
                    dismissProgress();
                    errorView.setText(msg);
                }
            });
            PelvaraRestClient.execute(api);
        } else {
            Toast.makeText(this, R.string.invalid_mobile_number, Toast.LENGTH_SHORT).show();
        }
    }

    // Submits the new mobile number together with its verification code
    private void submit() {
        if (!TextUtils.isEmpty(accountInput.getText().toString()) && accountInput.getText().toString().length() >= 11) {
            // The code field must be non-empty; its length and content are not checked here.
            if (TextUtils.isEmpty(codeInput.getText().toString())) {
                Toast.makeText(this, R.string.verify_code_empty, Toast.LENGTH_SHORT).show();
            } else {
                showDefaultLoading();
                UpdateMobileApi api = new UpdateMobileApi(accountInput.getText().toString(),
                        codeInput.getText().toString());
                new PelvaraHttpResponseHandler(this, api, new PelvaraHttpResponseHandler.Callback() {
                    @Override
                    public void onSuccess(Object data) {
                        dismissProgress();
                        // The caller receives RESULT_OK with request code 1 from launch; no data
                        // intent is attached.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailed(String msg) {
                        dismissProgress();
                        errorView.setText(msg);
                    }
                });
                PelvaraRestClient.execute(api);
            }
        } else {
            Toast.makeText(this, R.string.invalid_mobile_number, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * context must be an Activity, since the result goes back through startActivityForResult; any
     * other Context type fails the cast.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ChangeLoginAccountActivity.class);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_login_account);
        accountInput = findViewById(R.id.accountInput);
        codeInput = findViewById(R.id.codeInput);
        errorView = findViewById(R.id.errorMessage);
        submitButton = findViewById(R.id.submitButton);
        sendCodeButton = findViewById(R.id.sendCodeButton);
        sendCodeButton.setEnabled(true);
        titleView = findViewById(R.id.titleView);
        titleView.setText(R.string.change_login_account);

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the back view blocks a second tap while finish is in progress.
                v.setEnabled(false);
                finish();
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Focus and text listeners are attached to both fields, so any interaction with either
        // field clears a shown error.
        accountInput.setOnFocusChangeListener(this);
        codeInput.setOnFocusChangeListener(this);
        accountInput.addTextChangedListener(this);
        codeInput.addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Only gaining focus clears the error; losing focus leaves it.
            errorView.setText("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit to either field clears the error, including edits made in code.
        errorView.setText("");
    }
}
