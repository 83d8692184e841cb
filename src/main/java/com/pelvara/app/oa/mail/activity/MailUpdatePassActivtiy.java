/*
 * Lets the user re-enter the password of one collected mail account. actionStart passes the
 * address as the "mail_address" extra, and onCreate shows it read-only. The save button calls
 * submitPasswordUpdate only when the password field is not empty, and a success reply closes the
 * screen. The screen also links to AdvancedMailSetting and closes when the finish_addaccount_page
 * EventBus string arrives.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailUpdatePassActivtiy extends EmailBaseActivity {

    @BindView(R.id.mail_address)
    EditText mailAddr;
    @BindView(R.id.mail_pass)
    EditText mail_pass;
    @BindView(R.id.add_btn)
    Button save;
    /**
     * The address passed in by actionStart; it is null if the extra is absent.
     */
    private String mailAddress = "";

    /**
     * Sends sid, user and userIdentity from SecurePref, plus a collectVO holding the shown address
     * (trimmed) and the new password. "user" is the stored current mail_user, which need not be
     * the address being edited. A JSON error is only logged, and the request still goes out with
     * whatever fields were set.
     */
    private void submitPasswordUpdate() {
        showDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sid", SecurePref.getInstance().getUserString("com.weibangong.mail.mail_sid"))
                    .put("user", SecurePref.getInstance().getUserString("com.weibangong.mail.mail_user"))
                    .put("userIdentity", SecurePref.getInstance().getUserString("com.weibangong.mail.user_identity"));
            JSONObject collectObject = new JSONObject();
            collectObject.put("username", mailAddr.getText().toString().trim());
            // The password is sent exactly as entered, matching the emptiness check before sending.
            collectObject.put("password", mail_pass.getText().toString());
            jsonObject.put("collectVO", collectObject);
        } catch (JSONException e) {
            PelvaraLog.error(this.getClass().getName(), e.toString());
        }
        PelvaraRestClient.postResult(this, MailNet.buildUrl("action/setting/updateCollect.do"), MailNet.getAuthParams(), jsonObject.toString(), new MailHttpCallBack() {

            @Override
            public void onMailResult(String errMsg, JSONObject response, JSONArray responseArray, String mark) {
                dismissDialog();

                // Any non-null response counts as success. On failure a fixed message is shown
                // instead of errMsg, and the screen stays open.
                if (response != null) {
                    showToast(getString(R.string.email_option_succeed));
                    finish();

                } else {
                    showToast(getString(R.string.mail_updata_pass_toast));
                }

            }
        });
    }

    public static void actionStart(Activity context, String mailAddress) {
        Intent intent = new Intent(context, MailUpdatePassActivtiy.class);
        intent.putExtra("mail_address", mailAddress);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_setting_update_pass);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        mailAddress = getIntent().getStringExtra("mail_address");
        mailAddr.setText(mailAddress);
        // The address identifies which account is being edited, so it is shown but cannot be
        // changed.
        mailAddr.setEnabled(false);
        mailAddr.setFocusable(false);
        setNaviTitle(getString(R.string.mail_list_edit));
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        setNaviRightListener(R.drawable.mail_setting_right_menu, new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AdvancedMailSetting.actionStart(MailUpdatePassActivtiy.this, mailAddress, true);
            }
        });
        save.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Only an exactly empty string is rejected, so a password made of spaces is still
                // sent.
                if (!"".equals(mail_pass.getText().toString())) {
                    submitPasswordUpdate();
                } else {
                   showToast(R.string.mail_input_passward);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closes this screen when finish_addaccount_page is posted on EventBus; registration starts in
     * onCreate and ends in onDestroy.
     */
    public void onEventMainThread(Object obj) {
        if (obj instanceof String) {
            String event = (String) obj;
            if ("finish_addaccount_page".equals(event)) {
                finish();
            }
        }
    }
}
