/*
 * Models one chat message and the conversions around it. builder(JSONObject) reads server fields
 * and then parses content into chatContent through getContentObj, which for system reminders
 * renders text from placeholders instead. change2ContentValues stores the whole message as JSON in
 * the content column, next to a few fields kept as their own columns. builder(Cursor) rebuilds the
 * message from that JSON alone. getText turns contentType and chatContent into a one-line preview,
 * which ChatData.updateLastMsg uses, and getChatId picks the conversation key so that messages in
 * both directions land in the same chat.
 */
package com.pelvara.app.oa.chat.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.tencent.wcdb.Cursor;
import com.lanritor.contact.Contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessage implements Serializable {
    /**
     * Values of contentType; the is* methods compare against these strings.
     */
    public static final String CONTENT_TYPE_TEXT = "0";  // 文本
    public static final String CONTENT_TYPE_IMAGE = "1"; // 图片
    public static final String CONTENT_TYPE_AUDIO = "2"; // 语音
    public static final String CONTENT_TYPE_VIDEO = "3"; // 视频
    public static final String CONTENT_TYPE_DOCUMENT = "4"; // 文档
    public static final String CONTENT_TYPE_REVOKED = "5"; // 消息撤销
    public static final String CONTENT_TYPE_SYSTEMREMIND = "6"; // 系统消息提醒
    public static final String CONTENT_TYPE_MSGCARD = "7"; // 消息卡片
    public static final String CONTENT_TYPE_POSITION = "8"; // 位置
    public static final String CONTENT_TYPE_JOIN_GROUP_MSG = "9"; // 群推荐消息
    public static final String CONTENT_TYPE_JOIN_GROUP_WEIMI = "10"; // 群申请消息
    public static final String CONTENT_TYPE_INTELLIGENT_REPORT = "11"; // 智能汇报
    public static final String CONTENT_TYPE_WEIMI_VOICE = "12"; // 微米语音消息
    public static final String CONTENT_TYPE_ACTION_EMOTION = "13"; // 动作表情
    public static final String CONTENT_TYPE_WEIMI_ONLY_APP = "14"; // 微米应用
    public static final String CONTENT_TYPE_WEIMI_ONLY_WEB = "15"; // 微米页面
    public static final String CONTENT_TYPE_CARD = "16"; // 单据消息
    public static final String CONTENT_TYPE_URL_CARD = "17"; // 链接

    public static final int MSG_SUCCESS = 0; // 发送成功
    /**
     * createdAt defaults to "0" and holds a string timestamp; sort and ChatData compare it after
     * StringUtils.toLong.
     */
    public String id, createdAt = "0", uuid, sourceType, sourceId, targetType, targetId, content, contentType;
    public ChatContent chatContent;
    public int sendStatus;
    public boolean showCreateTime;
    public int messageStatus;
    public boolean showHistoryTip;

    private static final long serialVersionUID = 6450174136885965666L;

    /**
     * Returns an empty list for a null array. Each element goes through builder(JSONObject), which
     * yields null for a null object, so the list keeps the array's order and can hold null
     * entries.
     */
    public static List<ChatMessage> builder(JSONArray jsonArray) {
        List<ChatMessage> list = new ArrayList<>();
        if (null == jsonArray)
            return list;
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = JsonHelp.getJSONObject(jsonArray, "" + i);
            list.add(ChatMessage.builder(jsonObject));
        }
        return list;
    }

    /**
     * Only the content column is read: it holds the full message JSON written by
     * change2ContentValues, so the other columns are not needed to rebuild the message.
     */
    public static ChatMessage builder(Cursor cursor) {
        String chatContent = cursor.getString(cursor.getColumnIndex("content"));
        return Convert.fromJson(chatContent, ChatMessage.class);
    }

    /**
     * chatid comes from getChatId, so a message is filed under the other party whichever way it
     * was sent; sendStatus is saved both as a column and inside the JSON.
     */
    public static ContentValues change2ContentValues(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("chatid", message.getChatId());
        values.put("messageid", message.id);
        values.put("createdAt", message.createdAt);
        values.put("sendStatus", message.sendStatus);
        values.put("contentType", message.contentType);
        String json = Convert.toJson(message);
        values.put("content", json);
        return values;
    }

    /**
     * System reminders ignore oContent and get a fresh ChatContent whose text is built from
     * this.content, so contentType must be set before the call. Any exception while parsing is
     * logged, and an empty ChatContent is returned.
     */
    private ChatContent getContentObj(String oContent) {
        try {
            if (isSystemRemind()) {
                ChatContent chatContent = ChatContent.builder(new JSONObject());
                chatContent.text = buildSystemRemindTxt();
                return chatContent;
            } else {
                return Convert.fromJson(oContent, ChatContent.class);
            }
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
        return ChatContent.builder(new JSONObject());
    }

    /**
     * Compiled on first use by removeHtmlLink and shared by every instance.
     */
    private static Pattern mHtmlAPattern;

    /**
     * Replaces each <a href="...">label</a> with its label. Matches are found in the original
     * string while the edits happen in sb, so i adds up how much shorter sb has become. For
     * example, a 19-character link whose label is "doc" shrinks sb by 16, and the next match's
     * positions are shifted left by 16. Strings with no '<' are returned as they are.
     */
    private static String removeHtmlLink(String s) {
        if (s.indexOf('<') < 0) {
            return s;
        }
        if (mHtmlAPattern == null) {
            mHtmlAPattern = Pattern.compile("<a href=\"(.+?)\">(.+?)</a>",
                    Pattern.CASE_INSENSITIVE);
        }
        Matcher matcher = mHtmlAPattern.matcher(s);
        int i = 0;
        StringBuilder sb = new StringBuilder(s);
        while (matcher.find()) {
            try {
                String content = matcher.group(2);
                int start = matcher.start();
                int end = matcher.end();
                if (content != null) {
                    int length1 = end - start;
                    int length2 = content.length();
                    sb.replace(start - i, end - i, content);
                    i += length1 - length2;
                }
            } catch (Exception e) {
                PelvaraLog.logException(e);
            }
        }
        return sb.toString();
    }

    /**
     * Orders newest first by createdAt; equal times compare as 0 and, since Collections.sort is
     * stable, keep their relative order.
     */
    public static void sort(List<ChatMessage> msgList) {
        Collections.sort(msgList, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage o1, ChatMessage o2) {
                long time1 = StringUtils.toLong(o1.createdAt);
                long time2 = StringUtils.toLong(o2.createdAt);
                if (time2 > time1)
                    return 1;
                if (time2 < time1)
                    return -1;
                return 0;
            }
        });
    }

    /**
     * Replaces the first "{item}" placeholder in builder with the names of the ids in array,
     * joined by "、". The current user's id becomes "你", and other ids are looked up in object. For
     * example, item "members", ids ["2","3"], current user "2" and object {"3":"C"} turn
     * "{members} joined" into "你、C joined". Returns with builder unchanged when the placeholder is
     * absent.
     */
    private static void translateRemindItem(String item, JSONArray array, JSONObject object, StringBuilder builder) {
        String format = "{" + item + "}";
        int index = builder.indexOf(format);
        if (index < 0)
            return;
        String userId = Account.getInstance().getUserId();
        StringBuilder msg = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            String id = JsonHelp.getString(array, "" + i);
            if (userId.equals(id))
                msg.append("你");
            else msg.append(JsonHelp.getString(object, id));
            if (i < array.length() - 1) {
                msg.append("、");
            }
        }
        builder.replace(index, index + format.length(), msg.toString());
    }

    /**
     * Starts from the action template in content and substitutes every other key except map,
     * version and type through translateRemindItem, with map giving the id-to-name lookups.
     * Returns "" when content is empty or any step throws.
     */
    public String buildSystemRemindTxt() {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                JSONObject map = JsonHelp.getJSONObject(json, "map");
                StringBuilder builder = new StringBuilder();
                builder.append(JsonHelp.getString(json, "action"));
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if ("map".equals(key) || "action".equals(key) || "version".equals(key) || "type".equals(key)) {
                        continue;
                    }
                    JSONArray arr = JsonHelp.getJSONArray(json, key);
                    translateRemindItem(key, arr, map, builder);
                }
                return builder.toString();
            } catch (Exception e) {
                PelvaraLog.logException(e);
            }
        }
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatMessage that = (ChatMessage) o;
        if (TextUtils.equals(id, that.id) && TextUtils.equals(uuid, that.uuid)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{id, uuid});
    }

    /**
     * When the message targets the current user, the chat is keyed by the sender; otherwise it is
     * keyed by the target. For example, a message from 42 to me and one from me to 42 both give
     * "42".
     */
    public String getChatId() {
        if (Account.getInstance().isCurrentUserId(targetId))
            return sourceId;
        return targetId;
    }

    public String getPoiTitle() {
        if (null != chatContent && !TextUtils.isEmpty(chatContent.title))
            return chatContent.title;
        return "";
    }

    public String getResId() {
        if (null != chatContent && null != chatContent.id) {
            return chatContent.id;
        }
        return "";
    }

    public String getResName() {
        if (null != chatContent && null != chatContent.name) {
            return chatContent.name;
        }
        return "";
    }

    /**
     * The checks run in order and the first match wins: types with a fixed or built label first,
     * then any non-empty chatContent.text, then labels for the remaining types. Card messages are
     * labelled by chatContent.objectType, and anything unmatched falls through to the update
     * prompt.
     */
    public String getText() {
        if (isRevoked()) {
            if (Account.getInstance().isCurrentUserId(sourceId))
                return "你撤回了一条消息";
            else return Contact.fromId(sourceId).getFullName() + "撤回了一条消息";
        } else if (isPosition()) {
            return "[位置]";
        } else if (isImage()) {
            return "[图片]";
        } else if (isAudio()) {
            return "[语音]";
        } else if (isDocument()) {
            return "[文件] " + getResName();
        } else if (isJoinGroupMsg()) {
            Contact contact = Contact.fromId(sourceId);
            Contact group = Contact.fromId(chatContent.groupId);
            // The "你" prefix is added only when the sender is the current user; otherwise the
            // sentence starts at the verb.
            String pre = Account.getInstance().isCurrentUserId(contact.getSId()) ? "你" : "";
            return pre + "推荐了" + group.getFullName();
        } else if (isJoinGroupWeiMi()) {
            Contact group = Contact.fromId(chatContent.groupId);
            return chatContent.applicantName + "申请加入" + group.getFullName() + "群聊";
        } else if (isUrlCardMessage()) {
            if (null != chatContent && !TextUtils.isEmpty(chatContent.title)) {
                return "[链接]" + chatContent.title;
            } else {
                return "[链接]";
            }
        } else if (isWeiMiVoice()) {
            // Types 12 and 14 both count as voice here (see isWeiMiVoice), and link markup is
            // stripped down to its label.
            return removeHtmlLink(chatContent.content);
        }
        if (!TextUtils.isEmpty(chatContent.text)) {
            return chatContent.text;
        } else if (isSystemRemind()) {
            return chatContent.text;
        } else if (isMsgCard()) {
            return chatContent.title;
        } else if (isActionEmotion()) {
            return "[动画表情]";
        } else if (isCardMessage()) {
            if ("101".equals(chatContent.objectType)) {
                return "[汇报]";
            } else if ("103".equals(chatContent.objectType)) {
                return "[任务]";
            } else if ("107".equals(chatContent.objectType)) {
                return "[日程]";
            } else if ("105".equals(chatContent.objectType)) {
                return "[分享]";
            } else if ("104".equals(chatContent.objectType)) {
                return "[公告]";
            } else if ("110".equals(chatContent.objectType)) {
                return "[投票问卷]";
            } else if ("111".equals(chatContent.objectType)) {
                return "[考核测试]";
            } else if ("112".equals(chatContent.objectType)) {
                return "[外发问卷]";
            } else if ("106".equals(chatContent.objectType)) {
                return "[外勤]";
            }
        }
        return "不支持此类型的消息，请更新客户端";
    }

    public boolean isActionEmotion() {
        return CONTENT_TYPE_ACTION_EMOTION.equals(contentType);
    }

    public boolean isAudio() {
        return CONTENT_TYPE_AUDIO.equals(contentType);
    }

    public boolean isCardMessage(){
        return CONTENT_TYPE_CARD.equals(contentType);
    }

    public boolean isDocument() {
        return CONTENT_TYPE_DOCUMENT.equals(contentType);
    }

    /**
     * Treats an id longer than 20 characters as local.
     */
    public boolean isFromLocal() {
        return null != id && id.length() > 20;
    }

    public boolean isFromMe() {
        return Account.getInstance().isCurrentUserId(sourceId);
    }

    public boolean isImage() {
        return CONTENT_TYPE_IMAGE.equals(contentType);
    }

    public boolean isIntelligentReport() {
        return CONTENT_TYPE_INTELLIGENT_REPORT.equals(contentType);
    }

    public boolean isJoinGroupMsg() {
        return CONTENT_TYPE_JOIN_GROUP_MSG.equals(contentType);
    }

    public boolean isJoinGroupWeiMi() {
        return CONTENT_TYPE_JOIN_GROUP_WEIMI.equals(contentType);
    }

    public boolean isMsgCard() {
        // Intelligent reports count as message cards too.
        return CONTENT_TYPE_MSGCARD.equals(contentType) || isIntelligentReport();
    }

    public boolean isPosition() {
        return CONTENT_TYPE_POSITION.equals(contentType);
    }

    public boolean isRevoked() {
        return CONTENT_TYPE_REVOKED.equals(contentType);
    }

    public boolean isSystemRemind() {
        return CONTENT_TYPE_SYSTEMREMIND.equals(contentType);
    }

    /**
     * Revokes count as system style; ChatData.updateLastMsg uses this to skip the sender prefix.
     */
    public boolean isSystemStyle() {
        return isSystemRemind() || isRevoked();
    }

    public boolean isText() {
        return CONTENT_TYPE_TEXT.equals(contentType);
    }

    public boolean isUrlCardMessage(){
        return CONTENT_TYPE_URL_CARD.equals(contentType);
    }

    public boolean isVideo() {
        return CONTENT_TYPE_VIDEO.equals(contentType);
    }

    public boolean isWeiMiOnlyWeb() {
        return CONTENT_TYPE_WEIMI_ONLY_WEB.equals(contentType);
    }

    public boolean isWeiMiVoice() {
        return CONTENT_TYPE_WEIMI_VOICE.equals(contentType) || CONTENT_TYPE_WEIMI_ONLY_APP.equals(contentType);
    }

    /**
     * Returns null for a null object. contentType is set before getContentObj runs because that
     * method checks isSystemRemind. sendStatus stays 0, which equals MSG_SUCCESS.
     */
    public static ChatMessage builder(JSONObject json) {
        if (null == json)
            return null;
        ChatMessage message = new ChatMessage();
        message.uuid = JSONUtils.getString(json, "uuid");
        message.createdAt = JSONUtils.getString(json, "createdAt");
        message.sourceId = JSONUtils.getString(json, "sourceId");
        message.sourceType = JSONUtils.getString(json, "sourceType");
        message.targetId = JSONUtils.getString(json, "targetId");
        message.id = JSONUtils.getString(json, "id");
        message.targetType = JSONUtils.getString(json, "targetType");
        message.contentType = JSONUtils.getString(json, "contentType");
        message.content = JSONUtils.getString(json, "content");
        message.chatContent = message.getContentObj(message.content);
        return message;
    }
}
