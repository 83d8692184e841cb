/*
 * Turns SDP and control calls into JSON frames on a transport, and dispatches incoming media
 * frames to the callback. connect makes this object the transport's media callback. It then either
 * reports an already registered transport at once or opens a new or closed one.
 * connectSignaling(true) fires only on the first registration, while the channel open state is
 * reported on every registered or closed state. disconnect sets mClosed, after which send drops
 * every frame; connect clears it again. Incoming frames are checked for an error code first and
 * then routed by message type.
 */
package com.obravex.mediasdk.signal;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obravex.mediasdk.log.AMRTCLogger;
import com.obravex.mediasdk.transport.AMRTCMediaTransport;
import com.obravex.mediasdk.transport.AMRTCMediaTransportMediaCallback;
import com.obravex.mediasdk.transport.AMRTCMediaTransportState;
import com.obravex.mediasdk.util.AMRTCUtils;
import com.obravex.mediasdk.util.JSONUtils;

import org.webrtc.SessionDescription;

import java.util.List;

/**
 * Media signaling over a transport. Every frame goes on topic "media":
 * <pre>
 * {"topic":"media","messageType":TYPE,"requestId":ID,"sid":SID,"header":BIZ_HEADER,"body":BODY}
 * </pre>
 * Sent types: invite {sdp,type,bizInfo,clientType,sendLocalStream}, answer {sdp,type}, modify
 * {sdp?,type?,content?}, info {infoType,content}, subscribe and unsubscribe {sdp,type,streams},
 * hangup {}. Received types: answer and offer {sdp}, ringing {ringback}, streams_add {streams},
 * streams_remove {stream}, hangup {causeCode,cause}, net_grade {stream,grade}, net_weak
 * {stream,status,weak}, close_video and open_video {stream}, webrtc_msg {isOnline}. A reply to a
 * sent frame repeats its type; one with a responseCode other than 200 is a signaling error, and one
 * that carries an sdp is the server's answer.
 */
public class AMRTCMediaSignalingConnection implements AMRTCMediaTransportMediaCallback {

    private static final String TAG = "AMRTCMediaSignaling";
    private static final String TOPIC_MEDIA = "media";

    private final AMRTCMediaTransport mTransport;
    private final AMRTCMediaSignalingConnectionCallback mCallback;
    private final boolean mSendLocalStreamInSDP;
    private final JSONObject mBizInfo;
    private final JSONObject mBizHeader;
    private final String mClientType;
    /**
     * Latched on the first registration, so a later registration reports the channel state but not
     * connectSignaling again. Only disconnect clears it.
     */
    private volatile boolean mConnected;
    /**
     * Once set, outgoing frames are dropped with a warning until connect runs again.
     */
    private volatile boolean mClosed;

    public AMRTCMediaSignalingConnection(AMRTCMediaTransport transport, AMRTCMediaSignalingConnectionCallback callback,
                                         boolean sendLocalStreamInSDP, JSONObject bizInfo, JSONObject bizHeader, String clientType) {
        this.mTransport = transport;
        this.mCallback = callback;
        this.mSendLocalStreamInSDP = sendLocalStreamInSDP;
        this.mBizInfo = bizInfo;
        this.mBizHeader = bizHeader;
        this.mClientType = clientType;
    }

    /**
     * Listens to the transport and opens it unless it is open already; a registered transport
     * counts as connected at once.
     */
    public void connect() {
        // Cleared before registering, so frames sent from inside the connect callbacks are not
        // dropped.
        mClosed = false;
        mTransport.setMediaTransportMediaCallback(this);
        AMRTCMediaTransportState state = mTransport.getCurrentTransportState();
        if (state == AMRTCMediaTransportState.kAMRTCMediaTransportStateRegistered) {
            onConnectState(state);
        } else if (state == AMRTCMediaTransportState.kAMRTCMediaTransportStateNew
                || state == AMRTCMediaTransportState.kAMRTCMediaTransportStateClose) {
            // Other states are left as they are. Since this object is now the callback, a later
            // registration is handled through onConnectState.
            mTransport.connect();
        }
    }

    public void disconnect() {
        mClosed = true;
        mConnected = false;
        // Unhooks from the transport, so later transport messages no longer reach the callback.
        mTransport.setMediaTransportMediaCallback(null);
    }

    public void sendInviteMessageWithSDP(SessionDescription sdp) {
        JSONObject body = sdpBody(sdp);
        body.put("bizInfo", mBizInfo);
        body.put("clientType", mClientType);
        // Only the invite carries bizInfo, clientType and the sendLocalStream flag given at
        // construction.
        body.put("sendLocalStream", mSendLocalStreamInSDP);
        send("invite", body);
    }

    public void sendAnswerMessageWithSDP(SessionDescription sdp) {
        send("answer", sdpBody(sdp));
    }

    public void sendModifyMessageWithSDP(SessionDescription sdp, JSONObject content) {
        JSONObject body = sdpBody(sdp);
        // A null content is left out of the body instead of being sent as null.
        if (content != null) {
            body.put("content", content);
        }
        send("modify", body);
    }

    public void sendInfoMessageWithSDP(String infoType, JSONObject content) {
        JSONObject body = new JSONObject();
        body.put("infoType", infoType);
        body.put("content", content);
        send("info", body);
    }

    public void sendSubscribeMessageWithSDP(SessionDescription sdp, List<String> streamIds) {
        JSONObject body = sdpBody(sdp);
        // Stream ids go out as a JSON array, e.g. ["a","b"]. The list is copied first.
        body.put("streams", new JSONArray(new java.util.ArrayList<Object>(streamIds)));
        send("subscribe", body);
    }

