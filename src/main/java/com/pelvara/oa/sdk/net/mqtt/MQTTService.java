/*
 * Runs a long-lived Android service that keeps one MQTT client connected to a broker, subscribes
 * it to configured topics, and relays arriving messages and connection status as broadcasts.
 * Callers send intents through the static action helpers, and onStartCommand dispatches each one
 * to start, reconnect, publish or stop. Connecting and publishing block, so they run on
 * short-lived worker threads that share the client, parameters and status fields with the Paho
 * callbacks and two broadcast receivers. Failures call scheduleReconnect, which sets an alarm that
 * resends the reconnect intent and doubles a backoff interval kept in shared preferences.
 * Keep-alive comes from an alarm-fired ping broadcast, and connectivity changes either trigger a
 * ping or request a reconnect.
 */
package com.pelvara.oa.sdk.net.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.format.DateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import com.pelvara.oa.sdk.log.AppLogger;

public class MQTTService extends Service implements MqttCallback
{
    private static final String TAG = "pelvara_mqtt";

    public static final String MQTT_MSG_RECEIVED_INTENT = "com.pelvara.sdk.net.mqtt.MSGRECVD";
    public static final String MQTT_MSG_RECEIVED_TOPIC = "com.pelvara.sdk.net.mqtt.MSGRECVD_TOPIC";
    public static final String MQTT_MSG_RECEIVED_MSG = "com.pelvara.sdk.net.mqtt.MSGRECVD_MSG";
    public static final String MQTT_MSG_PUBLISHED_INTENT = "com.pelvara.sdk.net.mqtt.MSGPUBLISHED";
    public static final String MQTT_STATUS_INTENT = "com.pelvara.sdk.net.mqtt.STATUS";
    public static final String MQTT_STATUS_MSG = "com.pelvara.sdk.net.mqtt.STATUS_MSG";


    public static final String MQTT_START_ACTION = "com.pelvara.sdk.net.mqtt.START";
    public static final String MQTT_STOP_ACTION = "com.pelvara.sdk.net.mqtt.STOP";
    public static final String MQTT_PUBLISH_ACTION = "com.pelvara.sdk.net.mqtt.PUBLISH";
    public static final String MQTT_RECONNECTION_ACTION = "com.pelvara.sdk.net.mqtt.RECONNECTION";
    public static final String MQTT_ACTION_CONNECTION_PARAM = "com.pelvara.sdk.net.mqtt.START_PARAM";
    public static final String MQTT_PUBLISH_TOPIC = "com.pelvara.sdk.net.mqtt.PUBLISH_TOPIC";
    public static final String MQTT_PUBLISH_MSG = "com.pelvara.sdk.net.mqtt.PUBLISH_MSG";
    public static final String MQTT_PING_ACTION = "com.pelvara.sdk.net.mqtt.PING";

    public static final String MQTT_TASK_THREAD_NAME = "MQTTservice_task_thread";

    /**
     * Used when setKeepAliveSeconds gets a value outside its accepted range; the same seconds
     * drive both the client keep-alive option and the ping alarm delay.
     */
    public static final short DEFAULT_MQTT_KEEPALIVE_SECONDS = 300;
    /**
     * generateClientId cuts longer client ids down to this many characters.
     */
    public static final int MAX_MQTT_CLIENTID_LENGTH = 22;

    /**
     * Static, so a change applies to every later configure, connect and ping schedule, not just to
     * one service instance.
     */
    private static short sKeepAliveSeconds = DEFAULT_MQTT_KEEPALIVE_SECONDS;
    /**
     * Backoff bounds in milliseconds: the first reconnect waits 10 s and the stored interval never
     * grows past 15 minutes.
     */
    private static final long INITIAL_RETRY_INTERVAL = 1000 * 10;
    private static final long MAXIMUM_RETRY_INTERVAL = 1000 * 60 * 15;
    public static final String PREF_RETRY = "retryInterval";

