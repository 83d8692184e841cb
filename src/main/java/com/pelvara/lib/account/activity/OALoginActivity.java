/*
 * Runs a phone-number and password login screen whose verification steps change with server
 * feedback. When the screen opens, and each time the username reaches 11 characters, the server is
 * asked how many attempts were made; that count decides whether the image-code and SMS-code rows
 * show. Showing the image row fetches a new image, whose uuid is kept in imageCodeUuid for later
 * requests. Login either looks up a per-user host through the idc endpoint or posts straight to
 * the configured base URL. On success the token is stored, then the user either goes to company
 * selection or account setup finishes and a LoginEvent is posted.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.CodeModel;
import com.pelvara.lib.account.model.Idc;
import com.pelvara.app.oa.account.model.LoginEvent;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.account.utils.AccountUtils;
import com.pelvara.lib.account.utils.CountDownHelper;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * 登陆界面
 */
public class OALoginActivity extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener {

    /**
     * Name of the SharedPreferences file and also the key inside it under which the last username
     * is kept, so reads and writes both use it twice.
     */
    public static final String USERNAME = "login_username";

    /**
     * Intent extra; when true, a successful login in the no-company branch does not open the main
     * page, and a back press posts LoginEvent(2).
     */
    public static final String JUST_LOGIN = "just_login";

    private ScrollView contentScrollView;
    private EditText usernameEdit;//用户名
    private EditText passwordEdit;//密码
    private EditText imageCodeEdit;//图片验证码
    private EditText smsCodeEdit;//短信验证码

    private SimpleDraweeView imageCodeView;//图片验证码

    private CheckBox agreeCheckBox;

    private View logoView;

    /**
     * Uuid of the image currently shown; starts empty and is replaced on each successful image
     * fetch. Both the SMS request and login send it so the server can match the typed code to that
     * image.
     */
    private String imageCodeUuid = "";
    private TextView imageCodeButton;
    private TextView smsCodeButton;
    /**
     * Drives the countdown shown on the SMS button; created in onCreate and cancelled in
     * onDestroy.
     */
    private CountDownHelper countDownHelper;

    /**
     * Returns "" when nothing has been saved, so the username field starts blank on first launch.
     */
    private String getSavedUsername() {
        SharedPreferences sharedPreferences = getSharedPreferences(USERNAME, MODE_PRIVATE);
        return sharedPreferences.getString(USERNAME, "");
    }

