/*
 * Carries signaling messages over an OkHttp WebSocket and sends incoming JSON to the app or media
 * callback according to its "topic". It runs a register handshake after each open and reconnects
 * itself after an unexpected close or failure. The flow is connect, then onOpen, then
 * sendRegisterInfo, then a "ws_meeting" reply that moves the state to Registered; sendMsg only
 * sends in that state. One single-thread scheduler runs the delayed reconnects and a 20-second
 * watchdog that reports reconnect failure. disconnect sets mIsClosed and shuts the scheduler down,
 * which ends the reconnect loop, and setState notifies both callbacks only on a real change.
 */
package com.obravex.mediasdk.transport.websocket;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obravex.mediasdk.log.AMRTCLogger;
import com.obravex.mediasdk.transport.AMRTCMediaTransport;
import com.obravex.mediasdk.transport.AMRTCMediaTransportAppCallback;
import com.obravex.mediasdk.transport.AMRTCMediaTransportMediaCallback;
import com.obravex.mediasdk.transport.AMRTCMediaTransportState;
import com.obravex.mediasdk.util.AMRTCUtils;
import com.obravex.mediasdk.util.JSONUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Passes itself as the listener in newWebSocket, so onOpen, onMessage, onClosed and onFailure for
 * every socket it opens arrive in this object.
 */
public class AMRTCMediaTransportWebSocket extends WebSocketListener implements AMRTCMediaTransport {

    private static final String TAG = "AMRTCMediaTransportWebSocket";
    private JSONObject mParam;

    private AMRTCMediaTransportAppCallback mAppCallback;

    private AMRTCMediaTransportMediaCallback mMediaCallback;

    private String mUrl;

    private final OkHttpClient mClient;

    private WebSocket mWebSocket;

    /**
     * Starts as New and changes only through setState, which broadcasts every change.
     */
    private AMRTCMediaTransportState mTransportState = AMRTCMediaTransportState.kAMRTCMediaTransportStateNew;

    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    private boolean mCreateByApp;

    /**
     * Set by disconnect; once true, connect opens no socket and handleWebSocketDisconnect does not
     * reconnect.
     */
    private boolean mIsClosed = false;

    private final ScheduledExecutorService mExecutor;

    /**
     * Holds the pending 20-second reconnect watchdog, or null when none is armed.
     */
    private volatile Future mReconnectFuture ;

    /**
     * Counts drops since the last successful open; 0 marks the first drop, which arms the
     * watchdog, and onOpen resets it.
     */
    private int mReconnectCount = 0;

    private JSONObject mRegInfo;

    /**
     * When true, register messages are built by generateRegisterMessage, Registered waits for the
     * server reply, reconnects wait 1 s and the watchdog is used. When false, the raw regInfo is
     * sent, Registered is set right after the send, and reconnect is immediate.
     */
    private boolean mShouldRegisterBack;

    /**
     * Session id from the first successful register reply; it is sent back in later register
     * bodies and lets a later reply without a sid still count as success.
     */
    private String mSid;

    private String mBizType;

    /**
     * Limit shared by both register-failure paths; e.g. after 14 failed replies the 15th sets
     * RegisteredFailed instead of sending again.
     */
    private static final int MAX_REGISTER_COUNT = 15;

    private int mReRegisterCount = 0;


