/*
 * Loads invitation settings from "user/settings/invitation" and shows the pending-application
 * count. It offers ways to share the invite message by SMS, email, a WXUtil webpage share or the
 * clipboard. It also links to the pending, approved and rejected audit lists. setting is null
 * until the request succeeds, so each share action checks it and does nothing before then; the
 * three list links work without it. Each action ends with a PelvaraAgent.trackEvent call, whether
 * or not it did anything.
 */
package com.pelvara.lib.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.app.oa.account.activity.AuditRejectedActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.InviteMemberSetting;
import com.pelvara.lib.account.wxapi.WXUtil;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

/**
 * Description:邀请同事
 */
public class InviteMembersActivity extends BaseActivity {
    /**
     * Null until getData's success callback stores the response; read by every share action and by
     * refreshPendingStatus.
     */
    private InviteMemberSetting setting;
    TextView statusText;

    /**
     * Does nothing while setting is null. The count is parsed with StringUtils.toInt, and any
     * exception leaves it at 0. Example: "3" shows "3条申请", while "0" or text that does not parse
     * clears the label.
     */
    private void refreshPendingStatus() {
        if (setting != null) {
            int count = 0;
            try {
                count = StringUtils.toInt(setting.getPendingCount());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (count > 0) {
                statusText.setText(setting.getPendingCount() + "条申请");
            } else {
                statusText.setText("");
            }
        }
    }

    /**
     * Wires each row to one action method. statusText is found here, and it must be set before the
     * response arrives, because refreshPendingStatus writes to it.
     */
    private void initViews() {
        statusText = findViewById(R.id.invite_status_tv);
        findViewById(R.id.invite_by_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteByMessage();
            }
        });
        findViewById(R.id.invite_by_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteByEmail();
            }
        });
        findViewById(R.id.invite_by_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteByWexin();
            }
        });
        findViewById(R.id.copy_invite_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyInviteMessage();
            }
        });
        findViewById(R.id.to_be_permitted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBePermitted();
            }
        });
        findViewById(R.id.have_been_permitted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                havebeenPermitted();
            }
        });
        findViewById(R.id.have_been_denied).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                haveBeenDenied();
            }
        });

    }

    /**
     * 微信分享
     */
    private void shareToWeixin() {
        // A null or empty share title or description falls back to the app_name or app_description
        // string; the share URL is passed unchanged. Only reached through inviteByWexin, after its
        // null check on setting.
        String title = TextUtils.isEmpty(setting.getShareTitle()) ? getString(R.string.app_name) : setting.getShareTitle();
        String description = TextUtils.isEmpty(setting.getShareDesc()) ? getString(R.string.app_description) : setting.getShareDesc();
        WXUtil.getInstance().shareWebpage(setting.getShareUrl(), title, description, null, WXUtil.SCENE.SESSION);
    }

    public void copyInviteMessage() {
        // Copies only when a share message exists; otherwise nothing is copied.
        if (setting != null && !TextUtils.isEmpty(setting.getShareMessage())) {
            Utils.copyToClipboard(setting.getShareMessage());
        }
        PelvaraAgent.trackEvent("");
    }

    /**
     * 获取邀请的信息
     */
    public void getData() {
        // Sends no query parameters. Only success is handled here; until it arrives, setting stays
        // null and the share actions are no-ops.
        PelvaraRestClient.get(this, "user/settings/invitation", null, new WbgResponseCallback<WbgResponse<InviteMemberSetting>>() {
            @Override
            public void onSuccess(WbgResponse<InviteMemberSetting> response) {
                // A response with null data leaves any earlier setting and the status text
                // unchanged.
                if (response.data != null) {
                    setting = response.data;
                    refreshPendingStatus();
                }
            }
        });
    }

    public void haveBeenDenied() {
        // If the activity fails to start, the failure is logged under TAG, and the tracking call
        // still runs.
        try {
            Intent intent = new Intent(this, AuditRejectedActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            PelvaraLog.error(TAG, "have_been_denied", e);
        }
        PelvaraAgent.trackEvent("");

    }

    // 已经审核通过
    public void havebeenPermitted() {
        try {
            Intent intent = new Intent(this, HasAuditPassedActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            PelvaraLog.error(TAG, "have_been_permitted", e);
        }
        PelvaraAgent.trackEvent("");
    }

    public void inviteByEmail() {
        // Only the message is checked; the title goes in as the email subject even when it is
        // empty.
        if (setting != null && !TextUtils.isEmpty(setting.getShareMessage())) {
            shareFromEmail(setting.getShareTitle(), setting.getShareMessage());
        }
        PelvaraAgent.trackEvent("");
    }

    public void inviteByMessage() {
        if (setting != null && !TextUtils.isEmpty(setting.getShareMessage())) {
            shareFromMsm(setting.getShareMessage());
        }
        PelvaraAgent.trackEvent("");
    }

    public void inviteByWexin() {
        // Needs only a non-null setting. Empty titles and descriptions are replaced inside
        // shareToWeixin.
        if (setting != null) {
            shareToWeixin();
        }
        PelvaraAgent.trackEvent("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_members_layout);
        initViews();
        setTitle("邀请同事");
        initToolbar();
        enableKeyboardAutoHide();
        getData();
    }

    public void shareFromEmail(String title, String content) {
        Utils.sendEmail(this, "", title, content);
    }


    public void shareFromMsm(String content) {
        Utils.sendSms(this, "", content);
    }

    public void toBePermitted() {
        // A failure to start PendingAuditActivity is caught without logging, and tracking still
        // runs.
        try {
            Intent intent = new Intent(this, PendingAuditActivity.class);
            startActivity(intent);
        } catch (Exception e) {
        }
        PelvaraAgent.trackEvent("");
    }

}
