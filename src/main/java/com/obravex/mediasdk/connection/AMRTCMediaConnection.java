/*
 * Runs one WebRTC peer connection for a signaled media session, joining three callback sources:
 * the media factory, the signaling connection over a transport, and the PeerConnection with its
 * data channel. Publish, subscribe and their inverses run on one single-thread executor. When the
 * signaling state is not STABLE, these calls are queued and replayed one per STABLE transition in
 * onSignalingChange. Each local offer or answer is rewritten by regularSdpString, set as the local
 * description, and then sent as an invite, modify or answer message. Peer connection creation
 * waits for both the factory init callback and a successful signaling connect, and runs in
 * whichever of the two arrives last. A scheduled timer samples stats every second and reports
 * aggregated groups every tenth sample, and disconnect tears down the executors, peer connection,
 * audio manager and internally created transport.
 */
package com.obravex.mediasdk.connection;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obravex.mediasdk.log.AMRTCLogger;
import com.obravex.mediasdk.render.AMRTCRenderView;
import com.obravex.mediasdk.rtc.AMRTCMediaFactory;
import com.obravex.mediasdk.signal.AMRTCMediaSignalingConnection;
import com.obravex.mediasdk.signal.AMRTCMediaSignalingConnectionCallback;
import com.obravex.mediasdk.stream.AMRTCMediaStream;
import com.obravex.mediasdk.stream.AMRTCMediaStreamOptions;
import com.obravex.mediasdk.stream.audio.AMRTCAudioManager;
import com.obravex.mediasdk.transport.AMRTCMediaTransport;
import com.obravex.mediasdk.transport.websocket.AMRTCMediaTransportWebSocket;
import com.obravex.mediasdk.util.ALSdpUtils;
import com.obravex.mediasdk.util.OpusParam;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpParameters;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoTrack;

/**
 * 媒体连接管理者
 *
 * @hide
 */