    /**
     * Reads signalingServer, shouldRegisterBack and regInfo from param. fastjson's getBooleanValue
     * gives false for a missing key. A missing regInfo leaves onOpen unable to register.
     */
    public AMRTCMediaTransportWebSocket(JSONObject param, String bizType, OkHttpClient client) {
        mParam = param;
        mBizType = bizType;
        mUrl = param.getString("signalingServer");
        mShouldRegisterBack = param.getBooleanValue("shouldRegisterBack");
        mRegInfo = param.getJSONObject("regInfo");
        // With connection retry off, a failed connect goes straight to onFailure and this class's
        // own reconnect path. A ping every 5 s makes OkHttp fail a socket whose pong stops
        // arriving.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().retryOnConnectionFailure(false)
                .pingInterval(5, TimeUnit.SECONDS);
        if (client != null) {
            // Only the DNS resolver is taken from the supplied client; its other settings are not
            // inherited.
            builder.dns(client.dns());
        }

        mClient = builder.build();
        // A single thread runs the delayed connect calls and the watchdog one at a time.
        mExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void connect() {
        AMRTCLogger.debug(TAG, "connecting websocket" + mParam);
        if (mIsClosed) {
            return;
        }
        // HttpUrl.get throws IllegalArgumentException if signalingServer is not a valid http(s) or
        // ws(s) URL.
        Request request = new Request.Builder().url(HttpUrl.get(mUrl).newBuilder().build()).build();
        // Returns at once; the outcome arrives later in onOpen or onFailure. Each call replaces
        // the stored socket.
        mWebSocket = mClient.newWebSocket(request, this);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        setState(AMRTCMediaTransportState.kAMRTCMediaTransportStateOpen);
        // Resetting the counter and cancelling the watchdog stops a reconnect that succeeded
        // within 20 s from being reported as failed.
        mReconnectCount = 0;
        stopReconnectTimer();
        AMRTCLogger.info(TAG, "webSocket open");
        if (mRegInfo != null) {
            sendRegisterInfo();
        } else {
            AMRTCLogger.error(TAG, "register info  is null");
        }
    }

    /**
     *<p>服务端下发的消息先看topic：为空交给应用回调，media交给媒体回调，ws_meeting是注册应答。</p>
     */
    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        AMRTCLogger.info(TAG, "on message " + text);
        // The text must be a JSON object; a message without a topic goes to the app callback.
        JSONObject jsonObject = JSON.parseObject(text);
        String topic = jsonObject.getString("topic");
        if (TextUtils.isEmpty(topic)) {
            AMRTCLogger.warn(TAG, "on message and topic is empty");
            if (mAppCallback != null) {
                mAppCallback.OnReceiveAppMessage(jsonObject);
            }
        } else {
            if ("media".equals(topic)) {
                if (mMediaCallback != null) {
                    mMediaCallback.onReceiveMediaMessage(jsonObject);
                }

            } else if ("ws_meeting".equals(topic)) {
                // getIntValue gives 0 when responseCode is absent, so such a reply takes the
                // failure branch.
                if (jsonObject.getIntValue("responseCode") == 200) {
                    AMRTCLogger.info(TAG, " rtc ws register success");
                    JSONObject body = JSONUtils.getJSONObject(jsonObject, "body");
                    String sid = body.getString("sid");

                    if (!TextUtils.isEmpty(sid)) {
                        //call media transport register success and set sid to transport .
                        mSid = sid;
                        if (mMediaCallback != null) {
                            mMediaCallback.onMediaSid(sid);
                        }
                        setState(AMRTCMediaTransportState.kAMRTCMediaTransportStateRegistered);
                        mReRegisterCount = 0;
                    } else {
                        // A 200 reply without a sid still counts as success if an earlier reply
                        // already supplied one, as after a reconnect.
                        if (!TextUtils.isEmpty(mSid)) {
                            setState(AMRTCMediaTransportState.kAMRTCMediaTransportStateRegistered);
                            mReRegisterCount = 0;
                        } else {
                            // Example: with no sid ever received, each sid-less 200 reply sends
                            // the registration again, and the 15th reports failure with code 200.
                            mReRegisterCount ++;
                            if (mReRegisterCount >= MAX_REGISTER_COUNT) {
                                setState(AMRTCMediaTransportState.kAMRTCMediaTransportStateRegisteredFailed);
                                JSONObject errorJson = new JSONObject();
                                errorJson.put("responseCode", jsonObject.getIntValue("responseCode"));
                                errorJson.put("responseMsg", "register failed , sid is empty");
                                if (mMediaCallback != null) {
                                    mMediaCallback.onRegisterFailed(errorJson);
                                }
                            } else {
                                sendRegisterInfo();
                            }
                        }
                    }
                } else {
                    JSONObject registerFailure =  new JSONObject();
                    // responseCode is copied into the failure report only when the reply carries
                    // one.
                    if (jsonObject.getInteger("responseCode") != null) {
                        registerFailure.put("responseCode", jsonObject.getIntValue("responseCode"));
                    }
                    registerFailure.put("responseMsg", jsonObject.getString("responseMsg"));
                    AMRTCLogger.warn(TAG, "register failed and " + registerFailure);
                    // Shares its counter with the missing-sid path, and only a successful
                    // registration resets it.
                    mReRegisterCount ++;
                    if (mReRegisterCount >= MAX_REGISTER_COUNT) {
                        setState(AMRTCMediaTransportState.kAMRTCMediaTransportStateRegisteredFailed);
                        if (mMediaCallback != null) {
                            mMediaCallback.onRegisterFailed(registerFailure);
                        }
                    } else {
                        sendRegisterInfo();
                    }
                }

            }
        }

    }


    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        AMRTCLogger.error(TAG, "webSocket onClosed" + code);
        // Codes 4000 and up, including the 4999 that disconnect sends, do not trigger a reconnect;
        // 1 to 3999 do.
        if (code > 0 && code < 4000) {
            handleWebSocketDisconnect();
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        AMRTCLogger.error(TAG, "webSocket onFailure", t);
        // Every failure goes through the handler, which reconnects unless disconnect has run.
        handleWebSocketDisconnect();
    }

