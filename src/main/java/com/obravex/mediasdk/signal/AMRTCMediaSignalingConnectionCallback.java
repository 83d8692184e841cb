package com.obravex.mediasdk.signal;

import com.alibaba.fastjson.JSONObject;

import org.webrtc.SessionDescription;

/**
 * Receives what the media server signals to a media connection.
 */
public interface AMRTCMediaSignalingConnectionCallback {
    /**
     * The transport is registered (true) and messages can be sent.
     */
    void connectSignaling(boolean isSuccess);

    /**
     * A description offered by the server; type is "offer" or "answer".
     */
    void getRemoteSdp(String sdp, String type, JSONObject message);

    /**
     * Remote streams added ({"streams":[{"id","mtype","display"}]}) or removed ({"stream":id}).
     */
    void getStreamChange(JSONObject object, boolean add);

    void ringSignaling(JSONObject inviteMessage);

    void answerSignaling(SessionDescription sdp);

    /**
     * A reply with a responseCode other than 200; carries responseCode and responseMsg.
     */
    void getSignalResponseError(JSONObject responseMessage);

    /**
     * A hangup with causeCode and cause; remote when the server ended the call.
     */
    void hangupSignaling(JSONObject hangupInfo, boolean remote);

    /**
     * The transport could not register or reconnect; carries causeCode and cause.
     */
    void signalingConnectedFailed(JSONObject hangupInfo);

    void onNetGrade(JSONObject content);

    void onNetWeak(JSONObject content);

    void onCloseVideo(JSONObject content);

    void onOpenVideo(JSONObject content);

    void onGetSignalChannelOpenState(boolean isOpen);

    void onWebRtcMsg(int isOnline);

    void onGetSignalStateToSls(JSONObject flag);
}