    public static final int QOS_AT_MOST_ONCE = 0;
    public static final int QOS_AT_LEAST_ONCE = 1;
    public static final int QOS_EXACTLY_ONCE = 2;
    /**
     * Used by publish as the message QoS, so publishes are sent at least once (QoS 1).
     */
    public static final int DEFAULT_MQTT_PUBLISH_ID = 1;
    public static final int INVALID_MQTT_PUBLISH_ID = 0;
    private static final int DEFAULT_CRITICAL_LOGS_SAVE_COUNT = 50;

    /**
     * Buffer of non-urgent log lines that outputLogs flushes in batches; it must exist before the
     * first outputLogs call, so onCreate creates it first.
     */
    private List<String> mCriticalLogs;

    private SharedPreferences mPrefs;

    /**
     * Written from worker threads, Paho callbacks and onDestroy; broadcastServiceStatus reads it
     * to choose the broadcast text.
     */
    MQTTConnectionStatus mConnectionStatus = MQTTConnectionStatus.INITIAL;

    /**
     * Passed to setCleanSession, so false asks the broker to keep session state between
     * connections.
     */
    private boolean mCleanStart = false;

    /**
     * Filled on the first generateClientId call and reused afterwards, so later parameter changes
     * do not change the client id.
     */
    private String mMQTTClientId = null;

    /**
     * Null means no client is configured. configMQTTClient builds one only while this is null, and
     * close resets it to null.
     */
    PingableMqttClient mMQTTClient = null;

    private MqttConnectOptions mOptions = null;

    /**
     * Last connection parameters received by a start or reconnect intent. Alarm-fired reconnect
     * intents carry no parameters, so they depend on this staying set.
     */
    MQTTParas mMQTTParas = null;

    private PingSender mPingSender;

    private LocalBinder<MQTTService> mBinder;

    public static void setKeepAliveSeconds(short seconds) {
        // Accepts 60 to 2400 inclusive; for example 30 falls back to 300, while 600 is kept.
        if (seconds < 60 || seconds > 2400) sKeepAliveSeconds = DEFAULT_MQTT_KEEPALIVE_SECONDS;
        else sKeepAliveSeconds = seconds;
    }

    /**
     * Sends a START intent; it is ignored if the service already has a client.
     */
    public static void actionStart(Context ctx, MQTTParas paras) {
        final Intent intent = new Intent(ctx, MQTTService.class);
        intent.setAction(MQTT_START_ACTION);
        intent.putExtra(MQTT_ACTION_CONNECTION_PARAM, paras);
        ctx.startService(intent);
    }

    /**
     * The service handles STOP by calling stopSelf, and onDestroy then disconnects and
     * unregisters.
     */
    public static void actionStop(Context ctx) {
        final Intent intent = new Intent(ctx, MQTTService.class);
        intent.setAction(MQTT_STOP_ACTION);
        ctx.startService(intent);
    }

    @Deprecated
    public static void actionPublish(Context ctx, String pubTopic, String pubMsg) {
        // The message text is turned into bytes with the platform default charset in
        // onStartCommand.
        final Intent intent = new Intent(ctx, MQTTService.class);
        intent.setAction(MQTT_PUBLISH_ACTION);
        intent.putExtra(MQTT_PUBLISH_TOPIC, pubTopic);
        intent.putExtra(MQTT_PUBLISH_MSG, pubMsg);
        ctx.startService(intent);
    }

