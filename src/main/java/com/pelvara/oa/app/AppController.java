package com.pelvara.oa.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.pelvara.oa.AppSettings;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.chat.MessageDao;
import com.pelvara.oa.crm.event.MqttConnectionStatusEvent;
import com.pelvara.oa.model.ChatMessage;
import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.sdk.net.mqtt.MQTTService;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * The chat connection: starts the MQTT service (sdk MQTTService) with the signed-in user's
 * {@link AppMQTTParas}, publishes chat messages and handles what arrives:
 * <ul>
 * <li>"messages/add": a message. My own (already stored, by uuid) is marked sent and
 * {@link #ACTION_SEND_ACK} is broadcast (extras "uuid", "id", "success" true); another's is stored,
 * counted unread in its conversation, and {@link #ACTION_REFRESH_CHAT_MESSAGE} is broadcast with
 * "message" (the ChatMessage) and "chat_id".</li>
 * <li>"messages/error": my message was refused; it is marked failed and ACTION_SEND_ACK is
 * broadcast with "success" false.</li>
 * <li>anything else with content: {@link #ACTION_REFRESH_MESSAGE_LIST} (extra "action",
 * "content" as JSON text), e.g. chat or group changes.</li>
 * </ul>
 * Conversation changes broadcast ChatDataManager.ACTION_REFRESH_CHAT_LIST. The connection
 * state is posted as MqttConnectionStatusEvent.
 */
public class AppController {

    public static final String ACTION_REFRESH_CHAT_MESSAGE = "com.pelvara.oa.action.refreshchatmessage";
    public static final String ACTION_REFRESH_MESSAGE_LIST = "com.pelvara.oa.action.refreshmessagelist";
    public static final String ACTION_SEND_ACK = "com.pelvara.oa.action.sendmessageack";
    public static final String DEFAULT_PUBLISH_TOPIC = "messages/add";

    private static AppController instance;

    /** Stores and broadcasts arriving messages in order, off the main thread. */
    private final java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();

    private Context context;
    private BroadcastReceiver receiver;
    private boolean started;

    public static synchronized AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    private AppController() {
    }

    /** Makes sure the controller exists and listens to the MQTT service's broadcasts. */
    public static void prepare() {
        getInstance().listen(PelvaraOAApplication.getContext());
    }

    /**
     * As prepare(), and starts the connection of the signed-in user (force: even when it was
     * started before, e.g. after a network change).
     */
    public static void prepare(Context context, boolean force) {
        AppController controller = getInstance();
        controller.listen(context);
        controller.connect(context, force);
    }

    /** Starts (force: restarts) the chat connection of the signed-in user. */
    public static void start(Context context, boolean force) {
        prepare(context, force);
    }

    private synchronized void listen(Context ctx) {
        if (ctx == null || receiver != null) {
            return;
        }
        context = ctx.getApplicationContext();
        receiver = new MqttReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MQTTService.MQTT_MSG_RECEIVED_INTENT);
        filter.addAction(MQTTService.MQTT_STATUS_INTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private synchronized void connect(Context ctx, boolean force) {
        if (ctx == null || (started && !force)) {
            return;
        }
        AppMQTTParas paras = AppMQTTParas.fromSettings(ctx);
        if (paras == null) {
            AppLogger.d("AppController", "no signed-in user or MQTT server; not connecting");
            return;
        }
        try {
            if (started) {
                MQTTService.actionReconnection(ctx, paras);
            } else {
                MQTTService.actionStart(ctx, paras);
            }
            started = true;
        } catch (RuntimeException e) {
            // background start not allowed (Android 8+ while in the background)
            AppLogger.e("AppController", "cannot start MQTT: " + e);
        }
    }

    /** Publishes a chat message (the JSON of an MqttMessageModel) to the message topic. */
    public void publish(Context ctx, String json) {
        if (ctx == null || TextUtils.isEmpty(json)) {
            return;
        }
        if (!started) {
            connect(ctx, false);
        }
        try {
            MQTTService.actionPublish(ctx, DEFAULT_PUBLISH_TOPIC, json);
        } catch (RuntimeException e) {
            AppLogger.e("AppController", "cannot publish: " + e);
        }
    }

    /** Stops the connection and stops listening (sign-out, company switch). */
    public synchronized void release() {
        if (context != null) {
            if (receiver != null) {
                try {
                    context.unregisterReceiver(receiver);
                } catch (IllegalArgumentException e) {
                    // not registered
                }
            }
            try {
                MQTTService.actionStop(context);
            } catch (RuntimeException e) {
                // service not running
            }
        }
        receiver = null;
        started = false;
    }

    final void onStatus(String status) {
        EventBus.getDefault().post(new MqttConnectionStatusEvent("Connected".equals(status)));
    }

    /** Handles one MQTT message (see the class comment). */
    final void onMessage(String payload) {
        if (TextUtils.isEmpty(payload) || context == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(payload);
            String action = json.optString("action");
            JSONObject content = json.optJSONObject("content");
            if ("messages/add".equals(action) && content != null) {
                onChatMessage(ChatMessage.builder(content));
            } else if ("messages/error".equals(action)) {
                String uuid = content != null ? content.optString("uuid") : json.optString("uuid");
                MessageDao.getInstance().updateSendStatus(uuid, MessageDao.STATUS_FAILED, null);
                broadcast(new Intent(ACTION_SEND_ACK).putExtra("uuid", uuid).putExtra("success", false));
            } else if (json.has("content")) {
                broadcast(new Intent(ACTION_REFRESH_MESSAGE_LIST).putExtra("action", action)
                        .putExtra("content", String.valueOf(json.opt("content"))));
            }
        } catch (Exception e) {
            AppLogger.e("AppController", "bad MQTT message: " + e);
        }
    }

    private void onChatMessage(ChatMessage message) {
        if (message == null) {
            return;
        }
        String me = AppSettings.getUserId(context);
        boolean mine = !TextUtils.isEmpty(me) && me.equals(message.sourceId);
        MessageDao dao = MessageDao.getInstance();
        if (mine && !TextUtils.isEmpty(message.uuid) && dao.getMessage(message.uuid) != null) {
            dao.updateSendStatus(message.uuid, MessageDao.STATUS_DONE, message.id);
            broadcast(new Intent(ACTION_SEND_ACK).putExtra("uuid", message.uuid).putExtra("id", message.id)
                    .putExtra("success", true));
            return;
        }
        message.sendStatus = MessageDao.STATUS_DONE;
        dao.saveMessage(message, false);
        ChatDataManager.getInstance().onMessage(message, !mine);
        broadcast(new Intent(ACTION_REFRESH_CHAT_MESSAGE).putExtra("message", message)
                .putExtra("chat_id", MessageDao.chatIdOf(message)));
    }

    private void broadcast(Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private final class MqttReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (MQTTService.MQTT_MSG_RECEIVED_INTENT.equals(intent.getAction())) {
                final String payload = intent.getStringExtra(MQTTService.MQTT_MSG_RECEIVED_MSG);
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        onMessage(payload);
                    }
                });
            } else if (MQTTService.MQTT_STATUS_INTENT.equals(intent.getAction())) {
                onStatus(intent.getStringExtra(MQTTService.MQTT_STATUS_MSG));
            }
        }
    }
}
