/*
 * Builds outgoing chat messages of several content kinds, resends timed-out messages, and runs the
 * forward and share flow that starts from the contact picker. One lazily created instance holds
 * the forwarding state: forwardType, the message or messages, the file or files, pathList and
 * openChatmsgPage. The callback from buildISelect reads that state when a contact is picked, so it
 * must be filled in before the contact book is used. forwardType picks which confirm dialog opens
 * and which send routine runs once the user confirms. The send routines save a new message through
 * ChatMessageManager and upload local files where needed. They then pass the message to
 * MQTTAction; after an upload they rebuild the content JSON and update the stored copy.
 */
package com.pelvara.app.oa.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import bolts.Task;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.chat.db.ChatMessageManager;
import com.pelvara.app.oa.chat.model.ChatContent;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.audio.DownAudioUtil;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class MessageAction {

    /**
     * Shared instance created on first getInstance call; every forwarding field below lives on it,
     * so state set by one screen is seen by the next.
     */
    private static MessageAction messageActionAction;


    /**
     * Selects the dispatch in sendFromContactBook and sendAction: 1, 3, 4 and 8 go to
     * forwardMessageAction; 2 and 9 go to sendFileAction; any other value goes to sendAction,
     * which does nothing for 0 and acts only on 5, 6 and 7.
     */
    public int forwardType;
    /**
     * Single message forwarded for types 1, 3, 4 and 8 when forwardMessages is null or empty, and
     * for type 7; it is not cleared after use.
     */
    public ChatMessage forwardMessage;
    /**
     * When non-empty this list wins over forwardMessage in forwardMessageAction, and is set to
     * null after it has been sent.
     */
    public List<ChatMessage> forwardMessages;
    /**
     * File forwarded when forwardType is 2; it must already carry a remote id and url, because no
     * upload is done for it.
     */
    public CommonFileModel forwardFile;
    /**
     * Files forwarded when forwardType is 9; each one becomes its own message.
     */
    public List<CommonFileModel> fileList;
    /**
     * When false, a type 1 forward posts a chat-list event instead of opening the chat screen;
     * every type 1 forward sets it back to true afterwards.
     */
    public boolean openChatmsgPage;
    /**
     * Local file paths used by types 5 (all treated as images) and 6 (sorted into images and other
     * files by extension).
     */
    public ArrayList<String> pathList;

    /**
     * The default forwardType of 0 makes sendAction return at once, so a contact pick with no
     * forward prepared shows no dialog.
     */
    private MessageAction(){
        forwardType = 0;
        openChatmsgPage = true;

    }

    /**
     * Parses the JSON content into ChatContent but stores the raw string as content rather than
     * re-serialising it. No target is set, so the caller has to supply targetId and targetType.
     */
    public ChatMessage buildDeepLinkForwardMessage( String contentType,String content){
        ChatContent chatContent = Convert.fromJson(content, ChatContent.class);
        ChatMessage chatMessage = new ChatMessage();
        // id and uuid share one random UUID; the audio path lookup in repeatSendMessage and the
        // audio URL cache are keyed by this uuid.
        chatMessage.id=chatMessage.uuid = UUID.randomUUID().toString();
        chatMessage.createdAt = ""+System.currentTimeMillis();

        chatMessage.sourceId = Account.getInstance().getUserId();

        chatMessage.contentType = contentType;
        chatMessage.chatContent = chatContent;
        chatMessage.content = content;
        chatMessage.sendStatus = 1;


        return chatMessage;
    }

    /**
     * Builds an image message for a file that is already uploaded: the URL comes from the file id
     * through NetConstants.getFileUrl, and size fields are passed in as strings. The target is
     * left for the caller.
     */
    public ChatMessage buildPicMessage(String id, String imageHeight, String imageWidth, String length) {
        ChatContent chatContent = new ChatContent();
        chatContent.type = "1";
        chatContent.id = id;
        chatContent.url = NetConstants.getFileUrl(id);
        chatContent.height = imageHeight;
        chatContent.width = imageWidth;
        chatContent.length = length;
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.id=chatMessage.uuid = UUID.randomUUID().toString();
        chatMessage.createdAt = ""+System.currentTimeMillis();

        chatMessage.sourceId = Account.getInstance().getUserId();

        chatMessage.contentType = "1";
        chatMessage.chatContent = chatContent;
        chatMessage.content = Convert.toJson(chatContent);
        chatMessage.sendStatus = 1;
        return chatMessage;
    }

    /**
     * Runs on a Bolts background thread. A null or empty result list does nothing. Because the try
     * wraps the whole loop, an exception from one message is logged and stops the resending of the
     * rest.
     */
    public void sendFailMessage() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    List<ChatMessage> failChatMessages = ChatMessageManager.getInstance().getTimedOutMessages();
                    if (failChatMessages != null && failChatMessages.size() > 0) {
                        for (ChatMessage chat : failChatMessages) {
                            repeatSendMessage(chat);
                        }
                    }
                } catch (Exception e) {
                    PelvaraLog.error("MessageAction", "sendFailMessage", e);
                }
                return null;
            }
        });

    }

    /**
     * Resends by content kind. Kinds with no file go straight to MQTT. An image or position with a
     * server id was uploaded before and is sent as is; without an id its local file is uploaded
     * first. Audio is always re-uploaded. Any other kind is skipped.
     */
    private void repeatSendMessage(final ChatMessage chat) {
        if (chat.isActionEmotion() ||
                chat.isText() ||
                chat.isJoinGroupMsg() ||
                chat.isCardMessage() ||
                chat.isUrlCardMessage()) {
            MQTTAction.sendMqttMessage(chat, true);
        } else if (chat.isImage() || chat.isPosition()) {
            // A null chatContent on an image or position message means nothing is sent.
            if (chat.chatContent != null) {
                if (!TextUtils.isEmpty(chat.chatContent.id)) {
                    MQTTAction.sendMqttMessage(chat, true);
                } else {
                    sendImageRepeat(chat.chatContent.localPath, chat);
                }
            }
        } else if (chat.isAudio()) {

            // The audio file is found from the message uuid rather than from
            // chatContent.localPath.
            String audioPath = DownAudioUtil.getAudioPath(chat.uuid);
            sendAudioRepeat(audioPath, chat);
        } else if (chat.isDocument()) {

            if (chat.chatContent != null && !TextUtils.isEmpty(chat.chatContent.localPath)) {
                // A localPath that is already an http or https URL counts as remote and is not
                // uploaded again.
                if (chat.chatContent.localPath.startsWith("http://") || chat.chatContent.localPath.startsWith("https://")) {
                    MQTTAction.sendMqttMessage(chat, true);
                } else {
                    // The queue upload is async; on success the remote id, url and length replace
                    // the local data. Only then is the message sent and the stored content
                    // updated.
                    UploadMangerUtils.UploadQueue.createForPath(chat.chatContent.localPath).setSuccessAction(new UploadMangerUtils.SuccessAction() {
                        @Override
                        public void onSuccess(String path, CommonFileModel qiniuFile) {


                            chat.chatContent.url = qiniuFile.url;
                            chat.chatContent.id = qiniuFile.id;
                            chat.chatContent.length = qiniuFile.length;
                            chat.content = Convert.toJson(chat.chatContent);

                            // This path passes false as the second argument, unlike the other
                            // resend paths, which pass true.
                            MQTTAction.sendMqttMessage(chat, false);
                            ChatMessageManager.getInstance().updateMessageContent(chat);


                        }
                    }).start();

                }
            } else {
                // With no localPath the document is resent only if its url is http or https.
                // Otherwise it is left unsent.
                if (chat.chatContent != null && !TextUtils.isEmpty(chat.chatContent.url) && (chat.chatContent.url.startsWith("http://")
                        || chat.chatContent.url.startsWith("https://"))) {
                    MQTTAction.sendMqttMessage(chat, true);
                }
            }
        }
    }

    /**
     * Uploads the image at localPath and then sends chat. A null result, an empty url or an error
     * leaves the message unsent and unchanged in storage, with no retry here.
     */
    public void sendImageRepeat(String localPath, final ChatMessage chat) {

        UploadMangerUtils.uploadFile(localPath, new UploadMangerUtils.CompleteCallback() {
            @Override
            public void onComplete(QiniuFile qiniuFile) {
                if (qiniuFile != null && !TextUtils.isEmpty(qiniuFile.url)) {
                    chat.chatContent.id = qiniuFile.id;
                    chat.chatContent.url = qiniuFile.url;
                    // Height, width and length are turned into strings by concatenation, so any
                    // type the upload result holds ends up as its text form.
                    chat.chatContent.height = qiniuFile.height+"";
                    chat.chatContent.width = qiniuFile.width+"";
                    chat.chatContent.length = qiniuFile.length + "";
                    chat.content = Convert.toJson(chat.chatContent);
                    MQTTAction.sendMqttMessage(chat, true);
                    // The updated message is posted on the default EventBus so subscribers can
                    // refresh it; the audio and document paths post nothing.
                    EventBus.getDefault().post(chat);
                    ChatMessageManager.getInstance().updateMessageContent(chat);
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Works like sendImageRepeat, but counts the upload as done when the result id is non-empty
     * instead of the url.
     */
    private void sendAudioRepeat(String audioPath, final ChatMessage chat) {

        UploadMangerUtils.uploadFile(audioPath, new UploadMangerUtils.CompleteCallback() {
            @Override
            public void onComplete(QiniuFile qiniuFile) {
                if (qiniuFile != null&&!TextUtils.isEmpty(qiniuFile.id)) {

                    chat.chatContent.id = qiniuFile.id;
                    chat.chatContent.url = qiniuFile.url;
                    chat.chatContent.length = qiniuFile.length;
                    // Caches the new remote URL under the message uuid, next to the local path
                    // that DownAudioUtil resolves from the same uuid.
                    DownAudioUtil.cacheAudioUrl(chat.uuid, qiniuFile.url);
                    chat.content = Convert.toJson(chat.chatContent);
                    MQTTAction.sendMqttMessage(chat, true);
                    ChatMessageManager.getInstance().updateMessageContent(chat);

                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Lazy creation with no locking, so the first call decides the single instance; later calls
     * return that same object.
     */
    public static MessageAction getInstance(){
        if(messageActionAction == null){
            messageActionAction = new MessageAction();
        }
        return messageActionAction;

    }

    /**
     * An empty or null title is swapped for a bracketed link placeholder so the card always shows
     * a title; the other fields are copied as given, null included.
     */
    public ChatMessage buildUrlCardMessage(String title, String url, String image,
                                           String avatar, String name, String content) {


        ChatContent chatContent = new ChatContent();
        if(TextUtils.isEmpty(title)){
            chatContent.title ="["+"链接"+"]";
        }else{
            chatContent.title =title;
        }
        chatContent.url = url;
        chatContent.image = image;
        chatContent.avatar = avatar;
        chatContent.name = name;
        chatContent.content = content;
        chatContent.type = "17";
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.id =chatMessage.uuid = UUID.randomUUID().toString();
        chatMessage.createdAt = ""+System.currentTimeMillis();
        chatMessage.sourceId = Account.getInstance().getUserId();

        chatMessage.contentType = "17";
        chatMessage.chatContent = chatContent;
        chatMessage.content = Convert.toJson(chatContent);
        chatMessage.sendStatus = 1;
        return chatMessage;
    }


    /**
     * Plain text message of kind "0"; like the other public builders it sets no target, which the
     * sending code must add.
     */
    public ChatMessage buildTextMessage(String sendText) {
        ChatContent chatContent = new ChatContent();
        chatContent.text = sendText;
        chatContent.type = "0";
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.id=chatMessage.uuid = UUID.randomUUID().toString();
        chatMessage.createdAt = ""+System.currentTimeMillis();
        chatMessage.sourceId = Account.getInstance().getUserId();
        chatMessage.contentType = "0";
        chatMessage.chatContent = chatContent;
        chatMessage.content = Convert.toJson(chatContent);
        chatMessage.sendStatus = 1;
        return chatMessage;
    }


    /**
     * Maps the contact to a target type: "2" by default, then group "1", department "11" and Weimi
     * "7". The checks run in order, so a contact matching more than one gets the last one matched.
     * Setting forwardType to 3 makes sendMqttMessageForward skip both navigation and the chat-list
     * event.
     */
    public static void sendMsgForwardTo(Activity activity, String guid, ChatMessage message) {
        String tarType = "2";
        Contact contact = Contact.fromId(guid);
        if (contact.isGroup()) {
            tarType = "1";
        }
        if (contact.isDepart()) {
            tarType = "11";
        }
        if (contact.isWeimi()) {
            tarType = "7";
        }
        MessageAction.getInstance().forwardType = 3;
        MessageAction.getInstance().sendMqttMessageForward(activity, message, contact.getSId(), tarType);
    }


    /**
     * The callback acts only when exactly one id is picked, and always returns false whatever was
     * selected.
     */
    public static ContactBookParam.ISelect buildISelect() {
        return new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> selectIds, int selectType) {
                if (selectIds.size() == 1) {
                    sendFromContactBook(selectIds.get(0));
                }
                return false;
            }
        };
    }

    /**
     * An id of -1 opens a new single-select contact book with a fresh callback, so the flow starts
     * over. Any other id is treated as a contact and sent to the handler that forwardType selects.
     */
    private static void sendFromContactBook(long id) {
        Activity activity = App.getCurrentActivity();

        if (id == -1) {
            ContactBookActivity.runActivity(activity, ContactBookParam.buildSingleSelectForMsg("选择联系人", MessageAction.buildISelect()));
        } else {
            Contact contact = Contact.fromId(id);
            // target type: "2" user, "1" group, "11" department, "7" Weimi
            String tarType = "2";
            if (contact.isGroup()) {
                tarType = "1";
            }
            if (contact.isDepart()) {
                tarType = "11";
            }
            if (contact.isWeimi()) {
                tarType = "7";
            }
            // Checked after the contact lookup. With no foreground activity the pick is dropped
            // and no dialog is shown.
            if (activity == null) {
                return;
            }
            if (MessageAction.getInstance().forwardType == 1 ||
                    MessageAction.getInstance().forwardType == 3 ||
                    MessageAction.getInstance().forwardType == 4 ||
                    MessageAction.getInstance().forwardType == 8) {

                MessageAction.getInstance().forwardMessageAction(activity,contact.getFullName(),contact.getSId(),tarType);
            } else if (MessageAction.getInstance().forwardType == 2
                    || MessageAction.getInstance().forwardType == 9) {
                MessageAction.getInstance().sendFileAction(activity, contact.getFullName(), contact.getSId(), tarType);

            }else{

                MessageAction.getInstance().sendAction(activity,contact.getFullName(),contact.getSId(),tarType);
            }
        }
    }

    /**
     * Shows a confirm dialog naming the contact. On confirm, type 5 sends pathList as images, 6
     * sends pathList sorted by extension, and 7 forwards forwardMessage. The leave-or-stay dialog
     * then opens for every confirmed type, including those that sent nothing.
     */
    private void sendAction(final Activity activity, final String fullName, final String id, final String tarType) {
        if(forwardType == 0){
            return;
        }
        String content = String.format(activity.getResources().getString(R.string.forward_confirm_tip), fullName);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.content(content);
        builder.positiveText(activity.getString(R.string.confirm));
        builder.negativeText(activity.getString(R.string.cancel));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                switch (forwardType) {
                    case 5:
                        sendImageList(pathList, id, tarType);
                        break;
                    case 6:
                        sendFileList(pathList, id, tarType);
                        break;
                    case 7:
                        sendMqttMessageForward(activity, forwardMessage, id, tarType);
                        break;
                    default:
                        break;
                }
                leaveOrStay(activity, fullName, id, tarType);
            }
        });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Shows a dialog from layout_share_back_entry; that layout must contain btn_back and btn_stay,
     * which are looked up after show(). Back closes the contact book screens and moves the current
     * task to the background. Stay opens the chat panel for the picked target and then closes the
     * contact book screens.
     */
    private void leaveOrStay(final Context activity,final String fullName, final String id,final String tarType){
        MaterialDialog.Builder builderLayout = new MaterialDialog.Builder(activity);
        builderLayout .customView(R.layout.layout_share_back_entry, false);
        MaterialDialog layoutDialog = builderLayout.build();
        layoutDialog.show();
        layoutDialog.findViewById(R.id.btn_back).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ContactBookActivity.closeAllActivity();
                // The current activity is fetched again when the button is clicked, because the
                // context passed in may be gone by then.
                Activity activity = App.getCurrentActivity();
                if (activity != null) {
                    activity.moveTaskToBack(true);
                }
            }
        });
        layoutDialog.findViewById(R.id.btn_stay).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ChatMessageActivity.openChatPanel(activity, fullName, id, tarType, 2);
                ContactBookActivity.closeAllActivity();
            }
        });
    }

    /**
     * Each path gets its own image message built with size from the file's bounds, is saved first,
     * and is then uploaded and sent by sendImageRepeat.
     */
    private void sendImageList(List<String> imageList, String id, String tarType) {
        for (String path : imageList) {
            // Three String arguments resolve to the private local-file overload, not the public
            // one taking a server id.
            ChatMessage chatMessage = buildPicMessage(path, id, tarType);
            ChatMessageManager.getInstance().saveNewMessage(chatMessage);
            sendImageRepeat(path, chatMessage);
        }
    }

    /**
     * Splits paths into images and other files by extension. Images are uploaded one by one
     * through sendImageRepeat. Other files go into one upload queue keyed by the target id, and
     * all are sent from its success callback.
     */
    private void sendFileList(List<String> pathList, String id, String tarType) {

        String[] imageEnds = App.context.getResources().getStringArray(R.array.fileEndingImage);
        final UploadMangerUtils.IUploadQueue queue = UploadMangerUtils.UploadQueue.get(id);

        // Maps path to message so the shared success callback can find the message for each
        // uploaded file; if a path appears twice, the later message replaces the earlier one in
        // the map.
        final Map<String, ChatMessage> chatMessageMap = new LinkedHashMap<>();
        for (String path : pathList) {
            ChatMessage chatMessage = null;
            boolean isImg = false;
            // Lowercased with Locale.ROOT so the match does not depend on the device language,
            // then compared as "." plus extension against each fileEndingImage entry; for example
            // "JPG" becomes ".jpg".
            String fileEnd = FileUtils.getExtension(path).toLowerCase(Locale.ROOT);
            for (String end : imageEnds) {
                if (end.equals("." + fileEnd)) {
                    isImg = true;
                    break;
                }
            }
            if (isImg) {
                chatMessage = buildPicMessage(path, id, tarType);
                sendImageRepeat(path, chatMessage);
            } else {
                chatMessage = buildFileMessage(path, id, tarType);

                queue.addPath(path);
            }
            if(chatMessage != null){
                chatMessageMap.put(path, chatMessage);
                ChatMessageManager.getInstance().saveNewMessage(chatMessage);

            }

        }


        // Started after every path is queued and every message saved. A null result or an unknown
        // path is ignored, and that message stays in its first state.
        queue.setSuccessAction(new UploadMangerUtils.SuccessAction() {
            @Override
            public void onSuccess(String path, CommonFileModel qiniuFile) {


                ChatMessage pathMessage = chatMessageMap.get(path);
                if (pathMessage != null && qiniuFile != null) {

                    pathMessage.chatContent.url = qiniuFile.url;
                    pathMessage.chatContent.id = qiniuFile.id;
                    pathMessage.chatContent.length = qiniuFile.length;
                    pathMessage.content = Convert.toJson(pathMessage.chatContent);
                    MQTTAction.sendMqttMessage(pathMessage, true);
                    ChatMessageManager.getInstance().updateMessageContent(pathMessage);

                }
            }
        }).start();

    }

    /**
     * File length comes from File.length(), which is 0 for a missing file. The absolute local path
     * is kept so a resend can upload it again.
     */
    private ChatMessage buildFileMessage(String path, String id, String tarType) {

        File file = new File(path);

        ChatContent chatContent = new ChatContent();
        chatContent.name = file.getName();
        chatContent.type = "4";
        chatContent.length = file.length() + "";

        chatContent.localPath = file.getAbsolutePath();
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.createdAt = ""+System.currentTimeMillis();
        chatMessage.id=chatMessage.uuid = UUID.randomUUID().toString();
        chatMessage.sourceId = Account.getInstance().getUserId();
        chatMessage.targetId = id;
        chatMessage.targetType = tarType;
        chatMessage.contentType = "4";
        chatMessage.content = Convert.toJson(chatContent);
        chatMessage.sendStatus = 1;
        chatMessage.chatContent = chatContent;
        return chatMessage;
    }

    /**
     * Reads only the image bounds. If decoding fails, outHeight and outWidth stay 0 and both sizes
     * fall back to "400"; a 1200 by 800 image stores height "800" and width "1200".
     */
    private ChatMessage buildPicMessage(String localPath, String id, String tarType) {
        // only read the image bounds, without decoding the pixels
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        ChatContent chatContent = new ChatContent();
        chatContent.localPath = localPath;
        chatContent.type = "1";
        chatContent.height = options.outHeight != 0 ? "" + options.outHeight : "400";
        chatContent.width = options.outWidth != 0 ? "" + options.outWidth : "400";
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.createdAt = ""+System.currentTimeMillis();
        chatMessage.id=chatMessage.uuid = UUID.randomUUID().toString();
        chatMessage.sourceId = Account.getInstance().getUserId();
        chatMessage.targetId = id;
        chatMessage.targetType = tarType;
        chatMessage.contentType = "1";
        chatMessage.content = Convert.toJson(chatContent);
        chatMessage.sendStatus = 1;
        chatMessage.chatContent = chatContent;
        return chatMessage;
    }

    /**
     * Confirm dialog for file forwards. forwardType 2 sends forwardFile and any other value here
     * (9 through dispatch) sends fileList. Either way the contact book screens close after
     * confirm.
     */
    private void sendFileAction(final Activity activity, final String fullName, final String id, final String tarType) {


        String content = String.format(activity.getResources().getString(R.string.forward_confirm_tip), fullName);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.content(content);
        builder.positiveText(activity.getString(R.string.confirm));
        builder.negativeText(activity.getString(R.string.cancel));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (forwardType == 2) {
                    sendChoiceFile(forwardFile, id, tarType);
                } else {
                    sendChoiceFiles(fileList, id, tarType);
                }
                ContactBookActivity.closeAllActivity();
            }
        });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }


    /**
     * Forwards a file that already has a remote id and url, so the message is saved and sent at
     * once with no upload. The toast is shown right after the send call.
     */
    private void sendChoiceFile(CommonFileModel commonFileModel, String id, String tarType) {
        ChatContent chatContent = new ChatContent();
        chatContent.name = commonFileModel.name;
        chatContent.length = commonFileModel.length;
        chatContent.id = commonFileModel.id;
        chatContent.url = commonFileModel.url;
        chatContent.editable = commonFileModel.editable;
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.createdAt = ""+System.currentTimeMillis();
        chatMessage.id=chatMessage.uuid = UUID.randomUUID().toString();
        chatMessage.sourceId = Account.getInstance().getUserId();
        chatMessage.targetId = id;
        chatMessage.targetType = tarType;
        chatMessage.contentType = "4";
        chatMessage.content = Convert.toJson(chatContent);
        chatMessage.sendStatus = 1;
        chatMessage.chatContent = chatContent;
        ChatMessageManager.getInstance().saveNewMessage(chatMessage);
        MQTTAction.sendMqttMessage(chatMessage, true);
        App.showToast(R.string.forward_message_tip);

    }

    /**
     * Each file becomes its own saved and sent message with a new id; one toast is shown after the
     * loop, including when the list is empty.
     */
    private void sendChoiceFiles(List<CommonFileModel> commonFileModelList, String id, String tarType) {

        for (CommonFileModel commonFileModel : commonFileModelList) {
            ChatContent chatContent = new ChatContent();
            chatContent.name = commonFileModel.name;
            chatContent.length = commonFileModel.length;
            chatContent.id = commonFileModel.id;
            chatContent.url = commonFileModel.url;
            chatContent.editable = commonFileModel.editable;
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.id=chatMessage.uuid = UUID.randomUUID().toString();
            chatMessage.createdAt = ""+System.currentTimeMillis();
            chatMessage.sourceId = Account.getInstance().getUserId();
            chatMessage.targetId = id;
            chatMessage.targetType = tarType;
            chatMessage.contentType = "4";
            chatMessage.content = Convert.toJson(chatContent);
            chatMessage.sendStatus = 1;
            chatMessage.chatContent = chatContent;
            ChatMessageManager.getInstance().saveNewMessage(chatMessage);
            MQTTAction.sendMqttMessage(chatMessage, true);

        }
        App.showToast(R.string.forward_message_tip);
    }

    /**
     * Confirm dialog for message forwards. Clearing forwardMessages after use stops a later single
     * forward from resending the old list.
     */
    private void forwardMessageAction(final Activity activity, final String fullName, final String id, final String tarType) {


        String content = String.format(activity.getResources().getString(R.string.forward_confirm_tip), fullName);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.content(content);
        builder.positiveText(activity.getString(R.string.confirm));
        builder.negativeText(activity.getString(R.string.cancel));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if(forwardMessages!=null && forwardMessages.size()!=0){
                    sendMqttMessageForward(activity,forwardMessages,id,tarType);

                    forwardMessages = null;
                }else {
                    sendMqttMessageForward(activity, forwardMessage, id, tarType);
                }
                ContactBookActivity.closeAllActivity();
            }
        });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Builds a new message with a new id, the sender as source and the picked target, copying kind
     * and content from the original. chatContent is the same object as the original's, not a copy.
     * After sending, type 1 either opens the chat screen or posts a chat-list event, types 4 and 8
     * post the event, and other types do nothing more.
     */
    private void sendMqttMessageForward(Activity activity, ChatMessage forwardMessage, String id, String tarType) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.id =chatMessage.uuid  = UUID.randomUUID().toString();
        chatMessage.createdAt = ""+System.currentTimeMillis();
        chatMessage.sourceId = Account.getInstance().getUserId();
        chatMessage.targetId = id;
        chatMessage.targetType = tarType;
        chatMessage.sourceType = forwardMessage.sourceType;
        chatMessage.contentType = forwardMessage.contentType;
        chatMessage.content = forwardMessage.content;
        chatMessage.chatContent = forwardMessage.chatContent;
        chatMessage.sendStatus = 1;
        ChatMessageManager.getInstance().saveNewMessage(chatMessage);
        MQTTAction.sendMqttMessage(chatMessage, true);
        App.showToast(R.string.forward_message_tip);

        if (forwardType == 1) {
            if (openChatmsgPage) {
                Intent intent = new Intent(activity, ChatMessageActivity.class);
                intent.putExtra("targetId", id);
                // CLEAR_TOP makes the chat screen come back on top of the stack instead of
                // stacking another copy, when one is already in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } else {
                EventBus.getDefault().post(OnChatlistChanged.getInst());
            }
            openChatmsgPage = true;
        }else if(forwardType == 4||forwardType == 8){
            EventBus.getDefault().post(OnChatlistChanged.getInst());
        }
    }
    /**
     * List version of the forward above: one new message per entry with the same copying, one
     * toast after the loop, and the same follow-up by forwardType.
     */
    private void sendMqttMessageForward(Activity activity, List<ChatMessage> forwardMessages,String id, String tarType){

        for(ChatMessage message : forwardMessages){
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.id =chatMessage.uuid  = UUID.randomUUID().toString();
            chatMessage.createdAt = ""+System.currentTimeMillis();
            chatMessage.sourceId = Account.getInstance().getUserId();
            chatMessage.targetId = id;
            chatMessage.targetType = tarType;
            chatMessage.sourceType = message.sourceType;
            chatMessage.contentType = message.contentType;
            chatMessage.content = message.content;
            chatMessage.chatContent = message.chatContent;
            chatMessage.sendStatus = 1;
            ChatMessageManager.getInstance().saveNewMessage(chatMessage);
            MQTTAction.sendMqttMessage(chatMessage, true);
        }
        App.showToast(R.string.forward_message_tip);

        if (forwardType == 1) {
            if (openChatmsgPage) {
                Intent intent = new Intent(activity, ChatMessageActivity.class);
                intent.putExtra("targetId", id);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } else {
                EventBus.getDefault().post(OnChatlistChanged.getInst());
            }
            openChatmsgPage = true;
        }else if(forwardType == 4||forwardType == 8){
            EventBus.getDefault().post(OnChatlistChanged.getInst());
        }
    }

    /**
     * Returns null when there is no snapshot image path, so callers must check the result. The
     * snapshot stays local here (localPath, name and length), and repeatSendMessage uploads it
     * when the id is empty. The sender id comes from ContactDoc rather than Account, unlike the
     * other builders.
     */
    public static ChatMessage generatePositionMessage(PoiData pd,String imagePath,String targetId,String tagType){
        if (TextUtils.isEmpty(imagePath)) {

            return null;
        } else {
            File file = new File(imagePath);
            ChatContent chatContent = new ChatContent();
            chatContent.localPath = imagePath;
            chatContent.name = file.getName();
            chatContent.length = file.length() + "";
            chatContent.type = "8";
            chatContent.title = pd.addressTitle;
            chatContent.lati = String.valueOf(pd.latitude);
            chatContent.longi = String.valueOf(pd.longitude);
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.createdAt = ""+System.currentTimeMillis();
            chatMessage.id=chatMessage.uuid = UUID.randomUUID().toString();
            chatMessage.sourceId = String.valueOf(ContactDoc.getUserIdLong());
            chatMessage.targetId = targetId;
            chatMessage.targetType = tagType;
            chatMessage.contentType = "8";
            chatMessage.content = Convert.toJson(chatContent);
            chatMessage.sendStatus = 1;
            chatMessage.chatContent = chatContent;
            return chatMessage;
        }
    }
    /**
     * Builds a group invite carrying the group's id, name and avatar plus the given token, with
     * the current time stored as its datetime. It sets no id, uuid, createdAt, sourceId, target or
     * sendStatus, so these stay at ChatMessage's defaults until the caller sets them.
     */
    public static ChatMessage buildJoinGroupMessage(String str, Contact contact){
        ChatContent chatContent = new ChatContent();
        chatContent.title = "邀请你加入群聊";
        chatContent.datetime = String.valueOf(System.currentTimeMillis());
        chatContent.avatar = StringUtils.nullToEmpty(contact.getAvatar());
        chatContent.groupName = contact.getFullName();
        chatContent.token = str;
        chatContent.type = "9";
        chatContent.groupId = contact.getSId();
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.sourceType = "2";
        chatMessage.contentType = "9";
        chatMessage.chatContent = chatContent;
        chatMessage.content = Convert.toJson(chatContent);
        return chatMessage;

    }



}