    /**
     * The attached parameters are used only if the service has none stored yet.
     */
    public static void actionReconnection(Context ctx, MQTTParas paras) {
        final Intent intent = new Intent(ctx, MQTTService.class);
        intent.setAction(MQTT_RECONNECTION_ACTION);

        intent.putExtra(MQTT_ACTION_CONNECTION_PARAM, paras);
        ctx.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mCriticalLogs = new ArrayList<String>();

        // Broadcasts the INITIAL status at once so listeners know the service exists before any
        // connection attempt.
        mConnectionStatus = MQTTConnectionStatus.INITIAL;
        broadcastServiceStatus();

        // This preferences file holds the reconnect backoff interval across service restarts.
        mPrefs = getSharedPreferences(TAG, MODE_PRIVATE);

        mBinder = new LocalBinder<MQTTService>(this);

        mOptions = new MqttConnectOptions();

        // Both receivers are registered once per service creation and unregistered in onDestroy.
        if (mPingSender == null) {
            mPingSender = new PingSender();
            registerReceiver(mPingSender, new IntentFilter(MQTTService.MQTT_PING_ACTION));
        }

        if (mNetConnReceiver == null) {
            mNetConnReceiver = new NetworkConnectionIntentReceiver();
            registerReceiver(mNetConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the sticky service; nothing is done until
        // a new command comes.
        if (intent != null) {

            String action = intent.getAction();
            if (action.equals(MQTT_START_ACTION)) {
                // A repeated START while a client exists is ignored. A new parameter parcel
                // replaces the stored one; without a parcel, the previous parameters are reused.
                if (mMQTTClient == null) {
                    if (intent.getParcelableExtra(MQTT_ACTION_CONNECTION_PARAM) != null) {
                        mMQTTParas = intent.getParcelableExtra(MQTT_ACTION_CONNECTION_PARAM);
                    }

                    if (mMQTTParas != null) {
                        startMQTT(mMQTTParas);
                    }
                }
            }
            else if (action.equals(MQTT_PUBLISH_ACTION)) {
                publishMsg(intent.getStringExtra(MQTT_PUBLISH_TOPIC), intent.getStringExtra(MQTT_PUBLISH_MSG).getBytes());
            }
            else if (action.equals(MQTT_STOP_ACTION)) {
                stopSelf();
            }
            else if (action.equals(MQTT_RECONNECTION_ACTION)) {
                if (mMQTTParas == null) {
                    if (intent.getParcelableExtra(MQTT_ACTION_CONNECTION_PARAM) != null) {
                        mMQTTParas = intent.getParcelableExtra(MQTT_ACTION_CONNECTION_PARAM);
                    }
                }
                if (mMQTTParas != null) {
                    reconnectMQTT();
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed; the restart
        // then delivers a null intent.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receivers are unregistered before the client is closed, so no ping or connectivity
        // event can act on a client being torn down.
        try
        {
            if (mPingSender != null) {
                unregisterReceiver(mPingSender);
                mPingSender = null;
            }

            if (mNetConnReceiver != null) {
                unregisterReceiver(mNetConnReceiver);
                mNetConnReceiver = null;
            }
        }
        catch (Exception eee) {
            // Logged immediately; teardown then continues with close.
            outputLogs("mqtt unregister failed" + eee.toString(), true);
        }

        // close runs before the final TERMINATE status, so listeners only see that status after
        // the client is released.
        close();

        mConnectionStatus = MQTTConnectionStatus.NOTCONNECTED_TERMINATE;
        broadcastServiceStatus();

        if (mBinder != null) {
            // Drops the binder's reference to the service so bound clients no longer reach the
            // destroyed service.
            mBinder.close();
            mBinder = null;
        }
    }

    final synchronized void configMQTTClient() throws MqttException
    {
        // Keeps the existing client. Callers wanting new settings must call close first, as
        // reconnectMQTT does.
        if (mMQTTClient != null)
            return;

        String serverURI = "tcp://" + mMQTTParas.getHostIP() + ":" + mMQTTParas.getPortNumber();

        mOptions.setCleanSession(mCleanStart);
        mOptions.setKeepAliveInterval(sKeepAliveSeconds);
        mOptions.setUserName(mMQTTParas.getUserName());
        mOptions.setPassword(mMQTTParas.getPassword() != null ? mMQTTParas.getPassword().toCharArray() : null);

        outputLogs("mqtt serverURL = " + serverURI + ", clientId = " + generateClientId(mMQTTParas), false);

        // Memory persistence keeps in-flight QoS state only while the process lives. Setting this
        // service as callback routes connectionLost, messageArrived and deliveryComplete here.
        mMQTTClient = new PingableMqttClient(serverURI, generateClientId(mMQTTParas), new MemoryPersistence());
        mMQTTClient.setCallback(this);
    }

    private synchronized void connect() throws MqttException {
        if (mMQTTClient != null) {
            // Credentials and keep-alive are set again on every connect, so changes made after
            // configuration (for example through setKeepAliveSeconds) take effect.
            mOptions.setKeepAliveInterval(sKeepAliveSeconds);
            mOptions.setUserName(mMQTTParas.getUserName());
            mOptions.setPassword(mMQTTParas.getPassword() != null ? mMQTTParas.getPassword().toCharArray() : null);

            // Blocks until the broker answers or the connect fails; callers reach this only from
            // worker threads.
            mMQTTClient.connect(mOptions);
        }
    }

    final synchronized void close()
    {
        try
        {
            // Disconnects only when the client reports a connection. A configured but unconnected
            // client is simply dropped.
            if (isAlreadyConnected()) {
                mMQTTClient.disconnect();
            }
        } catch (MqttPersistenceException e) {
            outputLogs("mqtt exception, exception message = " + e.toString(), false);
        } catch (MqttException e) {
            outputLogs("mqtt exception, exception message = " + e.toString(), false);
        } finally {
            // Runs even when disconnect throws, so the next configMQTTClient always builds a fresh
            // client.
            mMQTTClient = null;
        }
    }

    private NetworkConnectionIntentReceiver mNetConnReceiver;

    public void startMQTT(final MQTTParas mMQTTParas) {
        // The parameter shadows the field, so the explicit this assignment is what stores the new
        // parameters.
        this.mMQTTParas = mMQTTParas;

        try {
            configMQTTClient();
        } catch (MqttException e) {
            outputLogs("mqtt config error, exception message = " + e.toString(), true);
            // When configuration fails, no client exists and no worker thread is started.
            mConnectionStatus = MQTTConnectionStatus.NOTCONNECTED_UNKNOWNREASON;
            broadcastServiceStatus();
        }

        if (mMQTTClient != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reads the field rather than the parameter, so the thread uses whatever
                    // parameters are stored when it runs.
                    handleStartTask(MQTTService.this.mMQTTParas);
                }
            }, MQTT_TASK_THREAD_NAME);
            thread.start();
        }
    }

    public void reconnectMQTT() {
        getApplicationContext();

        // With no client, nothing happens. Otherwise the worker closes the current client, builds
        // a new one and connects, all off the main thread.
        if (mMQTTClient != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    outputLogs("mqtt reconnection", false);

                    close();

                    try {
                        configMQTTClient();
                    } catch (MqttException e) {
                        outputLogs("mqtt config error, exception message = " + e.toString(), true);
                        mConnectionStatus = MQTTConnectionStatus.NOTCONNECTED_UNKNOWNREASON;
                        broadcastServiceStatus();
                    }

                    handleReconnectTask();
                }
            }, MQTT_TASK_THREAD_NAME);
            thread.start();
        }
    }

    public void publishMsg(final String topic, final byte[] msg) {
        // A null topic or body drops the request without any broadcast.
        if (topic == null || msg == null) {
            return;
        }

        getApplicationContext();
        // When the client is not connected at call time, the publish is dropped without scheduling
        // a reconnect.
        if (isAlreadyConnected()) {
            Thread pubThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    handlePublishTask(topic, msg);
                }
            }, MQTT_TASK_THREAD_NAME);
            pubThread.start();
        }
    }

    final void handleStartTask(final MQTTParas arg) {
        broadcastServiceStatus();

        // A start request while already connected changes nothing; subscription only follows a
        // successful connect.
        if (isAlreadyConnected() == false) {
            mConnectionStatus = MQTTConnectionStatus.CONNECTING;
            getApplicationContext();
            if (connectToBroker()) {
                subscribeToTopic();
            }
        }
    }

    // Schedules a reconnection attempt, doubling the stored retry interval up to the maximum
    protected void scheduleReconnect() {
        // An alarm firing after a successful reconnect would tear down a working connection, so
        // none is set while connected.
        if (isAlreadyConnected()) {
            return;
        }

        // Each failure waits for the stored interval and then stores twice that value: 10, 20, 40
        // s and so on up to 640 s, after which 1280 s is capped to 900 s. A successful connect in
        // connectToBroker resets it to 10 s.
        long interval = mPrefs.getLong(PREF_RETRY, INITIAL_RETRY_INTERVAL);

        long now = System.currentTimeMillis();

        long lastScheduledTime = now + interval;

        Intent reconnectIntent = new Intent();
        reconnectIntent.setClass(this, MQTTService.class);
        reconnectIntent.setAction(MQTTService.MQTT_RECONNECTION_ACTION);
        // The same intent and request code give back the same PendingIntent, so a new alarm
        // replaces any pending reconnect alarm instead of stacking another one.
        PendingIntent pi = PendingIntent.getService(this, 0, reconnectIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP wakes the device when the alarm time comes, so a sleeping phone still
        // retries.
        alarmManager.set(AlarmManager.RTC_WAKEUP, lastScheduledTime, pi);

        interval = interval * 2;
        if (interval > MAXIMUM_RETRY_INTERVAL) {
            interval = MAXIMUM_RETRY_INTERVAL;
        }
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putLong(PREF_RETRY, interval);
        edit.commit();
    }

    final void handleReconnectTask() {
        // Subscribes only after a successful connect; connectToBroker itself schedules the retry
        // on failure.
        if (connectToBroker()) {
            subscribeToTopic();
        }
    }

    final void handlePublishTask(String topic, byte[] pubMsg) {
        boolean publishResult = false;
        try {
            getApplicationContext();
            // If the connection dropped between publishMsg and this thread, publishResult stays
            // false and a reconnect is scheduled.
            if (isAlreadyConnected()) {
                publish(topic, pubMsg);
                publishResult = true;
            }
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        }

        // Every failed publish, whether thrown or skipped as unconnected, schedules a reconnect;
        // the message itself is not retried.
        if (!publishResult) {
            scheduleReconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    final void outputLogs(String message, boolean immediateOutput)
    {
        // Logging is skipped when the parameters disable it; before any parameters exist,
        // everything is logged.
        if (mMQTTParas != null && mMQTTParas.shouldOutputLog() == false)
            return;

        String strTime = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                                                  DateUtils.FORMAT_ABBREV_ALL |
                                                  DateUtils.FORMAT_SHOW_TIME |
                                                  DateUtils.FORMAT_SHOW_DATE);

        String msg = strTime + "  " + message;

        // The list is shared by worker threads, callbacks and receivers, so buffer changes happen
        // under its lock.
        synchronized (mCriticalLogs) {
            // Buffered lines are written before the current one, so output keeps its order. For
            // example, with 50 lines buffered a 51st normal line flushes the 50 and becomes the
            // only buffered line.
            if ((mCriticalLogs.size() >= DEFAULT_CRITICAL_LOGS_SAVE_COUNT) || (immediateOutput)) {
                for (String oneLog : mCriticalLogs) {
                    AppLogger.error(TAG, oneLog);
                }

                mCriticalLogs.clear();
            }

            if (immediateOutput) {
                AppLogger.error(TAG, msg);
            }
            else {
                mCriticalLogs.add(msg);
            }
        }
    }

    public MQTTConnectionStatus getConnectionStatus()
    {
        return mConnectionStatus;
    }

    public void broadcastServiceStatus() {
        // Every status value has a case, so the empty string would only remain for a status added
        // without a matching case.
        String connectionStatus = "";
        switch (mConnectionStatus) {
            case INITIAL:
                connectionStatus = "Init, Please wait";
                break;
            case CONNECTING:
                connectionStatus = "Connecting...";
                break;
            case CONNECTED:
                connectionStatus = "Connected";
                break;
            case NOTCONNECTED_UNKNOWNREASON:
                connectionStatus = "Not connected - unknonwn reason";
                break;
            case NOTCONNECTED_USERDISCONNECT:
                connectionStatus = "Not connected - user disconnected";
                break;
            case NOTCONNECTED_WAITINGFORINTERNET:
                connectionStatus = "Not connected - waiting for network connection";
                break;
            case NOTCONNECTED_TERMINATE:
                connectionStatus = "Terminate connection";
                break;
        }

        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(MQTT_STATUS_INTENT);
        broadcastIntent.putExtra(MQTT_STATUS_MSG, connectionStatus);
        // Unlike received messages, status broadcasts are not limited to this app's package.
        sendBroadcast(broadcastIntent);

        AppLogger.info(MQTTService.class.getSimpleName(), connectionStatus);
    }

    private void broadcastReceivedMessage(String topic, String message) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(MQTT_MSG_RECEIVED_INTENT);
        // Limits delivery of message contents to receivers inside this app's package.
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.putExtra(MQTT_MSG_RECEIVED_TOPIC, topic);
        broadcastIntent.putExtra(MQTT_MSG_RECEIVED_MSG, message);
        sendBroadcast(broadcastIntent);

        AppLogger.info(MQTTService.class.getSimpleName(), "New data received:topic = " + topic);
    }

    @Override
    public void connectionLost(Throwable cause) {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running until the reconnect alarm is set; finally
        // releases it even if that work throws.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");

        try {
            wl.acquire();

            outputLogs("mqtt connection lost", true);

            getApplicationContext();

            mConnectionStatus = MQTTConnectionStatus.NOTCONNECTED_UNKNOWNREASON;
            broadcastServiceStatus();
            scheduleReconnect();
        }
        finally {
            wl.release();
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage msg) {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");

        try {
            wl.acquire();

            // The payload is decoded with the platform default charset.
            String message = new String(msg.getPayload());

            // The last message per topic is cached before broadcasting so that
            // rebroadcastReceivedMessages can replay it later.
            addReceivedMessageToStore(topic, message);
            broadcastReceivedMessage(topic, message);
            // Incoming traffic shows the link is alive, so the ping alarm is moved a full
            // keep-alive period later.
            scheduleNextPing();
        }
        finally {
            wl.release();
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        final Intent intent = new Intent();
        // The broadcast carries no token details, so listeners cannot tell which publish
        // completed.
        intent.setAction(MQTT_MSG_PUBLISHED_INTENT);
        sendBroadcast(intent);
    }

    private boolean connectToBroker() {
        // Returns true only after a successful connect; with no client it returns false without
        // scheduling a retry.
        boolean result = false;
        if (mMQTTClient != null) {
            try {
                connect();
                outputLogs("mqtt connected successful", false);

                mConnectionStatus = MQTTConnectionStatus.CONNECTED;
                broadcastServiceStatus();
                // Starts the ping alarm chain that PingSender keeps going.
                scheduleNextPing();

                // Resets the backoff so the next failure waits the initial 10 s again.
                mPrefs.edit().putLong(PREF_RETRY, INITIAL_RETRY_INTERVAL).commit();

                result = true;
            } catch (MqttException e) {
                outputLogs("mqtt connect error, exception message = " + e.toString(), true);

                mConnectionStatus = MQTTConnectionStatus.NOTCONNECTED_UNKNOWNREASON;
                broadcastServiceStatus();
                scheduleReconnect();
            }
        }
        return result;
    }

    private synchronized void subscribeToTopic() {
        boolean subscribed = false;

        if (!isAlreadyConnected()) {
            AppLogger.warn(MQTTService.class.getSimpleName(), "Unable to subscribe as we are not connected");
        }
        else {
            try {
                String[] topics = mMQTTParas.getTopics();
                int[] qos = mMQTTParas.getTopicsQOS();

                // Subscribes to all topics in one call, pairing the two arrays position by
                // position.
                mMQTTClient.subscribe(topics, qos);
                subscribed = true;
            }
            catch (IllegalArgumentException e) {
                AppLogger.warn(MQTTService.class.getSimpleName(), "subscribe failed - illegal argument", e);
            }
            catch (MqttException e) {
                AppLogger.warn(MQTTService.class.getSimpleName(), "subscribe failed - MQTT exception", e);
                outputLogs("mqtt subscribe topic error, exception message = " + e.toString(), true);
            }
        }

        // Any subscription failure also disconnects, so the service is never left connected but
        // without its topics; the scheduled reconnect connects and subscribes again.
        if (!subscribed) {
            if (isAlreadyConnected()) {
                try {
                    mMQTTClient.disconnect();
                } catch (MqttException e) {
                    outputLogs("mqtt exception, exception message = " + e.toString(), false);
                }
            }
            mConnectionStatus = MQTTConnectionStatus.NOTCONNECTED_UNKNOWNREASON;
            broadcastServiceStatus();
            scheduleReconnect();
        }
    }

    private synchronized void publish(String topic, byte[] pubMsg) throws MqttException {
        // Requires a non-null client; handlePublishTask checks isAlreadyConnected before calling
        // this.
        MqttTopic hTopic = mMQTTClient.getTopic(topic);
        MqttMessage msg = new MqttMessage(pubMsg);
        msg.setQos(DEFAULT_MQTT_PUBLISH_ID);
        MqttDeliveryToken token = hTopic.publish(msg);
        // Blocks the worker thread until the QoS 1 delivery completes or fails.
        token.waitForCompletion();
    }

    final boolean isAlreadyConnected()
    {
        return (mMQTTClient != null) && (mMQTTClient.isConnected());
    }

    final void scheduleNextPing() {
        // The same action and request code return the same PendingIntent, and FLAG_UPDATE_CURRENT
        // keeps it, so each call replaces the previous ping alarm. With a 300 s keep-alive, the
        // ping fires 5 minutes after the last call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(MQTT_PING_ACTION), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Calendar wakeUpTime = Calendar.getInstance();
        wakeUpTime.add(Calendar.SECOND, sKeepAliveSeconds);

        AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);
    }

    /**
     * Last payload per topic, written from the Paho callback thread and read by
     * rebroadcastReceivedMessages; Hashtable synchronizes each access.
     */
    private Hashtable<String, String> dataCache = new Hashtable<String, String>();

    // Stores or removes (on empty value) a message; returns true if the stored value changed
    private boolean addReceivedMessageToStore(String key, String value) {
        String previous;

        // An empty payload removes the topic. Storing "a" over an existing "a" returns false, and
        // removing an absent key returns true.
        if (value.length() == 0) {
            previous = dataCache.remove(key);
        } else {
            previous = dataCache.put(key, value);
        }

        return ((previous == null) || (!previous.equals(value)));
    }

    public void rebroadcastReceivedMessages() {
        // Replays one broadcast for each cached topic; Hashtable gives no fixed order.
        Enumeration<String> cachedKeys = dataCache.keys();
        while (cachedKeys.hasMoreElements()) {
            String key = cachedKeys.nextElement();

            broadcastReceivedMessage(key, dataCache.get(key));
        }
    }

    private String generateClientId(MQTTParas paras) {
        // Computed once. For example, a 30-character id keeps only its first 22 characters.
        if (mMQTTClientId == null) {
            mMQTTClientId = paras.getClientId();
            if (mMQTTClientId.length() > MAX_MQTT_CLIENTID_LENGTH) {
                mMQTTClientId = mMQTTClientId.substring(0, MAX_MQTT_CLIENTID_LENGTH);
            }
        }

        return mMQTTClientId;
    }

    /**
     * Holds the service through a weak reference, so an outstanding binder does not keep a
     * destroyed service reachable.
     */
    public class LocalBinder<S> extends Binder {
        private WeakReference<S> mService;

        public LocalBinder(S service) {
            mService = new WeakReference<S>(service);
        }

        public S getService() {
            return mService.get();
        }

        /**
         * Called from onDestroy to detach the binder from the service.
         */
        public void close() {
            mService = null;
        }
    }

    /**
     * Connection states that broadcastServiceStatus turns into status text.
     */
    public enum MQTTConnectionStatus {
        INITIAL,
        CONNECTING,
        CONNECTED,
        NOTCONNECTED_WAITINGFORINTERNET,
        NOTCONNECTED_USERDISCONNECT,
        NOTCONNECTED_UNKNOWNREASON,
        NOTCONNECTED_TERMINATE
    }

    /**
     * Reacts to connectivity changes: with a live connection it fires a ping to test the link,
     * otherwise it asks the service to reconnect.
     */
    class NetworkConnectionIntentReceiver extends BroadcastReceiver {

        NetworkConnectionIntentReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Before the first start there is no client and so nothing to recover.
            if (MQTTService.this.mMQTTClient == null) {
                return;
            }

            // we protect against the phone switching off
            // by requesting a wake lock - we request the minimum possible wake
            // lock - just enough to keep the CPU running until we've finished
            PowerManager pm = (PowerManager) MQTTService.this.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");

            try {
                wl.acquire();

                MQTTService.this.getApplicationContext();

                if (MQTTService.this.isAlreadyConnected()) {
                    // PingSender receives this and either pings or falls back to a reconnect
                    // request.
                    MQTTService.this.sendBroadcast(new Intent(MQTTService.MQTT_PING_ACTION));
                }
                else {
                    MQTTService.actionReconnection(context, MQTTService.this.mMQTTParas);
                }
            }
            finally {
                // we're finished - if the phone is switched off, it's okay for the CPU to sleep
                // now
                wl.release();
            }
        }
    }

    /**
     * Handles the ping alarm. A successful ping schedules the next one; a missing, disconnected or
     * failing client leads to a reconnect request, and the ping chain resumes only when
     * connectToBroker next succeeds.
     */
    public class PingSender extends BroadcastReceiver {

        public PingSender() {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            boolean shouldStartService = false;

            try {
                MQTTService.this.getApplicationContext();
                PingableMqttClient client = MQTTService.this.mMQTTClient;
                // The client is read once into a local, so a concurrent close cannot null it
                // between the check and the ping.
                if (client != null && client.isConnected()) {
                    client.ping();
                } else {
                    shouldStartService = true;
                }
            } catch (MqttException e) {
                AppLogger.warn("mqtt", "ping failed - MQTT exception", e);
                MQTTService.this.outputLogs("mqtt ping failed, exception message = " + e.toString(), true);

                shouldStartService = true;
            }

            if (shouldStartService) {
                MQTTService.this.getApplicationContext();
                MQTTService.actionReconnection(context, MQTTService.this.mMQTTParas);
            } else {
                MQTTService.this.scheduleNextPing();
            }
        }
    }

    /**
     * An MqttClient that can send the keep-alive ping when the ping alarm fires.
     */
    static class PingableMqttClient extends MqttClient {

        /**
         * Same construction as MqttClient; it only adds ping.
         */
        PingableMqttClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
            super(serverURI, clientId, persistence);
        }

        /**
         * Asks the wrapped asynchronous client, held in the inherited aClient field, for a
         * keep-alive check and waits for it using the client's configured wait time; a null token
         * means no ping was sent, so there is nothing to wait for.
         */
        void ping() throws MqttException {
            IMqttToken token = aClient.checkPing(null, null);
            if (token != null) {
                token.waitForCompletion(getTimeToWait());
            }
        }
    }
}
