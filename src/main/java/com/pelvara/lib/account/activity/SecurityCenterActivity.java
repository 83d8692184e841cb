/*
 * Controls SMS second verification. The switch starts from the state stored in Account, then a
 * query to "security/secondly/verification" with operation 2 fetches the server's state. That
 * state is saved to SecurePref and the switch is set again from Account. Toggling runs
 * AuthenticationActivity first, and only on success asks the server to turn verification on (1) or
 * off (0). The response then posts a record, 11 for on and 10 for off. The screen also links to
 * the authentication records and to log-out.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AuthenticationCallback;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 安全中心
 */
public class SecurityCenterActivity extends BaseActivity {

    SwitchCompat smsVerifySwitch;
    /**
     * Prepended to each security path. Being empty, the paths are used as they stand.
     */
    public static final String SECURITY_BASE_URL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_account_activity_security_center);
        initToolbar();
        setTitle(R.string.security_center);
        smsVerifySwitch = findViewById(R.id.btn_text_msg_btn);
        // Shows the locally stored state at once, before the server query below returns.
        smsVerifySwitch.setChecked(Account.getInstance().isSmsVertifyOpen());
        smsVerifySwitch.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                openTextMsgVerify();
            }
        });
        // Operation 2 is neither 1 nor 0, so this call only refreshes the state and posts no
        // record.
        syncVerifyStatus(2);

        findViewById(R.id.btn_auth_list).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SecurityCenterActivity.this, AuthenticationRecordActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.llLogOut).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SecurityCenterActivity.this, LogOutActivity.class);

                startActivity(intent);
            }
        });
    }

    /**
     * Reports a change to the server with source 3, verificationType 1, the device model and the
     * app key as deviceUUID. The base SuccessCallBack is used without overrides, so the response
     * is not acted on.
     */
    private void recordVerification(final int action) {
        JSONObject postJson = new JSONObject();
        JsonHelp.put(postJson, "source", 3);
        JsonHelp.put(postJson, "deviceUUID", PelvaraRestClient.getParameter().getAppKey());
        JsonHelp.put(postJson, "deviceName", Build.MODEL);
        JsonHelp.put(postJson, "deviceType", Build.DEVICE);
        JsonHelp.put(postJson, "verificationType", 1);
        JsonHelp.put(postJson, "verificationResult", action);



        PelvaraRestClient.postWithSuccess(this, SECURITY_BASE_URL + "security/secondly/verification/record", null, postJson.toString(), new PelvaraRestClient.SuccessCallBack());

    }

    /**
     * Operation 1 leads to record 11 and operation 0 to record 10. Any other value only stores the
     * returned state.
     */
    private void syncVerifyStatus(final int operation) {
        Map<String, String> params = new HashMap<>();
        params.put("source", String.valueOf(3));
        params.put("operation", String.valueOf(operation));

        PelvaraRestClient.getWithSuccess(this, SECURITY_BASE_URL + "security/secondly/verification", params, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String tag, JSONObject json) {
                // Only a value of 1 counts as open; anything else is stored as closed.
                int verifyOpened = JsonHelp.getInt(json, "verificationOpen");
                SecurePref.getInstance().setSmsVerifyStatus(verifyOpened == 1);
                // The switch is set from Account after the store, not from verifyOpened directly.
                smsVerifySwitch.setChecked(Account.getInstance().isSmsVertifyOpen());
                if (operation == 1) {
                    recordVerification(11); //开始二次验证
                } else if (operation == 0) {
                    recordVerification(10); //关闭二次验证
                }
            }
        });
    }

    public void openTextMsgVerify() {
        Bundle bundle = new Bundle();
        bundle.putInt("_bundle_module_source", 3);
        bundle.putBoolean("_bundle_auto_close_result", true);
        AuthenticationActivity.launch(this, bundle, new AuthenticationCallback() {
            @Override
            public void onResult(boolean status, Bundle result) {
                // The switch has already toggled itself by the time the click arrives, so a failed
                // or cancelled authentication flips it back.
                if (!status) {
                    smsVerifySwitch.setChecked(!smsVerifySwitch.isChecked());
                } else {
                    // Requests the opposite of the stored state: 0 when it is open, 1 when it is
                    // closed. The switch is then corrected from the server's answer.
                    syncVerifyStatus(Account.getInstance().isSmsVertifyOpen() ? 0 : 1);
                }
            }
        });
    }
}