    public void sendUnSubscribeMessageWithSDP(SessionDescription sdp, List<String> streamIds) {
        JSONObject body = sdpBody(sdp);
        body.put("streams", new JSONArray(new java.util.ArrayList<Object>(streamIds)));
        send("unsubscribe", body);
    }

    public void sendHangup() {
        send("hangup", new JSONObject());
    }

    private static JSONObject sdpBody(SessionDescription sdp) {
        JSONObject body = new JSONObject();
        // A null sdp gives an empty body, e.g. a modify that carries only content, or a bare
        // hangup.
        if (sdp != null) {
            body.put("sdp", sdp.description);
            // The type goes out in canonical form, such as "offer" or "answer".
            body.put("type", sdp.type.canonicalForm());
        }
        return body;
    }

    private void send(String messageType, JSONObject body) {
        if (mClosed) {
            AMRTCLogger.warn(TAG, "skip " + messageType + ", signaling closed");
            return;
        }
        JSONObject frame = new JSONObject();
        frame.put("topic", TOPIC_MEDIA);
        frame.put("messageType", messageType);
        // Each frame gets a fresh request id. The sid is read from the transport at send time, so
        // it follows the current session.
        frame.put("requestId", AMRTCUtils.generateUUID());
        frame.put("sid", mTransport.getSessionId());
        frame.put("header", mBizHeader);
        frame.put("body", body);
        // The message type is passed again beside the JSON text as the transport's second
        // argument.
        mTransport.sendMsg(frame.toJSONString(), messageType);
    }

    // ---------------------------------------------------------------- transport callbacks

    @Override
    public void onReceiveMediaMessage(JSONObject message) {
        String messageType = message.getString("messageType");
        JSONObject body = JSONUtils.getJSONObject(message, "body");
        Integer responseCode = message.getInteger("responseCode");
        // The error check comes before the type check, so an error reply without a type still
        // reaches getSignalResponseError. A code of 200, or no code at all, counts as success.
        if (responseCode != null && responseCode != 200) {
            JSONObject error = new JSONObject();
            error.put("responseCode", responseCode);
            error.put("responseMsg", message.getString("responseMsg"));
            AMRTCLogger.error(TAG, "signal " + messageType + " failed " + error);
            mCallback.getSignalResponseError(error);
            return;
        }
        if (messageType == null) {
            AMRTCLogger.warn(TAG, "media message without type " + message);
            return;
        }
        switch (messageType) {
            case "offer":
                // The whole message is passed as well, so the callback can read fields outside the
                // body.
                mCallback.getRemoteSdp(body.getString("sdp"), "offer", message);
                break;
            case "answer":
            case "invite":
            case "modify":
            case "subscribe":
            case "unsubscribe":
                // A reply that repeats a sent type but carries no sdp is dropped without any
                // callback.
                if (!TextUtils.isEmpty(body.getString("sdp"))) {
                    // The sdp is always treated as an ANSWER, whichever type the reply repeats.
                    mCallback.answerSignaling(new SessionDescription(SessionDescription.Type.ANSWER, body.getString("sdp")));
                }
                break;
            case "ringing":
                mCallback.ringSignaling(body);
                break;
            case "streams_add":
                mCallback.getStreamChange(body, true);
                break;
            case "streams_remove":
                mCallback.getStreamChange(body, false);
                break;
            case "hangup":
                mCallback.hangupSignaling(body, true);
                break;
            case "net_grade":
                mCallback.onNetGrade(body);
                break;
            case "net_weak":
                mCallback.onNetWeak(body);
                break;
            case "close_video":
                mCallback.onCloseVideo(body);
                break;
            case "open_video":
                mCallback.onOpenVideo(body);
                break;
            case "webrtc_msg":
                // A missing isOnline reads as 0 through getIntValue.
                mCallback.onWebRtcMsg(body.getIntValue("isOnline"));
                break;
            default:
                AMRTCLogger.warn(TAG, "unhandled media message " + messageType);
                break;
        }
    }

    @Override
    public void onMediaSid(String sid) {
        AMRTCLogger.info(TAG, "media session " + sid);
    }

    @Override
    public void onRegisterFailed(JSONObject error) {
        JSONObject hangup = new JSONObject();
        // A register failure is reported as cause code 10001, with the server's responseMsg as
        // cause, or "register failed" when no error object is given. A reconnect failure below
        // uses 10002.
        hangup.put("causeCode", 10001);
        hangup.put("cause", error == null ? "register failed" : error.getString("responseMsg"));
        mCallback.signalingConnectedFailed(hangup);
    }

    @Override
    public void onReconnectedFailed() {
        JSONObject hangup = new JSONObject();
        hangup.put("causeCode", 10002);
        hangup.put("cause", "reconnect failed");
        mCallback.signalingConnectedFailed(hangup);
    }

    @Override
    public void onConnectState(AMRTCMediaTransportState state) {
        if (state == AMRTCMediaTransportState.kAMRTCMediaTransportStateRegistered) {
            if (!mConnected) {
                mConnected = true;
                // Fires once per connection; later registrations, for example after a reconnect,
                // skip it.
                mCallback.connectSignaling(true);
            }
            mCallback.onGetSignalChannelOpenState(true);
        } else if (state == AMRTCMediaTransportState.kAMRTCMediaTransportStateClose) {
            // A close only reports the channel state. mConnected stays true, so a later
            // registration does not call connectSignaling again.
            mCallback.onGetSignalChannelOpenState(false);
        }
    }
}
