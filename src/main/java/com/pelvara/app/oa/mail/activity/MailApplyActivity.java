/*
 * Screen for requesting that a feature be opened for a mail domain. actionStart passes the feature
 * key as an intent extra, and onCreate reads it back. onCreate also attaches a watcher that
 * enables the OK button only when the trimmed input, prefixed with "example@", passes
 * StringUtils.isEmail. Tapping the button posts the feature and domain as JSON. A success response
 * shows a toast chosen by whether the result reads as true and then closes the screen, while a
 * request failure shows a toast and re-enables the button for another try.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.LineEditText;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;

import org.json.JSONObject;

public class MailApplyActivity extends EmailBaseActivity {

    private String feature;

    @BindView(R.id.btn_ok)
    Button applyButton;
    @BindView(R.id.et_domain)
    LineEditText domainInput;
    @BindView(R.id.tv_error_message)
    TextView errorMsg;

    private void submitApply() {
        // Disabled before posting so repeated taps can't send duplicate requests while one is in
        // flight.
        applyButton.setEnabled(false);
        JSONObject postJson = new JSONObject();
        JsonHelp.put(postJson, "feature", feature);
        // Trimmed the same way as in afterTextChanged, so the posted domain is the exact text that
        // was validated.
        JsonHelp.put(postJson, "domain", domainInput.getText().toString().trim());
        PelvaraRestClient.postWithCallbacks(this,
                "feature/openapply/v1", null, postJson.toString(),
                new PelvaraRestClient.SuccessCallBack() {

                    @Override
                    public void dispatchResult(String tag, Object object) {
                        super.dispatchResult(tag, object);
                        // Boolean.valueOf is true only for the text "true" in any letter case, so
                        // responses such as "1" or "yes" take the failure branch.
                        if (Boolean.valueOf(object.toString())) {
                            Toast.makeText(MailApplyActivity.this,
                                    R.string.application_has_succeed, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MailApplyActivity.this,
                                    getString(R.string.application_failed), Toast.LENGTH_SHORT).show();
                            applyButton.setEnabled(true);
                        }
                        // Runs after either toast, so any response that reaches this callback
                        // closes the screen.
                        finish();
                    }
                }, new PelvaraRestClient.FailCallBack() {

                    @Override
                    public void onFail(Context context, int statusCode, String rawResponse, String statusType) {
                        Toast.makeText(MailApplyActivity.this,
                                getString(R.string.application_failed), Toast.LENGTH_SHORT).show();
                        // The screen stays open on a request failure, so the button is turned back
                        // on to allow a retry.
                        applyButton.setEnabled(true);
                    }
                });
    }

    /**
     * 打开功能开通申请页面
     */
    public static void actionStart(Context context, String feature) {
        Intent intent = new Intent(context, MailApplyActivity.class);
        // The key must match the one read in onCreate.
        intent.putExtra("feature_to_apply", feature);
        context.startActivity(intent);
    }

    @OnClick(R.id.btn_ok)
    void onClick() {
        submitApply();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_email_application);
        ButterKnife.bind(this);
        // The back action in the navigation bar closes the screen without submitting.
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        // Null if the activity was started without this extra.
        this.feature = getIntent().getStringExtra("feature_to_apply");

        domainInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputText = s.toString().trim();
                PelvaraLog.log("--mail-->", "example@" + s.toString());
                // Empty or whitespace-only input clears any error rather than showing one, but
                // still blocks submitting.
                if (TextUtils.isEmpty(inputText)) {
                    errorMsg.setText("");
                    applyButton.setEnabled(false);
                    return;
                }
                // 拼成完整邮箱地址来校验域名
                if (!StringUtils.isEmail("example@" + inputText)) {
                    errorMsg.setText(R.string.mail_error_invalid_domain);
                    applyButton.setEnabled(false);
                    return;
                }
                // A valid domain clears the previous error and allows submitting.
                errorMsg.setText("");
                applyButton.setEnabled(true);
            }
        });
    }
}
