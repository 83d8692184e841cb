/*
 * Screen that changes the user's login mobile number: the user enters a new number, asks the
 * server for a verification code, then submits the number and code, plus any password the caller
 * passed in. requestVerifyCode and submitChange each validate locally, show a progress dialog and
 * post JSON, and their onFinish callbacks dismiss the dialog. Server errors go into the inline
 * notice, which is cleared whenever either field gains focus or its text changes. On first window
 * focus a note popup is shown if the account has more than one company. A successful change
 * returns RESULT_CODE to the caller started through actionForResult.
 */
package com.pelvara.lib.account.activity;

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

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.views.ChangeAccountNotePopupWindow;
import com.pelvara.lib.account.views.CountdownButton;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录手机号码界面
 */

public class ChangeLoginAccountActivity extends BaseActivity implements View.OnFocusChangeListener, TextWatcher {

    private EditText mobileEdit;
    private EditText codeEdit;
    private CountdownButton countdownButton;
    private TextView wrongNotice;
    /**
     * Starts true and is cleared on the first window focus, so the company note popup is
     * considered once per activity instance and not on every refocus.
     */
    private boolean popupShown = true;



    /**
     * Checks that the number has at least 11 characters and the code is non-empty, toasting and
     * stopping on the first failure. It then posts mobile, code and an optional password to
     * user/updatemobile. Length is only a lower bound, so a 12-character entry also passes.
     */
    private void submitChange() {

        if (TextUtils.isEmpty(mobileEdit.getText().toString())
                || mobileEdit.getText().toString().length() < 11) {
            Toast.makeText(this, R.string.input_mobile, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(codeEdit.getText().toString())) {
            Toast.makeText(this, R.string.validation,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is dismissed only in onFinish, so it closes after both success and error.
        showDialog();

        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mobileEdit.getText().toString());
            json.put("code", codeEdit.getText().toString());
            // The password key is added only when the launching intent carried a non-empty
            // password; callers passing null or an empty string send just mobile and code.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("password"))) {
                json.put("password", getIntent().getStringExtra("password"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postWithAbsCallback(this, "user/updatemobile", null,
                json.toString(),
                new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String code, String message) {
                        // Errors are shown inline rather than toasted, and the text stays until a
                        // field is focused or edited.
                        wrongNotice.setText(message);
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        Toast.makeText(
                                ChangeLoginAccountActivity.this, R.string.update_loginaccount_success,
                                Toast.LENGTH_SHORT).show();
                        // Sets the result and closes the screen after a successful change.
                        setResult(RESULT_CODE);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });

    }

    /**
     * Applies the same 11-character minimum as submitChange, then posts a single mobile entry
     * serialized by Convert.toJson; the code field is not needed for this request.
     */
    private void requestVerifyCode() {

        if (TextUtils.isEmpty(mobileEdit.getText().toString())
                || mobileEdit.getText().toString().length() < 11) {
            Toast.makeText(this, R.string.input_mobile, Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog();

        PelvaraRestClient.postWithAbsCallback(this, "user/verifycode", null,
                Convert.toJson(Collections.singletonMap("mobile", mobileEdit.getText().toString())),
                new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String code, String message) {
                        wrongNotice.setText(message);
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        // The countdown starts only when the server accepts the request; on error
                        // the notice shows the server message instead.
                        countdownButton.startCountDown();
                        wrongNotice.setText(R.string.verifycode_notice);
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    /**
     * Casts context to Activity, so it must be called with an Activity. That activity's
     * onActivityResult receives REQUEST_CODE 1 and, after a successful change, RESULT_CODE 2.
     */
    public static void actionForResult(Context context, String password) {
        Intent i = new Intent(context, ChangeLoginAccountActivity.class);
        i.putExtra("password", password);
        ((Activity) context).startActivityForResult(i, REQUEST_CODE);
    }

    public static final int RESULT_CODE = 2;
    public static final int REQUEST_CODE = 1;
    /**
     * Passed to the note popup as its third argument; ChangePwdActivity passes its own
     * counterpart, which is 1.
     */
    public static int mFromChangeAccount = 2;

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit in either field clears the previous error notice.
        wrongNotice.setText("");

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.change_login_account);
        initToolbar();
        mobileEdit = findViewById(R.id.edittext_login_account);
        codeEdit = findViewById(R.id.edittext_validation);
        wrongNotice = findViewById(R.id.wrong_notice);
        countdownButton = findViewById(R.id.countDownBtn);
        countdownButton.setEnabled(true);
        setTitle(R.string.change_login_account_title);
        countdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is tracked before validation, so it is recorded even when the number
                // is too short.
                PelvaraAgent.trackEvent("M10029");
                requestVerifyCode();
            }
        });
        findViewById(R.id.complete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PelvaraAgent.trackEvent("M10031");
                submitChange();
            }
        });
        // The activity is both the focus listener and the text listener for both fields, so each
        // of these routes clears wrongNotice.
        mobileEdit.setOnFocusChangeListener(this);
        codeEdit.setOnFocusChangeListener(this);
        mobileEdit.addTextChangedListener(this);
        codeEdit.addTextChangedListener(this);
        // Separate watchers report typing in each field to the statistics agent under their own
        // event ids.
        PelvaraAgent.bindTextWatcher(mobileEdit, "M10028");
        PelvaraAgent.bindTextWatcher(codeEdit, "M10030");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus)
            wrongNotice.setText("");
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Window focus can return many times, for example after the progress dialog closes; the
        // flag limits the check to the first time.
        if (hasFocus && popupShown) {
            popupShown = false;

            // The popup appears only with two or more companies. With 0 or 1 nothing is shown, but
            // the flag is already cleared, so the check is not repeated.
            int companySize = Account.getInstance().getCompanySize();
            if (companySize > 1) {
                ChangeAccountNotePopupWindow popup = new ChangeAccountNotePopupWindow(this, companySize, mFromChangeAccount);
                View root = getWindow().getDecorView();
                // Anchored to the decor view with CENTER gravity and zero offsets, so it sits in
                // the middle of the whole window.
                popup.showAtLocation(root, Gravity.CENTER, 0, 0);
            }
        }
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
