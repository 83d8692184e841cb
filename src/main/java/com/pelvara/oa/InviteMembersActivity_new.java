/*
 * Hub for inviting members and for opening the pending, passed and rejected audit lists. Each
 * onResume sends an InviteMemberApi request with an InviteMemberInfoResponseHandler attached.
 * shareInfo and inviteCount start null: the WeChat, email, SMS and copy buttons do nothing until
 * shareInfo is set, and showPendingCount does nothing until inviteCount is set. The three audit
 * rows each open their list activity.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.model.InviteMemberSetting;
import com.pelvara.oa.net.InviteMemberApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.wxapi.WeChatShareHelper;

/**
 * { invite members }
 */
public class InviteMembersActivity_new extends BaseActivity implements View.OnClickListener {

    /**
     * Public and read by the share buttons; null means no share data is available yet.
     */
    public InviteMemberSetting.InviteShare shareInfo;
    public InviteMemberSetting.InviteCount inviteCount;

    private View backButton = null;
    private View smsButton = null;
    private View wechatButton = null;
    private View emailButton = null;
    private View copyButton = null;
    private View pendingAuditButton = null;
    private View passedAuditButton = null;
    private View rejectedAuditButton = null;
    /**
     * Declared as a View but cast to TextView in showPendingCount, so the layout must give a
     * TextView for this id.
     */
    View pendingCountView = null;

    // 显示待审核的申请数
    static void showPendingCount(InviteMembersActivity_new activity) {
        if (activity.inviteCount != null) {
            int count;
            try {
                // pendingCount is a string: "3" shows "3条申请", while "0", null or non-numeric text
                // gives count 0 and clears the label.
                count = Integer.parseInt(activity.inviteCount.pendingCount);
            } catch (Exception e) {
                e.printStackTrace();
                count = 0;
            }
            if (count > 0) {
                ((TextView) activity.pendingCountView).setText(activity.inviteCount.pendingCount + "条申请");
            } else {
                ((TextView) activity.pendingCountView).setText("");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_members_new);
        enableHideKeyboardOnTouch();

        backButton = findViewById(R.id.tv_left_txt);
        smsButton = findViewById(R.id.iv_invite_members_sms);
        emailButton = findViewById(R.id.iv_invite_members_email);
        wechatButton = findViewById(R.id.iv_invite_members_wechat);
        copyButton = findViewById(R.id.iv_invite_members_copy);
        pendingAuditButton = findViewById(R.id.ll_iv_member_pending_audit);
        passedAuditButton = findViewById(R.id.ll_iv_member_audit_passed);
        rejectedAuditButton = findViewById(R.id.ll_iv_member_audit_rejected);
        pendingCountView = findViewById(R.id.tv_member_pending_audit);

        backButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        pendingAuditButton.setOnClickListener(this);
        passedAuditButton.setOnClickListener(this);
        rejectedAuditButton.setOnClickListener(this);
        pendingCountView.setOnClickListener(this);

        // Registered once here, before any WeChat share in onClick can run.
        WeChatShareHelper.register();
    }

    @Override
    protected void onResume() {
        // Sent on every resume, so the counts and share data are fetched again after returning
        // from an audit screen.
        InviteMemberApi api = new InviteMemberApi();
        new PelvaraHttpResponseHandler(InviteMembersActivity_new.this,
                api, new InviteMemberInfoResponseHandler(InviteMembersActivity_new.this));
        PelvaraRestClient.execute(api);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        Uri uri;
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_left_txt:
                this.finish();
                break;

            case R.id.iv_invite_members_wechat:
                if (shareInfo != null) {
                    // Missing title or description is filled from string resources and written
                    // back into shareInfo itself.
                    if (TextUtils.isEmpty(shareInfo.title)) {
                        shareInfo.title = getString(R.string.title_invite_message_title);
                    }
                    if (TextUtils.isEmpty(shareInfo.description)) {
                        shareInfo.description = getString(R.string.title_invite_message_desc);
                    }
                    WeChatShareHelper.share(InviteMembersActivity_new.this,
                            shareInfo.title, shareInfo.description, shareInfo.shareUrl, true);
                }

                break;

            case R.id.iv_invite_members_email:
                // Email, SMS and copy require a non-empty message; the email subject is used as is
                // and may be empty, since default titles are only applied in the WeChat branch.
                if (shareInfo != null && !TextUtils.isEmpty(shareInfo.message)) {
                    String subject = shareInfo.title;
                    String body = shareInfo.message;
                    // ACTION_SENDTO with a bare "mailto:" URI offers only email apps and leaves
                    // the recipient to the user.
                    intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, body);
                    startActivity(intent);
                }
                break;

            case R.id.iv_invite_members_sms:
                if (shareInfo != null && !TextUtils.isEmpty(shareInfo.message)) {
                    String userName = shareInfo.message;
                    // "smsto:" with no number lets the user choose the recipient; the message goes
                    // in the "sms_body" extra.
                    uri = Uri.parse("smsto:");
                    intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", userName);
                    startActivity(intent);
                }
                break;
			case R.id.iv_invite_members_copy:
                if (shareInfo != null && !TextUtils.isEmpty(shareInfo.message)) {
                    ScreenTextUtils.copyText(shareInfo.message,InviteMembersActivity_new.this);
                }
                break;
            case R.id.ll_iv_member_pending_audit:
                // Any exception from starting the activity is swallowed, so a failed launch leaves
                // the screen unchanged without a message.
                try {
                    startActivity(new Intent(InviteMembersActivity_new.this, PendingAuditActivity.class));
                } catch (Exception e) {
                }
                break;
            case R.id.ll_iv_member_audit_passed:
                try {
                    startActivity(new Intent(InviteMembersActivity_new.this, HasAuditPassedActivity.class));
                } catch (Exception e) {
                }
                break;
            case R.id.ll_iv_member_audit_rejected:
                try {
                    startActivity(new Intent(InviteMembersActivity_new.this, AuditRejectedActivity.class));
                } catch (Exception e) {
                }
                break;
        }
    }

}
