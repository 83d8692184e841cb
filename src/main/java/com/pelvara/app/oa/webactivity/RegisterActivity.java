/*
 * Runs the self-registration web flow on top of WebActivity and guards leaving it. The view client
 * watches URLs to set three flags: reaching the free-trial organization page, entering role
 * selection, and finishing on a success page. Back and toolbar navigation both go through
 * onBackPressed, which closes at once after success and otherwise asks for confirmation. From the
 * free-trial stage, confirming reopens a fresh registration screen at the trial or role page
 * before closing. A login success event posted on EventBus closes the screen.
 */
package com.pelvara.app.oa.webactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.evevtbus.EventBusLoginSuccess;
import com.pelvara.lib.account.model.Account;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

public class RegisterActivity extends WebActivity {

    /**
     * Set once a finished page's URL contains /success.html; after that, back closes without
     * asking.
     */
    boolean registerSucceeded = false;
    /**
     * Chooses which exit dialog is shown and whether confirming restarts the flow.
     */
    boolean freeTrialPageReached = false;
    /**
     * Stays true until the role-selection page is seen; picks which page a restart opens.
     */
    boolean trialFlow = true;

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // Routing the toolbar's up arrow through onBackPressed gives it the same exit check.
        toolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });
    }

    public static void runRegisterActivity(Context context, String url, String title) {
        // Hides the menu and marks the screen as opened from registration.
        WebActivity.Params params = new WebActivity.Params(url);
        params.setTitle(title)
                .setMenuFlag(WebActivity.Params.FLAG_M_NONE)
                .setFromFlag(WebActivity.Params.FlAG_FROM_REGISTER);
        runRegisterActivity(context, params);
    }

    public static void runRegisterActivity(Context context, WebActivity.Params params) {
        Intent intent = new Intent(context, RegisterActivity.class);
        // Params travel under the "webactivity.params" extra.
        intent.putExtra("webactivity.params", params);
        context.startActivity(intent);
    }

    @Override
    protected MyWebViewClient createWebViewClient() {
        return new MyWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // indexOf > 0 requires the fragment after the first character, as in a full URL
                // with a host; a match also renames the screen.
                if (url.indexOf("h5/organizations/new.html?from=freeTrials") > 0) {
                    setTitle(R.string.free_to_register);
                    freeTrialPageReached = true;
                }
                if (url.indexOf("h5/free/selectRole.html?mobile=") > 0) {
                    trialFlow = false;
                }
                // Flags are updated before the parent decides how the URL loads.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Checked on finish, so the flag is set only once the success page has loaded.
                if (url.contains("/success.html")) {
                    registerSucceeded = true;
                }

            }
        };
    }

    @Override
    public void onBackPressed() {


        if (!registerSucceeded) {
            showExitDialog();
        } else {
            finish();
        }

    }

    private void showExitDialog() {
        // From the free-trial stage, confirming starts a new RegisterActivity and then finishes
        // this one. The user lands on the trial page or, once the role page was seen, on role
        // selection with the login account as the mobile parameter.
        if (freeTrialPageReached) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(getString(R.string.register_cancel_title));
            builder.positiveText(getString(R.string.exit));
            builder.negativeText(getString(R.string.cancel));

            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    if (trialFlow) {
                            /* 重新打开免费试用页 */
                        runRegisterActivity(RegisterActivity.this, AppConstants.getFreeTrialUrl()
                                , getString(R.string.free_trial));
                        freeTrialPageReached = false;
                    } else {
                             /* 重新打开选择角色页 */
                        runRegisterActivity(RegisterActivity.this
                                , Account.getInstance().getSslHttpUrl() + "h5/free/selectRole.html?mobile=" + Account
                                        .getInstance().getLoginAccount()
                                , getString(R.string.try_a_version));
                        freeTrialPageReached = false;
                    }

                    finish();
                }
            });
            MaterialDialog dialog = builder.build();
            dialog.show();
        } else {
            // Before the free-trial stage, confirming just closes, and cancel keeps the page.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(getString(R.string.freeapply_cancel_title));
            builder.positiveText(getString(R.string.exit));
            builder.negativeText(getString(R.string.cancel));

            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            });
            MaterialDialog dialog = builder.build();
            dialog.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded with isRegistered so the subscriber is registered once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if registered, matching the guard in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Closes the registration screen whenever a login success is posted.
     */
    public void onEvent(EventBusLoginSuccess event) {
        finish();
    }
}
