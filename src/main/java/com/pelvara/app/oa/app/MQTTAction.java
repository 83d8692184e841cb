/*
 * Keeps one MQTT connection for the signed-in account and publishes chat traffic over it.
 * Connection attempts go through initConnect, which lets one attempt run at a time, calls connect,
 * then subscribes to the user's own topic and starts a chat list sync. connect posts a status
 * change event before and after each real attempt. Send, cancel, check and disconnect calls each
 * run their work on a background task. sendMessage and cancelMessage reconnect on demand before
 * publishing, while sendAgoraMessage does not. The client id and send topic are stored per user in
 * secure preferences.
 */
package com.pelvara.app.oa.app;

import android.text.TextUtils;

import bolts.Task;

import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

public class MQTTAction {
    /**
     * Replaced by a new instance after a failed connect, a newly generated client id or a
     * successful disconnect; the writes sit in synchronized(this) blocks, the monitor
     * isMqttConnect also uses.
     */
    private volatile MqttClient mqttClient;
    private static volatile MQTTAction mqttAction;
    public final static int MQTT_UNCONNECT = 0;
    public final static int MQTT_CONNECTING = 1;
    public final static int MQTT_CONNECTED = 2;
    /**
     * Goes from UNCONNECT to CONNECTING at the start of a real attempt, then to CONNECTED or back
     * to UNCONNECT; disConnect also resets it.
     */
    private int mnConnectStatus = MQTT_UNCONNECT;
    private static final String MQTT_CLIENT_ID = "mqtt_client_id";
    private static final String MQTT_SEND_TOPIC = "mqtt_send_topic";
    private boolean mbLastSuccess = true;//true：连接成功；false：连接失败
    /**
     * Held by initConnect so concurrent background tasks cannot run connect together and build two
     * clients.
     */
    private final Object mConnectLock = new Object();

    private MQTTAction() {

    }

    /**
     * Returns true without trying when a client is already connected or the account lacks a login,
     * user id or access token. So true means either no attempt was needed or the attempt
     * succeeded, and false comes only after an exception.
     */
    private boolean connect() {
        if (isMqttConnect() || !Account.getInstance().isLogin() ||
                TextUtils.isEmpty(Account.getInstance().getUserId()) || TextUtils.isEmpty(Account.getInstance().getAccessToken())) {//已经连接上或未登陆
            return true;
        }
        mnConnectStatus = MQTT_CONNECTING;
        //连接信息变更
        EventBus.getDefault().post(OnMsgSyncChanged.getInst());
        // Reusing the stored id keeps the account's id stable across attempts; a newly generated
        // id also clears any existing client, since that client was built with the old id.
        String clientId = getMqttClientId();
        if (TextUtils.isEmpty(clientId)) {
            mqttClient = null;
            clientId = UUID.randomUUID().toString();
            setMqttClientId(clientId);
        }
        if (clientId.length() > 22) {//keep only the last 23 characters of the client id
            // A fresh UUID string has 36 characters, so it becomes its last 23; an id of exactly
            // 23 characters enters this branch but substring(0) keeps it whole.
            clientId = clientId.substring(clientId.length() - 23);
        }

        try {
            String serverUri = Account.getInstance().getMqttUri();
            if (mqttClient == null) {
                PelvaraLog.info("MQTT","ServerUri:"+serverUri);
                synchronized (this) {
                    mqttClient = new MqttClient(serverUri, clientId, new MemoryPersistence());
                }
            }
            MqttConnectOptions options = new MqttConnectOptions();
            // Clean session, 20 second keep-alive, 10 second connect timeout; the user id and
            // access token are the broker credentials, so a changed token is used from the next
            // connect.
            options.setCleanSession(true);
            options.setKeepAliveInterval(20);
            options.setConnectionTimeout(10);
            options.setUserName(Account.getInstance().getUserId());
            options.setPassword(Account.getInstance().getAccessToken().toCharArray());
            // Set before connect so messages arriving as soon as the connection opens reach the
            // callback.
            mqttClient.setCallback(new PushCallback());
            mqttClient.connect(options);
            mnConnectStatus = MQTT_CONNECTED;
            mbLastSuccess = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            mnConnectStatus = MQTT_UNCONNECT;
            mbLastSuccess = false;
            synchronized (this) {
                // The failed client is closed and discarded so the next attempt builds a new one
                // rather than reusing a broken instance.
                if (mqttClient != null) {
                    try {
                        mqttClient.close();
                    } catch (Exception closeException) {
                        closeException.printStackTrace();
                    }
                }
                mqttClient = null;
            }
        } finally {
            //连接信息变更
            EventBus.getDefault().post(OnMsgSyncChanged.getInst());
        }
        return false;
    }

