/*
 * Changes the mobile number used to sign in. The user enters a number and taps the countdown
 * button, which posts user/verifycode. On success the countdown starts and a notice explains the
 * code was sent. Submitting posts the number and code to user/updatemobile, and on success sets
 * RESULT_CODE for the caller that used actionForResult. Server errors appear in an inline notice
 * that is cleared whenever either field changes or gains focus. On the first window focus,
 * accounts with more than one company are shown a company popup.
 */
package com.pelvara.app.oa.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.model.Account;
import com.pelvara.app.oa.account.views.CompanyPopupWindow;
import com.pelvara.app.oa.account.views.CountdownButton;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.json.JsonHelper;
import com.pelvara.lib.sdk.net.http.HttpCallback;
import com.pelvara.lib.sdk.net.http.HttpHelper;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.statistic.Statistics;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLoginAccountActivity extends BaseActivity implements TextWatcher, View.OnFocusChangeListener{

    /**
     * actionForResult starts this screen with request code 1, and success reports result code 2.
     */
    public static final int REQUEST_CODE = 0x01;
    public static final int RESULT_CODE = 0x02;
    /**
     * Passed to CompanyPopupWindow as the value for being opened from this screen.
     */
    public static int mFromChangeAccount = 2;
    private EditText accountInput;
    private EditText validationCodeInput;
    private TextView wrongNoticeView;

    private CountdownButton countdownButton;
    /**
     * Lets the company popup appear only on the first window focus.
     */
    private boolean shouldShowCompanyDialog = true;

    /**
     * The context must be an Activity, because the cast is needed to start for a result.
     */
    public static void actionForResult(Context context) {
        Intent intent = new Intent(context, ChangeLoginAccountActivity.class);
        ((Activity)context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_login_account);
        initToolbar();
        accountInput = (EditText) findViewById(R.id.edittext_login_account);
        validationCodeInput = (EditText) findViewById(R.id.edittext_validation);
        wrongNoticeView = (TextView) findViewById(R.id.wrong_notice);
        countdownButton = (CountdownButton) findViewById(R.id.countDownBtn);
        countdownButton.setEnabled(true);
        setTitle(R.string.change_login_account_title);
        countdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records an analytics event before requesting the code.
                Statistics.onEvent("M10029");
                requestVerifyCode();
            }
        });
        findViewById(R.id.complete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Statistics.onEvent("M10031");
                submitChangeAccount();
            }
        });
        accountInput.setOnFocusChangeListener(this);
        validationCodeInput.setOnFocusChangeListener(this);
        accountInput.addTextChangedListener(this);
        validationCodeInput.addTextChangedListener(this);
        // Ties each input field to an analytics event id.
        Statistics.bindInput(accountInput, "M10028");
        Statistics.bindInput(validationCodeInput, "M10030");
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Window focus returns after dialogs and other screens close, so the flag keeps the popup
        // to one showing. Waiting for focus makes sure the decor view is attached before the popup
        // is placed on it.
        if (hasFocus) {
            if(shouldShowCompanyDialog) {
                shouldShowCompanyDialog = false;
                int companySize = Account.getInstance().getCompanySize();
                // A user with only one company has nothing to choose, so no popup appears.
                if (companySize > 1) {
                    CompanyPopupWindow companyPopupWindow = new CompanyPopupWindow(this, companySize, mFromChangeAccount);
                    companyPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        }
    }

    private void submitChangeAccount() {
        // Numbers shorter than 11 characters are rejected locally before any request. Example: a
        // 10-digit entry shows the toast, while 11 or more digits pass.
        if (TextUtils.isEmpty(accountInput.getText().toString()) || accountInput.getText().toString().length() < 11) {
            Toast.makeText(this, R.string.input_mobile, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(validationCodeInput.getText().toString())) {
            Toast.makeText(this, R.string.validation, Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", accountInput.getText().toString());
            jsonObject.put("code", validationCodeInput.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is {"mobile", "code"}; the same number must have received the code.
        HttpHelper.post(this, "user/updatemobile", null, jsonObject.toString(), new HttpCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String s, String s1) {
                // The server message is shown inline instead of as a toast. The dialog closes in
                // onFinish.
                wrongNoticeView.setText(s1);
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                Toast.makeText(ChangeLoginAccountActivity.this, R.string.update_loginaccount_success, Toast.LENGTH_SHORT).show();
                // The result is set but the activity stays open, so the caller receives it when
                // the user leaves.
                setResult(RESULT_CODE);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });


    }

    private void requestVerifyCode() {
        // Same length rule as submitChangeAccount, so no code is requested for a too-short number.
        if (TextUtils.isEmpty(accountInput.getText().toString()) || accountInput.getText().toString().length() < 11) {
            Toast.makeText(this, R.string.input_mobile, Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog();
        // The body is a single-key JSON object {"mobile": number}.
        HttpHelper.post(this, "user/verifycode", null, JsonHelper.toJson(Collections.singletonMap("mobile", accountInput.getText().toString())), new HttpCallback<WbgResponse<Void>>() {
            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onError(String s, String s1) {
                wrongNoticeView.setText(s1);
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button usable right away.
                countdownButton.startCountDown();
                wrongNoticeView.setText(R.string.verifycode_notice);
            }
        });

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any edit in either field clears the last server error, so a stale message does not stay
        // next to corrected input.
        wrongNoticeView.setText("");
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only gaining focus clears the notice; losing focus leaves it as is.
        if (hasFocus) {
            wrongNoticeView.setText("");
        }
    }
}
