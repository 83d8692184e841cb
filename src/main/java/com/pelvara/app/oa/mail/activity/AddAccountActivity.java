/*
 * Screen for adding a mail account by address and password. As the user types, it updates the add
 * button and an address format error. Pressing add checks the address and posts it to one of two
 * endpoints, chosen by a login-setting flag from the intent. It then stores the reply's session or
 * account data in SecurePref, posts a refresh event and closes. A failed add can lead to
 * AdvancedMailSetting with the typed credentials, and this page also closes when that screen posts
 * FINISH_ADDACOUNT_PAGE after its own success.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.net.MailHttpCallBack;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.LineEditText;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAccountActivity extends EmailBaseActivity {
    /**
     * Intent extra key for the login-setting flag. It is read here and by AdvancedMailSetting.
     */
    public static final String ISLOGINSETTING = "isLoginSetting";
    /**
     * EventBus string that makes this screen finish. AdvancedMailSetting posts it after a
     * successful save.
     */
    public static final String FINISH_ADDACOUNT_PAGE = "finish_addaccount_page";

    @BindView(R.id.user_account)
    LineEditText accoutView;
    @BindView(R.id.password)
    LineEditText passView;
    @BindView(R.id.error_message)
    TextView errorView;
    @BindView(R.id.add_btn)
    Button addBtn;

    /**
     * True when the screen is opened from login setup. It selects setCollectLogin.do instead of
     * setCollect.do, and it decides what a success stores and which refresh event goes out.
     */
    private boolean loginSettingMode = false;

    /**
     * The address is trimmed before sending and the password is sent as entered, matching the
     * emptiness check of the add button; sid, user and userIdentity come from SecurePref.
     * If building the JSON throws, the request still goes out with whatever keys were already put.
     */
    private void submitAccount() {
        PelvaraAgent.trackEvent("M00082");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject
                    .put("sid",
                            SecurePref.getInstance().getUserString(
                                    "com.weibangong.mail.mail_sid"))
                    .put("user",
                            SecurePref.getInstance().getUserString(
                                    "com.weibangong.mail.mail_user"))
                    .put("userIdentity",
                            SecurePref.getInstance().getUserString(
                                    "com.weibangong.mail.user_identity"));
            JSONObject collectVO = new JSONObject();
            collectVO.put("username", accoutView.getText().toString().trim())
                    .put("password", passView.getText().toString());
            jsonObject.put("collectVO", collectVO);
        } catch (JSONException e) {
            PelvaraLog.error(getClass().getName(), e.toString());
        }
        // The progress dialog shown here is dismissed at the start of the callback, whatever the
        // outcome.
        showDialog();
        PelvaraRestClient.postResult(this, MailNet.buildUrl(
                loginSettingMode ? "action/login/setCollectLogin.do"
                        : "action/setting/setCollect.do"),
                MailNet.getAuthParams(), jsonObject.toString(), new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String msg, JSONObject obj, JSONArray arr, String errcode) {
                        dismissDialog();
                        // A null obj means failure. The errcode logerr-EXISTS means the account is
                        // already added and only gets a toast. Any other failure offers a dialog
                        // with help or manual configuration.
                        if (obj == null) {
                            if ("logerr-EXISTS".equals(errcode)) {
                                showToast(getString(R.string.email_add_user_exits));
                            } else {
                                showDialog("", true, getString(R.string.mail_add_faild_toast),
                                        getString(R.string.mail_help), new OnSingleClickListener() {
                                            @Override
                                            public void onSingleClick(View v) {
                                                HelpPageActivity.actionOpenUrl(AddAccountActivity.this, getString(R.string.mail_help), MailNet.getBaseUrl() + "/h5/help/index.html");
                                                if (mCustomTitleContentDialog != null) {
                                                    mCustomTitleContentDialog.dismiss();
                                                }
                                                PelvaraAgent.trackEvent("M00096");
                                            }
                                        }, getString(R.string.mail_ok), new OnSingleClickListener() {
                                            @Override
                                            public void onSingleClick(View v) {
                                                // Opens the advanced screen with the typed address
                                                // and password, both trimmed, and the same
                                                // login-setting flag, so that its form can be
                                                // prefilled for this account.
                                                AdvancedMailSetting.actionStart(AddAccountActivity.this, accoutView.getText().toString().trim(), passView.getText().toString().trim(), loginSettingMode);
                                                if (mCustomTitleContentDialog != null) {
                                                    mCustomTitleContentDialog.dismiss();
                                                }
                                            }
                                        });
                            }
                            return;
                        }
                        // 更新用户列表
                        if (loginSettingMode) {
                            SecurePref.getInstance().putUserString("com.weibangong.mail.mail_user", JSONUtils.getString(obj, "user"));
                            SecurePref.getInstance().putUserString("com.weibangong.mail.mail_sid", JSONUtils.getString(obj, "sid"));
                            SecurePref.getInstance().putUserString("com.weibangong.mail.group_id", JSONUtils.getString(obj, "groupId"));
                            EventBus.getDefault().post("refersh_folder_menu_del");
                        } else {
                            SecurePref.getInstance().putUserString("com.weibangong.mail.user_accounts", JSONUtils.getString(obj, "userInfos"));
                            EventBus.getDefault().post("refersh_folder_menu");
                        }
                        showToast(getString(R.string.email_option_succeed));
                        finish();
                    }
                });
    }

    /**
     * Checks the raw, untrimmed text with StringUtils.isEmail. The add button runs this check
     * before submitting.
     */
    private boolean isAccountValid() {
        return StringUtils.isEmail(accoutView.getText().toString());
    }

    /**
     * Both fields share this watcher logic. After any edit, the add button is enabled only when
     * both fields are non-empty. type 1 marks the address field, whose edits also update the
     * format error.
     */
    private void addInputWatcher(EditText inputView, final int type) {
        inputView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (accoutView.getText().toString().length() > 0 && passView.getText().toString().length() > 0) {
                    addBtn.setPressed(false);
                    addBtn.setEnabled(true);
                } else {
                    addBtn.setPressed(true);
                    addBtn.setEnabled(false);
                }
                if (type == 1) {
                    // The error shows only for a non-empty invalid address. Typing "abc" shows it
                    // and clearing the field hides it, while edits to the password field leave it
                    // as it is.
                    if (!isAccountValid() &&
                            accoutView.getText().toString().length() != 0) {
                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        errorView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Opens the screen, with loginSetting passed as the ISLOGINSETTING extra.
     */
    public static void startActivity(Context context, boolean loginSetting) {
        Intent intent = new Intent(context, AddAccountActivity.class);
        intent.putExtra(ISLOGINSETTING, loginSetting);
        context.startActivity(intent);
    }

    /**
     * One handler serves three views, told apart by id. Add validates the address and then
     * submits, or shows the format error if the address fails. The other two open the privacy
     * policy or the help page in HelpPageActivity and log an event.
     */
    @OnClick({R.id.add_btn, R.id.mail_policy, R.id.help_btn})
    void click(View view) {
        if (view.getId() == R.id.add_btn) {
            if (isAccountValid()) {
                submitAccount();
            } else {
                errorView.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.mail_policy) {
            HelpPageActivity.actionOpenUrl(AddAccountActivity.this, getString(R.string.mail_private_policy), MailNet.getBaseUrl() + "/h5/privacy.html");
            PelvaraAgent.trackEvent("M00095");
        } else if (view.getId() == R.id.help_btn) {
            HelpPageActivity.actionOpenUrl(AddAccountActivity.this, getString(R.string.mail_help), MailNet.getBaseUrl() + "/h5/help/index.html");
            PelvaraAgent.trackEvent("M00096");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_email_account);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so that onEventMainThread can receive
        // FINISH_ADDACOUNT_PAGE while the screen exists.
        EventBus.getDefault().register(this);
        addBtn.setPressed(true);
        setNaviTitle(getString(R.string.mail_add_account));
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
            }
        });
        // Must be read before any submit or advanced-settings launch, since both use it.
        loginSettingMode = getIntent().getBooleanExtra(ISLOGINSETTING, false);
        // The overflow button skips the address format check. It only requires both fields to be
        // non-empty after trimming before it opens the advanced settings.
        setNaviRightListener(R.drawable.ic_more_vert_black, new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                String userName = accoutView.getText().toString().trim();
                String pass = passView.getText().toString().trim();

                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pass)) {
                    showToast(R.string.mail_errMsg_empty_account);
                } else {
                    AdvancedMailSetting.actionStart(AddAccountActivity.this, userName, pass, loginSettingMode);
                }
            }
        });
        // Runs before the watchers are attached, so the initial button and error state do not
        // depend on a text change.
        setupViews();
        addInputWatcher(accoutView, 1);
        addInputWatcher(passView, 2);
    }

    /**
     * The add button starts disabled and the format error hidden, as the input watchers leave
     * them for empty fields.
     */
    private void setupViews() {
        boolean filled = accoutView.getText().length() > 0 && passView.getText().length() > 0;
        addBtn.setEnabled(filled);
        errorView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives posted objects on the main thread. Only the FINISH_ADDACOUNT_PAGE string acts here;
     * other strings, such as the refresh events, are ignored.
     */
    public void onEventMainThread(Object o) {
        if (o instanceof String && FINISH_ADDACOUNT_PAGE.equals(o.toString())) {
            finish();
        }
    }
}
