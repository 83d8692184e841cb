/*
 * Login screen. A login takes two requests: the username is first sent to an IDC lookup endpoint
 * to get the host for that account, then the credentials are posted to that host's login path. On
 * success the access token is stored, and the number of companies in the profile decides the next
 * step. Either the company chooser opens, or the account is logged in directly and a LoginEvent
 * with status 1 is posted. The activity listens on the default EventBus for that event to close
 * itself, and posts status 2 when it was opened with the just-login flag and the user backs out.
 */
package com.pelvara.app.oa.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.helper.AccountHelper;
import com.pelvara.app.oa.account.helper.AccountStateManager;
import com.pelvara.app.oa.account.model.Account;
import com.pelvara.app.oa.account.model.Idc;
import com.pelvara.app.oa.account.model.LoginEvent;
import com.pelvara.app.oa.account.model.ProductVersionConfig;
import com.pelvara.app.oa.account.model.Profile;
import com.pelvara.app.oa.core.env.EnvConfig;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.HttpCallback;
import com.pelvara.lib.sdk.net.http.RestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppContext;
import com.pelvara.lib.sdk.utils.JsonHelper;
import com.pelvara.lib.sdk.utils.ScreenUtils;
import com.pelvara.lib.statistic.Statistics;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class OALoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Used both as the SharedPreferences file name and as the key under which the last username is
     * stored.
     */
    public static final String USERNAME = "login_username";
    /**
     * Intent extra; when true, backing out posts LoginEvent(2) and a direct login does not start
     * the main screen.
     */
    public static final String JUST_LOGIN = "just_login";
    private EditText usernameEdit;
    private EditText passwordEdit;
    private View logoView;
    private ScrollView scrollView;

    public static Intent getIntent(@NonNull Context context) {
        return getIntent(context, false);
    }

    public static Intent getIntent(@NonNull Context context, boolean justLogin) {
        Intent intent = new Intent(context, OALoginActivity.class);
        intent.putExtra(JUST_LOGIN, justLogin);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Only a just-login caller is told that the login was abandoned; otherwise the screen
        // simply finishes.
        if (getIntent().getBooleanExtra(JUST_LOGIN, false)) {
            EventBus.getDefault().post(new LoginEvent(2));
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account and the state manager must both report a login for the main screen to be
        // started from here.
        if (Account.getInstance().isLogin() && AccountStateManager.getInstance().isLoggedIn()) {
            AccountHelper.startMain(this);
            finish();
        }
        setContentView(R.layout.loginex);
        setupToolbar();
        setupNavigation();
        // Registered here and unregistered in onDestroy; onEventMainThread receives LoginEvent
        // posts, including the one this activity posts itself.
        EventBus.getDefault().register(this);
        setTitle(R.string.login);
        scrollView = (ScrollView) findViewById(R.id.scrollview_content);
        usernameEdit = (EditText) findViewById(R.id.username);
        passwordEdit = (EditText) findViewById(R.id.password);
        logoView = findViewById(R.id.login_logo);

        // Prefills the last username saved by loginExec, or leaves the field empty when none is
        // saved.
        usernameEdit.setText(loadSavedUsername());
        passwordEdit.setOnFocusChangeListener(this);
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.resetPass).setOnClickListener(this);
        findViewById(R.id.tel_note).setOnClickListener(this);
        Statistics.bindView(usernameEdit, "");
        Statistics.bindView(passwordEdit, "");
        if (!TextUtils.equals("0", "0")) {
            findViewById(R.id.super_debug).setVisibility(View.VISIBLE);
            findViewById(R.id.super_debug).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OALoginActivity.this, DebugChangeEnvActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    private String loadSavedUsername() {
        return getSharedPreferences(USERNAME, Context.MODE_PRIVATE).getString(USERNAME, "");
    }

    private void saveUsername(String username) {
        // commit writes synchronously, so the username is stored before loginExec sends the
        // request.
        getSharedPreferences(USERNAME, Context.MODE_PRIVATE).edit().putString(USERNAME, username).commit();
    }

    public void login() {
        final String username = usernameEdit.getText().toString();
        final String password = passwordEdit.getText().toString();

        // Both fields must be non-empty; whitespace-only values pass, because TextUtils.isEmpty
        // only tests for null or zero length.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            loginWithIdc(username, password);
        } else {
            Toast.makeText(this, R.string.login_errortip01, Toast.LENGTH_SHORT).show();
        }
    }

    private void loginWithIdc(final String username, final String password) {
        String apiHost = "https://www.oa-service.example/";
        // Outside the online environment the configured API host replaces the default base. For
        // example, with a base of "B/" and the username "user01", the lookup URL is
        // "B/security/idc/user01".
        if (!EnvConfig.isOnline()) {
            apiHost = EnvConfig.getApiHost();
        }
        apiHost += "security/idc/";
        // REQUEST_FAILED_READ_CACHE falls back to a cached response when the request fails;
        // onCacheSuccess forwards it to onSuccess, so a cached host is used the same way as a
        // fresh one.
        RestClient.newGet(apiHost + username).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE).execute(new HttpCallback<WbgResponse<Idc>>() {
            @Override
            public void onSuccess(WbgResponse<Idc> response) {
                loginExec(response.data.host, username, password);
            }

            @Override
            public void onCacheSuccess(WbgResponse<Idc> response) {
                onSuccess(response);
            }

            @Override
            public void onError(String errCode, String errMsg) {
                AppContext.showToast(errMsg);
            }
        });
    }

    public void loginExec(String apiHost, final String username, final String password) {
        // Saved before the request, so the username is remembered even if the login fails.
        saveUsername(username);

        showDialog();

        JSONObject jsonObject = new JSONObject();
        JsonHelper.put(jsonObject, "username", username);
        JsonHelper.put(jsonObject, "password", password);
        String jsonStr = jsonObject.toString();

        // "/auth/login" is appended to the host from the IDC lookup; the credentials go as a JSON
        // body with the keys username and password.
        RestClient.post(this, apiHost + "/auth/login", null, jsonStr, new HttpCallback<WbgResponse<Profile>>() {

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<Profile> response) {
                Profile profile = response.data;
                if (null != profile) {
                    RestClient.setAccessToken(profile.profile.access_token);
                    List<Profile.CompanyBean> companies = profile.getCompanyList();
                    // With exactly one company, loginToCompany is tried first, and a false result
                    // returns here without marking the state manager logged in. Otherwise, and
                    // with several companies, the company chooser opens with the settings host and
                    // the just-login flag.
                    if (companies.size() > 0) {
                        if (companies.size() == 1 && !AccountHelper.loginToCompany(OALoginActivity.this, profile.profile,
                                companies.get(0))) {
                            return;
                        }
                        Intent intent = ChoiceCompanyActivity.getIntent(
                                OALoginActivity.this,
                                profile.settings.host,
                                profile.profile,
                                OALoginActivity.this.getIntent().getBooleanExtra(JUST_LOGIN, false));
                        startActivity(intent);
                    } else {
                        // With no companies, the profile is applied to the account directly and
                        // the product version config is set from the settings. The host is
                        // refreshed only in the online environment when settings are present.
                        Account.getInstance().update(profile);
                        ProductVersionConfig.init(profile.settings);
                        if (profile.settings != null && EnvConfig.isOnline()) {
                            EnvConfig.updateHost();
                        }
                        Account.getInstance().login(OALoginActivity.this);
                        if (!OALoginActivity.this.getIntent().getBooleanExtra(JUST_LOGIN, false)) {
                            AccountHelper.startMain(OALoginActivity.this);
                        }
                        // This activity receives the event itself in onEventMainThread and
                        // finishes.
                        EventBus.getDefault().post(new LoginEvent(1));
                    }
                    // Reached on both branches except the early return, so the state manager is
                    // marked logged in even when only the chooser was opened.
                    AccountStateManager.getInstance().setLoggedIn(true);
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                Toast.makeText(OALoginActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case performs its action before recording its statistics event.
        switch (v.getId()) {
            case R.id.login_button:
                login();
                Statistics.onEvent("M10007");
                break;
            case R.id.resetPass:
                Intent intent = new Intent(this, ResetPasswordActivity.class);
                startActivity(intent);
                Statistics.onEvent("M10006");
                break;
            case R.id.tel_note:
                ScreenUtils.callPhone(this, "400-000-0000");
                break;
        }
    }

    public void onEventMainThread(LoginEvent event) {
        // Status 1 marks a completed login; status 2 from onBackPressed does not close this screen
        // here.
        if (event.loginStatus == 1) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.password && hasFocus) {
            // scroll so the password field stays visible above the keyboard
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, logoView.getBottom());
                }
            }, 100);
        }
    }
}
