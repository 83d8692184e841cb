/*
 * Form for a mail account's POP and SMTP collection settings, working in one of two modes picked
 * by the intent. In edit mode, reached through the three-argument actionStart, the address is
 * locked, the form loads from getCollect.do and saves with updateCollect.do. In add mode, reached
 * through the four-argument actionStart with an address and password, the form is prefilled from
 * getCollectConfLogin.do and saved to setCollect.do or setCollectLogin.do, depending on the
 * login-setting flag. The save button shows a progress dialog that each save callback dismisses. A
 * successful save posts FINISH_ADDACOUNT_PAGE, so AddAccountActivity closes along with this
 * screen.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.net.MailHttpCallBack;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedMailSetting extends EmailBaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys. MAIL_PASS is set only by the add-mode actionStart.
     */
    public static final String MAIL_ADDRESS = "mail_address";
    public static final String MAIL_PASS = "mail_pass";
    public static final String MAIL_EDIT = "mail_edit";

    @BindView(R.id.mail_address)
    EditText mailAddr;
    @BindView(R.id.mail_pop_username)
    EditText popUserName;
    @BindView(R.id.mail_pop_password)
    EditText mailPopPass;
    @BindView(R.id.mail_pop_address)
    EditText mailPopAddr;
    @BindView(R.id.mail_pop_port)
    EditText mailPopPort;
    @BindView(R.id.mail_enable_pop_ssl)
    SwitchCompat mailPopSsl;
    @BindView(R.id.mail_smtp_username)
    EditText smtpUserName;
    @BindView(R.id.mail_smtp_password)
    EditText mailSmtpPass;
    @BindView(R.id.mail_smtp_address)
    EditText mailSmtpAddr;
    @BindView(R.id.mail_smtp_port)
    EditText mailSmtpPort;
    @BindView(R.id.mail_enable_smpt_ssl)
    SwitchCompat mailSmtpSsl;

    /**
     * Address and password from the intent, used to load the form. The address also fills
     * mailAddr. Saves read the form fields, not these values.
     */
    private String originalAddress = "";
    private String originalPass = "";

    /**
     * editMode chooses the load and save endpoints and locks the address. loginSettingMode matters
     * only in add mode, where it picks the save endpoint and what a success stores.
     */
    private boolean editMode = false;
    private boolean loginSettingMode = false;

    /**
     * Saves a new account from the form. Success handling follows AddAccountActivity, except that
     * login mode opens EmailListActivity after storing the session instead of posting a refresh
     * event. On failure, the OK button only closes the dialog, leaving the form open for
     * correction.
     */
    private void submitNewAccount() {
        PelvaraAgent.trackEvent("M00082");
        PelvaraRestClient.postResult(AdvancedMailSetting.this,
                MailNet.buildUrl(loginSettingMode ? "action/login/setCollectLogin.do" : "action/setting/setCollect.do"),
                MailNet.getAuthParams(), buildCollectRequest(), new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String msg, JSONObject obj, JSONArray arr, String errcode) {
                        dismissDialog();
                        // A null obj is failure. The errcode logerr-EXISTS means the account
                        // already exists and only gets a toast.
                        if (obj == null) {
                            if ("logerr-EXISTS".equals(errcode)) {
                                showToast(getString(R.string.email_add_user_exits));
                            } else {
                                showDialog("", true, getString(R.string.mail_add_faild_toast),
                                        getString(R.string.mail_help), new OnSingleClickListener() {
                                            @Override
                                            public void onSingleClick(View v) {
                                                HelpPageActivity.actionOpenUrl(AdvancedMailSetting.this, getString(R.string.mail_help), MailNet.getBaseUrl() + "/h5/help/index.html");
                                                if (mCustomTitleContentDialog != null) {
                                                    mCustomTitleContentDialog.dismiss();
                                                }
                                                PelvaraAgent.trackEvent("M00096");
                                            }
                                        }, getString(R.string.mail_ok), new OnSingleClickListener() {
                                            @Override
                                            public void onSingleClick(View v) {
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
                            EmailListActivity.startActivity(AdvancedMailSetting.this,true);
                        } else {
                            SecurePref.getInstance().putUserString("com.weibangong.mail.user_accounts", JSONUtils.getString(obj, "userInfos"));
                            EventBus.getDefault().post("refersh_folder_menu");
                        }
                        showToast(getString(R.string.email_option_succeed));
                        // Posted on both success branches. It closes the AddAccountActivity
                        // beneath this screen before this one finishes.
                        EventBus.getDefault().post(AddAccountActivity.FINISH_ADDACOUNT_PAGE);
                        finish();
                    }
                });
    }

    /**
     * Edit mode: asks for the stored settings of originalAddress and fills the form from
     * results.collect. A reply without results leaves the form unchanged, and a failure shows the
     * server message as a toast. No progress dialog is involved here.
     */
    private void loadCollectSettings() {
        JSONObject params = new JSONObject();
        try {
            params.put("user", originalAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(this, MailNet.buildUrl("action/setting/getCollect.do"),
                MailNet.getAuthParams(), params.toString(), new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String msg, JSONObject obj, JSONArray arr, String errcode) {
                        if (obj != null) {
                            JSONObject result = JSONUtils.getJSONObject(obj, "results");
                            if (result != null) {
                                JSONObject collect = JSONUtils.getJSONObject(result, "collect");
                                fillForm(collect);
                            }
                        } else {
                            showToast(msg);
                        }
                    }
                });
    }

    /**
     * Add mode: asks the server for the configuration that matches the address and password typed
     * on the previous page. These are sent as form fields next to the auth params in a POST body,
     * so the password stays out of the URL, and the reply holds collectConf.
     */
    private void loadCollectConf() {
        Map<String, String> param = MailNet.getAuthParams();
        param.put("collectUser", originalAddress);
        param.put("collectPass", originalPass);

        PelvaraRestClient.postResult(this, MailNet.buildUrl("action/login/getCollectConfLogin.do"),
                param, null, new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String msg, JSONObject obj, JSONArray arr, String errcode) {
                        if (obj != null) {
                            // Add mode reads collectConf at the top level of the reply, unlike the
                            // nested results.collect of the edit-mode load.
                            JSONObject conf = JSONUtils.getJSONObject(obj, "collectConf");
                            fillForm(conf);
                        } else {
                            showToast(msg);
                        }
                    }
                });
    }

    /**
     * Builds the JSON body for both setCollect and updateCollect. It holds the session identity
     * from SecurePref plus a collectVO with every form field trimmed, passwords included, and each
     * SSL switch sent as "1" or "0". If a put throws, the body holds only what was added before
     * it.
     */
    private String buildCollectRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sid", SecurePref.getInstance().getUserString("com.weibangong.mail.mail_sid"))
                    .put("user", SecurePref.getInstance().getUserString("com.weibangong.mail.mail_user"))
                    .put("userIdentity", SecurePref.getInstance().getUserString("com.weibangong.mail.user_identity"));
            JSONObject collectVO = new JSONObject();
            collectVO.put("username", mailAddr.getText().toString().trim());
            collectVO.put("popUser", popUserName.getText().toString().trim());
            collectVO.put("popPass", mailPopPass.getText().toString().trim());
            collectVO.put("popAddr", mailPopAddr.getText().toString().trim());
            collectVO.put("popPort", mailPopPort.getText().toString().trim());
            collectVO.put("popSSL", mailPopSsl.isChecked() ? "1" : "0");
            collectVO.put("smtpUser", smtpUserName.getText().toString().trim());
            collectVO.put("smtpPass", mailSmtpPass.getText().toString().trim());
            collectVO.put("smtpAddr", mailSmtpAddr.getText().toString().trim());
            collectVO.put("smtpPort", mailSmtpPort.getText().toString().trim());
            collectVO.put("smtpSSL", mailSmtpSsl.isChecked() ? "1" : "0");
            jsonObject.put("collectVO", collectVO);
        } catch (JSONException e) {
            PelvaraLog.error(getClass().getName(), e.toString());
        }
        return jsonObject.toString();
    }

    /**
     * Copies the server's settings into the form. A null object, as when the reply lacks
     * collectConf or collect, changes nothing.
     */
    private void fillForm(JSONObject collect) {
        if (collect == null) {
            return;
        }
        popUserName.setText(JSONUtils.getString(collect, "popUser"));
        mailPopPass.setText(JSONUtils.getString(collect, "popPass"));
        mailPopAddr.setText(JSONUtils.getString(collect, "popAddr"));
        // Any SSL value other than "0" turns the switch on. Changing a switch's state fires its
        // listener, which writes a default port, so the port is set on the next line and the
        // server's value wins over that default.
        mailPopSsl.setChecked(!"0".equals(JSONUtils.getString(collect, "popSSL")));
        mailPopPort.setText(JSONUtils.getString(collect, "popPort"));
        smtpUserName.setText(JSONUtils.getString(collect, "smtpUser"));
        mailSmtpPass.setText(JSONUtils.getString(collect, "smtpPass"));
        mailSmtpAddr.setText(JSONUtils.getString(collect, "smtpAddr"));
        mailSmtpSsl.setChecked(!"0".equals(JSONUtils.getString(collect, "smtpSSL")));
        mailSmtpPort.setText(JSONUtils.getString(collect, "smtpPort"));
        //光标移到末尾
        if (editMode) {
            mailPopAddr.setSelection(mailPopAddr.getText().toString().length());
        }
    }

    /**
     * Edit-mode save: posts the form to updateCollect.do. Any failure shows the same toast, while
     * success posts FINISH_ADDACOUNT_PAGE and finishes.
     */
    private void submitUpdate() {
        PelvaraRestClient.postResult(AdvancedMailSetting.this,
                MailNet.buildUrl("action/setting/updateCollect.do"),
                MailNet.getAuthParams(), buildCollectRequest(), new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String msg, JSONObject obj, JSONArray arr, String errcode) {
                        dismissDialog();
                        if (obj == null) {
                            showToast(getString(R.string.mail_updata_pass_toast));
                            return;
                        }
                        showToast(getString(R.string.email_option_succeed));
                        EventBus.getDefault().post(AddAccountActivity.FINISH_ADDACOUNT_PAGE);
                        finish();
                    }
                });
    }

    /**
     * Entry for editing an existing account. No password or login-setting extra is passed, so
     * originalPass stays null and loginSettingMode stays false.
     */
    public static void actionStart(Activity context, String mailAddress, boolean edit) {
        Intent intent = new Intent(context, AdvancedMailSetting.class);
        intent.putExtra(MAIL_ADDRESS, mailAddress);
        intent.putExtra(MAIL_EDIT, edit);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_advanced_mail_setting);
        ButterKnife.bind(this);
        // The address extra must be present, because its length is read a few lines below to place
        // the cursor.
        originalAddress = getIntent().getStringExtra(MAIL_ADDRESS);
        originalPass = getIntent().getStringExtra(MAIL_PASS);
        editMode = getIntent().getBooleanExtra(MAIL_EDIT, false);
        loginSettingMode = getIntent().getBooleanExtra(AddAccountActivity.ISLOGINSETTING, false);
        setNaviTitle(getString(R.string.mail_advance_setting));
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
            }
        });
        // Shows the progress dialog before either save; the save callback dismisses it.
        setNaviRightListener(getString(R.string.mail_save), new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                showDialog();
                if (editMode) {
                    submitUpdate();
                } else {
                    submitNewAccount();
                }

            }
        });
        mailAddr.setText(originalAddress);
        mailAddr.setSelection(originalAddress.length());
        // When the address field loses focus, its text is copied into both the POP and SMTP user
        // name fields, overwriting what they held.
        mailAddr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    popUserName.setText(mailAddr.getText().toString());
                    smtpUserName.setText(mailAddr.getText().toString());
                }
            }
        });

        // Toggling SSL resets the port to the matching default from string resources, replacing
        // any port typed before.
        mailPopSsl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mailPopPort.setText(R.string.mail_default_pop_port_with_ssl);
                } else {
                    mailPopPort.setText(R.string.mail_default_pop_port);
                }
            }
        });

        mailSmtpSsl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mailSmtpPort.setText(R.string.mail_default_smtp_port_with_ssl);
                } else {
                    mailSmtpPort.setText(R.string.mail_default_smtp_port);
                }
            }
        });

        // The address is the user key sent to getCollect.do in this mode, so the field is disabled
        // and cannot change.
        if (editMode) {
            //邮箱不可编辑
            mailAddr.setEnabled(false);
            mailAddr.setFocusable(false);
            // 光标移到末尾
            mailPopAddr.setSelection(mailPopAddr.getText().toString().length());
        }
        // Loading starts last, after the listeners are attached. As a result, fillForm's switch
        // changes run the port listeners before the server ports are written over them.
        if (editMode) {
            loadCollectSettings();
        } else {
            loadCollectConf();
        }
    }

    /**
     * Entry for adding an account from AddAccountActivity. It passes the typed address, password
     * and login-setting flag, and logs an event after starting the screen.
     */
    public static void actionStart(Activity context, String mailAddress, String password, boolean loginSetting) {
        Intent intent = new Intent(context, AdvancedMailSetting.class);
        intent.putExtra(MAIL_ADDRESS, mailAddress);
        intent.putExtra(MAIL_PASS, password);
        intent.putExtra(AddAccountActivity.ISLOGINSETTING, loginSetting);
        context.startActivity(intent);
        PelvaraAgent.trackEvent("M00097");
    }

    @Override
    public void onClick(View v) {
    }
}