public class AMRTCMediaConnection
        implements AMRTCMediaFactory.OnFactoryInitListener, AMRTCMediaSignalingConnectionCallback, DataChannel.Observer, PeerConnection.Observer {


    private static final String TAG = "AMRTCMediaConnection";

    /**
     * Business type for the WebSocket transport that the constructor builds when the caller passes
     * no transport.
     */
    private static final String DEFAULT_TRANSPORT_BIZ_TYPE = "SaturnMediaWs";

    private AMRTCMediaFactory mMediaFactory; // 媒体服务提供者
    private MediaConstraints mMediaConstraints; // pc 协商约束条件
    private AMRTCMediaSignalingConnection mSignalingConnection; // 信令连接
    /**
     * Created by createPeerConnection, either on a signaling/factory callback or lazily by
     * publishStream. It is disposed and nulled only inside the teardown task of destroyConnection.
     */
    private PeerConnection mPeerConnection; // 媒体连接句柄

    /**
     * Exists only when mDataChannelFlag is set. This object registers itself as the channel
     * observer, so onMessage and onStateChange always refer to this channel.
     */
    private DataChannel mDataChannel; // 端点及数据通信句柄
    /**
     * Either supplied by the app or built internally in the constructor. destroyTransport
     * disconnects it only in the internal case.
     */
    private AMRTCMediaTransport mAMRTCMediaTransport; // 信令传输通道
    /**
     * Read for "iceServices", "rtcWsRegInfo", "bizInfo" and "bizHeader". It is the caller's own
     * object, so the clear() in disconnect empties the caller's copy as well.
     */
    private JSONObject mParam; // 初始化参数


    /**
     * Holds the SDP after regularSdpString has rewritten it. subscribeStream and unsubscribeStream
     * set it again as the local description and send it. isSSRCInSdp searches its text for sending
     * SSRCs.
     */
    private SessionDescription mLocalSdp; // 本地sdp
    /**
     * Assigned only after setRemoteDescription succeeds. Its text feeds the aaFec comparison in
     * regularSdpString and the receive-side lookup in isSSRCInSdp.
     */
    private SessionDescription mRemoteSdp; // 对端sdp
    /**
     * Set by publishStream and nulled by unPublishStream on the caller thread before the removal
     * task runs. From then on regularSdpString and the stats track-id lookups see no local stream.
     */
    private AMRTCMediaStream mLocalStreams; // 本地音视频流 目前只支持一路本地流
    /**
     * Copy-on-write lets findStreamById iterate from caller threads while executor tasks add and
     * remove entries. Entries are either placeholders without a MediaStream or streams attached in
     * onAddStream.
     */
    private List<AMRTCMediaStream> mRemoteStreams = new CopyOnWriteArrayList<>(); // 远端音视频流
    private AMRTCMediaConnectionEventCallback mAMRTCMediaConnectionEventCallback; // 回调

    /**
     * Holds deferred "publish", "unPublish", "subscribe" and "unSubscribe" calls made while
     * signaling was not STABLE. onSignalingChange polls one per STABLE transition, and these
     * actions take priority over cached SDPs.
     */
    private ConcurrentLinkedQueue<AMRTCMediaStreamAction> mCacheMediaStreamActions = new ConcurrentLinkedQueue<>(); // 暂存排队的接口调用
    /**
     * Holds raw offers created in onRenegotiationNeeded while not STABLE. They are rewritten and
     * applied only after the action queue is empty.
     */
    private ConcurrentLinkedQueue<SessionDescription> mCacheLocalSessionDescription = new ConcurrentLinkedQueue<>(); // 缓存本地sdp
    private AMRTCAudioManager mAudioManager; // 音频管理模块
    /**
     * Single worker thread, so every submitted task runs in submission order. Serializing
     * peer-connection work this way is what makes the STABLE checks and queue replays consistent.
     */
    private ExecutorService mExecutorService; // 线程池
    /**
     * One thread that drives the stats timer started by startGetStats. destroyConnection stops it
     * with shutdownNow.
     */
    private ScheduledExecutorService mExecutors; // 线程池

    /**
     * Found by addStream as the sender whose track id and kind match the main stream's first video
     * track. restartCameraInput swaps its track and changeLocalVideo toggles its encodings.
     * removeStream clears it when its track is the removed stream's first video track.
     */
    private RtpSender mCameraRtpSender;// 本地为了临时切换摄像头临时存储的 RtpSender

    /**
     * Remembered so that createPeerConnection can start the dump when it was requested before the
     * peer connection existed. An empty string means no dump.
     */
    private String mAecFilePath; // aec 文件保存地址
    /**
     * Size limit handed to the factory together with the path. The one-argument startAECDump
     * passes -1.
     */
    private int mAecDumpLimitSize = -1; // aec 文件大小

    private boolean mUseSimulcast; //视频是否使用大小流
    private boolean mDataChannelFlag; //是否启动数据通道
    /**
     * Becomes true on the first CONNECTED or COMPLETED ICE state, so the negotiation-success event
     * fires once. FAILED and CLOSED reset it, which lets a later reconnect fire the event again.
     */
    private boolean mMediaNegotiationSuccess = false;
    /**
     * The first successfully set local offer is sent as an invite, and every later one as a modify
     * message. Both onRenegotiationNeeded and the cached-SDP path in onSignalingChange follow this
     * rule.
     */
    private boolean mIsFirstCreateSDP = true; // 是否是第一次创建 sdp
    private boolean isOpenSpeakerLouder; // 是否打开扬声器
    private boolean mOpenProximity; // 是否打开距离感应
    private boolean isEnableSubscribeLimit; // 是否开启订阅个数限制
    /**
     * Set by connect and cleared by disconnect, so a second connect without a disconnect only
     * logs.
     */
    private boolean isConnected = false;
    /**
     * Changes only when AudioTrack.setEnabled reports success in setAudioEnable.
     */
    private boolean audioEnableState = true;
    /**
     * Set as the first step of the teardown task. After that, submitTask discards every new task
     * and onRenegotiationNeeded returns at once.
     */
    private volatile boolean mIsClosePeerConnection;
    /**
     * Set by onInitSuccess. connectSignaling reads it to decide whether it can create the peer
     * connection itself or must leave that to the factory callback.
     */
    private volatile boolean mIsFactoryInit = false;
    /**
     * Set by connectSignaling when the factory is not ready yet. onInitSuccess then creates the
     * peer connection and emits the Connected event.
     */
    private volatile boolean isNeedCreatePeerConnection = false;

    private boolean isReceiveAudio = true; // 是否接收音频
    private boolean isOpenMic = true; // 是否打开 mic

    /**
     * Consulted only when isEnableSubscribeLimit is true. Announced stream ids missing from this
     * list are dropped in getStreamChange.
     */
    private List<String> mSubscribeIds; // 允许拉取流
    //ICE协议协商状态
    private String mIceCandidateStage;
    /**
     * Null when the four-argument constructor is used. onAddStream treats a null controller as
     * "keep video enabled".
     */
    private AMRTCMediaStreamController mMediaStreamController;

    //================= 需要上报的stats 信息 ====================
    // 媒体统计信息
    private HashMap<String, String> mAlisMap = new HashMap<String, String>() {{
        // Maps legacy WebRTC stats names to shorter report keys. handleState and handleAllStats
        // look up every key here and fall back to the original name when it is absent, so
        // "googRtt" is reported as "Rtt" while "ssrc" keeps its name.
        put("aecDivergentFilterFraction", "aecDFF");
        put("audioInputLevel", "iLevel");
        put("googEchoCancellationQualityMin", "EC_QM");
        put("googEchoCancellationEchoDelayMedian", "EC_EDM");
        put("googEchoCancellationEchoDelayStdDev", "EC_EDSD");
        put("googEchoCancellationReturnLoss", "EC_RL");
        put("googEchoCancellationReturnLossEnhancement", "EC_RLE");
        put("googTypingNoiseState", "typingNS");
        put("audioOutputLevel", "oLevel");

        // 接收端音频属性缩写
        put("googDecodingCTSG", "decCTSG");
        put("googDecodingCTN", "decCTN");
        put("googDecodingNormal", "decNor");
        put("googDecodingPLC", "decPLC");
        put("googDecodingCNG", "decCNG");
        put("googDecodingPLCCNG", "decPLCCNG");
        put("googExpandRate", "expRate");

        put("bytesReceived", "bytesRecv");
        put("packetsReceived", "packetsRecv");
        put("codecImplementationName", "codec");
        put("googAccelerateRate", "accRate");
        put("googPreemptiveExpandRate", "preExpRate");
        put("googPreferredJitterBufferMs", "preJitBufMs");
        put("googFlushedBuffer", "flushedBuf");
        put("googSecondaryDecodedRate", "sndDecRate");
        put("googSpeechExpandRate", "speechExpRate");
        put("googJitterReceived", "jitRecv");

        // 发送端音频属性缩写
        put("googAvgEncodeMs", "avgEncMs");

        // 发送端视频属性缩写
        put("googBandwidthLimitedResolution", "bwLimitedRes");
        put("googPlisReceived", "plisRecv");
        put("googCpuLimitedResolution", "cpuLimitedRes");
        put("googFrameWidthSent", "sentW");
        put("googFrameRateInput", "inFR");
        put("googFrameRateSent", "sentFR");
        put("googFrameWidthInput", "inW");
        put("googEncodeUsagePercent", "encUsage");
        put("googFirsReceived", "firsRecv");
        put("googFrameHeightInput", "inH");
        put("googFrameHeightSent", "sentH");
        put("googViewLimitedResolution", "viewLimitedRes");
        put("googAdaptationChanges", "adaptChanges");
        put("googNacksReceived", "nacksRecv");
        put("googFirsSent", "firsSent");

        // 接收端视频属性缩写
        put("googFrameHeightReceived", "recvH");
        put("googFrameRateReceived", "recvFR");
        put("googFrameRateDecoded", "decFR");
        put("googFrameRateOutput", "outFR");
        put("googNacksSent", "nacksSent");
        put("googDecodeMs", "decMs");
        put("googMaxDecodeMs", "maxDecMs");
        put("googTargetDelayMs", "tarDelayMs");
        put("googRenderDelayMs", "renDelayMs");
        put("googFrameWidthReceived", "recvW");
        put("googPlisSent", "plisSent");
        put("googCurrentDelayMs", "curDelayMs");
        put("googJitterBufferMs", "jitBufMs");
        put("googMinPlayoutDelayMs", "syncDelayMs");

        // 接收端音视频共有属性缩写
        put("googCaptureStartNtpTimeMs", "Ntp");
        put("googCodecName", "Codec");
        put("googRtt", "Rtt");
        put("googTrackId", "trackId");

        // 发送端音视频共有属性缩写
        put("googActualEncBitrate", "actualEncBr");
        put("googBucketDelay", "bucketDelay");

        // 视频带宽属性缩写
        put("googAvailableReceiveBandwidth", "availableRecvBw");
        put("googAvailableSendBandwidth", "availableSendBw");
        put("googRetransmitBitrate", "retransBr");
        put("googTargetEncBitrate", "targetEncBr");
        put("googTransmitBitrate", "transBr");

        // dataChannel
        put("googChannelId", "channelId");
    }};

    /**
     * Aliases whose receive-side values are appended on every sample. Any other alias keeps only
     * the first value seen in each ten-sample window. For example, "jitBufMs" collects up to ten
     * values while "recvW" holds one.
     */
    private List<String> mStatsList = new ArrayList<String>() {{
        // 接收端音频
        add("expRate");
        add("accRate");
        add("preJitBufMs");
        add("flushedBuf");
        add("sndDecRate");
        add("speechExpRate");
        add("recvFR");
        add("decFR");
        add("outFR");
        add("nacksSent");
        add("curDelayMs");
        add("jitBufMs");
        add("syncDelayMs");
    }};

    /**
     * Keyed by SSRC, then by alias, with one list of values per alias. clearLocalStats empties it
     * after every tenth sample.
     */
    private Map<String, Map<String, List<Object>>> recvAudioMap = new HashMap<>(10); // 接收到音频统计数据
    private Map<String, Map<String, List<Object>>> recvVideoMap = new HashMap<>(10); // 接收到视频统计数据
    /**
     * Keyed by "sendAudio", "sendVideo" and "sendVideoBwe", each holding only the latest snapshot.
     * clearLocalStats empties the inner maps but keeps these keys.
     */
    private Map<String, Map<String, Object>> sendMap = new HashMap<>(10); // 自身发送数据
    /**
     * Reused buffer. It is cleared before each receive group is serialized, so every JSON string
     * carries exactly one group.
     */
    private Map<String, Object> reportMap = new HashMap<>(); // 数据上传缓存

    /**
     * Counts delivered stats samples. Reaching 10 triggers a report and a reset to 0, so a report
     * goes out roughly every ten seconds.
     */
    private int mDataCount = 0; // 获取数据次数

    /**
     * 媒体连接管理者构造函数
     *
     * @param callback           回调事件接收者
     * @param param              连接参数初始化参数
     * @param config             连接配置
     * @param transport          信令通道
     * @param mediaStreamControl 媒体流拉取控制策略
     */
    public AMRTCMediaConnection(AMRTCMediaConnectionEventCallback callback, JSONObject param, AMRTCMediaConnectionConfig config
            , AMRTCMediaTransport transport, AMRTCMediaStreamController mediaStreamControl) {

        this.mAMRTCMediaConnectionEventCallback = callback;
        this.mDataChannelFlag = config.isDataChannelFlag();
        this.mUseSimulcast = config.isUseSimulcast();
        this.mParam = param;
        this.mAMRTCMediaTransport = transport;
        this.mOpenProximity = config.isEnableAudioProximity();
        this.isOpenSpeakerLouder = config.isUseSpeakerLouder();
        this.mSubscribeIds = config.getSubscribeIds();
        this.isEnableSubscribeLimit = config.isEnableSubscribeLimit();
        this.mMediaStreamController = mediaStreamControl;
        // Only the server connection mode keeps the local stream out of signaled SDP. Every other
        // mode passes true.
        boolean sendLocalStreamInSDP = !(config.getMediaConnectionMode() == AMRTCMediaConnectionMode.AMRTCMediaConnectionModeServer);
        if (transport == null) {  // 信令通道为空的场景下使用默认的信令通道协议 需要websocket协议
            // The internal WebSocket transport is built from "rtcWsRegInfo" and marked as not
            // app-created, so destroyTransport disconnects it. An app-supplied transport is marked
            // app-created and is left for the app to close.
            this.mAMRTCMediaTransport = new AMRTCMediaTransportWebSocket(param.getJSONObject("rtcWsRegInfo"), DEFAULT_TRANSPORT_BIZ_TYPE, config.getOkHttpClient());
            this.mAMRTCMediaTransport.setCreateByApp(false);
        } else {
            this.mAMRTCMediaTransport = transport;
            this.mAMRTCMediaTransport.setCreateByApp(true);
        }
        this.isReceiveAudio = config.isAudioEnable(); // 是否接收音频
        this.isOpenMic = config.isOpenMic(); //是否打开 mic
        //初始化 factory
        this.mMediaFactory = new AMRTCMediaFactory();
        // This object is passed as the init listener. onInitSuccess may arrive after signaling has
        // connected, which is why peer connection creation goes through the mIsFactoryInit /
        // isNeedCreatePeerConnection handshake.
        this.mMediaFactory.init(config, this);
        // This object is also the signaling callback. Setting sendLocalStreamInSDP and the biz
        // JSON objects here decides what the signaling layer includes in its messages.
        this.mSignalingConnection = new AMRTCMediaSignalingConnection(this.mAMRTCMediaTransport, this, sendLocalStreamInSDP
                , param.getJSONObject("bizInfo"), param.getJSONObject("bizHeader"), config.getClientType());

        this.mExecutorService = Executors.newSingleThreadExecutor();
        this.mExecutors = Executors.newScheduledThreadPool(1);
        // The audio manager is started in connect and stopped on the main looper in disconnect.
        this.mAudioManager = AMRTCAudioManager.create(config.getContext());

    }


    /**
     * @param callback  回调事件接收者
     * @param param     连接参数
     * @param config    连接配置
     * @param transport 信令通道
     */
    public AMRTCMediaConnection(AMRTCMediaConnectionEventCallback callback, JSONObject param, AMRTCMediaConnectionConfig config, AMRTCMediaTransport transport) {
        // Passes a null stream controller, so onAddStream enables video on every remote stream.
        this(callback, param, config, transport, null);
    }


    /**
     * 建立连接操作 与mcu建立信令连接
     */
    public void connect() {
        // Guards against repeated connects: the flag stays true until disconnect.
        if (isConnected) {
            AMRTCLogger.debug(TAG, "media connection already connected ");
            return;
        }
        isConnected = true;
        this.mSignalingConnection.connect();
        // Starts audio routing with the configured proximity option. The default output device is
        // then chosen from the speaker setting, speaker phone if true, earpiece otherwise.
        this.mAudioManager.start(mOpenProximity, null);
        if (isOpenSpeakerLouder) {
            mAudioManager.setDefaultAudioDevice(AMRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        } else {
            mAudioManager.setDefaultAudioDevice(AMRTCAudioManager.AudioDevice.EARPIECE);
        }
    }


    /**
     * 获取音频管理模块
     *
     * @return AMRTCAudioManager 音频管理模块
     */
    public AMRTCAudioManager getAudioManager() {
        return this.mAudioManager;
    }

    /**
     * 扬声器是否已经打开
     *
     * @return
     */
    public boolean isSpeakerEnabled() {
        return mAudioManager.getSelectedAudioDevice() == AMRTCAudioManager.AudioDevice.SPEAKER_PHONE ? true : false;
    }

    /**
     * 连接是否connect
     *
     * @return
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * 发布本地音视频流
     *
     * @param mediaStream 本地音视频流
     */
    public void publishStream(AMRTCMediaStream mediaStream) {
        // The peer connection may be created here on the caller thread, using the ice servers from
        // mParam, if no signaling or factory callback has created it yet.
        if (mPeerConnection == null) {
            createPeerConnection(getIceServersFromParam());
        }
        // A null stream is ignored and leaves mLocalStreams unchanged.
        if (mediaStream != null) {
            this.mLocalStreams = mediaStream;
            // The STABLE check runs on the executor. When signaling is mid-negotiation, the
            // publish is queued and replayed by onSignalingChange. Otherwise addStream queues the
            // actual add, which then leads to onRenegotiationNeeded and a new offer.
            submitTask(new Runnable() {
                @Override
                public void run() {
                    if (mPeerConnection.signalingState() == PeerConnection.SignalingState.STABLE) {
                        // 初始化本地音视频流
                        addStream(mediaStream);
                    } else {
                        mCacheMediaStreamActions.offer(new AMRTCMediaStreamAction("publish", mediaStream));
                    }
                }
            });
        }
    }

    /**
     * 设置会控中在线人数
     *
     * @param onlineUsers
     */
    public void updateOnlineUsers(int onlineUsers) {
        // Forwards the count to the factory under config key 1. It does nothing once the factory
        // has been released.
        setConfigIntVar(1, onlineUsers);
    }

    /**
     * 从初始化参数中解析ice协商服务
     *
     * @return ice
     */
    private List<AMRTCIceServer> getIceServersFromParam() {
        // Builds one server entry per element of the "iceServices" array from its "url",
        // "username" and "credential" fields. The array must be present: a missing key yields null
        // and the loop throws.
        List<AMRTCIceServer> iceServers = new ArrayList<>();
        JSONArray ices = mParam.getJSONArray("iceServices");
        JSONObject iceInfo;
        for (int i = 0; i < ices.size(); i++) {
            iceInfo = ices.getJSONObject(i);
            iceServers.add(new AMRTCIceServer(iceInfo.getString("url"), iceInfo.getString("username"), iceInfo.getString("credential")));
        }
        return iceServers;
    }


    /**
     * 摄像头是否打开
     *
     * @return
     */
    public boolean isCameraOpen() {
        // Returns false once destroyConnection has released the factory.
        if (mMediaFactory == null) {
            return false;
        }
        return mMediaFactory.isCameraOpen();
    }

    /**
     * 发布音视频流 内部处理方法
     *
     * @param mediaStream
     */
    private void addStream(final AMRTCMediaStream mediaStream) {
        List<AudioTrack> audioTracks = mediaStream.getMediaStream().audioTracks;
        List<VideoTrack> videoTracks = mediaStream.getMediaStream().videoTracks;
        if (audioTracks.size() > 1 || videoTracks.size() > 1) {
            // 目前只支持单路音视频轨道
        }
        // addStream submits a further task, so when it is called from inside a task the add runs
        // after everything already queued.
        submitTask(new Runnable() {
            @Override
            public void run() {
                AMRTCLogger.info(TAG, "add stream " + mediaStream.getStreamId());
                MediaStream mStream = mediaStream.getMediaStream();
                mPeerConnection.addStream(mStream);
                // Screen-share streams are added to the peer connection but never become
                // mCameraRtpSender, so restartCameraInput and changeLocalVideo act only on the
                // main camera stream.
                if (mediaStream.isHasScreen()) { // 不处理辅流
                    return;
                }
                //将主流中的视频流 rtpSender 缓存下来 主要是用来 切换摄像头时使用
                List<RtpSender> rtpSenderList = mPeerConnection.getSenders();
                VideoTrack videoTrack = null;
                List<VideoTrack> videoTracks = mStream.videoTracks;
                if (videoTracks.size() > 0) {
                    videoTrack = videoTracks.get(0);
                }
                // A stream without video leaves mCameraRtpSender as it was.
                if (videoTrack == null) {
                    return;
                }
                AMRTCLogger.info(TAG, "videoTrack id is " + videoTrack.id() + " kind is " + videoTrack.kind());
                for (RtpSender rtpSender : rtpSenderList) {
                    AMRTCLogger.info(TAG, "rtpSender trackId  " + rtpSender.track().id() + " kind is " + rtpSender.track().kind());
                    if (TextUtils.equals(rtpSender.track().id(), videoTrack.id())
                            && TextUtils.equals(rtpSender.track().kind(), videoTrack.kind())) {
                        AMRTCLogger.debug(TAG, "find camera rtp sender ");
                        mCameraRtpSender = rtpSender;
                        break;
                    }
                }
            }
        });

    }


    /**
     * 切换视频流
     *
     * @param option
     */
    public void restartCameraInput(final AMRTCMediaStreamOptions option) {
        submitTask(new Runnable() {
            @Override
            public void run() {
                // This only works after addStream has found a camera sender. Before that, or after
                // removeStream cleared it, the call only logs.
                if (mCameraRtpSender == null) {
                    AMRTCLogger.debug(TAG, "switch Input failed mCameraRtpSender is null");
                    return;
                }
                List<AMRTCRenderView> videoSinks = mLocalStreams.getVideoSink();
                //在切换摄像头时防止摄像头切换灰屏 先将已有的sink中断
                for (AMRTCRenderView aRenderView : videoSinks) {
                    aRenderView.pauseVideo();
                }

                if (mMediaFactory != null) {
                    // Builds a new video track for the local stream id from the option's camera
                    // side, size, beauty flag and frame rate. Every existing renderer is moved
                    // onto it.
                    VideoTrack newVideoTrack = mMediaFactory.createVideoTrackWithTrackId(mLocalStreams.getStreamId(),
                            option.isUseBackCamera(), option.getvWidth(), option.getvHeight(), option.isUseBeaty(), option.getvFps(), mLocalStreams);
                    for (AMRTCRenderView renderView : videoSinks) { // 添加渲染分辨率
                        newVideoTrack.addSink(renderView);
                        renderView.disableFpsReduction();
                    }
                    // Swaps the track in the existing sender without renegotiation. The true
                    // argument hands ownership of the new track to the sender.
                    mCameraRtpSender.setTrack(newVideoTrack, true);
                }
            }
        });
    }


    public AMRTCMediaFactory getMediaFactory() {
        return this.mMediaFactory;
    }

    /**
     * 停止发布音视频流
     *
     * @param mediaStream
     */
    private void removeStream(final AMRTCMediaStream mediaStream) {
        submitTask(new Runnable() {
            @Override
            public void run() {
                MediaStream mStream = mediaStream.getMediaStream();
                mPeerConnection.removeStream(mStream);
                List<VideoTrack> videoTracks = mStream.videoTracks;
                VideoTrack videoTrack = null;
                if (videoTracks.size() > 0) {
                    videoTrack = videoTracks.get(0);
                }
                // The camera sender is cleared only when its track equals the removed stream's
                // first video track. Removing a screen stream leaves it intact.
                if (mCameraRtpSender != null && mCameraRtpSender.track().equals(videoTrack)) {
                    mCameraRtpSender = null;
                }
            }
        });
    }

    /**
     * 取消发布本地流
     *
     * @param mediaStream
     */
    public void unPublishStream(final AMRTCMediaStream mediaStream) {

        if (mediaStream != null) {
            // Cleared right away on the caller thread, so an offer built after this point carries
            // no local stream tag or opus tuning, even if the removal itself is still queued.
            this.mLocalStreams = null;
            submitTask(new Runnable() {
                @Override
                public void run() {
                    // Same pattern as publish: remove now when STABLE, otherwise queue an
                    // "unPublish" action for onSignalingChange.
                    if (mPeerConnection.signalingState() == PeerConnection.SignalingState.STABLE) {
                        // 移除本地音视频流
                        removeStream(mediaStream);
                    } else {
                        mCacheMediaStreamActions.offer(new AMRTCMediaStreamAction("unPublish", mediaStream));
                    }
                }
            });

            // Capture is stopped in a separate task queued after the removal check. A stream
            // flagged with video stops only the camera, even if it also carries the screen flag.
            if (mediaStream.isHasVideo()) {
                submitTask(new Runnable() {
                    @Override
                    public void run() {
                        if (mMediaFactory != null) {
                            mMediaFactory.stopCameraCapture();
                        }
                    }
                });
            } else if (mediaStream.isHasScreen()) {
                submitTask(new Runnable() {
                    @Override
                    public void run() {
                        if (mMediaFactory != null) {
                            mMediaFactory.stopScreenCapture();
                        }
                    }
                });
            }
        }
    }


    /**
     * 订阅远端音视频流
     *
     * @param mediaStream
     */
    public void subscribeStream(final AMRTCMediaStream mediaStream) {
        // A stream that already has its MediaStream is reported as subscribed at once, with no
        // signaling. Only placeholders take the SDP path.
        if (mediaStream.getMediaStream() != null) {
            mAMRTCMediaConnectionEventCallback.onStreamEvent(AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamSubscribed, mediaStream);
        } else {
            // Needs a local SDP to exist, because mLocalSdp is read here before the task is
            // queued.
            AMRTCLogger.info(TAG, "subscribe stream and set local sdp" + mLocalSdp.description);
            submitTask(new Runnable() {
                @Override
                public void run() {
                    if (mPeerConnection.signalingState() == PeerConnection.SignalingState.STABLE) {
                        AMRTCLogger.info(TAG, "subscribe stream signal state is stable");
                        // Sets the current local SDP again instead of creating a new offer. On
                        // success it sends a subscribe message that carries that SDP and the
                        // single stream id.
                        mPeerConnection.setLocalDescription(new SdpObserver() {
                            @Override
                            public void onCreateSuccess(SessionDescription sessionDescription) {

                            }

                            @Override
                            public void onSetSuccess() {
                                AMRTCLogger.info(TAG, "subscribe stream success");
                                if (mSignalingConnection != null) {
                                    List<String> ids = new ArrayList<>(1);
                                    ids.add(mediaStream.getStreamId());
                                    mSignalingConnection.sendSubscribeMessageWithSDP(mLocalSdp, ids);
                                }
                            }

                            @Override
                            public void onCreateFailure(String s) {

                            }

                            @Override
                            public void onSetFailure(String error) {
                                // Failure is only logged and reported as a signalError event with
                                // code 301. No subscribe message is sent.
                                AMRTCLogger.error(TAG, "set local sdp failed when subscribe stream and " + error);
                                Map<String, String> errorInfo = new HashMap<>();
                                errorInfo.put("errMsg", "setLocalDescriptionOnFailed");
                                errorInfo.put("errCode", "301");
                                errorInfo.put("value", "signalError");
                                AMRTCLogger.event(TAG, "signalError", errorInfo);
                            }
                        }, mLocalSdp);
                    } else {
                        AMRTCLogger.debug(TAG, "subscribe stream failed and add to cache");
                        mCacheMediaStreamActions.offer(new AMRTCMediaStreamAction("subscribe", mediaStream));
                    }
                }
            });
        }
    }


    /**
     * 获取当前会话id
     *
     * @return
     */
    public String getSessionId() {
        // Returns null after destroyTransport has dropped an internally created transport.
        return mAMRTCMediaTransport == null ? null : mAMRTCMediaTransport.getSessionId();
    }

    /**
     * 取消订阅远端音视频流
     *
     * @param mediaStream
     */
    public void unsubscribeStream(final AMRTCMediaStream mediaStream) {
        // Local streams cannot be unsubscribed and are ignored. Remote ones follow the same
        // STABLE-or-queue pattern as subscribeStream.
        if (!mediaStream.isLocal()) {
            submitTask(new Runnable() {
                @Override
                public void run() {
                    if (mPeerConnection.signalingState() == PeerConnection.SignalingState.STABLE) {
                        mPeerConnection.setLocalDescription(new SdpObserver() {
                            @Override
                            public void onCreateSuccess(SessionDescription sessionDescription) {

                            }

                            @Override
                            public void onSetSuccess() {
                                if (mSignalingConnection != null) {
                                    List<String> ids = new ArrayList<>(1);
                                    ids.add(mediaStream.getStreamId());
                                    mSignalingConnection.sendUnSubscribeMessageWithSDP(mLocalSdp, ids);
                                }
                            }

                            @Override
                            public void onCreateFailure(String s) {

                            }

                            @Override
                            public void onSetFailure(String error) {
                                AMRTCLogger.error(TAG, "set local sdp failed when unsubscribe stream and " + error);
                                Map<String, String> errorInfo = new HashMap<>();
                                errorInfo.put("errMsg", "setLocalDescriptionOnFailed");
                                errorInfo.put("errCode", "301");
                                errorInfo.put("value", "signalError");
                                AMRTCLogger.event(TAG, "signalError", errorInfo);
                            }
                        }, mLocalSdp);
                    } else {
                        mCacheMediaStreamActions.offer(new AMRTCMediaStreamAction("unSubscribe", mediaStream));
                    }

                }
            });


        }
    }


    /**
     * 提交异步任务
     *
     * @param runnable
     */
    private void submitTask(Runnable runnable) {
        // Once the executor is gone or shut down, or the teardown task has set the close flag,
        // tasks are dropped with only a log line. Every executor-based method is therefore a no-op
        // after destruction.
        if (mExecutorService == null || mExecutorService.isShutdown() || mIsClosePeerConnection) {
            AMRTCLogger.info(TAG, "mExecutorService is null just return");
            return;
        }
        mExecutorService.submit(runnable);
    }

    /**
     * 发送数据通道信息
     *
     * @param msg 消息体
     */
    public void sendData(final String msg) {
        // The channel state is checked on the caller thread. Empty messages, a missing channel or
        // a non-open channel only log a warning and the message is lost.
        if (!TextUtils.isEmpty(msg) && mDataChannel != null && mDataChannel.state() == DataChannel.State.OPEN) {
            submitTask(new Runnable() {
                @Override
                public void run() {
                    AMRTCLogger.info(TAG, "send data channel " + msg);
                    // Encoded with the platform default charset, UTF-8 on Android. binary=false
                    // marks the frame as text.
                    ByteBuffer buffer = ByteBuffer.wrap(msg.getBytes());
                    mDataChannel.send(new DataChannel.Buffer(buffer, false));
                }
            });
        } else {
            AMRTCLogger.warn(TAG, "send data failed , data channel state is not open  ");
        }
    }


    /**
     * 断开连接
     */
    public void disconnect() {
        AMRTCLogger.debug(TAG, "disconnect");
        isConnected = false;
        AMRTCMediaSignalingConnection signalingConnection = this.mSignalingConnection;
        if (signalingConnection != null) {
            // The hangup is sent before the signaling link is closed. Nulling the field afterwards
            // makes every later signaling send in this class skip.
            signalingConnection.sendHangup();
            signalingConnection.disconnect();
        }
        mSignalingConnection = null;
        if (mAudioManager != null) {
            // Audio focus callbacks are detached right away. The stop itself is posted to the main
            // looper, and the field is nulled there.
            mAudioManager.setAudioFocusChangeListener(null);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AMRTCAudioManager audioManager = mAudioManager;
                    if (audioManager != null) {
                        audioManager.stop();
                    }
                    mAudioManager = null;
                }
            });
        }
        // Queues the peer connection teardown and shuts the executor down before any internally
        // created transport is closed.
        destroyConnection();
        destroyTransport();
        // Cleared after destroyConnection has queued its task, so events raised by that teardown
        // are no longer delivered to the app.
        mAMRTCMediaConnectionEventCallback = null;
        this.mLocalSdp = null;
        this.mRemoteSdp = null;
        if (mParam != null) {
            mParam.clear();
        }
        this.mParam = null;
        if (this.mMediaConstraints != null) {
            this.mMediaConstraints.mandatory.clear();
            this.mMediaConstraints.optional.clear();
        }
        mMediaConstraints = null;
        mMediaStreamController = null;
        // Dropping the queues means no cached action or SDP is replayed after disconnect.
        mCacheLocalSessionDescription.clear();
        mCacheMediaStreamActions.clear();
    }

    /**
     * 信令通道由应用层创建时只能由应用层销毁，此处只销毁内部创建的通道
     */
    private void destroyTransport() {
        if (mAMRTCMediaTransport != null && !mAMRTCMediaTransport.isCreateByApp()) {
            mAMRTCMediaTransport.disconnect();
            mAMRTCMediaTransport = null;
        }
    }


    /**
     * 开启高清视频
     *
     * @param feedId 流id
     */
    public void enableHDVideo(String feedId) {
        // An empty feed id only logs a warning. Otherwise a
        // {"type":"signal","content":{"cmd":"hd_video","feed_id":...}} message goes out over the
        // data channel and is lost if the channel is not open.
        if (TextUtils.isEmpty(feedId)) {
            AMRTCLogger.warn(TAG, "enable hd video failed , uuid is empty");
            return;
        }
        JSONObject sendAarams = new JSONObject();
        sendAarams.put("cmd", "hd_video");
        sendAarams.put("feed_id", feedId);

        JSONObject enableHdState = new JSONObject();
        enableHdState.put("type", "signal");
        enableHdState.put("content", sendAarams);
        sendData(enableHdState.toJSONString());
    }

    /**
     * 是否打开音频
     *
     * @param mute 打开 mic 标志
     */
    public void muteSpeaker(boolean mute) {
        // When the config keeps the mic closed, unmuting is refused but muting still goes through.
        if (!mute && !isOpenMic) {
            AMRTCLogger.info(TAG, " don't open mic but want unmute speaker");
            return;
        }
        submitTask(new Runnable() {
            @Override
            public void run() {
                AMRTCLogger.info(TAG, "mute speaker " + mute);
                // Toggles only the first audio track of the local stream, setting enabled to the
                // inverse of mute.
                if (mLocalStreams != null && mLocalStreams.isLocal() && mLocalStreams.getMediaStream() != null && mLocalStreams.getMediaStream().audioTracks.size() > 0) {
                    mLocalStreams.getMediaStream().audioTracks.get(0).setEnabled(!mute);
                }
            }
        });
    }


    /**
     * 创建 webrtc 连接
     *
     * @param ieceServers ice 协议服务
     */
    private void createPeerConnection(List<AMRTCIceServer> ieceServers) {
        //设置 ice 协商服务
        List<PeerConnection.IceServer> convertServers = new ArrayList<>();
        for (AMRTCIceServer item : ieceServers) {
            convertServers.add(item.convertToWebrtcServer());
        }
        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(convertServers);
        // Continual gathering keeps producing candidates after network changes. Each candidate is
        // signaled through onIceCandidate.
        configuration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        configuration.enableRtpDataChannel = true;
        // Kept in a field because onRenegotiationNeeded reuses it for every offer.
        // connectIceRestart builds its own copy with IceRestart added.
        mMediaConstraints = new MediaConstraints();
        mMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        if (mDataChannelFlag) {
            mMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));
        }
        // Audio reception follows the config flag, while video reception is always offered.
        mMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", isReceiveAudio ? "true" : "false"));
        mMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        mMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        mMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        mMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
        mMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        mPeerConnection = mMediaFactory.createPeerConnectionWithConfiguration(configuration, mMediaConstraints, this);
        // An ordered data channel is created only when enabled in the config. This object observes
        // it, and the same reference is later used by sendData and torn down in destroyConnection.
        if (mDataChannelFlag) {
            DataChannel.Init dataChannelInit = new DataChannel.Init();
            dataChannelInit.ordered = true;
            mDataChannel = mPeerConnection.createDataChannel("SaturnDataChannel", dataChannelInit);
            mDataChannel.registerObserver(this);
            AMRTCLogger.info(TAG, " create data channel ");
        }
        // Starts an AEC dump requested before the peer connection existed, using the remembered
        // path and size limit.
        if (!TextUtils.isEmpty(mAecFilePath)) {
            mMediaFactory.startAecDump(mAecFilePath, mAecDumpLimitSize);
        }
    }


    /**
     * 销毁连接
     */
    private void destroyConnection() {
        // The flag is set only inside the teardown task. A repeated call before that task runs
        // finds the executor already null, so submitTask discards its task.
        if (mIsClosePeerConnection) {
            AMRTCLogger.debug(TAG, "connection has been released");
            return;
        }
        if (mExecutors != null && !mExecutors.isShutdown()) {
            // The stats timer is stopped at once with shutdownNow, which interrupts any sampling
            // run in progress.
            mExecutors.shutdownNow();
            mExecutors = null;
        }

        // Teardown runs on the executor after every task already queued, so pending publish or SDP
        // work finishes first.
        submitTask(new Runnable() {
            @Override
            public void run() {
                AMRTCLogger.info(TAG, "destroy media connection");
                // Set first so that any task submitted from here on is dropped by submitTask.
                mIsClosePeerConnection = true;
                // Stops camera capture for a video stream, or screen capture for a screen stream,
                // and stops local playback in both cases.
                if (mLocalStreams != null && mLocalStreams.isHasVideo()) {
                    AMRTCLogger.info(TAG, "release local view");
                    mMediaFactory.stopCameraCapture();
                    mLocalStreams.stopPlay();
                } else if (mLocalStreams != null && mLocalStreams.isHasScreen()) {
                    mMediaFactory.stopScreenCapture();
                    mLocalStreams.stopPlay();
                }
                mLocalStreams = null;

                for (AMRTCMediaStream item : mRemoteStreams) {
                    AMRTCLogger.info(TAG, "release remote view");
                    item.stopPlay();
                }
                mRemoteStreams.clear();
                if (!TextUtils.isEmpty(mAecFilePath)) {
                    mAecFilePath = "";
                    mMediaFactory.stopAecDump();
                }
                // The data channel is disposed before the peer connection, and the factory is
                // released last, after both.
                if (mDataChannel != null) {
                    mDataChannel.dispose();
                    mDataChannel = null;
                }
                if (mPeerConnection != null) {
                    mPeerConnection.dispose();
                    mPeerConnection = null;
                }
                mMediaFactory.release();
                mMediaFactory = null;
            }
        });

        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            // shutdown, not shutdownNow, so the teardown task just queued still runs. Nulling the
            // field makes later submitTask calls return early.
            mExecutorService.shutdown();
            mExecutorService = null;
        }

    }


    /**
     * 开始播放音频
     *
     * @param path 音频路径
     */
    public void startPlayAudio(final String path) {
        if (mMediaFactory != null) {
            mMediaFactory.startPlayAudio(path);
        }
    }

    public void startAECDump(final String filePath) {
        startAECDump(filePath, -1);
    }

    /**
     * 开始保存 aec 声音文件
     *
     * @param filePath
     * @param fileSizeLimits
     */
    public void startAECDump(final String filePath, final int fileSizeLimits) {
        // The path and limit are stored even without a factory, so createPeerConnection can start
        // the dump later.
        this.mAecFilePath = filePath;
        this.mAecDumpLimitSize = fileSizeLimits;
        if (mMediaFactory != null) {
            mMediaFactory.startAecDump(this.mAecFilePath, this.mAecDumpLimitSize);
        }
    }


    /**
     * 停止保存 aec 声音文件
     */
    public void stopAECDump() {
        // Clearing the path also stops createPeerConnection from starting a dump on its own later.
        this.mAecFilePath = "";
        if (mMediaFactory != null) {
            mMediaFactory.stopAecDump();
        }
    }


    /**
     * 设置媒体运行时配置
     *
     * @param key
     * @param value
     */
    public void setConfigIntVar(int key, int value) {
        if (mMediaFactory != null) {
            mMediaFactory.setConfigIntVar(key, value);
        }
    }

    /**
     * 获取配置
     *
     * @param key
     * @return
     */
    public int getConfigIntVar(int key) {
        if (mMediaFactory == null) {
            // Returns 0 when the factory has been released, so callers cannot tell that case from
            // a stored 0.
            return 0;
        }
        return mMediaFactory.getConfigIntVar(key);
    }


    /**
     * 获取当前视频Track
     *
     * @return
     */
    private VideoTrack getLocalVideoTrack() {
        // Returns a track only for a stream marked local, and only its first video track.
        if (mLocalStreams != null && mLocalStreams.isLocal() &&
                mLocalStreams.getMediaStream() != null && mLocalStreams.getMediaStream().videoTracks.size() > 0) {
            return mLocalStreams.getMediaStream().videoTracks.get(0);
        }
        return null;
    }

    /**
     * 获取当前音频Track
     *
     * @return
     */
    private AudioTrack getLocalAudioTrack() {
        if (mLocalStreams != null && mLocalStreams.isLocal() &&
                mLocalStreams.getMediaStream() != null && mLocalStreams.getMediaStream().audioTracks.size() > 0) {
            return mLocalStreams.getMediaStream().audioTracks.get(0);
        }
        return null;
    }


    /**
     * 打开相机
     */
    public void startCameraCapture() {
        if (mMediaFactory == null) return;
        // Enables the local video track after capture starts. stopCameraCapture mirrors this by
        // disabling it.
        mMediaFactory.startCameraCapture();
        setVideoEnable(true);
    }


    /**
     * 关闭相机
     */
    public void stopCameraCapture() {
        if (mMediaFactory == null) return;
        mMediaFactory.stopCameraCapture();
        setVideoEnable(false);
    }


    /**
     * 视频 track 开关
     *
     * @param enable
     */
    private void setVideoEnable(boolean enable) {
        VideoTrack track = getLocalVideoTrack();
        if (track != null) {
            track.setEnabled(enable);
        }
    }

    /**
     * 音频track 开关
     *
     * @param enable
     */
    public void setAudioEnable(boolean enable) {
        // The request is logged as an event before the track is touched, even when no local audio
        // track exists.
        HashMap<String, String> data = new HashMap<>();
        data.put("enable", String.valueOf(enable));
        AMRTCLogger.event("conference", "AudioEnable", data);
        AMRTCLogger.debug(TAG, "set audio enable " + enable);
        AudioTrack track = getLocalAudioTrack();
        if (track != null) {
            // Stores the requested state once setEnabled succeeds. Without a local audio track,
            // the previous state stays.
            if (track.setEnabled(enable)) {
                audioEnableState = enable;
            }
        }
    }

    public boolean getAudioEnableState() {
        return audioEnableState;
    }

    /**
     * @param enable
     * @hide 开启/关闭音频
     */
    public void enableAudioOutput(boolean enable) {
        AMRTCLogger.debug(TAG, "set audio output enable " + enable);
        if (mMediaFactory != null) {
            mMediaFactory.enableAudioOutput(enable);
        }
    }


    /**
     * 流视频
     *
     * @param streamId 流 id
     * @param enable   是否禁用视频
     */
    public void streamVideo(String streamId, boolean enable) {
        AMRTCLogger.info(TAG, "stream video enable " + streamId + "  enable " + enable);
        // Looks among remote streams first, then the local one. Whether or not a stream is found,
        // a modify message {"video":enable,"stream":id} with no SDP is still sent.
        AMRTCMediaStream stream = findStreamById(streamId);
        if (stream != null && stream.getMediaStream() != null) {
            List<VideoTrack> videoTracks = stream.getMediaStream().videoTracks;
            if (videoTracks.size() > 0) {
                videoTracks.get(0).setEnabled(enable);
            }
        }
        JSONObject content = new JSONObject();
        content.put("video", enable);
        content.put("stream", streamId);
        if (mSignalingConnection != null) {
            mSignalingConnection.sendModifyMessageWithSDP(null, content);
        }
    }


    /**
     * 流是否有声音
     *
     * @param streamId 流 id
     * @param enable   是否禁用音频
     */
    public void streamAudio(String streamId, boolean enable) {
        AMRTCLogger.info(TAG, "stream video enable " + streamId + "  enable " + enable);
        // Same steps as streamVideo for the first audio track. The modify message carries
        // {"audio":enable,"stream":id}.
        AMRTCMediaStream stream = findStreamById(streamId);
        if (stream != null && stream.getMediaStream() != null) {
            List<AudioTrack> audioTracks = stream.getMediaStream().audioTracks;
            if (audioTracks.size() > 0) {
                audioTracks.get(0).setEnabled(enable);
            }
        }
        JSONObject content = new JSONObject();
        content.put("audio", enable);
        content.put("stream", streamId);
        if (mSignalingConnection != null) {
            mSignalingConnection.sendModifyMessageWithSDP(null, content);
        }
    }


    /**
     * 通过Id 查找远端流
     *
     * @param streamId 流id
     * @return AMRTCMediaStream 具体流
     */
    public AMRTCMediaStream findStreamById(String streamId) {
        AMRTCMediaStream result = null;
        // Remote streams are checked before the local one, so an id present in both resolves to
        // the remote entry. Returns null when no stream matches.
        for (AMRTCMediaStream stream : mRemoteStreams) {
            if (stream != null && stream.getStreamId().equals(streamId)) {
                result = stream;
                break;
            }
        }

        if (result == null) {
            if (mLocalStreams != null && mLocalStreams.getStreamId().equals(streamId)) {
                result = mLocalStreams;
            }
        }

        return result;
    }

    /**
     * 当前视频输入的编号
     *
     * @return 视频输入编号
     */
    public int getCurrentVideoInputIndex() {
        if (mMediaFactory == null) return 0;
        return mMediaFactory.getCurrentVideoInputIndex();
    }

    /**
     * 切换摄像头
     *
     * @param index 摄像头编号
     */
    public void changeVideoInputDevice(int index, AMRTCMediaFactory.SwitchDeviceCallBack switchVideoInputCallBack) {
        AMRTCLogger.info(TAG, "change device change video device by index:" + index);
        // Switching is allowed only while a local stream is set and the factory exists. Otherwise
        // it only logs, and the callback is never called.
        if (mLocalStreams != null && mMediaFactory != null) {
            mMediaFactory.changeVideoInputDevice(index, switchVideoInputCallBack);
        } else {
            AMRTCLogger.warn(TAG, "changeVideoInputDevice: there's no camera stream sending yet.");
        }
    }


    /**
     * 切换输入设备
     *
     * @param audioDeviceId 新设备id
     */
    public void changeAudioInputDevice(final String audioDeviceId) {
        // Runs on the executor, so the switch happens after earlier queued work and is dropped
        // after teardown.
        submitTask(new Runnable() {
            @Override
            public void run() {
                AMRTCLogger.info(TAG, "change audio input device " + audioDeviceId);
                if (mMediaFactory == null) {
                    return;
                }
                mMediaFactory.changeAudioInputDevice(audioDeviceId);
            }
        });

    }


    /**
     * 切换输出设备
     *
     * @param audioDevice
     */
    public void changeAudioOutputDevice(final AMRTCAudioManager.AudioDevice audioDevice) {
        AMRTCLogger.info(TAG, "change audio output device " + audioDevice);
        // Applied directly on the caller thread, unlike the input switch.
        mAudioManager.selectAudioDevice(audioDevice);
    }


    /**
     * 获取即时统计数据 是异步调用的，可能会出现 completed 时回调执行的时候，连接已经销毁。
     *
     * @param callback
     */
    public void getInstantStatusForMedia(final AMRTCStatsCallback callback) {
        // Reports failure at once when there is no peer connection or when ICE is CLOSED or
        // FAILED.
        if (mPeerConnection == null || mPeerConnection.iceConnectionState() == PeerConnection.IceConnectionState.CLOSED
                || mPeerConnection.iceConnectionState() == PeerConnection.IceConnectionState.FAILED) {
            AMRTCLogger.info(TAG, "Get Status but peer connection has been released or not null");
            if (callback != null) {
                callback.onCompleted(false, null);
            }
            return;
        }
        // Uses the legacy stats API with a null track, which returns reports for all tracks. The
        // result arrives asynchronously.
        mPeerConnection.getStats(new StatsObserver() {
            @Override
            public void onComplete(StatsReport[] statsReports) {
                // The connection may have closed while stats were gathered, in which case the
                // callback gets false and no reports.
                if (mIsClosePeerConnection) {
                    AMRTCLogger.info(TAG, "get stats but peer connection has been released");
                    if (callback != null) {
                        callback.onCompleted(false, null);
                        return;
                    }
                }
                if (callback != null) {
                    callback.onCompleted(true, statsReports);
                }
            }
        }, null);
    }

    /**
     * 获取统计结果
     *
     * @param statsCollectorCallback
     */
    private void getStatusForMedia(final AMRTCStatsCollectorCallback statsCollectorCallback) {

        getInstantStatusForMedia(new AMRTCStatsCallback() {
            @Override
            public void onCompleted(boolean isCompleted, StatsReport[] statsReports) {
                // A failed sample is dropped without calling the collector, so it neither counts
                // toward mDataCount nor adds data.
                if (!isCompleted) return;
                AMRTCStats amrtcStats = new AMRTCStats();
                Map<String, Object> ssrcSub;
                for (int i = 0; i < statsReports.length; i++) {
                    StatsReport statsReport = statsReports[i];
                    // Only "ssrc" and "VideoBwe" reports are used. Direction comes from whether
                    // the values include "bytesSent" or "bytesRecv".
                    if (TextUtils.equals("ssrc", statsReport.type)) {
                        ssrcSub = convertStatsValuesToMap(statsReport.values);
                        String mediaType = String.valueOf(ssrcSub.get("mediaType"));
                        if (TextUtils.equals("audio", mediaType)) {
                            if (ssrcSub.containsKey("bytesSent")) {
                                // A sending audio SSRC counts only if it appears in the local SDP,
                                // and a receiving one only if it appears in the remote SDP.
                                if (isSSRCInSdp(statsReport.id, true)) {
                                    ssrcSub.put("sendAudio", true);
                                    amrtcStats.audioStats.add(ssrcSub);
                                }
                            } else if (ssrcSub.containsKey("bytesRecv")) {
                                if (isSSRCInSdp(statsReport.id, false)) {
                                    ssrcSub.put("receiveAudio", true);
                                    amrtcStats.audioStats.add(ssrcSub);
                                }
                            }
                        } else if (TextUtils.equals("video", mediaType)) {
                            if (ssrcSub.containsKey("bytesSent")) {
                                // Sending video is matched by track id instead of SDP. The camera
                                // track is flagged sendVideo and the screen track sendScreen.
                                String videoSendId = getSendVideoTrackId();
                                String screenId = getSendScreenTrackId();
                                if (!TextUtils.isEmpty(videoSendId) && videoSendId.equals(ssrcSub.get("trackId"))) {
                                    ssrcSub.put("sendVideo", true);
                                    amrtcStats.videoStats.add(ssrcSub);
                                } else if (!TextUtils.isEmpty(screenId) && screenId.equals(ssrcSub.get("trackId"))) {
                                    ssrcSub.put("sendScreen", true);
                                    amrtcStats.videoStats.add(ssrcSub);
                                }
                            } else if (ssrcSub.containsKey("bytesRecv")) {
                                if (isSSRCInSdp(statsReport.id, false)) {
                                    ssrcSub.put("receiveVideo", true);
                                    amrtcStats.videoStats.add(ssrcSub);
                                }
                            }
                        }

                    } else if ("VideoBwe".equals(statsReport.type)) {
                        ssrcSub = convertStatsValuesToMap(statsReport.values);
                        // Bandwidth values from every VideoBwe report are merged into one map, so
                        // a later report overwrites equal names.
                        amrtcStats.videoBwe.putAll(ssrcSub);
                    }


                }

                if (statsCollectorCallback != null) {
                    statsCollectorCallback.onStatsDelivered(amrtcStats);
                }
            }
        });

    }

    /**
     * 获取统计信息定时器
     *
     * @param statsGroupListener 获取到统计数据回调
     */
    public void startGetStats(final AMRTCStatsGroupListener statsGroupListener) {
        // The first run starts after one second, and each later run starts one second after the
        // previous run returns. Stats results arrive asynchronously.
        mExecutors.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                getStatusForMedia(new AMRTCStatsCollectorCallback() {
                    @Override
                    public void onStatsDelivered(AMRTCStats stats) {
                        mDataCount += 1;
                        handleAllStats(stats); // 1.解析状态
                        // For example, samples 1 to 9 only accumulate. On sample 10, up to three
                        // JSON strings are emitted: recvAudio if any SSRC was seen, recvVideo
                        // likewise, and the send map every time. Then the stats are cleared and
                        // the counter restarts.
                        if (mDataCount == 10) { // 每采集 10 次上报一次
                            if (statsGroupListener != null) {
                                if (recvAudioMap.size() > 0) {
                                    reportMap.clear();
                                    reportMap.put("recvAudio", recvAudioMap);
                                    statsGroupListener.onGetStatsGroup(JSON.toJSONString(reportMap)); //2.回调
                                }
                                if (recvVideoMap.size() > 0) {
                                    reportMap.clear();
                                    reportMap.put("recvVideo", recvVideoMap);
                                    statsGroupListener.onGetStatsGroup(JSON.toJSONString(reportMap)); //2.回调
                                }
                                statsGroupListener.onGetStatsGroup(JSON.toJSONString(sendMap)); //2.回调
                            }
                            clearLocalStats(); // 3.清空统计记录
                            mDataCount = 0;
                        }
                    }
                });
            }
        }, 1, 1, TimeUnit.SECONDS);
    }


    /**
     * 清空合并数据
     */
    private void clearLocalStats() {
        // Receive maps are dropped entirely, while the send map keeps its keys with emptied inner
        // maps.
        recvAudioMap.clear();
        recvVideoMap.clear();
        for (String key : sendMap.keySet()) {
            Map<String, Object> itemSend = sendMap.get(key);
            if (itemSend != null) {
                itemSend.clear();
            }
        }
    }

    /**
     * 统计上报功能统计所有流
     *
     * @param stats 全部统计数据信息
     */
    private void handleAllStats(AMRTCStats stats) {
        // The send map key equals the send flag, so audio snapshots land under "sendAudio" and
        // video under "sendVideo".
        handleState(stats.audioStats, "receiveAudio", recvAudioMap, "sendAudio", "sendAudio");
        handleState(stats.videoStats, "receiveVideo", recvVideoMap, "sendVideo", "sendVideo");
        //发送端视频的带宽属性
        Set<String> keySet = stats.videoBwe.keySet();
        // The bandwidth map is cleared and refilled each sample, so only the latest values are
        // reported.
        Map<String, Object> bweMap = sendMap.get("sendVideoBwe");
        if (bweMap == null) {
            bweMap = new HashMap<>();
            sendMap.put("sendVideoBwe", bweMap);
        } else {
            bweMap.clear();
        }
        for (String ItemKey : keySet) {
            String bweStringKey = mAlisMap.get(ItemKey);
            if (TextUtils.isEmpty(bweStringKey)) {
                bweStringKey = ItemKey;
            }
            bweMap.put(bweStringKey, stats.videoBwe.get(ItemKey));
        }
    }


    /**
     * 统计上报功能统计每一种流
     * 接收数据按 ssrc 累计到 recvMap，发送数据按 sendMapKey 覆盖写入 sendMap
     *
     * @param stats 单路流统计数据
     */
    private void handleState(List<Map<String, Object>> stats, String state, Map<String, Map<String, List<Object>>> recvMap,
                             String sendState, String sendMapKey) {
        for (Map<String, Object> item : stats) {
            // Receive entries are grouped by the "ssrc" value. Every key, including the direction
            // flag itself, is stored under its alias.
            Object audioLost = item.get(state);
            if (audioLost != null && (Boolean) audioLost) { // 接收
                String ssrc = (String) item.get("ssrc");
                Map<String, List<Object>> recvItem = recvMap.get(ssrc);
                if (recvItem == null) {
                    recvItem = new HashMap<>();
                    recvMap.put(ssrc, recvItem);
                }
                Object tempValue;
                String aliasKey;
                for (String statKey : item.keySet()) {
                    tempValue = item.get(statKey);
                    aliasKey = mAlisMap.get(statKey);
                    if (TextUtils.isEmpty(aliasKey)) {
                        aliasKey = statKey;
                    }
                    List<Object> dataList = recvItem.get(aliasKey);
                    // A new alias starts a list with its first value. Later samples append only
                    // for aliases in mStatsList, so other aliases keep the first value of the
                    // window.
                    if (dataList == null) {
                        List<Object> listData = new ArrayList<>();
                        listData.add(tempValue);
                        recvItem.put(aliasKey, listData);
                    } else {
                        if (dataList.size() == 0) { // 首次添加
                            dataList.add(tempValue);
                        } else if (dataList.size() > 0 && mStatsList.contains(aliasKey)) { // 后续添加
                            dataList.add(tempValue);
                        }
                    }

                }
            }

            Object sendFlag = item.get(sendState);
            // Send entries replace the previous snapshot under sendMapKey, so with several sending
            // SSRCs of one kind the last one processed wins.
            if (sendFlag != null && (Boolean) sendFlag) { // 发送
                Map<String, Object> sendItem = sendMap.get(sendMapKey);
                if (sendItem == null) {
                    sendItem = new HashMap<>();
                    sendMap.put(sendMapKey, sendItem);
                }
                sendItem.clear();
                Object tempVar;
                String alikey;
                for (String statKey : item.keySet()) {
                    tempVar = item.get(statKey);
                    alikey = mAlisMap.get(statKey);
                    if (TextUtils.isEmpty(alikey)) {
                        alikey = statKey;
                    }
                    sendItem.put(alikey, tempVar);
                }

            }
        }
    }

    /**
     * webrtc默认返回的map为单独的条目，此处合并为Map
     *
     * @param values
     * @return
     */
    private Map<String, Object> convertStatsValuesToMap(StatsReport.Value[] values) {
        // Flattens the name/value pairs into a map. A repeated name keeps its last value, and a
        // null or empty array gives an empty map.
        Map<String, Object> data = new HashMap<>();
        if (values != null && values.length > 0) {
            Object tempObject;
            for (int i = 0; i < values.length; i++) {
                StatsReport.Value item = values[i];
                tempObject = item.value;
                data.put(item.name, tempObject);
            }
        }
        return data;
    }


    /**
     * 网络抖动重连
     */
    public void connectIceRestart() {
        AMRTCLogger.info(TAG, " connect ice restart ");
        AMRTCLogger.event(TAG, "iceRestart", null);
        // Same constraints as createPeerConnection plus IceRestart, built fresh so the shared
        // constraints are not changed.
        MediaConstraints internalMediaConstraints = new MediaConstraints();
        internalMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        if (mDataChannelFlag) {
            internalMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));
        }
        internalMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", isReceiveAudio ? "true" : "false"));
        internalMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        internalMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
        internalMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        internalMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        internalMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
        internalMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));

        // Called on the caller thread, not the executor. It needs an existing peer connection.
        mPeerConnection.createOffer(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                // A restart offer created while not STABLE is only logged and dropped. Offers from
                // onRenegotiationNeeded are cached instead.
                if (mPeerConnection.signalingState() == PeerConnection.SignalingState.STABLE) {
                    String localSdp = regularSdpString(sessionDescription.description, mRemoteSdp != null ? mRemoteSdp.description : "");
                    mLocalSdp = new SessionDescription(sessionDescription.type, localSdp);
                    AMRTCLogger.info(TAG, " connect ice restart and set local sdp " + mLocalSdp);
                    mPeerConnection.setLocalDescription(new SdpObserver() {
                        @Override
                        public void onCreateSuccess(SessionDescription sessionDescription) {

                        }

                        @Override
                        public void onSetSuccess() {
                            if (mSignalingConnection != null) {
                                // The restarted local SDP goes out as a modify message without
                                // extra content.
                                mSignalingConnection.sendModifyMessageWithSDP(mLocalSdp, null);
                            }
                        }

                        @Override
                        public void onCreateFailure(String s) {

                        }

                        @Override
                        public void onSetFailure(String s) {
                            AMRTCLogger.error(TAG, "set local sdp failed " + s);
                            Map<String, String> errorInfo = new HashMap<>();
                            errorInfo.put("errMsg", "setLocalDescriptionOnFailed");
                            errorInfo.put("errCode", "301");
                            errorInfo.put("value", "signalError");
                            AMRTCLogger.event(TAG, "signalError", errorInfo);
                        }
                    }, mLocalSdp);
                } else {
                    AMRTCLogger.error(TAG, "create offer success and peerConnection state is not stable");
                }
            }

            @Override
            public void onSetSuccess() {

            }

            @Override
            public void onCreateFailure(String s) {
                // Offer creation failure is reported as a signalError event with code 302.
                AMRTCLogger.error(TAG, "create sdp failed with " + s);
                Map<String, String> errorInfo = new HashMap<>();
                errorInfo.put("errMsg", "createOfferFailed");
                errorInfo.put("errCode", "302");
                errorInfo.put("value", "signalError");
                AMRTCLogger.event(TAG, "signalError", errorInfo);
            }

            @Override
            public void onSetFailure(String s) {

            }
        }, internalMediaConstraints);
    }


    /**
     * 处理本地 sdp：调整 opus 参数、插入流标识、按需插入大小流 SIM 分组
     *
     * @param sdp       本地 sdp
     * @param remoteSdp 对端 sdp
     * @return 处理后的 sdp
     */
    private String regularSdpString(String sdp, String remoteSdp) {
        AMRTCMediaStream localStream = this.mLocalStreams;
        int hasVideo = 1;
        // Opus tuning applies only when the local stream is the main one and has an audio track.
        // The other rewrites below do not require this.
        if (localStream != null && this.mLocalStreams.isMain() && this.mLocalStreams.getMediaStream() != null
                && this.mLocalStreams.getMediaStream().audioTracks.size() > 0) {
            OpusParam opusParam = new OpusParam();
            // Fixed settings: 16000 for the average bitrate and playback rate caps, 10 for min
            // ptime, mono, with DTX, in-band FEC and NACK on.
            opusParam.maxAverageBitrate = 16000;
            opusParam.maxPlaybackRate = 16000;
            opusParam.minPtime = 10;
            opusParam.stereo = false;
            opusParam.useDtx = true;
            opusParam.useInbandFec = true;
            opusParam.nack = true;
            // The local aaFec version is parsed as an integer, with a missing value giving 0. A
            // non-numeric value would make Integer.valueOf throw.
            String localAaFec = ALSdpUtils.al_sdpByGetAAFecVersion(sdp);
            if (TextUtils.isEmpty(localAaFec)) {
                opusParam.aaFec = 0;
            } else {
                opusParam.aaFec = Integer.valueOf(localAaFec);
            }
            // Worked cases. Local "1" with remote "1" keeps aaFec 1 and turns FEC and NACK off.
            // Local "1" with no remote SDP yet keeps aaFec 1 with FEC and NACK on. Local "1" with
            // remote "2" sets aaFec 0 with FEC and NACK on.
            if (!TextUtils.isEmpty(remoteSdp)) {
                String remoteAaFec = ALSdpUtils.al_sdpByGetAAFecVersion(remoteSdp);
                // 两端 aaFec 版本一致时关闭 inband fec 和 nack
                if (!TextUtils.isEmpty(remoteAaFec) && !TextUtils.isEmpty(localAaFec) && remoteAaFec.equals(localAaFec)) {
                    opusParam.useInbandFec = false;
                    opusParam.nack = false;
                } else {
                    opusParam.aaFec = 0;
                }
            }
            AMRTCLogger.info(TAG, "modify opus param " + sdp);
            sdp = ALSdpUtils.al_sdpByModifyOpusParam(opusParam, sdp);
        }
        // The stream tag is inserted for any local stream, main or not, using its id and type.
        if (this.mLocalStreams != null) {
            sdp = ALSdpUtils.al_sdpByInsertingSaturnTagWithStreamId(this.mLocalStreams.getStreamId(),
                    this.mLocalStreams.getType(), sdp);
        }
        AMRTCLogger.info(TAG, "al_sdpByInsertingSaturnTagWithStreamId " + sdp);
        // Evaluates to 1 only for a main local stream that has at least one video track, and to 0
        // otherwise.
        int isMainVideo = this.mLocalStreams == null || this.mLocalStreams.getMediaStream() == null
                || !this.mLocalStreams.isMain() || this.mLocalStreams.getMediaStream().videoTracks.size() <= 0 ? 0 : hasVideo;
        // The SIM group is inserted only when simulcast is enabled. The "SIM" substring check
        // keeps an SDP that already contains it from being changed twice.
        if (mUseSimulcast && isMainVideo != 0 && !sdp.contains("SIM")) {
            sdp = ALSdpUtils.al_sdpByInsertingSSRCGroupSIM(sdp);
            AMRTCLogger.info(TAG, "al_sdpByInsertingSSRCGroupSIM " + sdp);
        }
        return sdp;
    }


    /**
     * 收到对端 offer 后创建 answer
     */
    private void createAnswer() {
        AMRTCLogger.debug(TAG, "create answer");
        // Runs on the executor after the remote offer has been applied. The answer constraints
        // carry only the receive flags.
        submitTask(new Runnable() {
            @Override
            public void run() {
                MediaConstraints answerConstraints = new MediaConstraints();
                answerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", isReceiveAudio ? "true" : "false"));
                answerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
                mPeerConnection.createAnswer(new SdpObserver() {
                    @Override
                    public void onCreateSuccess(SessionDescription sessionDescription) {
                        // Proceeds only when the state reads STABLE at creation time. Otherwise
                        // the answer is logged and dropped.
                        if (mPeerConnection.signalingState() == PeerConnection.SignalingState.STABLE) {
                            String localSdp = regularSdpString(sessionDescription.description, mRemoteSdp != null ? mRemoteSdp.description : "");
                            mLocalSdp = new SessionDescription(sessionDescription.type, localSdp);
                            AMRTCLogger.info(TAG, " create answer and set local sdp " + mLocalSdp);
                            mPeerConnection.setLocalDescription(new SdpObserver() {
                                @Override
                                public void onCreateSuccess(SessionDescription sessionDescription) {

                                }

                                @Override
                                public void onSetSuccess() {
                                    if (mSignalingConnection != null) {
                                        // Sent only after the answer has been applied locally, and
                                        // skipped once disconnect has nulled the signaling
                                        // connection.
                                        mSignalingConnection.sendAnswerMessageWithSDP(mLocalSdp);
                                    }
                                }

                                @Override
                                public void onCreateFailure(String s) {

                                }

                                @Override
                                public void onSetFailure(String error) {
                                    // Failure here is only logged, with no signalError event.
                                    AMRTCLogger.error(TAG, "set local sdp failed " + error);
                                }
                            }, mLocalSdp);
                        } else {
                            AMRTCLogger.error(TAG, "create answer success and peerConnection state is not stable");
                        }
                    }

                    @Override
                    public void onSetSuccess() {

                    }

                    @Override
                    public void onCreateFailure(String s) {
                        AMRTCLogger.error(TAG, "create answer failed " + s);
                        Map<String, String> errorInfo = new HashMap<>();
                        errorInfo.put("errMsg", "createAnswerFailed");
                        errorInfo.put("errCode", "303");
                        errorInfo.put("value", "signalError");
                        AMRTCLogger.event(TAG, "signalError", errorInfo);
                    }

                    @Override
                    public void onSetFailure(String s) {

                    }
                }, answerConstraints);
            }
        });
    }


    /************************************************** 媒体服务提供者回调信息 **********************************/

    /**
     * 监听媒体服务初始化成功回调
     */
    @Override
    public void onInitSuccess() {
        // Set before the check below, so a signaling connect arriving later sees the factory as
        // ready.
        mIsFactoryInit = true;
        AMRTCLogger.info(TAG, "peerConnection Factory onInitSuccess success ");
        // Covers signaling having connected first. The peer connection is created here and the
        // Connected event emitted once.
        if (isNeedCreatePeerConnection) {
            AMRTCLogger.info(TAG, "init PeerConnection ");
            createPeerConnection(getIceServersFromParam());
            if (mAMRTCMediaConnectionEventCallback != null) {
                mAMRTCMediaConnectionEventCallback.onRTCConnectionEvent(AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventConnected);
            }
        }
    }




    /************************************************** 信令 socket 回调信息 *****************************/

    /**
     * 信令通道连接成功
     *
     * @param isSuccess
     */
    @Override
    public void connectSignaling(boolean isSuccess) {
        // Failure leaves both flags untouched, so the peer connection is not created.
        if (isSuccess) {
            AMRTCLogger.info(TAG, "connectSignaling success ");
            if (mIsFactoryInit) {
                AMRTCLogger.info(TAG, "init PeerConnection ");
                createPeerConnection(getIceServersFromParam());
                if (mAMRTCMediaConnectionEventCallback != null) {
                    mAMRTCMediaConnectionEventCallback.onRTCConnectionEvent(AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventConnected);
                }
            } else { // 当 peerConnection factory 没有初始化 则需要延迟创建 peerConnection
                isNeedCreatePeerConnection = true;
            }
        }
    }


    /**
     * 远程sdp回调
     *
     * @param sdp
     */
    @Override
    public void getRemoteSdp(String sdp, String type, JSONObject message) {
        // Every type other than "answer" is treated as an offer, so its successful application
        // leads to createAnswer.
        SessionDescription.Type sdpType = SessionDescription.Type.OFFER;
        if ("answer".equals(type)) {
            sdpType = SessionDescription.Type.ANSWER;
        }
        SessionDescription internalSessionDescription = new SessionDescription(sdpType, sdp);
        setRemoteDescriptionInternal(internalSessionDescription);

    }


    /**
     * 设置远端sdp信息
     *
     * @param sdp
     */
    private void setRemoteDescriptionInternal(final SessionDescription sdp) {
        AMRTCLogger.info(TAG, "[SignalingState setting remote sdp]");
        submitTask(new Runnable() {
            @Override
            public void run() {
                // Skipped silently when the peer connection does not exist yet or has been torn
                // down.
                if (mPeerConnection != null) {
                    mPeerConnection.setRemoteDescription(new SdpObserver() {
                        @Override
                        public void onCreateSuccess(SessionDescription sessionDescription) {

                        }

                        @Override
                        public void onSetSuccess() {
                            AMRTCLogger.info(TAG, "set remote sdp success " + sdp.description);
                            // The remote SDP is stored only on success, so regularSdpString and
                            // isSSRCInSdp keep using the previous one after a failure.
                            mRemoteSdp = sdp;
                            if (sdp.type == SessionDescription.Type.OFFER) {
                                createAnswer();
                            }
                        }

                        @Override
                        public void onCreateFailure(String s) {

                        }

                        @Override
                        public void onSetFailure(String error) {
                            // Failure is reported as a signalError event with code 304.
                            AMRTCLogger.error(TAG, "set remote sdp failed  " + error);
                            Map<String, String> errorInfo = new HashMap<>();
                            errorInfo.put("errMsg", "setRemoteDescriptionFailed");
                            errorInfo.put("errCode", "304");
                            errorInfo.put("value", "signalError");
                            AMRTCLogger.event(TAG, "signalError", errorInfo);
                        }
                    }, sdp);
                }
            }
        });
    }

    /**
     * 监听远端流变化
     *
     * @param object
     * @param add    添加还是删除
     */
    @Override
    public void getStreamChange(JSONObject object, boolean add) {
        if (add) {
            // An add message carries a "streams" array. A missing or empty array only logs.
            JSONArray streams = object.getJSONArray("streams");
            if (streams != null && streams.size() > 0) {
                int size = streams.size();
                JSONObject streamCon;
                for (int i = 0; i < size; i++) {
                    streamCon = streams.getJSONObject(i);
                    //拉流个数限制 过滤策略
                    if (isEnableSubscribeLimit) {
                        if (mSubscribeIds.contains(streamCon.getString("id"))) {
                            handleAddStream(streamCon);
                        } else {
                            AMRTCLogger.error(TAG, "on streams add , subscirbeIds no contains current stream , ignore this stream");
                        }
                    } else {
                        handleAddStream(streamCon);
                    }
                }
            } else {
                AMRTCLogger.error(TAG, "on streams add , but streams is empty");
            }

        } else { // 移除
            // A remove message names one stream under "stream". Only the Removed event is raised
            // here, and the entry stays in mRemoteStreams until onRemoveStream.
            AMRTCMediaStream mediaStream = findStreamById(object.getString("stream"));
            if (mediaStream != null && mAMRTCMediaConnectionEventCallback != null) {
                mAMRTCMediaConnectionEventCallback.onStreamEvent(AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamRemoved, mediaStream);
            } else {
                AMRTCLogger.error(TAG, "on streams remove , but stream  is empty");
            }
        }
    }

    private void handleAddStream(JSONObject streamCon) {
        // Creates a placeholder with no MediaStream the first time an id is seen. Re-announcing
        // the same id reuses it, yet Added fires again. onAddStream later attaches the real media.
        AMRTCMediaStream mediaStream = findStreamById(streamCon.getString("id"));
        if (mediaStream == null) {
            AMRTCMediaStreamOptions.Builder streamBuilder = new AMRTCMediaStreamOptions.Builder();
            AMRTCMediaStreamOptions streamOption = streamBuilder.local(false).id(streamCon.getString("id")).mtype(streamCon.getString("mtype"))
                    .display(streamCon.getString("display")).build();
            mediaStream = new AMRTCMediaStream(streamOption, null);
            mRemoteStreams.add(mediaStream);
        }
        if (mAMRTCMediaConnectionEventCallback != null) {
            mAMRTCMediaConnectionEventCallback.onStreamEvent(AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamAdded, mediaStream);
        }
    }


    /**
     * 主被叫呼叫成功信息
     *
     * @param inviteMessage
     */
    @Override
    public void ringSignaling(JSONObject inviteMessage) {
        // getBooleanValue reads a missing "ringback" as false.
        boolean ringing = inviteMessage.getBooleanValue("ringback");

        if (mAMRTCMediaConnectionEventCallback != null) {
            mAMRTCMediaConnectionEventCallback.onRing(ringing);
        }
    }


    /**
     * 接听信息
     *
     * @param sdp
     */
    @Override
    public void answerSignaling(SessionDescription sdp) {
        // The Answer event is emitted right away, before the queued setRemoteDescription has run.
        setRemoteDescriptionInternal(sdp);
        if (mAMRTCMediaConnectionEventCallback != null) {
            mAMRTCMediaConnectionEventCallback.onRTCConnectionEvent(AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventAnswer);
        }
    }


    /**
     * 返回信令错误信息
     *
     * @param responseMessage
     */
    @Override
    public void getSignalResponseError(JSONObject responseMessage) {
        if (mAMRTCMediaConnectionEventCallback != null) {
            // A missing "responseCode" is passed as 0.
            mAMRTCMediaConnectionEventCallback.onSignalError(responseMessage.getIntValue("responseCode"), responseMessage.getString("responseMsg"));
        }
    }


    /**
     * 返回挂断信息
     *
     * @param hangupInfo
     */
    @Override
    public void hangupSignaling(JSONObject hangupInfo, boolean remote) {
        AMRTCLogger.error(TAG, "hangupSignaling , content is " + hangupInfo.toJSONString());
        // A remote hangup is only reported to the app. A local one tears down the connection and
        // any internal transport, then emits Disconnected, and keeps the app callback set.
        if (remote) {
            if (mAMRTCMediaConnectionEventCallback != null) {
                mAMRTCMediaConnectionEventCallback.onHangUp(hangupInfo.getIntValue("causeCode"), hangupInfo.getString("cause"));
            }
        } else {
            destroyConnection();
            destroyTransport();
            if (mAMRTCMediaConnectionEventCallback != null) {
                mAMRTCMediaConnectionEventCallback.onRTCConnectionEvent(AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventDisconnected);
            }
        }
    }


    /**
     * 主叫建立连接失败
     *
     * @param hangupInfo
     */
    @Override
    public void signalingConnectedFailed(JSONObject hangupInfo) {
        AMRTCLogger.error(TAG, "signalingConnectedFailed " + hangupInfo);
        if (mAMRTCMediaConnectionEventCallback != null) {
            mAMRTCMediaConnectionEventCallback.onHangUp(hangupInfo.getIntValue("causeCode"), hangupInfo.getString("cause"));
        }
    }

    /**
     * 网络质量信息
     *
     * @param content
     */
    @Override
    public void onNetGrade(JSONObject content) {
        String streamId = content.getString("stream");
        AMRTCMediaStream mediaStream = findStreamById(streamId);
        if (mAMRTCMediaConnectionEventCallback != null && mediaStream != null) {
            // The grade is stored on the stream before the event, so listeners read the new value.
            mediaStream.updateNetGrade(content.getIntValue("grade"));
            mAMRTCMediaConnectionEventCallback.onStreamEvent(AMRTCMediaStreamEvent.AMRTCMediaConnectionEventNetGrade, mediaStream);
        } else {
            AMRTCLogger.error(TAG, "onNetGrade failed ,can't find stream by Id " + streamId);
        }
    }


    /**
     * 网络状态信息
     *
     * @param content
     */
    @Override
    public void onNetWeak(JSONObject content) {
        String streamId = content.getString("stream");
        AMRTCMediaStream mediaStream = findStreamById(streamId);
        if (mAMRTCMediaConnectionEventCallback != null && mediaStream != null) {
            // Worked cases, compared case-insensitively. Status "weak" gives WEAK. Status
            // "disconnected" gives DISCONNECTED even with weak true. Any other status with weak
            // true gives WEAK. Any other status with weak absent or false gives NORMAL.
            String str = content.getString("status");
            String status = "NORMAL";
            boolean prol = false;
            if (content.containsKey("weak")) {
                prol = content.getBooleanValue("weak");
            }
            if ("DISCONNECTED".equalsIgnoreCase(str)) {
                status = "DISCONNECTED";
            } else if ("WEAK".equalsIgnoreCase(str)) {
                status = "WEAK";
            }
            status = (prol && TextUtils.equals(status, "NORMAL")) ? "WEAK" : status;
            mediaStream.updateNetStatus(status);
            mAMRTCMediaConnectionEventCallback.onStreamEvent(AMRTCMediaStreamEvent.AMRTCMediaConnectionEventNetWeak, mediaStream);
        } else {
            AMRTCLogger.error(TAG, "onNetWeak failed ,can't find stream by Id " + streamId);
        }
    }


    /**
     * 通知关闭指定流的视频
     *
     * @param content
     */
    @Override
    public void onCloseVideo(JSONObject content) {
        String streamId = content.getString("stream");
        AMRTCMediaStream mediaStream = findStreamById(streamId);
        if (mAMRTCMediaConnectionEventCallback != null && mediaStream != null) {
            // Only notifies the app. No local track is changed.
            mAMRTCMediaConnectionEventCallback.onStreamEvent(AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamNotReceive, mediaStream);
        } else {
            AMRTCLogger.error(TAG, " close video failed ,can't find stream by Id " + streamId);
        }
    }


    /**
     * 通知打开指定流视频
     *
     * @param content
     */
    @Override
    public void onOpenVideo(JSONObject content) {
        String streamId = content.getString("stream");
        AMRTCMediaStream mediaStream = findStreamById(streamId);
        if (mAMRTCMediaConnectionEventCallback != null && mediaStream != null) {
            // Only notifies the app, mirroring onCloseVideo.
            mAMRTCMediaConnectionEventCallback.onStreamEvent(AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamReceive, mediaStream);
        } else {
            AMRTCLogger.error(TAG, " open video failed ,can't find stream by Id " + streamId);
        }
    }

    /**
     * 通过回调告诉调用者已经连接/断开通道
     *
     * @param isOpen
     */
    @Override
    public void onGetSignalChannelOpenState(boolean isOpen) {
        if (mAMRTCMediaConnectionEventCallback != null) {
            // Maps the open flag to the signaling-channel open or close event. Nothing is sent
            // when the app callback has been cleared.
            AMRTCMediaConnectionEvent event = isOpen ? AMRTCMediaConnectionEvent.AMRTCMediaConnectionSignalingChannelStateOpen :
                    AMRTCMediaConnectionEvent.AMRTCMediaConnectionSignalingChannelStateClose;
            mAMRTCMediaConnectionEventCallback.onRTCConnectionEvent(event);
        }
    }

    /************************************* ICE 协商状态回调 见 {@link PeerConnection.Observer} ******************************************/


    /**
     * 监听连接构建
     * ICE 服务构建成功或者失败
     *
     * @param newState
     */
    @Override
    public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
        AMRTCLogger.info(TAG, "onIceConnectionChange" + newState);
        // Handled on the executor, so state reactions stay ordered with other queued
        // peer-connection work and stop after teardown.
        submitTask(new Runnable() {
            @Override
            public void run() {
                switch (newState) {
                    case NEW:
                        // 初始化状态
                        break;
                    case CHECKING:
                        break;
                    // CONNECTED and COMPLETED share one path. The success event fires only on the
                    // first of them until FAILED or CLOSED resets the flag.
                    case CONNECTED:
                    case COMPLETED:
                        //信令交互完成 客户端和服务端可以通过c-s的方式进行连接
                        if (!mMediaNegotiationSuccess) {
                            AMRTCLogger.info(TAG, "[IceConnectionState]:RTCIceConnectionStateCompleted");
                            mMediaNegotiationSuccess = true;
                            if (mAMRTCMediaConnectionEventCallback != null) {
                                mAMRTCMediaConnectionEventCallback.onRTCConnectionEvent(AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventMediaNegotiationSuccess);
                            }
                        }
                        break;
                    case FAILED:
                        AMRTCLogger.error(TAG, "[IceConnectionState]:RTCIceConnectionStateFailed");
                        mMediaNegotiationSuccess = false;
                        if (mAMRTCMediaConnectionEventCallback != null) {
                            mAMRTCMediaConnectionEventCallback.onRTCConnectionEvent(AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventMediaNegotiationFailed);
                        }
                        break;
                    // DISCONNECTED is only logged and does not reset the success flag, so
                    // recovering to CONNECTED raises no new event.
                    case DISCONNECTED:
                        AMRTCLogger.error(TAG, "[IceConnectionState]:RTCIceConnectionStateDisconnected");
                        break;
                    case CLOSED:
                        mMediaNegotiationSuccess = false;
                        AMRTCLogger.warn(TAG, "[IceConnectionState]:RTCIceConnectionStateClosed");
                        break;
                }
            }
        });
    }


    @Override
    public void onIceConnectionReceivingChange(boolean connType) {

    }

    /************************************ ice **********************/

    @Override
    public void onIceGatheringChange(final PeerConnection.IceGatheringState newState) {
        submitTask(new Runnable() {
            @Override
            public void run() {
                AMRTCLogger.info(TAG, "[onIceGatheringChange]: " + newState);
                // When gathering completes, an "end-of-candidates" sentinel is sent in place of a
                // candidate object.
                if (newState == PeerConnection.IceGatheringState.COMPLETE) {
                    JSONObject content = new JSONObject();
                    content.put("candidate", "end-of-candidates");
                    if (mSignalingConnection != null) {
                        mSignalingConnection.sendInfoMessageWithSDP("candidate", content);
                    }
                }
            }
        });

    }


    @Override
    public void onIceCandidate(final IceCandidate iceCandidate) {
        submitTask(new Runnable() {
            @Override
            public void run() {
                AMRTCLogger.info(TAG, "[onIceCandidate] iceCandidate" + iceCandidate);
                // Signals each candidate as {"candidate":{"sdpMLineIndex","sdpMid","candidate"}}
                // through an info message.
                JSONObject content = new JSONObject();
                JSONObject candidate = new JSONObject();
                content.put("candidate", candidate);
                candidate.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);
                candidate.put("sdpMid", iceCandidate.sdpMid);
                candidate.put("candidate", iceCandidate.sdp);

                if (mSignalingConnection != null) {
                    mSignalingConnection.sendInfoMessageWithSDP("candidate", content);
                }
                // 解析ICE协议类型
                Map<String, Object> iceCandidateMap = convertIceCandidateToMap(iceCandidate.sdp);
                String sdpType = iceCandidateMap.get("type").toString();
                // Collects the distinct candidate types into a comma list. For example, "host"
                // then "srflx" gives "host, srflx", and a later "host" is not added twice.
                if (TextUtils.isEmpty(mIceCandidateStage)) {
                    mIceCandidateStage = sdpType;
                } else {
                    if (!mIceCandidateStage.contains(sdpType)) {
                        mIceCandidateStage = String.format("%s, %s", mIceCandidateStage, sdpType);
                    }
                }
            }
        });

    }


    /**
     * 转化ICE
     *
     * @param sdp
     * @return 解析 ice 协议数据
     */
    private Map<String, Object> convertIceCandidateToMap(String sdp) {
        Map<String, Object> result = new HashMap<>();
        String candidateStr = "candidate:";
        // Splits the text after "candidate:" on single spaces and assigns fields by position, per
        // the SDP candidate grammar. Positions are foundation 0, component 1, protocol 2, priority
        // 3, address 4, port 5 and type 7, with the "typ" keyword at 6. Fewer than eight tokens
        // give an empty map.
        int index = sdp.indexOf(candidateStr);
        if (index > -1) {
            sdp = sdp.substring(index + candidateStr.length());
            String[] sdpArray = sdp.split(" ");
            if (sdpArray.length >= 8) {
                result.put("component", sdpArray[1]);
                result.put("type", sdpArray[7]);
                result.put("foundation", sdpArray[0]);
                result.put("protocol", sdpArray[2]);
                result.put("address", sdpArray[4]);
                result.put("port", sdpArray[5]);
                result.put("priority", sdpArray[3]);
                result.put("fields", sdpArray);
            }
        }
        return result;
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {

    }

    @Override
    public void onAddStream(final MediaStream mStream) {
        AMRTCLogger.info(TAG, " webrtc add remote stream: " + mStream.getId());
        submitTask(new Runnable() {
            @Override
            public void run() {
                // An announced placeholder with no media gets the new MediaStream. An id that is
                // unknown, or whose entry already has media, gets a new local=false entry
                // appended.
                String streamId = mStream.getId();
                AMRTCLogger.info(TAG, "add remote stream: " + streamId);
                AMRTCMediaStream mediaStream = findStreamById(streamId);
                if (mediaStream != null && mediaStream.getMediaStream() == null) {
                    mediaStream.setMediaStream(mStream);
                } else {
                    AMRTCMediaStreamOptions streamOptions = new AMRTCMediaStreamOptions.Builder()
                            .id(streamId).local(false).build();
                    mediaStream = new AMRTCMediaStream(streamOptions, mStream, null);
                    mRemoteStreams.add(mediaStream);
                }
                // When the config does not receive audio, the stream's audio is disabled, which
                // also sends a modify message.
                if (!isReceiveAudio) {
                    AMRTCLogger.info(TAG, "disable audio for " + streamId);
                    streamAudio(streamId, false);
                }
                // Every new remote stream triggers a video modify message: enabled unless the
                // controller asks to disable it.
                if (mMediaStreamController == null || !mMediaStreamController.shouldDisableVideo(streamId)) {
                    streamVideo(streamId, true);
                } else {
                    AMRTCLogger.info(TAG, "disable video for " + streamId);
                    streamVideo(streamId, false);
                }

                if (mAMRTCMediaConnectionEventCallback != null) {
                    mAMRTCMediaConnectionEventCallback.onStreamEvent(AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamSubscribed, mediaStream);
                }
            }
        });

    }


    @Override
    public void onRemoveStream(final MediaStream mStream) {
        submitTask(new Runnable() {
            @Override
            public void run() {
                String streamId = mStream.getId();
                AMRTCLogger.info(TAG, "remove remote stream: " + streamId);
                AMRTCMediaStream mediaStream = findStreamById(streamId);
                // The entry is removed from the list and detached before the UnSubscribed event.
                // It is closed only after listeners have seen it.
                if (mediaStream != null) {
                    mRemoteStreams.remove(mediaStream);
                    mediaStream.setMediaStream(null);
                    if (mAMRTCMediaConnectionEventCallback != null) {
                        mAMRTCMediaConnectionEventCallback.onStreamEvent(AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamUnSubscribed, mediaStream);
                    }
                    mediaStream.close();
                }
            }
        });

    }


    @Override
    public void onRenegotiationNeeded() {
        // Checked on the callback thread, so once teardown has started no new offer is queued.
        if (mIsClosePeerConnection) {
            AMRTCLogger.warn(TAG, "onRenegotiationNeeded but peerConnection close or localStream is null");
            return;
        }
        submitTask(new Runnable() {
            @Override
            public void run() {
                AMRTCLogger.info(TAG, " creating local sdp");
                if (mPeerConnection == null || mPeerConnection.signalingState() == PeerConnection.SignalingState.CLOSED) {
                    return;
                }

                // Creates the offer with the shared mMediaConstraints from createPeerConnection.
                mPeerConnection.createOffer(new SdpObserver() {
                    @Override
                    public void onCreateSuccess(final SessionDescription mSessionDescription) {
                        // In STABLE state the offer is rewritten, applied, then sent as an invite
                        // the first time and as a modify message afterwards.
                        if (mPeerConnection.signalingState() == PeerConnection.SignalingState.STABLE) {
                            AMRTCLogger.info(TAG, " get sdp " + mSessionDescription.description);
                            String localSdp = regularSdpString(mSessionDescription.description, mRemoteSdp != null ? mRemoteSdp.description : "");
                            mLocalSdp = new SessionDescription(mSessionDescription.type, localSdp);
                            AMRTCLogger.info(TAG, "set local sdp " + localSdp);
                            mPeerConnection.setLocalDescription(new SdpObserver() {
                                @Override
                                public void onCreateSuccess(SessionDescription sessionDescription) {

                                }

                                @Override
                                public void onSetSuccess() {
                                    AMRTCLogger.info(TAG, "set local sdp success");
                                    if (mIsFirstCreateSDP) {
                                        if (mSignalingConnection != null) {
                                            mSignalingConnection.sendInviteMessageWithSDP(mLocalSdp);
                                        }
                                        mIsFirstCreateSDP = false;
                                    } else {
                                        if (mSignalingConnection != null) {
                                            mSignalingConnection.sendModifyMessageWithSDP(mLocalSdp, null);
                                        }
                                    }
                                }

                                @Override
                                public void onCreateFailure(String s) {

                                }

                                @Override
                                public void onSetFailure(String error) {
                                    AMRTCLogger.info(TAG, "set local sdp failed  " + error);
                                    Map<String, String> errorInfo = new HashMap<>();
                                    errorInfo.put("errMsg", "setLocalDescriptionFailed");
                                    errorInfo.put("errCode", "301");
                                    errorInfo.put("value", "signalError");
                                    AMRTCLogger.event(TAG, "signalError", errorInfo);
                                }
                            }, mLocalSdp);

                        } else if (mPeerConnection.signalingState() != PeerConnection.SignalingState.CLOSED) {
                            AMRTCLogger.debug(TAG, "peerConnection.signalingState is not RTCSignalingStateStable");
                            mCacheLocalSessionDescription.offer(mSessionDescription);
                        }
                    }

                    @Override
                    public void onSetSuccess() {

                    }

                    @Override
                    public void onCreateFailure(String s) {
                        AMRTCLogger.error(TAG, "create sdp failed with " + s);
                    }

                    @Override
                    public void onSetFailure(String s) {

                    }
                }, mMediaConstraints);
            }
        });

    }

    /******************** 信令状态  见{@link PeerConnection.Observer#onSignalingChange} **********************/
    @Override
    public void onSignalingChange(final PeerConnection.SignalingState signalingState) {
        AMRTCLogger.info(TAG, "[onSignalingChange]: " + signalingState);
        submitTask(new Runnable() {
            @Override
            public void run() {
                switch (signalingState) {
                    case STABLE:
                        // Each STABLE transition handles at most one item, and cached actions win
                        // over cached SDPs. A replayed action calls the public method again, which
                        // re-checks the state and may queue itself again.
                        if (mCacheMediaStreamActions.size() > 0) {  // 缓存的接口调用
                            AMRTCLogger.info(TAG, "[onSignalingChange stable and handle cache action ] ");
                            AMRTCMediaStreamAction action = mCacheMediaStreamActions.poll();
                            AMRTCLogger.info(TAG, "[handle cache action ]  " + action);
                            // Keys must match the strings offered by publishStream,
                            // unPublishStream, subscribeStream and unsubscribeStream. An unknown
                            // key is dropped silently.
                            switch (action.mediaAction) {
                                case "publish":
                                    addStream(action.mediaStream);
                                    break;
                                case "unPublish":
                                    removeStream(action.mediaStream);
                                    break;
                                case "subscribe":
                                    subscribeStream(action.mediaStream);
                                    break;
                                case "unSubscribe":
                                    unsubscribeStream(action.mediaStream);
                                    break;
                            }
                        } else if (mCacheLocalSessionDescription.size() > 0) {
                            // The cached offer is rewritten now, so it reflects the current local
                            // stream and remote SDP. It follows the same invite-then-modify rule
                            // as onRenegotiationNeeded.
                            final SessionDescription sessionDescription = mCacheLocalSessionDescription.poll();
                            final String localSdp = regularSdpString(sessionDescription.description, mRemoteSdp != null ? mRemoteSdp.description : "");
                            mLocalSdp = new SessionDescription(sessionDescription.type, localSdp);
                            AMRTCLogger.info(TAG, "on signal change set local sdp " + localSdp);
                            mPeerConnection.setLocalDescription(new SdpObserver() {
                                @Override
                                public void onCreateSuccess(SessionDescription sessionDescription) {

                                }

                                @Override
                                public void onSetSuccess() {
                                    AMRTCLogger.info(TAG, "set local sdp success");
                                    if (mIsFirstCreateSDP) {
                                        if (mSignalingConnection != null) {
                                            mSignalingConnection.sendInviteMessageWithSDP(mLocalSdp);
                                        }
                                        mIsFirstCreateSDP = false;
                                    } else {
                                        if (mSignalingConnection != null) {
                                            mSignalingConnection.sendModifyMessageWithSDP(mLocalSdp, null);
                                        }
                                    }

                                }

                                @Override
                                public void onCreateFailure(String s) {

                                }

                                @Override
                                public void onSetFailure(String error) {
                                    AMRTCLogger.info(TAG, "set local sdp failed  " + error);
                                    Map<String, String> errorInfo = new HashMap<>();
                                    errorInfo.put("errMsg", "setLocalDescriptionFailed");
                                    errorInfo.put("errCode", "301");
                                    errorInfo.put("value", "signalError");
                                    AMRTCLogger.event(TAG, "signalError", errorInfo);
                                }
                            }, mLocalSdp);
                        }
                        break;
                    case CLOSED:
                        mMediaNegotiationSuccess = false;
                        break;
                    default:
                        break;
                }

            }
        });

    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {

    }


    @Override
    public void onTrack(RtpTransceiver rtpTransceiver) {

    }

    @Override
    public void onDataChannel(final DataChannel mDataChannel) {

    }


    /********************** 数据通道相关回调 见{@link DataChannel.Observer} ***************************************/

    /**
     * 数据获取回调
     */
    @Override
    public void onMessage(final DataChannel.Buffer buffer) {
        ByteBuffer data = buffer.data;
        String strData;
        // Both branches decode the bytes as UTF-8.
        if (data.hasArray()) {
            strData = new String(data.array(), Charset.forName("UTF-8"));
        } else {
            byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            strData = new String(bytes, Charset.forName("UTF-8"));
        }
        if (!TextUtils.isEmpty(strData)) {
            AMRTCLogger.info(TAG, "handle data channel msg " + strData);
            try {
                // A signal message whose "response" is missing or false is a request. For
                // "sub_video", the "small" and "main" flags drive the simulcast encodings, and any
                // request is then echoed back with response true. Responses are never echoed,
                // which stops endless replies. For example, small true and main false activates
                // encoding 0, deactivates encoding 1 and sends the reply.
                JSONObject receivObject = JSON.parseObject(strData);
                String type = receivObject.getString("type");
                if (TextUtils.equals(type, "signal")) {
                    JSONObject signalObject = receivObject.getJSONObject("content");
                    if (signalObject != null) {
                        Boolean response = signalObject.getBoolean("response");
                        if (response == null || !response) { // 表示本地收到
                            if ("sub_video".equalsIgnoreCase(signalObject.getString("cmd"))) {
                                Boolean isHDOpen = signalObject.getBoolean("main");
                                changeLocalVideo(signalObject.getBoolean("small"), isHDOpen);
                            }
                            signalObject.put("response", true);
                            sendData(receivObject.toJSONString());
                        }
                    }

                }
            } catch (Exception e) {
                // Parse errors are only logged. The raw text is still passed to onData below,
                // whatever its type.
                AMRTCLogger.error(TAG, " handle data channel msg error", e);
            }
        }


        if (mAMRTCMediaConnectionEventCallback != null) {
            mAMRTCMediaConnectionEventCallback.onData(strData);
        }
    }


    /**
     * 接收端切换大小流
     *
     * @param isLowResOpen  小流是否打开
     * @param isLHighOpenen 高流是否打开
     */
    private void changeLocalVideo(Boolean isLowResOpen, Boolean isLHighOpenen) {
        // A no-op without a camera sender. Encoding 0 follows the low-resolution flag and encoding
        // 1 the high one, and a null flag or a missing encoding leaves that layer unchanged.
        if (mCameraRtpSender != null) {
            AMRTCLogger.info(TAG, "change local video " + isLowResOpen + "   isHDopen " + isLHighOpenen);
            RtpParameters mRtpParameters = mCameraRtpSender.getParameters();
            if (mRtpParameters != null && mRtpParameters.encodings != null) {
                if (null != isLowResOpen && mRtpParameters.encodings.size() > 0)
                    mRtpParameters.encodings.get(0).active = isLowResOpen;
                if (null != isLHighOpenen && mRtpParameters.encodings.size() > 1)
                    mRtpParameters.encodings.get(1).active = isLHighOpenen;
            }
            // The edited parameters are written back whole so the active flags take effect without
            // renegotiation.
            mCameraRtpSender.setParameters(mRtpParameters);
        }
    }

    @Override
    public void onBufferedAmountChange(long l) {

    }

    /********************* 数据通道状态监听 见 {@link DataChannel.Observer} *****************************/
    @Override
    public void onStateChange() {
        // Handled on the executor. Only CLOSED and OPEN raise events, and only while the peer
        // connection's signaling state is not CLOSED.
        submitTask(new Runnable() {
            @Override
            public void run() {
                if (mDataChannel == null || mPeerConnection == null) {
                    return;
                }
                AMRTCLogger.info(TAG, "[dataChannel onStateChange]:" + mDataChannel.state());

                if (mDataChannel.state() == DataChannel.State.CLOSED
                        && mPeerConnection.signalingState() != PeerConnection.SignalingState.CLOSED) {
                    if (mAMRTCMediaConnectionEventCallback != null) {
                        mAMRTCMediaConnectionEventCallback.onRTCConnectionEvent(AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventDataChannelConnectedFailed);
                    }
                } else if (mDataChannel.state() == DataChannel.State.OPEN &&
                        mPeerConnection.signalingState() != PeerConnection.SignalingState.CLOSED) {
                    if (mAMRTCMediaConnectionEventCallback != null) {
                        mAMRTCMediaConnectionEventCallback.onRTCConnectionEvent(AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventDataChannelConnected);
                    }
                }
            }
        });
    }

    /************************ webrtc 层回调信息 ********************************************/
    @Override
    public void onWebRtcMsg(int isOnline) {
        AMRTCLogger.debug(TAG, "onWebRtcMsg : " + isOnline);
        // Passes the value through to the app callback unchanged.
        if (mAMRTCMediaConnectionEventCallback != null) {
            mAMRTCMediaConnectionEventCallback.onWebRtcMsg(isOnline);
        }

    }

    @Override
    public void onGetSignalStateToSls(JSONObject flag) {

    }


    /*********************************************** internal function ************************************************************/

    /**
     * 查看 ssrc 是否 在sdp中
     *
     * @param bane
     * @return
     */
    boolean isSSRCInSdp(String bane, boolean isLocal) {
        // Takes the report id from index 5 up to ten characters before its end, and looks for that
        // text in the local SDP for sending or the remote SDP for receiving. An empty substring or
        // a missing SDP gives false, and an id shorter than 15 characters throws.
        String ssrcString = bane.substring(5, bane.length() - 10);
        if (isLocal && mLocalSdp != null) {
            if (!TextUtils.isEmpty(ssrcString) && mLocalSdp.description.contains(ssrcString)) {
                return true;
            }
        } else {
            if (!isLocal && mRemoteSdp != null) {
                if (!TextUtils.isEmpty(ssrcString) && mRemoteSdp != null && mRemoteSdp.description.contains(ssrcString)) {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * 获取视频发送流的 id
     *
     * @return
     */
    private String getSendVideoTrackId() {
        // An empty string means there is no local video track. Callers treat it as no match.
        if (mLocalStreams != null && mLocalStreams.isLocal() &&
                mLocalStreams.getMediaStream() != null && mLocalStreams.getMediaStream().videoTracks.size() > 0) {
            return mLocalStreams.getMediaStream().videoTracks.get(0).id();
        }
        return "";
    }

    /**
     * Unlike getSendVideoTrackId, this requires the screen flag rather than the local flag on the
     * stream.
     */
    String getSendScreenTrackId() {
        if (mLocalStreams != null && mLocalStreams.isHasScreen() &&
                mLocalStreams.getMediaStream() != null && mLocalStreams.getMediaStream().videoTracks.size() > 0) {
            return mLocalStreams.getMediaStream().videoTracks.get(0).id();
        }
        return "";
    }


    public void dtmf(int dtmf) {
        // dtmf 暂未实现
    }

    public void stopScreenShare(AMRTCMediaStream amrtcMediaStream) {
        // 屏幕共享暂未实现
    }

}
