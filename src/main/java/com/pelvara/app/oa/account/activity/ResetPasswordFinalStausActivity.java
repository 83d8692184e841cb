/*
 * Shows the outcome of a password reset. A "status" of 1, which is also the default when the extra
 * is missing, shows the success layout with a login button. Any other value shows the failure
 * layout with the "info" text and a help line whose phone number dials when tapped. Back from
 * either layout opens the login screen and finishes this one.
 */
package com.pelvara.app.oa.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.IdParser;
import com.pelvara.lib.sdk.utils.ScreenUtils;

public class ResetPasswordFinalStausActivity extends BaseActivity {
    /**
     * ResetPasswordActivity calls this with status -1 and its status note, which selects the
     * failure layout.
     */
    public static Intent getIntent(Context context, int status, String info) {
        Intent intent = new Intent(context, ResetPasswordFinalStausActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("info", info);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int status = intent.getIntExtra("status", 1);
        if (status == 1) {
            setContentView(R.layout.activity_reset_password_final_staus);
            setupToolbar();
            findViewById(R.id.LoginBtn).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Goes through onBackPressed, so the login button also ends on
                    // OALoginActivity.
                    onBackPressed();
                }
            });
        } else {
            setContentView(R.layout.activity_reset_password_final_status_2);
            setupToolbar();
            String statusNote = intent.getStringExtra("info");
            ((TextView) findViewById(R.id.reset_pwd_result_note)).setText(statusNote);
            TextView resetPwdHelpNote = ((TextView) findViewById(R.id.reset_pwd_help_note));
            // the phone number in the text is clickable and dials it
            resetPwdHelpNote.setText(IdParser.highlightClickable(getResources().getColor(R.color.official_blue),
                    "你也可以拨打 123-456-7890 联系我们，帮助您解决问题", "123-456-7890", new IdParser.OnSpanClickListener() {
                        @Override
                        public void onClick() {
                            ScreenUtils.callPhone(ResetPasswordFinalStausActivity.this, "123-456-7890");
                        }
                    }));
            // Needed so the clickable span in the TextView receives taps.
            resetPwdHelpNote.setMovementMethod(LinkMovementMethod.getInstance());
        }
        setTitle("密码");
    }

    @Override
    public void onBackPressed() {
        // super is not called; back always opens the login screen and then finishes this one.
        startActivity(OALoginActivity.getIntent(this));
        finish();
    }
}