    /**
     * 处理websocket 非客户端主动的断开，需要自己重连。
     */
    private void handleWebSocketDisconnect() {
        if (mIsClosed) {
            AMRTCLogger.info(TAG, "closed by client ");
            return;
        }
        setState(AMRTCMediaTransportState.kAMRTCMediaTransportStateClose);
        AMRTCLogger.info(TAG, "set close state and reconnect ");
        // The watchdog is armed only on the first drop of a run, so its 20 s counts from that drop
        // and later drops do not restart it.
        if (mReconnectCount == 0 && mShouldRegisterBack) {
            startReconnectTimer();
        }

        // Cancels the old socket and empties the connection pool so the next connect starts on a
        // fresh connection.
        mWebSocket.cancel();
        mClient.connectionPool().evictAll();
        mReconnectCount ++;
        if (mShouldRegisterBack) {
            AMRTCLogger.info(TAG, " trying to reconnect for shouldRegisterBack");
            // With register-back the retry waits 1 s on the scheduler; otherwise connect runs at
            // once on the current callback thread.
            mExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }, 1, TimeUnit.SECONDS);
        } else {
            connect();
        }

    }

    private void startReconnectTimer() {
        // Cancels any earlier watchdog so only one is pending.
        stopReconnectTimer();
        mReconnectFuture = mExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                checkReconnect();
            }
        }, 20, TimeUnit.SECONDS);
    }

    /**
     * Runs when no onOpen cancelled the watchdog within 20 s. It only notifies both callbacks; any
     * reconnect attempts already scheduled still run.
     */
    private void checkReconnect() {
        if (mMediaCallback != null) {
            mMediaCallback.onReconnectedFailed();
        }
        if (mAppCallback != null) {
            mAppCallback.onReconnectedFailed();
        }
    }



    private void stopReconnectTimer() {
        // cancel(true) also interrupts the watchdog if it is already running.
        if (mReconnectFuture != null && !mReconnectFuture.isCancelled()) {
            mReconnectFuture.cancel(true);
            mReconnectFuture = null;
        }
    }

    private void sendRegisterInfo() {
        // Nothing is sent once Registered, so repeated calls cannot register twice.
        if (mTransportState == AMRTCMediaTransportState.kAMRTCMediaTransportStateRegistered) {
            return;
        }
        JSONObject reginfo = null;
        if (mShouldRegisterBack) {
            reginfo =  generateRegisterMessage();
        } else {
            reginfo = mRegInfo;
        }
        AMRTCLogger.info(TAG, "send register info " + reginfo);
        // The boolean result of send is not checked here.
        mWebSocket.send(reginfo.toJSONString());
        // Without register-back no reply is awaited, so the transport counts as registered once
        // the message is queued.
        if (!mShouldRegisterBack) {
            AMRTCLogger.info(TAG, " websocket did register");
            setState(AMRTCMediaTransportState.kAMRTCMediaTransportStateRegistered);
            mReRegisterCount = 0;
        }
    }

    /**
     * Builds the register envelope. Each call gets new UUIDs and timestamps, the topic is the
     * "ws_meeting" that onMessage treats as the register reply, from.sessionId is the memberUuid
     * in regInfo, and the body is regInfo itself.
     */
    private JSONObject generateRegisterMessage() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("messageId", AMRTCUtils.generateUUID());
        jsonObject.put("requestId", AMRTCUtils.generateUUID());
        jsonObject.put("topic", "ws_meeting");
        jsonObject.put("messageType", "register");
        jsonObject.put("bornTime",System.currentTimeMillis());
        jsonObject.put("arriveTime", System.currentTimeMillis());
        JSONObject from = new JSONObject();
        from.put("sessionId",mRegInfo.get("memberUuid") );
        JSONObject to = new JSONObject();
        to.put("sessionId", "system");
        jsonObject.put("from", from);
        jsonObject.put("to", to);

        if (mRegInfo != null && !TextUtils.isEmpty(mSid)) {
            // Writes the sid into the shared regInfo object, so every later register body carries
            // it.
            mRegInfo.put("sid", mSid);
        }
        jsonObject.put("body", mRegInfo);

        return jsonObject;
    }

    @Override
    public void disconnect() {
        if (!mIsClosed) {
            // Set before closing so the onClosed or onFailure caused by this close skips
            // reconnecting.
            mIsClosed = true;
        }
        // shutdownNow drops pending reconnects and the watchdog, and the scheduler cannot be
        // restarted, so this instance stays disconnected.
        mExecutor.shutdownNow();

        if (mWebSocket != null) {
            mIsClosed = true;
            // 4999 falls outside the reconnect range in onClosed; the callbacks are cleared
            // afterwards so no later state changes are reported.
            mWebSocket.close(4999, "close by client");
            mWebSocket = null;
            mMediaCallback = null;
            mAppCallback = null;
        }

    }

    @Override
    public String getSessionId() {
        // Null until a register reply has carried a sid.
        return mSid;
    }

    @Override
    public void sendMsg(String method, String msg) {
        // Outside Registered the message is dropped with only a warning, and the caller gets no
        // error.
        if (mTransportState != AMRTCMediaTransportState.kAMRTCMediaTransportStateRegistered) {
            AMRTCLogger.warn(TAG, " send msg failed , transport not register ");
            return;
        }
        AMRTCLogger.info(TAG, "send msg content " + method);
        // The method argument is what goes on the wire. send's result, which OkHttp sets false
        // when the socket is closing or its queue is full, is only logged.
        AMRTCLogger.info(TAG, "send msg is success " + mWebSocket.send(method));
    }

    @Override
    public AMRTCMediaTransportState getCurrentTransportState() {
        return mTransportState;
    }

    @Override
    public void setMediaTransportAppCallback(AMRTCMediaTransportAppCallback appCallback) {
        mAppCallback = appCallback;
    }

    @Override
    public void setMediaTransportMediaCallback(AMRTCMediaTransportMediaCallback mediaCallback) {
        mMediaCallback = mediaCallback;
    }

    @Override
    public boolean isCreateByApp() {
        return mCreateByApp;
    }

    @Override
    public void setCreateByApp(boolean createByApp) {
        mCreateByApp = createByApp;
    }

    private void setState(AMRTCMediaTransportState state) {
        // Setting the current state again does nothing, so the callbacks see only real
        // transitions, the app callback first.
        if (state == mTransportState) {
            return;
        }
        mTransportState = state;

        if (mAppCallback != null) {
            mAppCallback.onConnectState(mTransportState);
        }
        if (mMediaCallback != null) {
            mMediaCallback.onConnectState(mTransportState);
        }
    }
}
