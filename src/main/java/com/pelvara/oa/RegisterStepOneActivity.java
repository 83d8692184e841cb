/*
 * First registration step. It asks the server to send an SMS code to a phone number, then verifies
 * the number and code together. onClick dispatches by view id. Both server actions first require a
 * number of at least 11 characters, then show a loading indicator and hand the response to a
 * separate callback that receives this activity. A text watcher, also built with this activity,
 * observes the phone field.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.net.ActivateApi;
import com.pelvara.oa.net.VerifyApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.CountdownButton;

public class RegisterStepOneActivity extends YXActivity implements View.OnClickListener {
    private EditText phoneInput;
    private EditText codeInput;
    private Button nextButton;
    CountdownButton codeButton;
    /**
     * Built with this activity so it can react to phone field changes.
     */
    TextWatcher phoneWatcher = new RegisterPhoneTextWatcher(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step_one);
        enableHideKeyboardOnTouch();
        ((TextView) findViewById(R.id.company_title)).setText(R.string.phone_reg);
        this.nextButton = findViewById(R.id.next_btn);
        this.nextButton.setOnClickListener(this);
        this.phoneInput = findViewById(R.id.mobile_phone_edittext);
        this.phoneInput.addTextChangedListener(this.phoneWatcher);
        this.codeInput = findViewById(R.id.code_edit_text);
        this.codeButton = findViewById(R.id.get_code);
        this.codeButton.setOnClickListener(this);
        findViewById(R.id.back_icon).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                // An empty number, or one shorter than 11 characters such as "1381234567", is
                // rejected before any request; longer input is not rejected here.
                if (TextUtils.isEmpty(this.phoneInput.getText().toString()) || this.phoneInput.getText().toString().length() < 11) {
                    Toast.makeText(this, R.string.phone_num_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                showDefaultLoading();
                // The typed number is sent with "1" as its second argument, and
                // ActivateResponseCallback handles the reply.
                ActivateApi activateApi = new ActivateApi(this.phoneInput.getText().toString(), "1");
                new PelvaraHttpResponseHandler(this, activateApi, new ActivateResponseCallback(this));
                PelvaraRestClient.execute(activateApi);
                return;
            case R.id.next_btn:
                if (TextUtils.isEmpty(this.phoneInput.getText().toString()) || this.phoneInput.getText().toString().length() < 11) {
                    Toast.makeText(this, R.string.phone_num_error, Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(this.codeInput.getText().toString())) {
                    Toast.makeText(this, R.string.please_input_sms_code, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    showDefaultLoading();
                    // Number and code are sent together with "1" as the last argument, and
                    // VerifyResponseCallback handles the result.
                    VerifyApi verifyApi = new VerifyApi(this.phoneInput.getText().toString(), this.codeInput.getText().toString(), "1");
                    new PelvaraHttpResponseHandler(this, verifyApi, new VerifyResponseCallback(this));
                    PelvaraRestClient.execute(verifyApi);
                    return;
                }
            case R.id.back_icon:
                finish();
                return;
            default:
                return;
        }
    }
}
