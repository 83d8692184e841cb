/*
 * Shows the final result of a password reset. A "status" of 1, which is also the default, shows
 * the success layout. Any other value shows the failure layout with the "info" text and a help
 * line whose phone number can be tapped to place a call. Back, and the success screen's login
 * button, both lead to the login screen, and this screen finishes. getIntent builds the Intent
 * with both extras.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * ResetPasswordFinalStausActivity
 * desc: 重置密码最终结果：成功或失败
 */
public class ResetPasswordFinalStausActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra counts as success. ResetPasswordActivity passes -1 to reach the failure
        // layout.
        int staus = intent.getIntExtra("status", 1);
        if (staus == 1) {
            setContentView(R.layout.activity_reset_password_final_staus);
            initToolbar();
            findViewById(R.id.LoginBtn).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // This goes through the overridden onBackPressed, so the login button opens
                    // the login screen.
                    onBackPressed();
                }
            });
        } else {
            setContentView(R.layout.activity_reset_password_final_status_2);
            initToolbar();

            String info = intent.getStringExtra("info");
            TextView resultInfoText = findViewById(R.id.reset_pwd_result_note);
            resultInfoText.setText(info);

            TextView helpNoteText = findViewById(R.id.reset_pwd_help_note);
            String serviceNumber = "400-000-0000";
            String serviceStr = "你也可以拨打 " + serviceNumber + " 联系我们，帮助您解决问题";
            int color = getResources().getColor(R.color.official_blue);
            // Only the phone number inside the sentence is coloured and clickable, and tapping it
            // starts a call to that number.
            helpNoteText.setText(StringUtils.highlightClickable(color, serviceStr, serviceNumber, new StringUtils.KeywordOnClickCallback() {
                @Override
                public void onKeywordClick() {
                    Utils.callPhone(ResetPasswordFinalStausActivity.this, "400-000-0000");
                }
            }));
            // Without LinkMovementMethod, the clickable span in the TextView would not receive
            // taps.
            helpNoteText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        setTitle("密码");
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called. The login screen is opened and this screen is
        // finished instead.
        startActivity(OALoginActivity.getIntent(this));
        finish();
    }

    public static Intent getIntent(Context context, int status, String info) {
        Intent intent = new Intent(context, ResetPasswordFinalStausActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("info", info);
        return intent;
    }
}
