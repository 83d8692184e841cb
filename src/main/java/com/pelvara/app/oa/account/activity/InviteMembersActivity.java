/*
 * Screen for inviting colleagues and for reaching the audit lists. onCreate binds the views,
 * initialises the share helper and requests the invitation settings. Once the settings arrive they
 * are stored in setting and the pending-request count is shown. The share handlers read setting,
 * so until the request succeeds they do nothing apart from the statistics call. The three
 * navigation handlers open the pending, passed and rejected audit lists at any time.
 */
package com.pelvara.app.oa.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.model.InviteMemberSetting;
import com.pelvara.app.oa.wxapi.WeixinShareHelper;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.HttpCallback;
import com.pelvara.lib.sdk.net.http.RestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.IdParser;
import com.pelvara.lib.sdk.utils.ScreenUtils;
import com.pelvara.lib.statistic.Statistics;

public class InviteMembersActivity extends BaseActivity {

    /**
     * Filled in by ButterKnife.bind in onCreate, so it is null before that call.
     */
    @BindView(R.id.invite_status_tv)
    TextView inviteStatus;

    /**
     * Null until getData succeeds with non-null data; every share handler checks it first.
     */
    private InviteMemberSetting setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_members_layout);
        // Must come after setContentView, because binding looks up views in the content that was
        // just set.
        ButterKnife.bind(this);
        setTitle("邀请同事");
        setupToolbar();
        setupNavigation();
        WeixinShareHelper.init();
        getData();
    }


    @OnClick(R.id.invite_by_message)
    public void inviteByMessage() {
        if (setting != null && !TextUtils.isEmpty(setting.getShareMessage())) {
            shareFromMsm(setting.getShareMessage());
        }
        Statistics.onEvent("");
    }


    @OnClick(R.id.invite_by_email)
    public void inviteByEmail() {
        // Only the message is checked; the title may be empty when passed to shareFromEmail.
        if (setting != null && !TextUtils.isEmpty(setting.getShareMessage())) {
            shareFromEmail(setting.getShareTitle(), setting.getShareMessage());
        }
        Statistics.onEvent("");
    }


    @OnClick(R.id.invite_by_weixin)
    public void inviteByWexin() {
        // Unlike the other share handlers, this one does not require a share message;
        // shareToWeixin fills an empty title or description from app string resources.
        if (setting != null) {
            shareToWeixin();
        }
        Statistics.onEvent("");
    }


    @OnClick(R.id.copy_invite_message)
    public void copyInviteMessage() {
        if (setting != null && !TextUtils.isEmpty(setting.getShareMessage())) {
            ScreenUtils.copyText(setting.getShareMessage());
        }
        Statistics.onEvent("");
    }


    @OnClick(R.id.to_be_permitted)
    public void toBePermitted() {
        try {
            Intent intent = new Intent(InviteMembersActivity.this, PendingAuditActivity.class);
            this.startActivity(intent);
        } catch (Exception e) {
        }
        Statistics.onEvent("");
    }


    @OnClick(R.id.have_been_permitted)
    public void havebeenPermitted() {
        try {
            Intent intent = new Intent(InviteMembersActivity.this, HasAuditPassedActivity.class);
            this.startActivity(intent);
        } catch (Exception e) {
            Logger.error(TAG, "have_been_permitted", e);
        }
        Statistics.onEvent("");
    }


    @OnClick(R.id.have_been_denied)
    public void haveBeenDenied() {
        try {
            Intent intent = new Intent(InviteMembersActivity.this, AuditRejectedActivity.class);
            this.startActivity(intent);
        } catch (Exception e) {
            Logger.error(TAG, "have_been_denied", e);
        }
        Statistics.onEvent("");
    }


    public void getData() {
        // Only success is handled here; when no data arrives, setting stays null and the status
        // text keeps whatever the layout set.
        RestClient.get(this, "user/settings/invitation", null, new HttpCallback<WbgResponse<InviteMemberSetting>>() {
            @Override
            public void onSuccess(WbgResponse<InviteMemberSetting> response) {
                if (response.data != null) {
                    setting = response.data;
                    updateInviteStatus();
                }
            }
        });
    }


    private void updateInviteStatus() {
        if (null != setting) {
            int count = 0;
            // A count that fails to parse leaves count at 0, so the status text is cleared rather
            // than showing the raw value.
            try {
                count = IdParser.parseInt(setting.getPendingCount());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For example, a pending count of "3" shows "3条申请", while "0" or a negative value
            // clears the text.
            if (count > 0) {
                inviteStatus.setText(setting.getPendingCount() + "条申请");
            } else {
                inviteStatus.setText("");
            }
        }
    }


    public void shareFromMsm(String msmContent) {
        ScreenUtils.sendSms(this, "", msmContent);
    }


    public void shareFromEmail(String title, String emailContent) {
        ScreenUtils.sendEmail(this, "", title, emailContent);
    }


    private void shareToWeixin() {
        // The title and description fall back to the app name and app description resources when
        // empty; the share URL is passed as given.
        WeixinShareHelper.shareWebPage(this,
                TextUtils.isEmpty(setting.getShareTitle()) ? getString(R.string.app_name) : setting.getShareTitle(),
                TextUtils.isEmpty(setting.getShareDesc()) ? getString(R.string.app_description) : setting.getShareDesc(),
                setting.getShareUrl(), true);
    }
}
