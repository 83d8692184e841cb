/*
 * Routes the user into mail, either to account setup or straight to a mailbox, and never stays
 * open itself. onCreate first decides between the two paths using isAutoLogin and the
 * EXTRA_STARTUP flag. If neither applies, it starts account setup, prefilled from the current user
 * when that user has mail credentials, and finishes. Otherwise it resolves an account from the
 * EXTRA_ACCOUNT value, falling back to the default account. onOpenAccount then hands that account
 * to MessageListActivity and finishes.
 */
package com.pelvara.oa.mail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.PreferencesManager;
import com.pelvara.oa.mail.activity.setup.AccountSetupBasics;
import com.pelvara.oa.mail.helper.MailPreferenceManager;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.mail.AutoLoginNetworkInfo;
import com.pelvara.oa.mail.mail.store.LocalAutoLoginNetworkStore;
import com.pelvara.oa.mail.utils.Util;
import com.pelvara.oa.model.YXUser;

public class Accounts extends Activity {


    /**
     * When true, onCreate skips the setup path and opens an account even if auto-login is off.
     */
    public static final String EXTRA_STARTUP = "startup";
    public static final String EXTRA_ACCOUNT = "account";

    /**
     * Always sets startup to true, so an account is opened; the value passed as accountName is
     * read back in onCreate as an account UUID.
     */
    public static void actionLaunch(Context context, String accountName) {
        Intent i = new Intent(context, Accounts.class);
        i.putExtra(EXTRA_STARTUP, true);
        i.putExtra(EXTRA_ACCOUNT, accountName);
        context.startActivity(i);
    }

    /**
     * Builds the same intent without starting it, letting the caller choose the startup flag.
     */
    public static Intent actionLaunch(Context context, String account, boolean startup) {
        Intent i = new Intent(context, Accounts.class);
        i.putExtra(EXTRA_STARTUP, startup);
        i.putExtra(EXTRA_ACCOUNT, account);
        return i;
    }


    /**
     * Sends no account extra, so this opens the default account when auto-login applies and goes
     * to setup otherwise.
     */
    public static void listAccounts(Context context) {
        Intent intent = new Intent(context, Accounts.class);
        intent.putExtra(EXTRA_STARTUP, false);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup is chosen only when auto-login is off and no startup was requested.
        if (!isAutoLogin() &&
                !getIntent().getBooleanExtra(EXTRA_STARTUP, false)) {
            YXUser user = YXUser.currentUser(this);
            // Both email and password must be non-empty to prefill setup; one empty field falls
            // through to a blank new account.
            if (!TextUtils.isEmpty(user.getEmail())
                    && !TextUtils.isEmpty(user.getEmailPassword())) {
                AccountSetupBasics.actionNewAccountWithUser(this, user);
            } else {
                AccountSetupBasics.actionNewAccount(this, false);
            }
            // Finishing here keeps Back from returning to this routing screen.
            finish();
            return;
        } else {

            // Fetched up front because it is the fallback both when no UUID was passed and when
            // the UUID matches no account.
            Account defaultAccount = PreferencesManager.getPreferences(PelvaraOAApplication.getInstance()).getDefaultAccount();
            String openAccountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
            if (StringUtils.isNullOrEmpty(openAccountUuid)) {
                onOpenAccount(defaultAccount);
                return;
            } else {
                Account specifiedAccount = PreferencesManager.getPreferences(this).
                        getAccount(openAccountUuid);
                // An unknown or stale UUID falls back to the default account.
                if (specifiedAccount == null) {
                    onOpenAccount(defaultAccount);
                } else {
                    onOpenAccount(specifiedAccount);
                }
            }
        }
    }

    /**
     * 判断当前需不需要自动登录
     * 根据网络名称以及本地数据决定
     */
    private boolean isAutoLogin() {
        // An explicit logout overrides every stored network entry.
        if (MailPreferenceManager.getInstance().isLogout()) {
            return false;
        }
        // An entry stored under the R.string.wifi_default name enables auto-login regardless of
        // which network is connected.
        AutoLoginNetworkInfo autoLoginNetworkInfo = LocalAutoLoginNetworkStore.getInstance()
                .getAutoLoginNetworkInfo(getResources().getString(R.string.wifi_default));
        if (autoLoginNetworkInfo != null && autoLoginNetworkInfo.isAutoLogin) {
            return true;
        } else {
            // Stored entries are matched against the exact SSID string as WifiManager reports it,
            // or for mobile the network type name; Wifi takes precedence, and the name is empty
            // when neither is connected.
            String networkName = Util.getCurrentNetworkId();

            // Second lookup by the current network name; no stored entry for it means no
            // auto-login.
            autoLoginNetworkInfo = LocalAutoLoginNetworkStore.getInstance()
                    .getAutoLoginNetworkInfo(networkName);
            return autoLoginNetworkInfo != null && autoLoginNetworkInfo.isAutoLogin;
        }
    }


    private void onOpenAccount(Account account) {
        Intent intent = new Intent(this, MessageListActivity.class);
        // The UUID goes under "account"; "folder" is added only when the account names a folder to
        // auto-expand.
        intent.putExtra("account", account.getUuid());
        if (account.getAutoExpandFolderName() != null) {
            intent.putExtra("folder", account.getAutoExpandFolderName());
        }
        startActivity(intent);
        // Finished so that the message list replaces this activity in the back stack.
        finish();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every startActivityForResult from here plays the mail open animation pair instead of the
        // default transition.
        super.startActivityForResult(intent, requestCode);
        super.overridePendingTransition(R.anim.mail_activity_open_enter, R.anim.mail_activity_open_exit);
    }
}
