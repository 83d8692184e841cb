/*
 * Finishes adding the account named by the uuid extra. Without blVerify it saves at once; with it,
 * a dialog that cannot be cancelled covers a background check, and onPostExecute either saves or
 * shows the error and closes. blVerify is static and not set to true here, and it is cleared after
 * each check, so one setting covers one check.
 */
package com.pelvara.oa.mail.activity.setup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.PreferencesManager;
import com.pelvara.oa.mail.activity.Accounts;
import com.pelvara.oa.mail.controller.MessagingController;
import com.pelvara.oa.mail.helper.MailPreferenceManager;
import com.pelvara.oa.mail.mail.AuthenticationFailedException;

/**
 * The last step of adding an account: with blVerify set, the incoming and outgoing servers are
 * checked first. The account is then stored, made the default and opened; a failed check
 * returns to the setup screen.
 */
public class AccountSetupOptions extends Activity {
    private static final String EXTRA_ACCOUNT = "account";

    /** Check the servers before storing the account. */
    static boolean blVerify = false;

    private Account mAccount;
    private ProgressDialog mProgress;

    public static void actionLaunch(Context context, String accountUuid) {
        Intent i = new Intent(context, AccountSetupOptions.class);
        i.putExtra(EXTRA_ACCOUNT, accountUuid);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = PreferencesManager.getPreferences(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        // A missing extra or an unknown uuid closes the screen with nothing saved.
        if (mAccount == null) {
            finish();
            return;
        }
        if (!blVerify) {
            onDone();
            return;
        }
        mProgress = new ProgressDialog(this);
        mProgress.setMessage(getString(R.string.checking_account_key));
        // Not cancelable, so the user cannot leave before the check result arrives.
        mProgress.setCancelable(false);
        mProgress.show();
        new AsyncTask<Void, Void, Throwable>() {
            @Override
            protected Throwable doInBackground(Void... params) {
                // A null result means the check passed; any other value is the failure that
                // onPostExecute reports.
                return MessagingController.getInstance(getApplication()).checkAccountSynchronous(mAccount);
            }

            @Override
            protected void onPostExecute(Throwable failure) {
                mProgress.dismiss();
                // Cleared before branching, so a later launch checks again only if the flag is set
                // again.
                blVerify = false;
                if (failure == null) {
                    onDone();
                } else {
                    // An authentication failure gets its own message; any other failure gets the
                    // generic error text.
                    Toast.makeText(PelvaraOAApplication.getInstance(), failure instanceof AuthenticationFailedException
                            ? R.string.account_tip_for_others : R.string.unknow_account_error, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }.execute();
    }

    /**
     * The account is enabled and saved before it becomes the default and before Accounts opens
     * with its uuid; the logout flag is cleared so the account list is shown as logged in.
     */
    private void onDone() {
        PreferencesManager preferences = PreferencesManager.getPreferences(this);
        mAccount.setEnabled(true);
        mAccount.save(preferences);
        preferences.setDefaultAccount(mAccount);
        MailPreferenceManager.getInstance().setLogout(false);
        Accounts.actionLaunch(this, mAccount.getUuid());
        finish();
    }
}
