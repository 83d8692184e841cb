/*
 * Holds one chat message and builds it from a JSON object. builder copies the string fields,
 * parses the content JSON into chatContent with Gson, and then replaces that object's text with a
 * placeholder for image, voice and file messages. chatId stays null until buildChatId is called
 * with a Context.
 */
package com.pelvara.oa.model;

import android.content.Context;

import com.google.gson.Gson;
import com.pelvara.oa.DraftStore;
import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatMessage implements Serializable {
	public String uuid;            //消息唯一id
	public String id;              //返回聊天内容属性

	public String sourceId;        //消息源的id，发消息人的id
	public String sourceName;      //源的名称，发消息人的
	public String sourceType;      //源的类型

	public String targetId;        // 接收消息id
	public String targetType;      //目标类型（2个人）

	public String authorUrl;       //头像地址
	public String contentType;     //消息类型：1图片,2语音,4文件
	public String content;         // 正文内容（JSON）
	public ChatContent chatContent;//正文单独实体
	/**
	 * Starts as "0" only for messages made with new; builder replaces it with whatever the JSON
	 * lookup returns.
	 */
	public String createdAt = "0"; //创建时间

	public String version;

	public String chatId;          //联系人具体id

	public boolean showCreateTime; // 是否添加头部时间
	public boolean showHistoryTip; // 是否显示历史聊天记录提示

	public int sendStatus;         //发送状态
	public int messageStatus;         //消息已读状态

	/**
	 * Parses the argument with a fresh Gson, not this object's content field. Any parse exception
	 * is logged and null comes back, so chatContent may be null.
	 */
	public ChatContent getContentObj(String content) {
		ChatContent chatContent = null;
		try {
			chatContent = new Gson().fromJson(content, ChatContent.class);
		} catch (Exception e) {
			AppLogger.debug("jsmith", "eeee=" + e.getMessage());
		}
		return chatContent;
	}

	public static ChatMessage builder(JSONObject obj) {
		if (obj == null) {
			return null;
		} else {
			ChatMessage chatMessage = new ChatMessage();
			chatMessage.uuid = JsonUtils.getString(obj, "uuid");
			chatMessage.createdAt = JsonUtils.getString(obj, "createdAt");
			chatMessage.sourceId = JsonUtils.getString(obj, "sourceId");
			chatMessage.sourceType = JsonUtils.getString(obj, "sourceType");
			chatMessage.targetId = JsonUtils.getString(obj, "targetId");
			chatMessage.id = JsonUtils.getString(obj, "id");
			chatMessage.targetType = JsonUtils.getString(obj, "targetType");
			chatMessage.contentType = JsonUtils.getString(obj, "contentType");
			chatMessage.content = JsonUtils.getString(obj, "content");
			chatMessage.sourceName = JsonUtils.getString(obj, "sourceName");
			chatMessage.authorUrl = JsonUtils.getString(obj, "authorUrl");

			chatMessage.chatContent = chatMessage.getContentObj(chatMessage
					.content);
			buildChatContentText(chatMessage);
			return chatMessage;
		}
	}


	/**
	 * Sets a preview text on chatContent for contentType "1", "2" and "4". A file named "a.pdf"
	 * gives "[文件]a.pdf". Other types keep their parsed text, and a null chatContent is left alone.
	 */
	public static void buildChatContentText(ChatMessage chatMessage) {
		if (chatMessage.chatContent != null) {
			if ("1".equals(chatMessage.contentType)) {
				chatMessage.chatContent.text = "[图片]";
			} else if ("2".equals(chatMessage.contentType)) {
				chatMessage.chatContent.text = "[语音]";
			} else if ("4".equals(chatMessage.contentType)) {
				chatMessage.chatContent.text = "[文件]"+ chatMessage.chatContent.name;
			}
		}
	}

	/**
	 * Keys the conversation by the other party. When targetType is "2" and targetId equals the id
	 * that DraftStore.getUserId returns, chatId is the sender, so sourceId "u7" gives "u7".
	 * Otherwise chatId is targetId. It writes to the argument, not to this.
	 */
	public void buildChatId(ChatMessage chatMessage,Context context) {
		if ("2".equals(chatMessage.targetType) && DraftStore.getUserId(context).equals(chatMessage.targetId)) {
			chatMessage.chatId = chatMessage.sourceId;
		} else {
			chatMessage.chatId = chatMessage.targetId;
		}
	}

}
