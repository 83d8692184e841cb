/*
 * Lets the user reset a password by phone in two requests. The get-code button sends the phone
 * number to ActivateApi. The confirm button sends the phone and the typed code to VerifyApi. Both
 * requests pass "0" as a further argument, show a loading view, and hand their reply to
 * ActivateCallback or VerifyCallback. PhoneTextWatcher observes the phone field as it changes.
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

public class ResetPasswordActivity extends YXActivity implements View.OnClickListener {

    private Button confirmButton;
    private EditText phoneInput;
    private EditText codeInput;
    CountdownButton getCodeButton;

    /**
     * Attached to the phone field in onCreate.
     */
    TextWatcher phoneWatcher = new PhoneTextWatcher(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        TextView title = findViewById(R.id.title_bar_title);
        title.setText(R.string.reset_password);
        confirmButton = findViewById(R.id.register_confirm);
        confirmButton.setOnClickListener(this);
        getCodeButton = findViewById(R.id.register_get_code);
        getCodeButton.setOnClickListener(this);
        findViewById(R.id.title_bar_back).setOnClickListener(this);
        phoneInput = findViewById(R.id.register_phone_input);
        phoneInput.addTextChangedListener(phoneWatcher);
        codeInput = findViewById(R.id.register_code_input);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.register_get_code:
                // A phone entry passes when it is 11 characters or longer, digits or not. Example:
                // ten characters bring the register_phone_wrong_error toast, while twelve
                // characters go on to ActivateApi.
                if (!TextUtils.isEmpty(phoneInput.getText().toString()) && phoneInput.getText().toString().length() >= 11) {
                    showDefaultLoading();
                    ActivateApi api = new ActivateApi(phoneInput.getText().toString(), "0");
                    new PelvaraHttpResponseHandler(this, api, new ActivateCallback(this));
                    PelvaraRestClient.execute(api);
                } else {
                    Toast.makeText(this, R.string.register_phone_wrong_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.register_confirm:
                // The same phone rule applies first, then the code only has to be non-empty; only
                // when both pass does loading start and VerifyApi run.
                if (!TextUtils.isEmpty(phoneInput.getText().toString()) && phoneInput.getText().toString().length() >= 11) {
                    if (TextUtils.isEmpty(codeInput.getText().toString())) {
                        Toast.makeText(this, R.string.register_code_error, Toast.LENGTH_SHORT).show();
                    } else {
                        showDefaultLoading();
                        VerifyApi api = new VerifyApi(phoneInput.getText().toString(), codeInput.getText().toString(), "0");
                        new PelvaraHttpResponseHandler(this, api, new VerifyCallback(this));
                        PelvaraRestClient.execute(api);
                    }
                } else {
                    Toast.makeText(this, R.string.register_phone_wrong_error, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