    /**
     * 使用ＩＤＣ请求登陆
     *
     * @param username 用户名
     * @param password 密码
     */
    private void loginWithIdc(final String username, final String password, final String imageCode, final String smsCode) {
        // The username is appended directly after this path, so the request goes to base URL +
        // "security/idc/" + username.
        final String idcUrl = NetConstants.getApiBaseUrl() + "security/idc/";
        GetRequest request = PelvaraRestClient.get(idcUrl + username);
        // With REQUEST_FAILED_READ_CACHE a failed lookup can fall back to a cached response, which
        // onCacheSuccess routes into onSuccess so login goes on with the last known host.
        request.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new WbgResponseCallback<WbgResponse<Idc>>() {
                    @Override
                    public void onSuccess(WbgResponse<Idc> idcWbgResponse) {
                        // The returned host becomes the base of the login URL; loginExec appends
                        // "/auth/login" to it.
                        loginExec(idcWbgResponse.data.host, username, password, imageCode, smsCode);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<Idc> cacheData) {
                        onSuccess(cacheData);
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        App.showToast(message);
                    }
                });
    }

    /**
     * commit writes synchronously, so the username is stored before the login request is built.
     */
    private void saveUsername(String username) {
        SharedPreferences preferences = getSharedPreferences(USERNAME, MODE_PRIVATE);
        preferences.edit().putString(USERNAME, username).commit();
    }

    /**
     * Defaults justLogin to false.
     */
    public static Intent getIntent(@NonNull Context context) {
        return getIntent(context, false);
    }

    public static Intent getIntent(@NonNull Context context, boolean justLogin) {
        Intent intent = new Intent(context, OALoginActivity.class);
        intent.putExtra(JUST_LOGIN, justLogin);
        return intent;
    }

    /**
     * Requests an SMS code for the typed number. The typed image code and the current
     * imageCodeUuid must both be present, since the request carries them.
     */
    public void getCode() {
        final String username = usernameEdit.getText().toString();
        final String imageCode = imageCodeEdit.getText().toString();

        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, R.string.login_errortip01, Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(username)) {
            showToast("手机号不能为空");
            return;
        } else if (TextUtils.isEmpty(imageCode)) {
            showToast("图片验证码不能为空");
            return;
        }

        // The progress dialog is closed in both callbacks; a false data value closes it without
        // any message.
        showDialog();
        JSONObject jsonObject = new JSONObject();
        JsonHelp.put(jsonObject, "mobile", username);
        JsonHelp.put(jsonObject, "imgUuid", imageCodeUuid);
        JsonHelp.put(jsonObject, "imgCode", imageCode);


        String url = "/verifycode/login/smscode";
        PostRequest postRequest = PelvaraRestClient.post(url);
        postRequest
                .tag(this)
                .body(jsonObject.toString())
                .execute(new WbgResponseCallback<WbgResponse<Boolean>>() {
                    @Override
                    public void onSuccess(WbgResponse<Boolean> response) {
                        dismissDialog();
                        if (response.data) {
                            showToast("发送成功");
                        }
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        dismissDialog();
                        App.showToast(message);
                    }
                });
    }

    /**
     * Each call replaces imageCodeUuid, so a code typed for an earlier image no longer matches the
     * uuid that is sent.
     */
    public void getImageCode() {
        showDialog();
        String url = "/verifycode/login/imgcode";
        GetRequest getRequest = PelvaraRestClient.get(url);
        getRequest
                .tag(this)
                .execute(new WbgResponseCallback<WbgResponse<CodeModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<CodeModel> response) {
                        imageCodeUuid = response.data.uuid;
                        // The base field is parsed as a URI and handed to the Fresco view, which
                        // loads it as the image source.
                        Uri uri = Uri.parse(response.data.base);
                        imageCodeView.setImageURI(uri);
                        dismissDialog();
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        dismissDialog();
                        App.showToast(message);
                    }
                });
    }

    public void getLoginCount() {
        String username = usernameEdit.getText().toString();
        // Only exactly 11-character input is queried; any other length returns without a request.
        if (username.length() != 11) return;
        String url = "/verifycode/login/count/" + username;
        GetRequest getRequest = PelvaraRestClient.get(url);
        getRequest
                .tag(this)
                .execute(new WbgResponseCallback<WbgResponse<CodeModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<CodeModel> response) {
                        // Both code rows are hidden first, so each reply sets visibility from
                        // scratch instead of adding to the previous state.
                        goneImageCode();
                        goneSmsCode();
                        int count = response.data.count;
                        String lockMsg = response.data.lockMsg;
                        boolean locked = response.data.locked;
                        int lockTime = response.data.lockTime;
                        // A locked account only shows the server message and leaves both rows
                        // hidden.
                        if (locked) {
                            showToast(lockMsg);
                        } else {
                            // Example: a count of 3 or more shows both rows, 1 or 2 shows only the
                            // image row, and 0 shows neither. The image is fetched whenever its
                            // row is shown.
                            if (count >= 3) {
                                showImageCode();
                                showSmsCode();
                                getImageCode();
                            } else if (count >= 1) {
                                showImageCode();
                                getImageCode();
                            }
                        }
                    }

                    // Errors are ignored, so the rows keep whatever visibility they had before
                    // this request.
                    @Override
                    public void onError(String errorCode, String message) {

                    }
                });
    }

    public void goneImageCode() {
        imageCodeButton.setVisibility(View.GONE);
        imageCodeView.setVisibility(View.GONE);
        imageCodeEdit.setVisibility(View.GONE);
    }

    public void showImageCode() {
        imageCodeButton.setVisibility(View.VISIBLE);
        imageCodeView.setVisibility(View.VISIBLE);
        imageCodeEdit.setVisibility(View.VISIBLE);
    }

    public void goneSmsCode() {
        smsCodeButton.setVisibility(View.GONE);
        smsCodeEdit.setVisibility(View.GONE);
    }

    public void showSmsCode() {
        smsCodeButton.setVisibility(View.VISIBLE);
        smsCodeEdit.setVisibility(View.VISIBLE);
    }

    /**
     * Checks run in order: agreement box, then the visible code fields, then username and
     * password. The first failure shows a toast and stops.
     */
    public void login() {
        if (!agreeCheckBox.isChecked()) {
            showToast("请先勾选下方登录相关服务选项");
            return;
        }
        final String username = usernameEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
        String imageCode = "";
        String smsCode = "";

        // A hidden code field is skipped and sent as an empty string, so field visibility decides
        // what login requires.
        if (imageCodeEdit.getVisibility() == View.VISIBLE) {
            imageCode = imageCodeEdit.getText().toString();
            if (TextUtils.isEmpty(imageCode)) {
                showToast("图形验证码不能为空");
                return;
            }
        }
        if (smsCodeEdit.getVisibility() == View.VISIBLE) {
            smsCode = smsCodeEdit.getText().toString();
            if (TextUtils.isEmpty(smsCode)) {
                showToast("验证码不能为空");
                return;
            }
        }

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.login_errortip01, Toast.LENGTH_SHORT).show();
        } else {
            // When an environment override is set or envName differs from "0", the idc lookup is
            // skipped and the configured base URL is used directly.
            if (NetConstants.envOverride || !TextUtils.equals(NetConstants.envName, "0")) {
                String host = NetConstants.getApiBaseUrl();
                // A trailing slash is dropped because loginExec adds "/auth/login"; e.g.
                // "host/api/" becomes "host/api", giving "host/api/auth/login".
                String temp = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
                loginExec(temp, username, password, imageCode, smsCode);
            } else {
                loginWithIdc(username, password, imageCode, smsCode);
            }
        }
    }

    public void loginExec(final String host, final String username, final String password, final String imageCode, final String smsCode) {
        // The username is saved before the request, so it is refilled on the next launch even if
        // login fails.
        saveUsername(username);
        showDialog();
        JSONObject jsonObject = new JSONObject();
        JsonHelp.put(jsonObject, "username", username);
        JsonHelp.put(jsonObject, "password", password);
        JsonHelp.put(jsonObject, "imgCode", imageCode);
        // Sends the uuid of the latest fetched image, even when the image row is hidden.
        JsonHelp.put(jsonObject, "imgUuid", imageCodeUuid);
        JsonHelp.put(jsonObject, "smsCode", smsCode);

        String url = host + "/auth/login";
        PostRequest postRequest = PelvaraRestClient.post(url);
        postRequest.body(jsonObject.toString())
                .execute(new WbgResponseCallback<WbgResponse<Profile>>() {

                    // onFinish closes the progress dialog, so the success and error handlers leave
                    // it alone.
                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Profile> response) {
                        Profile profile = response.data;
                        // A response without data ends the callback silently, and the user status
                        // flag is not set.
                        if (profile == null) {
                            return;
                        }

                        // The token is set before branching, so it is already in place whether or
                        // not the user goes on to company selection.
                        PelvaraRestClient.setToken(profile.profile.access_token);

                        List<Profile.CompanyBean> companyBeanList = profile.getCompanyList();
                        // With one or more companies the user goes to ChoiceCompanyActivity, which
                        // receives the settings host (null without settings), the profile and the
                        // JUST_LOGIN flag. With exactly one company, a failed status check returns
                        // first, which also skips setUserStatus.
                        if (companyBeanList.size() > 0) {
                            if (companyBeanList.size() == 1) {
                                if (!AccountUtils.checkAccountStatus(OALoginActivity.this, profile.profile, companyBeanList.get(0))) {
                                    return;
                                }
                            }
                            startActivity(ChoiceCompanyActivity.getIntent(OALoginActivity.this, profile.settings == null ? null : profile.settings.host, profile.profile, getIntent().getBooleanExtra(JUST_LOGIN, false)));
                        } else {
                            // With no companies, setup finishes here: the profile is stored and
                            // product config is set from settings. The environment is reapplied
                            // only in production with settings present, then the login is
                            // recorded.
                            Account.getInstance().update(profile);
                            ProductVersionConfig.init(profile.settings);
                            if (profile.settings != null && NetConstants.isProduction()) {
                                NetConstants.reapplyEnv();
                            }
                            Account.getInstance().login(OALoginActivity.this);
                            if (!getIntent().getBooleanExtra(JUST_LOGIN, false)) {
                                AccountUtils.openMainPage(OALoginActivity.this);
                            }
                            // This activity also receives LoginEvent(1) in onEventMainThread,
                            // which finishes it.
                            EventBus.getDefault().post(new LoginEvent(1));
                        }
                        // Reached by both branches unless an early return fires; onCreate reads
                        // this flag together with isLogin to skip the screen.
                        SecurePref.getInstance().setUserStatus(true);
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        Toast.makeText(OALoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        // For these codes the matching rows are shown and a new image is fetched,
                        // so the next login tap has to include them.
                        if (errorCode.equals("1002")) {//需要短信验证
                            showImageCode();
                            showSmsCode();
                            getImageCode();
                        } else if (errorCode.equals("1001")) {//需要图形验证码
                            showImageCode();
                            getImageCode();
                        } else if (errorCode.equals("1003")) {

                        }
                    }
                });

    }

    @Override
    public void onBackPressed() {
        // LoginEvent(2) tells a JUST_LOGIN caller the screen closed without a login.
        if (getIntent().getBooleanExtra(JUST_LOGIN, false)) {
            EventBus.getDefault().post(new LoginEvent(2));
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; every click target registered in onCreate comes here except the
        // debug entry, which has its own listener.
        int id = v.getId();
        if (id == R.id.login_button) {
            login();
            PelvaraAgent.trackEvent("M10007");
        } else if (id == R.id.resetPass) {
            Intent intent = new Intent(this, ResetPasswordActivity.class);
            startActivity(intent);
            PelvaraAgent.trackEvent("M10006");
        } else if (id == R.id.tel_note) {
            Utils.callPhone(this, "400-000-0000");
        } else if (id == R.id.tvServiceAgreement) {
            AccountUtils.openWebPage(this, "示例应用用户服务协议", Account.getInstance().getDefaultSslHttpUri() + "h5/" + "protocol/user.html");
        } else if (id == R.id.tvPrivacyAgreement) {
            AccountUtils.openWebPage(this, "隐私协议", Account.getInstance().getDefaultSslHttpUri() + "h5/" + "protocol/pro/androidIndex.html");
        } else if (id == R.id.tv_get_img_code) {
            getImageCode();
        } else if (id == R.id.tv_get_code) {
            getCode();
            // The countdown starts right after getCode returns, whether or not the request was
            // sent.
            countDownHelper.startCountDown();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When an account is logged in and the status flag is set, the main page is opened and
        // this activity is finished.
        if (Account.getInstance().isLogin() && SecurePref.getInstance().getUserStatus()) {
            AccountUtils.openMainPage(this);
            finish();
        }
        setContentView(R.layout.loginex);
        initToolbar();
        enableKeyboardAutoHide();
        // Registered so onEventMainThread receives LoginEvent; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setTitle(R.string.login);
        contentScrollView = findViewById(R.id.scrollview_content);
        usernameEdit = findViewById(R.id.username);
        passwordEdit = findViewById(R.id.password);
        imageCodeView = findViewById(R.id.img_code);
        imageCodeEdit = findViewById(R.id.et_img_code);
        smsCodeEdit = findViewById(R.id.et_code);

        imageCodeButton = findViewById(R.id.tv_get_img_code);
        smsCodeButton = findViewById(R.id.tv_get_code);
        // The helper is bound to the SMS button whose countdown it shows.
        countDownHelper = new CountDownHelper(smsCodeButton);
        TextView tvServiceAgreement = findViewById(R.id.tvServiceAgreement);
        TextView tvPrivacyAgreement = findViewById(R.id.tvPrivacyAgreement);

        agreeCheckBox = findViewById(R.id.checkBox);
        logoView = findViewById(R.id.login_logo);
        // The text watcher is added after this setText, so a prefilled name is checked by the
        // getLoginCount call at the end of onCreate instead.
        usernameEdit.setText(OALoginActivity.this.getSavedUsername());
        passwordEdit.setOnFocusChangeListener(this);
        // The agreement state is kept in "loginCheck" under "privacy_aggre_login" and defaults to
        // unchecked; the listener below writes every change back.
        SharedPreferences pfs = OALoginActivity.this.getSharedPreferences("loginCheck", MODE_PRIVATE);
        final boolean isChecked = pfs.getBoolean("privacy_aggre_login", false);
        agreeCheckBox.setChecked(isChecked);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences pfs = OALoginActivity.this.getSharedPreferences("loginCheck", MODE_PRIVATE);
                pfs.edit().putBoolean("privacy_aggre_login", b).apply();
            }
        });
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.resetPass).setOnClickListener(this);
        findViewById(R.id.tel_note).setOnClickListener(this);
        tvServiceAgreement.setOnClickListener(this);
        tvPrivacyAgreement.setOnClickListener(this);
        imageCodeButton.setOnClickListener(this);
        smsCodeButton.setOnClickListener(this);
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The attempt count is queried each time the text becomes exactly 11 characters,
                // e.g. after typing the last digit of a phone number.
                if (charSequence.length() == 11) {
                    getLoginCount();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        PelvaraAgent.bindTextWatcher(usernameEdit, "");
        PelvaraAgent.bindTextWatcher(passwordEdit, "");

        // The debug entry shows under the same condition that makes login skip the idc lookup.
        if (!NetConstants.envOverride && TextUtils.equals(NetConstants.envName, "0")) {
        } else {
            findViewById(R.id.super_debug).setVisibility(View.VISIBLE);
            findViewById(R.id.super_debug).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(OALoginActivity.this, DebugChangeEnvActivity.class);
                    OALoginActivity.this.startActivity(intent);
                }
            });
        }
        getLoginCount();

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it does not keep updating the button after the screen is gone.
        countDownHelper.cancelCountDown();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(LoginEvent event) {
        // Status 1 closes the screen; other statuses are ignored here.
        if (event.loginStatus == 1) {
            finish();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the password field gains focus, a 100 ms delayed scroll brings the logo's bottom
        // edge to the top of the scroll view, showing the fields below it.
        if (v.getId() == R.id.password && hasFocus) {
            contentScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentScrollView.smoothScrollTo(0, logoView.getBottom());
                }
            }, 100);
        }
    }
}
