/*
 * Menu for account and security. It shows the login account and opens PwdAuthActivity with a
 * "from" extra that names the change wanted. It also opens SecurityCenterActivity and hands the
 * signature button to a callback. The callback travels through App.putData under this class's key
 * in actionStart and is read back in onCreate. A null callback makes the signature button do
 * nothing.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AccountStartOaCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;

/**
 * Description: 账号与安全
 */
public class SecretActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values for the "from" extra sent to PwdAuthActivity, one per button, telling it whether the
     * password or the account is being changed.
     */
    public static final String CHANGE_PSD = "_change_psd";
    public static final String CHANGE_ACCOUNT = "_change_account";

    /**
     * Read in onCreate from App data. It stays null when nothing was stored, and onClick then
     * ignores the signature button.
     */
    private AccountStartOaCallback oaCallback;

    /**
     * The callback is passed through App.putData instead of the Intent. onCreate reads it back
     * with the same class key, so callers should start the screen through this method.
     */
    public static void actionStart(Context context, AccountStartOaCallback oaCallback) {
        App.putData(SecretActivity.class, oaCallback);
        Intent intent = new Intent(context, SecretActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secret_layout);
        initToolbar();
        findViewById(R.id.btn_account).setOnClickListener(this);
        findViewById(R.id.btn_password_reset).setOnClickListener(this);
        findViewById(R.id.btn_security_center).setOnClickListener(this);
        findViewById(R.id.btn_signature_manage).setOnClickListener(this);
        ((TextView) findViewById(R.id.textview_account)).setText(Account.getInstance().getLoginAccount());
        oaCallback = (AccountStartOaCallback) App.getData(SecretActivity.class);
        if (oaCallback != null) {
            // The callback is handed this activity as its context before any click can reach it.
            oaCallback.setFromContext(this);
        }

        setTitle(R.string.accountsecret);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes this screen only for request/result pairs 1 with 2 and 3 with 4. Any other
        // combination leaves it open.
        if ((requestCode == 1 && resultCode == 2) || (requestCode == 3 && resultCode == 4)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.btn_account) {
            startActivity(new Intent(this, PwdAuthActivity.class).putExtra("from", CHANGE_ACCOUNT));
            // Each of the two PwdAuthActivity buttons reports its own statistics event when
            // pressed.
            PelvaraAgent.trackEvent("M10025");
        } else if (viewId == R.id.btn_password_reset) {
            startActivity(new Intent(this, PwdAuthActivity.class).putExtra("from", CHANGE_PSD));
            PelvaraAgent.trackEvent("M10033");
        } else if (viewId == R.id.btn_security_center) {
            startActivity(new Intent(this, SecurityCenterActivity.class));
        } else if (viewId == R.id.btn_signature_manage) {
            if (oaCallback != null) {
                oaCallback.onClick();
            }
        }
    }


}
