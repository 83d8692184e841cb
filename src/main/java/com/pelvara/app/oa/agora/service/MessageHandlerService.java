/*
 * Runs an Agora call as a started foreground Android service that outlives its screens. While the
 * call lasts it tracks the participant set, sends periodic heartbeats over MQTT and, for
 * inviteType 1, drops invitees who never join. Callers start it through start(), and
 * onStartCommand reads the extras back through loadExtras. Rtc and message callbacks arrive
 * through the public methods. Screen changes arrive through the EventBus onEventMainThread
 * handlers. Most callbacks turn their input into an EventBus event that is posted at once when
 * viewMode is 1 and queued in pendingEvents otherwise; in viewMode 3, events about targetUser are
 * also posted directly. Ending goes from hangUp to reportHangout, whose request's onFinish runs
 * finishService, which releases Agora and stops the service.
 */
package com.pelvara.app.oa.agora.service;

import com.pelvara.app.oa.agora.utils.AgoraUtils;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.pelvara.app.oa.R;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.agora.manager.AgoraManager;
import com.pelvara.app.oa.agora.activity.VideoFullScreenActivity;
import com.pelvara.app.oa.agora.event.AudioMuteEvent;
import com.pelvara.app.oa.agora.event.CallResultEvent;
import com.pelvara.app.oa.agora.event.CallStateEvent;
import com.pelvara.app.oa.agora.event.ParticipantsLeftEvent;
import com.pelvara.app.oa.agora.event.CloseScreenEvent;
import com.pelvara.app.oa.agora.event.MinimizeEvent;
import com.pelvara.app.oa.agora.event.NetworkSpeedEvent;
import com.pelvara.app.oa.agora.event.RemoteVideoDecodedEvent;
import com.pelvara.app.oa.agora.event.ServiceLeaveEvent;
import com.pelvara.app.oa.agora.event.UserJoinEvent;
import com.pelvara.app.oa.agora.event.UserPreJoinEvent;
import com.pelvara.app.oa.agora.event.VideoMuteEvent;
import com.pelvara.app.oa.agora.call.CallManager;
import com.pelvara.app.oa.agora.call.CallSession;
import com.pelvara.app.oa.agora.model.AgoraUserData;
import com.pelvara.app.oa.agora.model.CancelInfoModel;
import com.pelvara.app.oa.agora.model.HeartbeatInfoModel;
import com.pelvara.app.oa.agora.model.HeartbeatMessageModel;
import com.pelvara.app.oa.agora.model.InviteInfoModel;
import com.pelvara.app.oa.agora.model.LeaveInfoModel;
import com.pelvara.app.oa.app.MQTTAction;
import com.lanritor.contact.UserObj;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import io.agora.rtc.IRtcEngineEventHandler;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MessageHandlerService extends Service {

    /**
     * Set in onCreate and cleared in finishService, so getInstance returns null before the service
     * is created and after the call has finished.
     */
    private static MessageHandlerService instance;

    private static final String TAG = MessageHandlerService.class.getSimpleName();

    /**
     * Both start from the display size in onCreate, and the public setters let screens overwrite
     * them.
     */
    int screenWidth;
    int thumbSize;

    /**
     * Decides how events are delivered: 1 posts them at once, minimize sets 2 while the floating
     * call window is shown, and opening the full-screen view sets 3. Any value other than 1 queues
     * events in pendingEvents.
     */
    int viewMode = 1;
    /**
     * Overwritten from the start intent, where a missing extra reads as 1, so this initial 2 only
     * survives when onStartCommand gets a null intent. Value 1 turns on the invite countdown and
     * makes onDestroy stop the alerts.
     */
    private int inviteType = 2;
    private int callingType = 0;
    /**
     * Sent inside ServiceLeaveEvent by finishService; it stays 0 unless onUsersDeleted finds the
     * signed-in user among the removed ids and sets it to 2.
     */
    int leaveReason = 0;

    private String channelId;
    private Long ownerId;
    /**
     * markStart sets both to the same instant. The heartbeat uses their equality to recognise its
     * first run, and reportHangout measures talk time and the time since the last heartbeat from
     * them.
     */
    private long lastActiveMillis = 0;
    private long startMillis = 0;

    /**
     * Events held back while viewMode is not 1. postPendingEvents replays them in the order
     * queued, and both minimize and the full-screen switch clear the list first.
     */
    ArrayList<Object> pendingEvents = new ArrayList<>();
    private AgoraUserData targetUser = new AgoraUserData();
    /**
     * Replaced from the intent, from the full-screen event and by minimize. initInviteTimers seeds
     * countdowns from it, and in the floating window a single-entry list makes a remote quit end
     * the call.
     */
    private ArrayList<AgoraUserData> inviteUsers = new ArrayList<>();
    /**
     * Ids counted as in the call. The LinkedHashSet keeps insertion order and ignores repeated
     * adds. Several leave paths hang up in the floating window once it becomes empty.
     */
    private Set<Long> channelUserIds = new LinkedHashSet<>();
    private Map<String, Boolean> userMuteStates = new HashMap<>();

    private CallManager callManager;
    Vibrator vibrator;
    MediaPlayer mediaPlayer;
    CallSession callSession;

    /**
     * Posts every queued event on the calling thread in queue order and leaves the list as it is.
     */
    public void postPendingEvents() {
        for (Object postEvent : pendingEvents) {
            EventBus.getDefault().post(postEvent);
        }
    }

    public void setViewMode(int mode) {
        viewMode = mode;
    }
    public int getViewMode() {
        return viewMode;
    }
    public int getThumbSize() {
        return thumbSize;
    }
    public void setThumbSize(int thumbSize) {
        this.thumbSize = thumbSize;
    }
    public int getScreenWidth() {
        return screenWidth;
    }
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }
    public static MessageHandlerService getInstance() {
        return instance;
    }
    public String getChannelId() {
        return channelId;
    }

    /**
     * Totals from the previous rtc stats, so updateNetworkSpeed can compute a rate from the
     * difference. They start at zero, so the first rate covers everything since the call began.
     */
    private int lastRxBytes = 0;
    private int lastTxBytes = 0;
    private int lastDuration = 0;

    /**
     * Per-user invite state for the kick-out countdown. Status 16, set by addUsers, counts down;
     * status 32, set by onUserJoined, stops the count. Entries leave the map on timeout, leave or
     * removal.
     */
    private Map<Long, AgoraUserData> userDataById=new HashMap<>();

    /**
     * A null field means the timer is not running. This lets the start methods run again without
     * scheduling a second timer, and lets teardown cancel each timer exactly once.
     */
    private Timer heartbeatTimer;
    private Timer kickOutTimer;

    /**
     * Packs the call setup into the extras that loadExtras reads back. channelUserIds must be a
     * Serializable set such as LinkedHashSet, or the cast throws ClassCastException.
     */
    public static void start(Context context, int inviteType, String channelId, int callingType, AgoraUserData agoraUserData, ArrayList<AgoraUserData> agoraUserDatas, Set<Long> channelUserIds, Long ownerId) {
        Intent starter = new Intent(context, MessageHandlerService.class);
        starter.putExtra("EXTRA_INVITE_TYPE", inviteType);
        starter.putExtra("EXTRA_CHANNEL_ID", channelId);
        starter.putExtra("EXTRA_CALLING_TYPE", callingType);
        starter.putExtra("EXTRA_TARGET_USER", agoraUserData);
        starter.putExtra("EXTRA_INVITE_USER_LIST", agoraUserDatas);
        starter.putExtra("EXTRA_USERS_IN_CHANNEL", (Serializable) channelUserIds);
        starter.putExtra("EXTRA_OWNER_ID", ownerId);
        context.startService(starter);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registering here, before any start command, makes sure the onEventMainThread handlers
        // receive screen events for the whole life of the service.
        EventBus.getDefault().register(this);
        startForegroundNotification();
        screenWidth= (int) Utils.getScreenWidth(this);
        // The cast binds before the division, so a screen 1920 pixels high gives 1920 / 5 = 384
        // with integer division.
        thumbSize= (int) Utils.getScreenHeight(this)/5;

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips loadExtras, so the fields keep the values they already hold.
        if(intent!=null){
            loadExtras(intent);
        }
        AgoraManager.getInstance().attach(this);
        // Only invite type 1 seeds 60-tick countdowns for the invite list and starts the
        // once-a-second kick-out timer.
        if(inviteType==1){
            initInviteTimers();
            startKickOutTimer();
        }
        // markStart runs on every start command and resets the talk-time origin, while
        // startHeartbeat does nothing when its timer already exists.
        startTimers();

        // START_REDELIVER_INTENT asks the system to restart the service with its last intent if
        // the process is killed, so the call setup can be reloaded.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        if (inviteType == 1) {
            stopAlerts();
        }
        EventBus.getDefault().unregister(this);
        stopForeground(true);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Defaults used when an extra is missing: inviteType 1, callingType 0 and ownerId -1.
     */
    private void loadExtras(Intent intent) {
        inviteType = intent.getIntExtra("EXTRA_INVITE_TYPE", 1);
        channelId = intent.getStringExtra("EXTRA_CHANNEL_ID");
        callingType=intent.getIntExtra("EXTRA_CALLING_TYPE",0);
        targetUser = (AgoraUserData) intent.getSerializableExtra("EXTRA_TARGET_USER");
        inviteUsers = (ArrayList<AgoraUserData>) intent.getSerializableExtra("EXTRA_INVITE_USER_LIST");
        // An unchecked raw cast; the set keeps whatever implementation the sender passed to
        // start().
        channelUserIds = (Set) intent.getSerializableExtra("EXTRA_USERS_IN_CHANNEL");
        ownerId=intent.getLongExtra("EXTRA_OWNER_ID",-1L);
    }

    private void startTimers() {
        markStart();
        startHeartbeat(15000);
    }

    private void markStart() {
        startMillis = System.currentTimeMillis();
        lastActiveMillis = startMillis;
    }

    /**
     * Runs on its own Timer thread: first immediately, then every anInterval milliseconds at a
     * fixed rate (15000 from startTimers).
     */
    private void startHeartbeat(long anInterval) {
        if (null == heartbeatTimer) {
            heartbeatTimer = new Timer();
            heartbeatTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    HeartbeatInfoModel model = new HeartbeatInfoModel();
                    model.tenantId = StringUtils.toLong(Account.getInstance().getOrganizationId());
                    model.userId = StringUtils.toLong(Account.getInstance().getUserId());
                    model.type="1";
                    model.sessionId = channelId;
                    long currentTimeMillis = System.currentTimeMillis();
                    // Formatting to seconds and parsing back drops the milliseconds, so gaps are
                    // whole-second differences. For example, last 12:00:00.200 and now
                    // 12:00:15.900 become 12:00:00 and 12:00:15, which gives afterLast 15.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date curDate = null;
                    Date lastDate = null;
                    try {
                        curDate = simpleDateFormat.parse(simpleDateFormat.format(currentTimeMillis));
                        lastDate = simpleDateFormat.parse(simpleDateFormat.format(lastActiveMillis));
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    model.millis = currentTimeMillis;
                    // On the first run lastActiveMillis still equals startMillis, so afterLast is
                    // 0. Later runs report roughly the interval in seconds, because the last
                    // statement of each run moves lastActiveMillis.
                    if (lastActiveMillis != startMillis) {
                        model.afterLast = (curDate.getTime() - lastDate.getTime()) / 1000;
                    }else{
                        model.afterLast = 0;
                    }
                    model.device = AgoraUtils.getDeviceLabel();
                    // A fresh random uuid is used for every beat, so no two beats share an id.
                    model.uuid = UUID.randomUUID().toString();

                    PelvaraLog.debug(TAG,"heartbeat:"+ Convert.toJson(model));
                    HeartbeatMessageModel heartbeatModel = new HeartbeatMessageModel();
                    // The action carries the uid stored in SecurePref as its suffix, and the model
                    // goes out as JSON on the messages/tunnel topic.
                    heartbeatModel.action = "agora.scale_" + SecurePref.getInstance().getUid();
                    heartbeatModel.content = model;
                    MQTTAction.getMQTTActionInstance().sendAgoraMessage("messages/tunnel", (Convert.toJson(heartbeatModel)));
                    // Updated only after the send, so reportHangout measures afterLast from the
                    // last beat actually sent.
                    lastActiveMillis = currentTimeMillis;
                }
            }, 0, anInterval);
        }
    }
    /**
     * Gives every invitee 60 countdown ticks and indexes it by user id. The status is left as the
     * passed data carries it, so only entries that already hold status 16 count down.
     */
    private void initInviteTimers() {
        for(int i=0;i<inviteUsers.size();i++){
            inviteUsers.get(i).setTime(60);
            userDataById.put(inviteUsers.get(i).getUserId(),inviteUsers.get(i));
        }
    }
    /**
     * Ticks every 1000 ms on its own Timer thread, starting immediately. Each tick holds the
     * service's monitor, so the synchronized add, join and leave methods cannot change
     * userDataById in the middle of a tick.
     */
    private void startKickOutTimer() {
        if (null == kickOutTimer) {
            kickOutTimer = new Timer();
            kickOutTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    synchronized (MessageHandlerService.this) {
                    // Collected before any removal, so userIds lists every tracked user plus the
                    // signed-in user, including those about to be timed out.
                    List<String> userIds = new ArrayList<>();
                    for (Iterator iterator = userDataById.keySet().iterator(); iterator.hasNext(); ) {
                        Long key = (Long) iterator.next();
                        userIds.add(String.valueOf(key));
                    }
                    userIds.add(Account.getInstance().getUserId());
                    List<String> targetIds = new ArrayList<>();
                    for (Iterator it = userDataById.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry entry = (Map.Entry) it.next();
                        Long key = (Long) entry.getKey();
                        AgoraUserData value = (AgoraUserData) entry.getValue();
                        // only invited users that have not joined yet count down to a time out
                        if (32 != value.getUserStatus() && 16 == value.getUserStatus()) {
                            Integer time = value.getTime();
                            // An entry set to 60 is decremented by the ticks at 0 through 59
                            // seconds and is removed by the tick at 60 seconds. An invitee who
                            // never joins is therefore dropped about one minute after the
                            // countdown starts.
                            if (time==0) {
                                targetIds.add(String.valueOf(key));
                                // Removal goes through the iterator; removing from the map
                                // directly while iterating would throw
                                // ConcurrentModificationException.
                                it.remove();
                            } else {
                                value.setTime(time-1);
                                entry.setValue(value);
                            }
                        }
                    }
                    // The entries are already gone from userDataById at this point. channelUserIds
                    // and the screens are updated only by onUsersTimedOut in the success callback.
                    if(targetIds.size()>0){
                        InviteInfoModel inviteInfoModel = new InviteInfoModel();
                        inviteInfoModel.action="7";
                        inviteInfoModel.sessionId = channelId;
                        inviteInfoModel.sessionType=String.valueOf(callingType);
                        inviteInfoModel.userIds = userIds;
                        inviteInfoModel.targetIds = targetIds;
                        inviteInfoModel.invitedById = Account.getInstance().getUserId();
                        PelvaraRestClient.post(this,"agora/kick_out",null,Convert.toJson(inviteInfoModel),new WbgResponseCallback<WbgResponse<String>>(){
                            @Override
                            public void onSuccess(WbgResponse<String> response) {
                                super.onSuccess(response);
                                onUsersTimedOut(targetIds);
                            }
                        });
                    }
                    }
                }
            }, 0, 1000);
        }
    }
    /**
     * Leaving the channel starts the path that ends in leaveAfterStats. When there is no channel
     * to leave, the hangout is reported directly.
     */
    public void hangUp() {
        if (AgoraManager.getInstance().isInChannel()) {
            AgoraManager.getInstance().getRtcEngine().leaveChannel();
        } else {
            reportHangout();
        }
    }

    /**
     * The stats are ignored; this only moves the teardown on to reportHangout.
     */
    public void leaveAfterStats(IRtcEngineEventHandler.RtcStats rtcStats) {
        reportHangout();
    }

    /**
     * Cancels the heartbeat first so lastActiveMillis stops moving. It then reports talk time and
     * the gap since the last beat in whole seconds, using the same truncation as the heartbeat.
     * For example, start 10:00:00.700 and now 10:05:30.100 give talkTime 330.
     */
    private void reportHangout() {
        if (null != heartbeatTimer) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        LeaveInfoModel leaveInfoModel = new LeaveInfoModel();
        leaveInfoModel.sessionId = channelId;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long currentTimeMillis = System.currentTimeMillis();
        Date startDate=null;
        Date curDate = null;
        Date lastDate = null;
        try {
            startDate = simpleDateFormat.parse(simpleDateFormat.format(startMillis));
            curDate = simpleDateFormat.parse(simpleDateFormat.format(currentTimeMillis));
            lastDate = simpleDateFormat.parse(simpleDateFormat.format(lastActiveMillis));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        leaveInfoModel.talkTime = (curDate.getTime() - startDate.getTime()) / 1000;
        leaveInfoModel.afterLast = (curDate.getTime() - lastDate.getTime()) / 1000;

        PelvaraLog.debug(TAG,"hangout:"+ Convert.toJson(leaveInfoModel));
        // Teardown sits only in onFinish; onError just logs and onSuccess is empty.
        PelvaraRestClient.post(this,"agora/hangout",null,Convert.toJson(leaveInfoModel),new WbgResponseCallback<WbgResponse<String>>(){
            @Override
            public void onError(String errorStatus, String errorMsg) {
                PelvaraLog.debug("声网会议","errorStatus:"+errorStatus+"errorMsg:"+errorMsg);
            }

            @Override
            public void onSuccess(WbgResponse<String> response) {
            }

            @Override
            public void onFinish() {
                finishService();
            }
        });

    }

    /**
     * Posts the leave reason first and stops the kick-out timer. It then posts CallResultEvent(3),
     * releases the Agora manager, clears the static instance and stops the service. A thrown
     * exception is only printed.
     */
    private void finishService(){
        ServiceLeaveEvent serviceLeaveEvent=new ServiceLeaveEvent(leaveReason);
        EventBus.getDefault().post(serviceLeaveEvent);
        if(kickOutTimer!=null){
            kickOutTimer.cancel();
            kickOutTimer=null;
        }
        try {
            PelvaraLog.debug("声网会议","Service:onLeaveChannel声网回调:执行");
            EventBus.getDefault().post(new CallResultEvent(3));
            AgoraManager.getInstance().release();
            instance=null;
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Wraps a single id in a list so it goes through the same synchronized path as addUsers.
     */
    public void addUser(Long userId) {
        List<Long> userIds = new ArrayList<>();
        userIds.add(userId);
        addUsers(userIds);
    }
    public synchronized void addUsers(List<Long> userIds) {
        for(int i = 0 ;i<userIds.size();i++){
            long userId = userIds.get(i);
            channelUserIds.add(userId);
            // A user seen before, even one marked joined with status 32, is reset to status 16
            // with 60 ticks, so a repeated invite restarts the countdown.
            if (!userDataById.containsKey(userId)) {
                AgoraUserData value=new AgoraUserData(16,userId);
                value.setTime(60);
                userDataById.put(userId, value);
            } else {
                AgoraUserData value = userDataById.get(userId);
                value.setUserStatus(16);
                value.setTime(60);
                userDataById.put(userId, value);
            }
        }
    }
    /**
     * Parses the JSON with Gson and adds every target id to channelUserIds. It queues or posts one
     * UserPreJoinEvent for all of them and shows one toast per name.
     */
    public synchronized void onUserPreJoined(String message) {
        Gson gson = new Gson();
        InviteInfoModel inviteInfoModel = gson.fromJson(message, InviteInfoModel.class);
        List<String> joinIds = inviteInfoModel.targetIds;
        List<String> joinNames = new ArrayList<>();
        for (int i = 0; i < joinIds.size(); i++) {
            String joinId = joinIds.get(i);
            joinNames.add(UserObj.fromUserId(joinId).getFullName());
            long joinIdLong = StringUtils.toLong(joinId);
            channelUserIds.add(joinIdLong);
        }
        List<Long> preJoinIds = new ArrayList<>();
        for (String id : inviteInfoModel.targetIds) {
            preJoinIds.add(StringUtils.toLong(id));
        }
        UserPreJoinEvent userPreJoinEvent = new UserPreJoinEvent(preJoinIds);
        // There is no viewMode 3 shortcut here: in full screen the event waits in pendingEvents.
        if (viewMode == 1) {
            EventBus.getDefault().post(userPreJoinEvent);
            PelvaraLog.debug("声网会议","Service:onUserPreJoined:post:如期执行");
        } else {
            pendingEvents.add(userPreJoinEvent);
        }
        Resources resources = this.getResources();
        String nameString = resources.getString(R.string.agora_user_pre_join_conference);
        for (int i = 0; i < joinNames.size(); i++) {
            // The resource string is a format pattern that takes the user's full name as its
            // single argument.
            App.showToast(String.format(nameString, joinNames.get(i)));
        }
    }
    /**
     * elapsed is not used; the join time is read from the clock here instead.
     */
    public synchronized void onUserJoined(int uid, int elapsed) {
        long timeStamp = System.currentTimeMillis();
        long userId = uid;
        channelUserIds.add(userId);
        // Only invite type 1 records the join as status 32, which stops the kick-out countdown. A
        // user the map does not know gets a new entry built from the status alone.
        if (inviteType == 1) {
            if (!userDataById.containsKey(userId)) {
                AgoraUserData value=new AgoraUserData(32);
                userDataById.put(userId, value);
            } else {
                AgoraUserData value = userDataById.get(userId);
                value.setUserStatus(32);
                userDataById.put(userId, value);
            }
        }
        UserJoinEvent userJoinEvent = new UserJoinEvent(String.valueOf(userId), 32,timeStamp);
        // In viewMode 3 the event is posted at once only when it concerns targetUser. It is still
        // queued below, because viewMode is not 1.
        if (viewMode == 3) {
            long currentUid = targetUser.getUserId();
            if (userId == currentUid) {
                EventBus.getDefault().post(userJoinEvent);
            }
        }
        if (viewMode == 1) {
            EventBus.getDefault().post(userJoinEvent);
            PelvaraLog.debug("声网会议","Service:UserJoinedEvent:post:如期执行");
        } else {
            pendingEvents.add(userJoinEvent);
        }
        UserObj joinUser=UserObj.fromUserId(uid);
        Resources resources = this.getResources();
        String nameString = resources.getString(R.string.agora_user_join_conference);
        App.showToast(String.format(nameString, joinUser.getFullName()));


    }
    /**
     * The owner going offline ends the call for everyone through onOwnerHangUp and leaves the user
     * sets untouched. ownerId is a Long and is unboxed for the comparison.
     */
    public synchronized void onUserOffline(final int uid, int reason) {
        long userId = uid;
        long timeStamp = System.currentTimeMillis();
        if (ownerId == userId) {
            onOwnerHangUp();
        } else {
            channelUserIds.remove(userId);
            if (inviteType == 1&&userDataById.containsKey(userId)) {
                userDataById.remove(userId);
            }
            //USER_OFFLINE_QUIT, USER_OFFLINE_DROPPED
            ArrayList<String> userIds = new ArrayList<>();
            // Any reason other than 0 or 1 sends no event, but the user is still removed and the
            // toast still shows.
            if (reason == 0) {
                userIds.add(String.valueOf(uid));
                ParticipantsLeftEvent stateEvent = new ParticipantsLeftEvent(userIds, 1);
                stateEvent.timestamp = timeStamp;
                if (viewMode == 3) {
                    long currentUid = targetUser.getUserId();
                    if (userId == currentUid) {
                        ParticipantsLeftEvent fullScreenEvent = new ParticipantsLeftEvent(userIds, 16);
                        EventBus.getDefault().post(fullScreenEvent);
                    }
                }
                if (viewMode == 1) {
                    EventBus.getDefault().post(stateEvent);
                    PelvaraLog.debug("声网会议","Service:UserRemoveEvent:onUserOffline:USER_OFFLINE_QUIT:post:如期执行");
                } else if (viewMode == 2 && inviteUsers.size() == 1) {
                    endCallSession();
                    hangUp();
                } else {
                    pendingEvents.add(stateEvent);
                }
            } else if (reason == 1) {
                userIds.add(String.valueOf(uid));
                ParticipantsLeftEvent stateEvent = new ParticipantsLeftEvent(userIds, 2);
                stateEvent.timestamp = timeStamp;
                if (viewMode == 3) {
                    long currentUid = targetUser.getUserId();
                    if (userId == currentUid) {
                        ParticipantsLeftEvent fullScreenEvent = new ParticipantsLeftEvent(userIds, 17);
                        EventBus.getDefault().post(fullScreenEvent);
                    }
                }
                if (viewMode == 1) {
                    EventBus.getDefault().post(stateEvent);
                    PelvaraLog.debug("声网会议","Service:UserRemoveEvent:onUserOffline:USER_OFFLINE_DROPPED:post:如期执行");
                } else if (viewMode == 2 && channelUserIds.size() == 0) {
                    endCallSession();
                    hangUp();
                } else {
                    pendingEvents.add(stateEvent);
                }
            }
            // The toast appears for every non-owner departure, whatever the reason and view mode.
            UserObj joinUser=UserObj.fromUserId(userId);
            Resources resources = this.getResources();
            String nameString = resources.getString(R.string.agora_user_leave_conference);
            App.showToast(String.format(nameString, joinUser.getFullName()));
        }
    }
    /**
     * Handles a server notice, parsed as CancelInfoModel, that one user has left. Unlike
     * onUserOffline it is not checked against ownerId, and it shows the agora_user_refuse text.
     */
    public synchronized void onServiceNoticeLeave(String message) {
        Gson gson = new Gson();
        Long leaveUserId = gson.fromJson(message, CancelInfoModel.class).getPrincipalId();
        long timeStamp = System.currentTimeMillis();
        channelUserIds.remove(leaveUserId);
        if (inviteType == 1) {
            if (userDataById.containsKey(leaveUserId)) {
                userDataById.remove(leaveUserId);
            }
        }
        ArrayList<String> userIds = new ArrayList<>();
        userIds.add(String.valueOf(leaveUserId));
        ParticipantsLeftEvent stateEvent = new ParticipantsLeftEvent(userIds, 3);
        stateEvent.timestamp = timeStamp;
        if (viewMode == 3) {
            long currentUid = targetUser.getUserId();
            if (userIds.contains(String.valueOf(currentUid))) {
                ParticipantsLeftEvent fullScreenEvent = new ParticipantsLeftEvent(userIds, 19);
                fullScreenEvent.timestamp = timeStamp;
                EventBus.getDefault().post(fullScreenEvent);
            }
        }
        if (viewMode == 1) {
            EventBus.getDefault().post(stateEvent);
            PelvaraLog.debug("声网会议","Service:UserRemoveEvent:serviceNoticeUserLeave:post:如期执行");
        } else if (viewMode == 2 && channelUserIds.size() == 0) {
            endCallSession();
            hangUp();
        } else {
            pendingEvents.add(stateEvent);
        }
        UserObj joinUser=UserObj.fromUserId(leaveUserId.longValue());
        Resources resources = this.getResources();
        String nameString = resources.getString(R.string.agora_user_refuse);
        App.showToast(String.format(nameString, joinUser.getFullName()));
    }
    /**
     * Drops the user from both collections without posting any event or showing a toast.
     */
    public synchronized void removeUser(Long userId) {
        channelUserIds.remove(userId);
        if (userDataById.containsKey(userId)) {
            userDataById.remove(userId);
        }
    }
    public void onUsersDeleted(List<String> userIds) {
        //若删除自己
        String loginId = Account.getInstance().getUserId();
        long timeStamp = System.currentTimeMillis();
        // Ids are compared as strings against the signed-in user's id. When that id is present,
        // the whole call ends instead of other users being removed.
        if (userIds.contains(loginId)) {
            if(viewMode==2){
                endCallSession();
            }else{
                ParticipantsLeftEvent leftEvent = new ParticipantsLeftEvent(null, 6);
                EventBus.getDefault().post(leftEvent);
            }
            App.showToast(R.string.agora_owner_delete_me);
            // Set before hangUp so that finishService later reports reason 2 in its
            // ServiceLeaveEvent.
            leaveReason = 2;
            hangUp();
        } else {
            ArrayList<String> ids = new ArrayList<>();
            for (int i = 0; i < userIds.size(); i++) {
                String userId = userIds.get(i);
                ids.add(userIds.get(i));
                long id = StringUtils.toLong(userId);
                // channelUserIds holds Long values, so each string id is converted before removal;
                // ids not in the set are ignored.
                channelUserIds.remove(id);
            }
            ParticipantsLeftEvent leftEvent = new ParticipantsLeftEvent(ids, 7);
            leftEvent.timestamp = timeStamp;
            if (viewMode == 3) {
                long currentUid = targetUser.getUserId();
                if (ids.contains(String.valueOf(currentUid))) {
                    ParticipantsLeftEvent fullScreenEvent = new ParticipantsLeftEvent(ids, 18);
                    EventBus.getDefault().post(fullScreenEvent);
                }
            }
            if (viewMode == 1) {
                EventBus.getDefault().post(leftEvent);
            } else if (viewMode == 2 && channelUserIds.size() == 0) {
                endCallSession();
                hangUp();
            } else {
                pendingEvents.add(leftEvent);
            }
            Resources resources = this.getResources();
            String nameString = resources.getString(R.string.agora_owner_delete_other);
            for (int i = 0; i < userIds.size(); i++) {
                App.showToast( String.format(nameString, UserObj.fromUserId(userIds.get(i)).getFullName()));
            }
        }
    }
    /**
     * message is not read. Views in modes 1 and 3 get event code 4, the floating window is closed
     * in mode 2, and the call is hung up in every mode.
     */
    public void onBalanceInsufficient(String message){
        if (viewMode == 1 || viewMode == 3) {
            ParticipantsLeftEvent leftEvent = new ParticipantsLeftEvent(null, 4);
            EventBus.getDefault().post(leftEvent);
        } else if (viewMode == 2) {
            endCallSession();
        }
        App.showToast(R.string.agora_user_less_money);
        hangUp();
    }
    /**
     * Same shape as onBalanceInsufficient with event code 5: notify or close the current view,
     * show a toast, then hang up.
     */
    public void onOwnerHangUp(){
        if (viewMode == 1 || viewMode == 3) {
            ParticipantsLeftEvent leftEvent = new ParticipantsLeftEvent(null, 5);
            EventBus.getDefault().post(leftEvent);
        } else if (viewMode == 2) {
            endCallSession();
        }
        App.showToast(R.string.agora_owner_hang_out);
        hangUp();
    }
    /**
     * Called from the kick-out success callback with ids already removed from userDataById. It
     * removes them from channelUserIds and reports them with code 8, or with 20 to the full-screen
     * view when targetUser is among them.
     */
    public void onUsersTimedOut(List<String> userIds){
        ArrayList<String> ids = new ArrayList<>();
        long timeStamp = System.currentTimeMillis();
        for (int i = 0; i < userIds.size(); i++) {
            String userId = userIds.get(i);
            ids.add(userId);
            long id = StringUtils.toLong(userId);
            channelUserIds.remove(id);
        }
        ParticipantsLeftEvent leftEvent = new ParticipantsLeftEvent(ids, 8);
        leftEvent.timestamp = timeStamp;
        if (viewMode == 3) {
            long currentUid = targetUser.getUserId();
            if (ids.contains(String.valueOf(currentUid))) {
                ParticipantsLeftEvent fullScreenEvent = new ParticipantsLeftEvent(ids, 20);
                EventBus.getDefault().post(fullScreenEvent);
            }
        }
        if (viewMode == 1) {
            EventBus.getDefault().post(leftEvent);
        } else if (viewMode == 2 && channelUserIds.size() == 0) {
            endCallSession();
            hangUp();
        } else {
            pendingEvents.add(leftEvent);
        }
        Resources resources = this.getResources();
        String nameString = resources.getString(R.string.agora_user_time_out);
        for (int i = 0; i < ids.size(); i++) {
            App.showToast(String.format(nameString, UserObj.fromUserId(ids.get(i)).getFullName()));
        }
    }
    public void updateNetworkSpeed(IRtcEngineEventHandler.RtcStats rtcStats) {
        // Bytes moved since the last call, divided by 1024 and by the elapsed seconds plus one,
        // all in integer math. For example, 100000 total bytes then 300000 over duration 10 to 12
        // gives 200000 / 1024 = 195, and 195 / 3 = 65 KB/s. The +1 keeps the divisor nonzero when
        // the duration has not advanced.
        String speedData=String.valueOf((rtcStats.txBytes + rtcStats.rxBytes - lastTxBytes - lastRxBytes) / 1024 / (rtcStats.totalDuration - lastDuration + 1)) + "KB/s";
        lastRxBytes = rtcStats.rxBytes;
        lastTxBytes = rtcStats.txBytes;
        lastDuration = rtcStats.totalDuration;
        EventBus.getDefault().post(new NetworkSpeedEvent(speedData));

    }
    public void onUserVideoMute(int uid, Boolean isMuted) {
        VideoMuteEvent videoMuteEvent = new VideoMuteEvent(String.valueOf(uid),isMuted);
        if (viewMode == 3) {
            long currentUid = targetUser.getUserId();
            if ((long)uid == currentUid) {
                EventBus.getDefault().post(videoMuteEvent);
            }
        }
        if (viewMode == 1) {
            EventBus.getDefault().post(videoMuteEvent);
        } else {
            pendingEvents.add(videoMuteEvent);
        }
    }
    public void onUserAudioMute(int uid, Boolean isMuted) {
        AudioMuteEvent audioMuteEvent = new AudioMuteEvent(String.valueOf(uid),isMuted);
        if (viewMode == 3) {
            long currentUid = targetUser.getUserId();
            if ((long)uid == currentUid) {
                EventBus.getDefault().post(audioMuteEvent);
            }
        }
        if (viewMode == 1) {
            EventBus.getDefault().post(audioMuteEvent);
        } else {
            pendingEvents.add(audioMuteEvent);
        }
    }
    /**
     * Both muting and unmuting are forwarded.
     */
    public void onSelfMuteChanged(boolean muted) {
        // Applies the mute to the local engine before telling the screens. Unlike the remote mute
        // events there is no viewMode 3 shortcut, so in full screen the event only waits in the
        // queue.
        AgoraManager.getInstance().muteLocalAudio(muted);
        AudioMuteEvent audioMuteEvent = new AudioMuteEvent(Account.getInstance().getUserId(),muted);
        if (viewMode == 1) {
            EventBus.getDefault().post(audioMuteEvent);
        } else {
            pendingEvents.add(audioMuteEvent);
        }
    }
    /**
     * EventBus calls onEventMainThread handlers on the main thread. Only state 1 is acted on.
     */
    public void onEventMainThread(CallStateEvent event) {
        if (event.state == 1) {
            hangUp();
        }
    }
    /**
     * Only the width goes into the event; height is not forwarded.
     */
    public synchronized void onUserStatus(int uid, int status, int width, int height) {
        RemoteVideoDecodedEvent decodedEvent = new RemoteVideoDecodedEvent(String.valueOf(uid),status,width);
        if (viewMode == 3) {
            long currentUid = targetUser.getUserId();
            if ((long)uid == currentUid) {
                EventBus.getDefault().post(decodedEvent);
            }
        }
        if (viewMode == 1) {
            EventBus.getDefault().post(decodedEvent);
        } else {
            pendingEvents.add(decodedEvent);
        }
    }
    /**
     * Type 2 returns to direct delivery and replays the queue. Type 3 moves the call into the
     * floating window with the current state. Type 1 opens the full-screen view with the state the
     * event carries.
     */
    public void onEventMainThread(CloseScreenEvent event) {
        PelvaraLog.debug("声网会议", "Service:FullScreenEvent事件被收到");
        int evenType = event.type;
        if (evenType == 2) {
            viewMode = 1;
            postPendingEvents();
        } else if (evenType == 3) {
            // The full-screen view closed. This stack has no other call screen, so the call goes
            // on in the floating window, from which the full-screen view can be reopened.
            minimize(targetUser, inviteUsers, userMuteStates);
        } else if (evenType == 1) {
            viewMode = 3;
            // The queue is cleared before the switch, so events held while the call was minimized
            // are dropped instead of being replayed into the full-screen view.
            pendingEvents.clear();
            targetUser = event.targetUser;
            inviteUsers = event.inviteUsers;
            userMuteStates = event.userMuteStates;
            VideoFullScreenActivity.navVideoFullScreen(this, event.callingType,event.ownerId,inviteType, targetUser, inviteUsers, userMuteStates);
        }
    }
    /**
     * Type 2 closes the floating window, returns to direct delivery and replays the queue. Type 1
     * minimizes with the users and mute states the event carries.
     */
    public void onEventMainThread(MinimizeEvent event) {
        PelvaraLog.debug("声网会议", "Service:MinimizationEvent事件被收到");
        int evenType = event.type;
        if (evenType == 2) {
            endCallSession();
            viewMode = 1;
            postPendingEvents();
        } else if (evenType == 1) {
            minimize(event.targetUser, event.inviteUsers, event.userMuteStates);
        }
    }

    /**
     * Stores the passed state and then closes any open window before building a new one. It shows
     * both the CallManager window and a fresh CallSession, each set up with the same call data.
     */
    private void minimize(AgoraUserData targetUser, ArrayList<AgoraUserData> inviteUsers,
                          Map<String, Boolean> userMuteStates) {
        viewMode = 2;
        pendingEvents.clear();
        this.targetUser = targetUser;
        this.inviteUsers = inviteUsers;
        this.userMuteStates = userMuteStates;
        // A window still open from an earlier minimize is replaced.
        endCallSession();
        callManager = CallManager.getInstance();
        callManager.init(this, this, callingType,channelId, inviteType, targetUser, inviteUsers, userMuteStates);
        callManager.show();
        callSession = new CallSession(this);
        callSession.setup(callingType,channelId, inviteType, targetUser, inviteUsers, userMuteStates);
        callSession.attach();
        callSession.show();
    }
    /**
     * Can run when no window was ever shown: a null callSession is skipped, and
     * CallManager.hide(1) is called every time.
     */
    public void endCallSession() {
        if (null != callSession) {
            callSession.dismiss();
        }
        CallManager.getInstance().hide(1);
    }
    /**
     * Stops the media player only if it is playing and cancels any vibration; either object may be
     * null.
     */
    private void stopAlerts() {
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (null != vibrator) {
            vibrator.cancel();
        }
    }

    private void startForegroundNotification() {
        // Below API 18 an empty Notification is used. From 18 on, a notification with the custom
        // layout is used and InnerService is started with the same id 1017.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(1017, new Notification());
        } else {
            startForeground(1017, buildNotification(this));
            startService(new Intent(this, InnerService.class));
        }
    }
    /**
     * Fills the icon and contentView fields of a plain Notification directly; InnerService builds
     * its notification through the same method.
     */
    private static Notification buildNotification(Context context) {
        Notification notification = new Notification();
        notification.icon = R.drawable.abc_ab_share_pack_mtrl_alpha;
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
        //设定状态栏上的图标
        return notification;
    }

    /**
     * Starts in the foreground with the same notification id as the outer service, then stops itself.
     */
    public static class InnerService extends Service {
        @Override
        public void onCreate() {
            super.onCreate();
            // Uses id 1017, the same id the outer service passes to startForeground.
            startForeground(1017, buildNotification(this));
            stopSelf();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onDestroy() {
            // Removes this service's foreground notification as the service is destroyed.
            stopForeground(true);
            super.onDestroy();
        }
    }

}
