package com.pelvara.app.oa.app;

import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.chat.db.ChatMessageManager;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

/**
 * MQTT 回调：把 u/&lt;userId&gt; 上收到的消息交给 ChatMessageManager。messages/add 是新消息，
 * messages/error 是自己发送失败的回执，其余带 content 的动作按已有消息的更新处理。
 */
public class PushCallback implements MqttCallback {
    private static final String TAG = "MQTT";

    @Override
    public void connectionLost(Throwable cause) {
        PelvaraLog.error(TAG, "connection lost", cause);
        // MQTTService reconnects on its next round; listeners refresh the connection state now.
        EventBus.getDefault().post(OnMsgSyncChanged.getInst());
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        try {
            JSONObject object = new JSONObject(new String(message.getPayload(), "UTF-8"));
            String action = JsonHelp.getString(object, "action");
            PelvaraLog.debug(TAG, "[" + topic + "] " + action);
            if ("messages/add".equals(action)) {
                ChatMessageManager.getInstance().onNewMessage(ChatMessage.builder(JsonHelp.getJSONObject(object, "content")));
            } else if ("messages/error".equals(action)) {
                ChatMessageManager.getInstance().onMessageSendError(object);
            } else if (action != null && action.startsWith("vchat/")) {
                ChannelManager.getInstance().dispatchPush(action, object.optString("content"));
            } else if (object.has("content")) {
                ChatMessageManager.getInstance().onMessageReceived(object);
            }
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
