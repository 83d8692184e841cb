/*
 * Builds intents, or starts activities directly, that open the mail page and the hybrid web pages
 * for briefs, questionnaires and meetings. Each URL is the account's mobile or secure base URL
 * plus a page path. Each request carries headers taken from SecurePref and the current Account so
 * the page can identify the user. Methods that return an Intent leave starting it to the caller,
 * while the void methods start it themselves.
 */
package com.pelvara.app.oa.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class HybridUriDispatch {

    public static Intent emailIntent(Context context) {
        // Mail opens in WebActivity rather than HybridActivity, and its login data also goes in
        // the query string. That data is the access token, the login account twice (URL-encoded,
        // as user and tel), the current time in milliseconds and a fixed login type.
        String emailUrl = MailNet.buildUrl("action/login/wbgLogin.do");
        HashMap<String, String> headers = new HashMap<>();
        Account account = Account.getInstance();
        headers.put("HZUID", SecurePref.getInstance().getUid());
        headers.put("userId", account.getUserId());
        headers.put("access_token", account.getAccessToken());
        StringBuilder url = new StringBuilder(emailUrl).append("?").append("token=").append(Account.getInstance().getAccessToken()).append("&user=")
                .append(StringUtils.urlEncode(Account.getInstance().getLoginAccount())).append("&tel=")
                .append(StringUtils.urlEncode(Account.getInstance().getLoginAccount()))
                .append("&time=").append(System.currentTimeMillis()).append("&loginType=").append("Android");
        return WebActivity.getRunIntent(context, context.getString(R.string.my_info_mail), url.toString(), headers);
    }

    public static Intent openIntellegentReport(Context context) {
        String questionnaireUrl = Account.getInstance().getMobileUrl() + "app/Brief/index.html#/BriefList";
        Map<String, String> headers = new HashMap<>();
        Account account = Account.getInstance();
        headers.put("HZUID", SecurePref.getInstance().getUid());
        headers.put("userId", account.getUserId());
        headers.put("access_token", account.getAccessToken());
        // This page gets the uid a second time under user_uid, in addition to HZUID.
        headers.put("user_uid", SecurePref.getInstance().getUid());
        return HybridActivity.getRunIntent(context, "智能简报", questionnaireUrl, headers);
    }

    public static Intent questionnaireIntent(Context context) {
        // When the update flag is set, it is first cleared locally. A PUT then asks the server to
        // clear it too, with the response ignored, and a local broadcast lets receivers in this
        // app react. The page opens whether or not the flag was set.
        if (WorkPreferences.isQuestionnaireUpdateFlag()) {
            WorkPreferences.setQuestionnaireUpdateFlag(false);
            PelvaraRestClient.put("questionnaire/clear").execute(new WbgResponseCallback<>());
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelvara.oa.action.questionnaire.update"));
        }
        String questionnaireUrl = Account.getInstance().getMobileUrl() + "app/Questionnaire/index.html";
        Map<String, String> headers = new HashMap<>();
        Account account = Account.getInstance();
        headers.put("HZUID", SecurePref.getInstance().getUid());
        headers.put("userId", account.getUserId());
        headers.put("access_token", account.getAccessToken());
        return HybridActivity.getRunIntent(context, context.getString(R.string.questionnaire_center), questionnaireUrl, headers);
    }

    public static Intent questionnaireSelectIntent(Context context) {
        String questionnaireUrl = Account.getInstance().getMobileUrl() + "app/Questionnaire/index.html#/select";
        Map<String, String> headers = new HashMap<>();
        Account account = Account.getInstance();
        headers.put("HZUID", SecurePref.getInstance().getUid());
        headers.put("userId", account.getUserId());
        headers.put("access_token", account.getAccessToken());
        return HybridActivity.getRunIntent(context, context.getString(R.string.questionnaire_center), questionnaireUrl, headers);
    }

    public static void openVoteDetail(Context context, String id) {
        // The vote id is appended to the route path, and the activity is started with a null
        // title.
        String voteDetailUrl = Account.getInstance().getMobileUrl() + "app/Questionnaire/index.html#/detailTransit/" + id + "?from=outside";
        Map<String, String> headers = new HashMap<>();
        Account account = Account.getInstance();
        headers.put("HZUID", SecurePref.getInstance().getUid());
        headers.put("userId", account.getUserId());
        headers.put("access_token", account.getAccessToken());
        context.startActivity(HybridActivity.getRunIntent(context, null, voteDetailUrl, headers));
    }

    public static void selectMeetingRoomForSchedule(Activity activity, int reqCode, String parameter) {
        // parameter is appended verbatim after the meeting-room route, so the caller supplies any
        // separator it needs. The page's result comes back to the caller's onActivityResult under
        // reqCode.
        String url = Account.getInstance().getMobileUrl() + "app/Meeting/index.html#/MeetingRoom" + parameter;
        Map<String, String> headers = new HashMap<>();
        Account account = Account.getInstance();
        headers.put("HZUID", SecurePref.getInstance().getUid());
        headers.put("userId", account.getUserId());
        headers.put("access_token", account.getAccessToken());
        Intent intent = HybridActivity.getRunIntent(activity, "会议助手", url, headers);
        activity.startActivityForResult(intent, reqCode);
    }


    /**
     * @param id      简报id，用于判断进入哪个详情页
     */
    public static void openAIReportDetailFromNotificationCenter(Context context, String id) {
        // Unlike the other pages, these headers leave out userId and add user_uid, and the URL is
        // built on getSslHttpUrl instead of the mobile URL.
        Map<String, String> headers = new HashMap<>();
        headers.put("HZUID", SecurePref.getInstance().getUid());
        headers.put("user_uid", SecurePref.getInstance().getUid());
        headers.put("access_token", Account.getInstance().getAccessToken());
        String url = "";
        // An empty id, or one ending in "002", opens the empty brief page; otherwise the id goes
        // into the details query. For example, "17001" gives details.html?id=17001, while "17002"
        // gives the empty page.
        if (TextUtils.isEmpty(id) || id.endsWith("002")) {
            url = Account.getInstance().getSslHttpUrl() + "brief/empty.html";
        } else {
            url = Account.getInstance().getSslHttpUrl() + "brief/details.html?id=" + id;
        }
        HybridActivity.runActivity(context, "智能简报", url, headers);
    }

    public static void openMeetingDetail(Context context, String id, @Nullable String from) {
        String detailUrl = Account.getInstance().getMobileUrl() + "app/Meeting/index.html#/ConferenceDetail?id=" + id;
        // from is added as a second query parameter only when it is non-empty, so null and "" both
        // leave the URL with just the id.
        if (!TextUtils.isEmpty(from)) {
            detailUrl += "&from=" + from;
        }
        Map<String, String> headers = new HashMap<>();
        Account account = Account.getInstance();
        headers.put("HZUID", SecurePref.getInstance().getUid());
        headers.put("userId", account.getUserId());
        headers.put("access_token", account.getAccessToken());
        HybridActivity.runActivity(context, "会议助手", detailUrl, headers);
    }

    public static Intent meetingListIntent(Context context) {
        String meetingListUrl = Account.getInstance().getMobileUrl() + "app/Meeting/index.html#/MeetingRoom";
        Map<String, String> headers = new HashMap<>();
        Account account = Account.getInstance();
        headers.put("HZUID", SecurePref.getInstance().getUid());
        headers.put("userId", account.getUserId());
        headers.put("access_token", account.getAccessToken());
        return HybridActivity.getRunIntent(context, "会议助手", meetingListUrl, headers);
    }
}
