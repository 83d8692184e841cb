/*
 * Shows the details of a submitted application, taken from the launching intent's extras, and lets
 * the user send a reminder to an administrator over the network. onCreate sets the layout and
 * toolbar. It then calls initViews, which reads organizationId and fullName from the extras and
 * binds the text views, and then setUserInfo, which fills those views. That order must hold,
 * because setUserInfo needs both intentExtras and the views. The remind button posts tenantId and
 * user to "openaccount/noticeadmin" behind a wait dialog, which the callback's onFinish dismisses.
 */
package com.pelvara.lib.account.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.HashMap;

public class SuccessfulApplicationInfoActivity extends BaseActivity {
    private TextView corporationNameText = null;
    private TextView loginAccountText = null;
    private TextView userNameText = null;
    private TextView userPositionText = null;

    /**
     * Kept so setUserInfo can read the remaining keys later; the activity must be started with
     * extras, since getString is called on this without a null check.
     */
    private Bundle intentExtras = null;
    private String organizationId;
    private String userFullName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_successful_application_info);
        initToolbar();
        initViews();
        // Must run after initViews, which assigns intentExtras and every text view used here.
        setUserInfo();
    }

    private void initViews() {
        intentExtras =getIntent().getExtras();
        // Cached for remindAdmin; either is null when its key is absent from the extras.
        organizationId=intentExtras.getString("organizationId");
        userFullName=intentExtras.getString("fullName");
        corporationNameText = findViewById(R.id.tv_corporation_name);
        loginAccountText = findViewById(R.id.tv_login_account);
        userNameText = findViewById(R.id.tv_user_name);
        userPositionText = findViewById(R.id.tv_user_position);
        findViewById(R.id.btn_remind_admin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindAdmin();
            }
        });
    }

    /**
     * 提醒管理员
     */
    private void remindAdmin() {
        // When either value is null or empty, only a log line is written and no request or wait
        // dialog follows, so the tap has no visible effect.
        if (TextUtils.isEmpty(organizationId) || TextUtils.isEmpty(userFullName)) {
            PelvaraLog.error("SuccessfulApplicationInfoActivity", "公司id和用户名不能为空");
            return;
        }
        // Shown before posting so the user waits for the reply; it is closed in onFinish rather
        // than in onSuccess or onError.
        showDialog(getResources().getString(R.string.please_wait));
        HashMap<String, String> params = new HashMap<>();
        // The server receives the organization id under "tenantId" and the full name under "user".
        params.put("tenantId", organizationId);
        params.put("user", userFullName);
        PelvaraRestClient.post(this, "openaccount/noticeadmin", params, null, new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                String successTxt = getResources().getString(R.string.remind_admin_success);
                Toast toast = Toast.makeText(SuccessfulApplicationInfoActivity.this, successTxt, Toast.LENGTH_SHORT);
                // Centers the success toast on screen instead of the default bottom position.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // Shows the server's error message text as it was received.
                Toast.makeText(SuccessfulApplicationInfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    private void setUserInfo() {
        // Each of the three fields falls back to "未填写" when its extra is missing or empty; for
        // example, with no jobTitle key the position line reads "未填写".
        if (!TextUtils.isEmpty(intentExtras.getString("fullName"))) {
            userNameText.setText(intentExtras.getString("fullName"));
        } else {
            userNameText.setText("未填写");
        }

        if (!TextUtils.isEmpty(intentExtras.getString("jobTitle"))) {
            userPositionText.setText(intentExtras.getString("jobTitle"));
        } else {
            userPositionText.setText("未填写");
        }

        if (!TextUtils.isEmpty(intentExtras.getString("organizationName"))) {
            corporationNameText.setText(intentExtras.getString("organizationName"));
        } else {
            corporationNameText.setText("未填写");
        }
        // Has no fallback: a missing loginAccount sets null, which a TextView shows as empty text.
        loginAccountText.setText(intentExtras.getString("loginAccount"));
    }
}