    /**
     * Lazy singleton with double-checked locking; the volatile field publishes the fully built
     * instance to other threads.
     */
    public static MQTTAction getMQTTActionInstance() {
        if (mqttAction == null) {
            synchronized (MQTTAction.class) {
                if (mqttAction == null) {
                    mqttAction = new MQTTAction();
                }
            }
        }
        return mqttAction;
    }

    /**
     * Puts the chat message fields and the organization id, as tenantId, into a 'messages/add'
     * model, serializes it to JSON and queues it through sendMessage. The chat list update runs at
     * once and does not wait for the publish.
     */
    public static void sendMqttMessage(ChatMessage chatMessage, boolean bUpdateChat) {
        MqttMessageModel messageModel = new MqttMessageModel();
        messageModel.action = "messages/add";
        MqttMessageModel.SendMessageModel sendMsgModel = new MqttMessageModel.SendMessageModel();

        sendMsgModel.tenantId = Account.getInstance().getOrganizationId();
        sendMsgModel.uuid = chatMessage.uuid;
        sendMsgModel.createdAt = chatMessage.createdAt;
        sendMsgModel.sourceId = chatMessage.sourceId;
        sendMsgModel.sourceType = chatMessage.sourceType;
        sendMsgModel.targetId = chatMessage.targetId;
        sendMsgModel.targetType = chatMessage.targetType;
        sendMsgModel.contentType = chatMessage.contentType;
        sendMsgModel.content = chatMessage.content;

        messageModel.content = sendMsgModel;

        String msgContent = Convert.toJson(messageModel);
        PelvaraLog.debug("[MQTTAction]SendMsg", msgContent);
        getMQTTActionInstance().sendMessage(msgContent);

        if (bUpdateChat) {
            ChatListManager chatListManager = ChatListManager.getInstance();
            String strChatId = chatMessage.getChatId();
            chatListManager.ensureChat(strChatId);
            chatListManager.restoreNormalStatus(strChatId);
            chatListManager.updateChatLastMsg(strChatId, true);
        }
    }

    public static void setMqttClientId(String clientId) {
        SecurePref.getInstance().putUserString(MQTT_CLIENT_ID, clientId);
    }

    public static String getMqttClientId() {
        return SecurePref.getInstance().getUserString(MQTT_CLIENT_ID);
    }

    public static void setMqttSendTopic(String topic) {
        SecurePref.getInstance().putUserString(MQTT_SEND_TOPIC, topic);
    }

    public static String getMqttSendTopic() {
        return SecurePref.getInstance().getUserString(MQTT_SEND_TOPIC);
    }

    /**
     * QoS 0; a failed subscribe drops the connection, so the service's next check connects and
     * subscribes again.
     */
    private void subscribe(String topicFilter) {
        try {
            if (isMqttConnect()) {
                mqttClient.subscribe(topicFilter, 0);
            }
        } catch (Exception e) {
            PelvaraLog.error("hewei", "subscribe_fail!!!");
            disConnect();
        }
    }

