/*
 * Joins a meeting in two steps: joinMeeting posts the meeting id to aliyuncvc/meeting/join, and
 * when that succeeds it passes the returned join details to launchMeetingUi. launchMeetingUi then
 * builds an AliMeetingJoinConfig and opens the meeting screen through AliMeetingUIManager. The
 * request is tagged with the calling activity, which can be finished once the meeting UI has been
 * started. A failure shows only the error message as a toast.
 */
package com.pelvara.app.oa.agora.utils;

import android.app.Activity;
import android.content.Context;

import com.alibaba.alimeeting.uisdk.AliMeetingJoinConfig;
import com.alibaba.alimeeting.uisdk.AliMeetingUIManager;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.agora.model.ALMeetingResponse;
import com.pelvara.app.oa.agora.model.ALmeetingJoinInfo;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;

public class AlMeetingManager {

    /**
     * meetingid becomes the body's meetingId and is reused in the end-page URL; userId goes to the
     * meeting UI unchanged; isFinish decides whether the caller closes after launch.
     */
    public static void joinMeeting(Activity activity, String meetingid, String userId, boolean isFinish) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("meetingId", meetingid);

        PelvaraRestClient.post("aliyuncvc/meeting/join")
                .tag(activity)
                .body(jsonObject.toString())
                .execute(new WbgResponseCallback<WbgResponse<ALMeetingResponse<ALmeetingJoinInfo>>>() {
                    @Override
                    public void onSuccess(WbgResponse<ALMeetingResponse<ALmeetingJoinInfo>> response) {
                        // Unwraps both envelopes, first WbgResponse and then ALMeetingResponse, to
                        // reach the join details; responseCode is not checked here.
                        ALmeetingJoinInfo almeetingJoinInfo = response.data.data;
                        String baseUrl = NetConstants.getApiBaseUrl();
                        String token = Account.getInstance().getAccessToken();
                        String HZUID = Account.getInstance().getAppSetting().HZUID;
                        // Adds web-static/main/meetingEndApp.html to the API base URL and appends
                        // meetingId, the account access token and HZUID as query values, joined as
                        // plain strings without URL encoding.
                        String meetingApp = baseUrl + "web-static/main/meetingEndApp.html?meetingId=" + meetingid + "&token=" + token + "&HZUID=" + HZUID;
                        AlMeetingManager.launchMeetingUi(
                                activity,
                                almeetingJoinInfo.getMeetingCode(),
                                userId,
                                almeetingJoinInfo.getMeetingAppId(),
                                almeetingJoinInfo.getMeetingToken(),
                                almeetingJoinInfo.getMeetingDomain(),
                                almeetingJoinInfo.getMeetingUUID(),
                                almeetingJoinInfo.getMemberUUID(), meetingApp);

                        // Runs only after launchMeetingUi has returned, so the caller is closed
                        // after the meeting screen has been requested.
                        if (isFinish){
                            activity.finish();
                        }

                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // On error the activity stays open, whatever isFinish is.
                        App.showToast(errorMsg);
                    }
                });
    }

    //启动会议页面
    public static void launchMeetingUi(Context context, String meetingCode, String userId, String meetingAppId, String meetingToken, String meetingDomain, String meetingUUID, String memberUUID, String url) {
        // The camera starts on and the microphone unmuted, hang-up and mute are not limited to the
        // host, and security transport is off; meetingCode is passed both to setMeetingCode and
        // into the detail config.
        AliMeetingJoinConfig config = new AliMeetingJoinConfig.Builder()
                .setUserId(userId)
                .setSecurityTransport(false)
                .setOpenCameraDefault(true)
                .setMuteAudioDefault(false)
                .setOnlyMasterCanHangUp(false)
                .setOnlyMasterCanMuteAudio(false)
                .setMeetingCode(meetingCode)
                .setMeetingDetailConfig(meetingAppId, meetingToken, meetingDomain, meetingCode, meetingUUID, memberUUID, url)
                .build();

        AliMeetingUIManager.join(context, config);

    }
}
