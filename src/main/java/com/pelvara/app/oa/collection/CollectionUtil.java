/*
 * Builds favorite requests for chat messages, pictures, audio, attachments, web links, tasks,
 * outdoor items and other work objects, and posts them to the server. Each public method fills a
 * CollectionModel with a string type code, the favorited object's id and its creator's id. It also
 * adds a msgObject, linksObject or favoriteWorkObject that holds the content to store. The model
 * is serialized to JSON with Convert and sent by executeCollection to "favorites". For several
 * pictures at once, the models are wrapped in a "favoriteList" array and sent by
 * executeCollections to "favorites/batch". An optional view is shown while a request runs and
 * hidden when it finishes, and the outcome is reported in a toast.
 */
package com.pelvara.app.oa.collection;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.chat.model.ImgItem;
import com.pelvara.app.oa.collection.model.CollectionLinksObject;
import com.pelvara.app.oa.collection.model.CollectionModel;
import com.pelvara.app.oa.collection.model.CollectionMsgObject;
import com.pelvara.app.oa.collection.model.CollectionWorkObject;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionUtil {

    /**
     * 收藏内容类型
     */
    private static final String COLLECTION_TASK = "103";
    /**
     * Type codes are strings sent as favoriteObjectType. collectRAP takes its type from the caller
     * rather than from one of these.
     */
    private static final String COLLECTION_OUTDOOR = "106";
    private static final String COLLECTION_IMTEXT = "108";
    private static final String COLLECTION_IMAUDIO = "109";
    private static final String COLLECTION_PICTURE = "110";
    private static final String COLLECTION_ATTACHEMENT = "111";
    private static final String COLLECTION_LINKS = "112";
    private static final String COLLECTION_MSGCARD = "113";
    private static final String COLLECTION_POSITION = "114";

    /**
     * 收藏消息
     */
    public static void collectMessage(final Context context, final View view, ChatMessage message) {
        // Only message cards and positions get a type and content here. Any other message is sent
        // with its id, its creator and a msgObject with no fields filled in by this method.
        CollectionModel collectionModel = new CollectionModel();
        collectionModel.favoriteObjectId = message.id;
        collectionModel.objectCreatedById = message.sourceId;
        collectionModel.msgObject = new CollectionMsgObject();
        if (message.isMsgCard()) {
            collectionModel.favoriteObjectType = COLLECTION_MSGCARD;
            collectionModel.msgObject.url = message.chatContent.url;
            collectionModel.msgObject.title = message.chatContent.title;
            collectionModel.msgObject.datetime = message.chatContent.datetime;
            collectionModel.msgObject.width = message.chatContent.width;
            collectionModel.msgObject.height = message.chatContent.height;
            collectionModel.msgObject.content = message.chatContent.content;
            collectionModel.msgObject.image = message.chatContent.image;
        }else if (message.isPosition()) {
            collectionModel.favoriteObjectType = COLLECTION_POSITION;
            // Position messages carry the coordinates lati and longi alongside url, size, title
            // and name.
            collectionModel.msgObject.id = message.chatContent.id;
            collectionModel.msgObject.name = message.chatContent.name;
            collectionModel.msgObject.url = message.chatContent.url;
            collectionModel.msgObject.width = message.chatContent.width;
            collectionModel.msgObject.height = message.chatContent.height;
            collectionModel.msgObject.title = message.chatContent.title;
            collectionModel.msgObject.lati = message.chatContent.lati;
            collectionModel.msgObject.longi = message.chatContent.longi;
        }
        executeCollection(context, Convert.toJson(collectionModel), view);
    }

    /**
     * 收藏消息
     */
    public static void collectMorePic(final Context context, List<ImgItem> lists) {
        // Each image becomes its own model in one JSON array. An empty list still posts an empty
        // favoriteList.
        JSONArray jsonArray = new JSONArray();
        for (ImgItem item : lists) {
            CollectionModel collectionModel = new CollectionModel();
            collectionModel.favoriteObjectType = COLLECTION_PICTURE;
            collectionModel.favoriteObjectId = item.chatId;
            collectionModel.objectCreatedById = item.sourceId;
            collectionModel.msgObject = new CollectionMsgObject();
            collectionModel.msgObject.width = item.width;
            collectionModel.msgObject.height = item.height;
            collectionModel.msgObject.length = item.length;
            collectionModel.msgObject.url = item.getUrl();
            collectionModel.msgObject.id = item.imgId;
            // Each model goes through a JSON string and back into a JSONObject, so it nests in the
            // array as an object rather than as a quoted string.
            JsonHelp.append(jsonArray, JSONUtils.toJSONObject(Convert.toJson(collectionModel)));
        }
        JSONObject jsonObject = new JSONObject();
        JsonHelp.put(jsonObject, "favoriteList", jsonArray);
        // Batch requests go to favorites/batch and never toggle a progress view.
        executeCollections(context,  jsonObject.toString(), null);
    }

    /**
     * 收藏消息->图片
     */
    public static void collectPicMessage(final Context context, final View view, String chatId, String objectCreatedById,
                                         String url, String width, String height, String length, String imgId) {
        CollectionModel collectionModel = new CollectionModel();
        collectionModel.favoriteObjectType = COLLECTION_PICTURE;
        collectionModel.favoriteObjectId = chatId;
        collectionModel.objectCreatedById = objectCreatedById;
        collectionModel.msgObject = new CollectionMsgObject();
        collectionModel.msgObject.width = width;
        collectionModel.msgObject.height = height;
        collectionModel.msgObject.length = length;
        collectionModel.msgObject.url = url;
        // Example: with an empty imgId and a url ending in "/files/abc.jpg", the id becomes
        // "abc.jpg". A url without a slash gives lastIndexOf -1, so the whole url is used. url
        // must be non-null whenever imgId is empty.
        if (!TextUtils.isEmpty(imgId)) {
            collectionModel.msgObject.id = imgId;
        } else {
            collectionModel.msgObject.id = url.substring(url.lastIndexOf("/") + 1);
        }
        executeCollection(context, Convert.toJson(collectionModel), view);
    }

    /**
     * 收藏消息->图片 预览图片
     */
    public static void collectPicPreview(final Context context, String url, String width, String height, String length) {
        // A preview has no chat id, so favoriteObjectId stays null and the current user is
        // recorded as creator. The empty imgId makes the id come from the url's last path segment.
        collectPicMessage(context, null, null, Account.getInstance().getUserId(), url, width, height, length, "");
    }

    /**
     * 收藏消息->音频
     */
    public static void collectAudioMessage(final Context context, final View view, String chatId, String objectCreatedById,
                                           String url, String length, String duration, String audioType) {
        CollectionModel collectionModel = new CollectionModel();
        collectionModel.favoriteObjectType = COLLECTION_IMAUDIO;
        collectionModel.favoriteObjectId = chatId;
        collectionModel.objectCreatedById = objectCreatedById;
        collectionModel.msgObject = new CollectionMsgObject();
        // Audio keeps its url in msgObject.id, not msgObject.url, together with duration, length
        // and audioType.
        collectionModel.msgObject.id = url;
        collectionModel.msgObject.duration = duration;
        collectionModel.msgObject.length = length;
        collectionModel.msgObject.audioType = audioType;
        executeCollection(context, Convert.toJson(collectionModel), view);
    }

    /**
     * 收藏消息->文本
     */
    public static void collectTextMessage(final Context context, final View view, String chatId, String objectCreatedById, String text) {
        CollectionModel collectionModel = new CollectionModel();
        collectionModel.favoriteObjectType = COLLECTION_IMTEXT;
        collectionModel.favoriteObjectId = chatId;
        collectionModel.objectCreatedById = objectCreatedById;
        collectionModel.msgObject = new CollectionMsgObject();
        // Only the raw text is stored. Any formatting or links are left for the reader to rebuild.
        collectionModel.msgObject.text = text;
        executeCollection(context, Convert.toJson(collectionModel), view);
    }

    /**
     * 收藏消息->网页
     */
    public static void collectWebPage(final Context context, final View view, String title, String url) {
        CollectionModel collectionModel = new CollectionModel();
        // A web page is not tied to a chat message. No favoriteObjectId is set, the current user
        // is the creator, and the content goes into linksObject instead of msgObject.
        collectionModel.favoriteObjectType = COLLECTION_LINKS;
        collectionModel.objectCreatedById = Account.getInstance().getUserId();
        collectionModel.linksObject = new CollectionLinksObject();
        collectionModel.linksObject.url = url;
        collectionModel.linksObject.title = title;
        executeCollection(context, Convert.toJson(collectionModel), view);
    }

    /**
     * 收藏消息->附件
     */
    public static void collectAttachMessage(final Context context, final View view, String chatId, String objectCreatedById,
                                            String url, String length, String name) {
        CollectionModel collectionModel = new CollectionModel();
        collectionModel.favoriteObjectType = COLLECTION_ATTACHEMENT;
        collectionModel.favoriteObjectId = chatId;
        collectionModel.objectCreatedById = objectCreatedById;
        collectionModel.msgObject = new CollectionMsgObject();
        // Like audio, an attachment stores its url in msgObject.id, with its size in length and
        // its file name in name.
        collectionModel.msgObject.id = url;
        collectionModel.msgObject.length = length;
        collectionModel.msgObject.name = name;
        executeCollection(context, Convert.toJson(collectionModel), view);
    }

    /**
     * Favorites a generic work item whose type code comes from the caller. Title, content,
     * attachment ids and full file models all go into favoriteWorkObject.
     */
    public static void collectRAP(final Context context, final View view, String type, String workObjectId,
                                  String createdById, String title, String content, String[] attachIds,
                                  List<CommonFileModel> fileModels) {
        CollectionModel collectionModel = new CollectionModel();
        collectionModel.favoriteObjectType = type;
        collectionModel.favoriteObjectId = workObjectId;
        collectionModel.objectCreatedById = createdById;

        collectionModel.favoriteWorkObject = new CollectionWorkObject();
        collectionModel.favoriteWorkObject.title = title;
        collectionModel.favoriteWorkObject.content = content;
        collectionModel.favoriteWorkObject.attachments = attachIds;
        collectionModel.favoriteWorkObject.newAttachments = fileModels;

        executeCollection(context, Convert.toJson(collectionModel), view);
    }

    /**
     * 收藏任务
     */
    public static void collectTask(final Context context, final View view, String workObjectId, String createdById,
                                   String title, String[] principalId, String dueDate) {
        CollectionModel collectionModel = new CollectionModel();
        collectionModel.favoriteObjectType = COLLECTION_TASK;
        collectionModel.favoriteObjectId = workObjectId;
        collectionModel.objectCreatedById = createdById;


        // Unlike work items, a task stores no content or attachments, only title, due date and
        // principals.
        collectionModel.favoriteWorkObject = new CollectionWorkObject();
        collectionModel.favoriteWorkObject.title = title;
        collectionModel.favoriteWorkObject.dueDate = dueDate;
        // The principal id array and dueDate are passed through as given, without checks.
        collectionModel.favoriteWorkObject.principalIds = principalId;

        executeCollection(context, Convert.toJson(collectionModel), view);
    }

    /**
     * 收藏外勤
     */
    public static void collectOutdoor(final Context context, final View view, String workObjectId,
                                      String createdById, String title, String place, String poi, String endAt,
                                      String[] attachIds, List<CommonFileModel> fileModels) {
        CollectionModel collectionModel = new CollectionModel();
        collectionModel.favoriteObjectType = COLLECTION_OUTDOOR;
        collectionModel.favoriteObjectId = workObjectId;
        collectionModel.objectCreatedById = createdById;

        collectionModel.favoriteWorkObject = new CollectionWorkObject();
        collectionModel.favoriteWorkObject.title = title;
        collectionModel.favoriteWorkObject.place = place;
        collectionModel.favoriteWorkObject.poi = poi;
        collectionModel.favoriteWorkObject.attachments = attachIds;
        collectionModel.favoriteWorkObject.newAttachments = fileModels;

        // Example: an endAt of "0" or an empty endAt leaves favoriteWorkObject.endAt unset, so
        // only a real end time is sent.
        if (!TextUtils.isEmpty(endAt) && !"0".equals(endAt))
            collectionModel.favoriteWorkObject.endAt = endAt;

        executeCollection(context, Convert.toJson(collectionModel), view);
    }

    /**
     * 收藏
     */
    private static void executeCollection(final Context context, @NonNull String object, final View view) {
        // context.getClass() means a null context throws here before any request is made.
        PelvaraLog.log("- excuteCollection -> ", context.getClass().getName());
        // The caller's view is made visible before the request and hidden again in onFinish. A
        // null view skips both steps.
        if (view != null)
            view.setVisibility(View.VISIBLE);
        // Posts the JSON body to the relative path "favorites". The response carries no payload,
        // only success or failure.
        PelvaraRestClient.postWithAbsCallback(context, "favorites", null, object, new WbgResponseCallback<WbgResponse<Void>>() {

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                Toast toast =  Toast.makeText(context, "已收藏", Toast.LENGTH_SHORT);
                // The success toast swaps its default view for an inflated custom layout and is
                // centred on screen.
                View layout = LayoutInflater.from(context).inflate(R.layout.layout_collection_toast,null);
                toast.setView(layout);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }

            @Override
            public void onError(String errorCode, String msg) {
                // Errors show the message the client reports. The error code is not used.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Hides the view again once the request ends, under the same null check as before
                // the request.
                if (view != null)
                    view.setVisibility(View.GONE);
            }
        });
    }

    /** 批量收藏
     */
    private static void executeCollections(final Context context, @NonNull String object, final View view) {
        // Follows the same flow as executeCollection, but posts to "favorites/batch" and reuses
        // the same log tag.
        PelvaraLog.log("- excuteCollection -> ", context.getClass().getName());
        if (view != null)
            view.setVisibility(View.VISIBLE);
        PelvaraRestClient.postWithAbsCallback(context, "favorites/batch", null, object, new WbgResponseCallback<WbgResponse<Void>>() {

            @Override
            public void onSuccess(WbgResponse<Void> stringWbgResponse) {
                Toast toast = Toast.makeText(context, "已收藏", Toast.LENGTH_SHORT);
                // Success shows the same centred custom toast as single favorites, whatever the
                // number of items.
                View layout = LayoutInflater.from(context).inflate(R.layout.layout_collection_toast,null);
                toast.setView(layout);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }

            @Override
            public void onError(String errorCode, String msg) {
                // Shows the client's error message for the whole batch. No per-item result is
                // reported.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // collectMorePic passes a null view, so with that caller this branch never runs.
                if (view != null)
                    view.setVisibility(View.GONE);
            }
        });
    }

}