    /**
     * Publishes {"action":"messages/cancel","content":{"id":sMsgId,"deviceId":…}} as UTF-8 bytes
     * to 'messages/service' on a background task, reconnecting first if needed; failures are only
     * printed.
     */
    public void cancelMessage(final String sMsgId) {
        JSONObject object = new JSONObject();
        JsonHelp.put(object, "action", "messages/cancel");

        JSONObject poldObject = new JSONObject();
        JsonHelp.put(poldObject, "id", sMsgId);
        JsonHelp.put(poldObject, "deviceId", SecurePref.getInstance().getDeviceId());

        JsonHelp.put(object, "content", poldObject);
        final byte[] sendData = object.toString().getBytes(Charset.forName("UTF-8"));
        Task.callInBackground(new Callable<Void>() {

            @Override
            public Void call() {
                try {
                    if (isMqttConnect() || initConnect()) {
                        //已经连接上或重新连上
                        mqttClient.getTopic("messages/service").publish(new MqttMessage(sendData));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }


    /**
     * Calls initConnect only when not connected and the network is available; the service calls
     * this on creation and once a minute.
     */
    public void connectCheck() {

        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {

                if (!isMqttConnect()) {
                    //未连接上

                    if (NetworkUtils.isNetworkAvailable()) {
                        initConnect();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Uses a zero quiesce timeout; the client is cleared only if disconnect succeeds, while the
     * status reset and change event happen every time.
     */
    public void disConnect() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                if (isMqttConnect()) {
                    try {
                        mqttClient.disconnect(0);
                        synchronized (MQTTAction.this) {
                            mqttClient = null;
                        }
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
                mnConnectStatus = MQTT_UNCONNECT;
                EventBus.getDefault().post(OnMsgSyncChanged.getInst());
                return null;
            }
        });

    }

    /**
     * Blocks its thread for the whole connect, so callers run it on background tasks. The
     * subscription and sync follow every true result from connect, including the early return for
     * an existing connection, so each such call subscribes again.
     */
    public boolean initConnect() {
        boolean blnConnected = false;
        //回到外网，要判断是否是登陆：自己只是保持连接
        synchronized (mConnectLock) {
            if (Account.getInstance().isLogin() && connect()) {
                String topic = "u/" + Account.getInstance().getUserId();
                subscribe(topic);
                ChatListManager.getInstance().syncFromServer();
                blnConnected = true;
            }
        }
        return blnConnected;
    }

    public synchronized boolean isMqttConnect() {
        return mqttClient != null && mqttClient.isConnected();
    }

    /**
     * 获取MQTT连接状态
     */
    public int getConnectStatus() {
        if (mbLastSuccess) {//如果断开连接，则显示未连接中!
            return mnConnectStatus;
        }
        // After a failed attempt this reports UNCONNECT even while a new attempt has set
        // CONNECTING, until a connect succeeds and restores mbLastSuccess.
        return MQTT_UNCONNECT;
    }

    public String getServerUri() {
        if (mqttClient != null && mqttClient.isConnected()) {
            return mqttClient.getServerURI();
        }
        return "";
    }

    /**
     * Publishes to the stored send topic, or to 'messages/add' when none is stored, reconnecting
     * first if needed; if no connection can be made the message is neither sent nor retried here.
     */
    public void sendMessage(final String messageString) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    String topic = getMqttSendTopic();
                    if (TextUtils.isEmpty(topic)) {
                        topic = "messages/add";
                    }
                    if (isMqttConnect() || initConnect()) {
                        //已经连接上或重新连上
                        mqttClient.getTopic(topic).publish(new MqttMessage(String.valueOf(messageString).getBytes()));
                        PelvaraLog.debug("[MQTTAction]SendMsg", messageString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        });
    }

    /**
     * Never reconnects: when not connected the message is skipped, and exceptions are only logged.
     */
    public void sendAgoraMessage(final String topic, final String messageString) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    if (isMqttConnect()) {
                        mqttClient.getTopic(topic).publish(new MqttMessage(String.valueOf(messageString).getBytes()));
                        PelvaraLog.debug("[MQTTAction]SendMsg", messageString);
                    }
                } catch (Exception e) {
                    PelvaraLog.error("MQTTAction", "sendmessageexception");
                }
                return null;
            }
        });
    }
}
