/*
 * Account security entry point, also registered as a deep link target. It shows the current login
 * account and sends both buttons to PwdAuthActivity. Each button passes a "from" extra saying
 * whether the account or the password is to be changed, and logs a statistics event for that
 * choice.
 */
package com.pelvara.app.oa.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.model.Account;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.statistic.StatisticHelper;

/**
 * 账号安全入口
 */
@DeepLink("wbg://setting/account")
public class SecretActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values for the "from" extra that PwdAuthActivity receives; each button passes one of them.
     */
    public static final String CHANGE_ACCOUNT = "_change_account";//修改账号
    public static final String CHANGE_PSD = "_change_psd";//修改密码

    public static void actionStart(Context context) {
        Intent starter = new Intent(context, SecretActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secret_layout);
        initToolbar();
        findViewById(R.id.btn_account).setOnClickListener(this);
        findViewById(R.id.btn_password_reset).setOnClickListener(this);
        ((TextView) findViewById(R.id.textview_account)).setText(Account.getInstance().getLoginAccount());
        setTitle(R.string.accountsecret);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_account:
                startActivity(new Intent(this, PwdAuthActivity.class).putExtra("from", CHANGE_ACCOUNT));
                // Event ids go to StatisticHelper as given, after the next screen has been
                // started.
                StatisticHelper.onEvent("M10025");
                break;
            case R.id.btn_password_reset:
                startActivity(new Intent(this, PwdAuthActivity.class).putExtra("from", CHANGE_PSD));
                StatisticHelper.onEvent("M10033");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // && binds tighter than ||, so this reads as (1 and 2) or (3 and 4); any other request and
        // result pair leaves the screen open.
        if ((requestCode == 1 && resultCode == 2) || requestCode == 3 && resultCode == 4) {
            finish();
        }
    }
}
