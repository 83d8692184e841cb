package com.pelvara.oa.app;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvara.oa.AppSettings;
import com.pelvara.oa.chat.MessageDao;
import com.pelvara.oa.dialog.MessageConfirmDialog;
import com.pelvara.oa.model.ChatMessage;
import com.pelvara.oa.model.MqttMessageModel;
import com.pelvara.oa.model.YXUser;

import java.util.UUID;

/**
 * Process-wide chat state: whether the chat list is syncing, and the message being forwarded
 * (set before the contact picker opens; transmitContact / transmitToContact send it).
 */
public class AppContext {

    private static AppContext instance;

    /** True while the chat list syncs with the server. */
    public volatile boolean syncing;

    /** The message to forward, or null. */
    public ChatMessage transmitMessage;

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    private AppContext() {
    }

    /**
     * Asks "发送给 name？" and, when confirmed, forwards transmitMessage to the target (id and type:
     * "2" a user, "1"/"11" a group); an Activity context is finished after sending.
     */
    public void transmitContact(final Context context, String name, final String targetId, final String targetType) {
        if (transmitMessage == null) {
            Toast.makeText(context, "没有要转发的消息", Toast.LENGTH_SHORT).show();
            return;
        }
        new MessageConfirmDialog(context, new MessageConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onButtonOkClick(MessageConfirmDialog dialog) {
                dialog.dismiss();
                if (send(context, targetId, targetType)) {
                    Toast.makeText(context, "已发送", Toast.LENGTH_SHORT).show();
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }
        }, "发送给：" + (name == null ? "" : name) + "？", "发送", "取消").show();
    }

    /** As transmitContact. */
    public void transmitToContact(Context context, String name, String targetId, String targetType) {
        transmitContact(context, name, targetId, targetType);
    }

    /** Sends a copy of transmitMessage to the target at once; false when there is nothing to send. */
    public boolean send(Context context, String targetId, String targetType) {
        ChatMessage source = transmitMessage;
        if (source == null || TextUtils.isEmpty(targetId)) {
            return false;
        }
        YXUser user = YXUser.currentUser(context);
        ChatMessage message = new ChatMessage();
        message.uuid = UUID.randomUUID().toString();
        message.id = message.uuid;
        message.createdAt = String.valueOf(System.currentTimeMillis());
        message.sourceId = AppSettings.getUserId(context);
        message.targetId = targetId;
        message.targetType = targetType;
        message.contentType = source.contentType;
        message.content = source.content;
        message.chatContent = source.chatContent;
        message.authorUrl = user != null ? user.getAvatar() : null;
        message.sendStatus = MessageDao.STATUS_SENDING;
        MessageDao.getInstance().saveMessage(message, true);

        MqttMessageModel model = new MqttMessageModel();
        model.action = "messages/add";
        MqttMessageModel.SendMessageModel content = new MqttMessageModel.SendMessageModel();
        content.uuid = message.uuid;
        content.tenantId = user != null ? user.getOrganizationId() : null;
        content.createdAt = message.createdAt;
        content.sourceId = message.sourceId;
        content.sourceType = message.sourceType;
        content.targetId = message.targetId;
        content.targetType = message.targetType;
        content.contentType = message.contentType;
        content.content = message.content;
        model.content = content;
        AppController.getInstance().publish(context, new Gson().toJson(model));
        transmitMessage = null;
        return true;
    }
}
