/*
 * A serializable chat message body whose string fields builder fills from a JSON object.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.util.JsonUtils;

import org.json.JSONObject;

/**
 * 消息体
 */
public class ChatContent implements java.io.Serializable {

	public String text;
	public String type;
	public String width;
	public String height;
	public String length;
	public String id;
	public String name;
	public String url;
	public String duration;
	public String audioType;
	public String localPath;
	
	/**
	 * Returns null for null input. builder does not read audioType or localPath, so both stay null
	 * on the returned object.
	 */
	public static ChatContent builder(JSONObject json) {
		if(json == null) return null;
		ChatContent msgContent = new ChatContent();
		msgContent.text = JsonUtils.getString(json, "text");
		msgContent.type = JsonUtils.getString(json, "type");
		msgContent.width = JsonUtils.getString(json, "width");
		msgContent.height = JsonUtils.getString(json, "height");
		msgContent.length = JsonUtils.getString(json, "length");
		msgContent.id = JsonUtils.getString(json, "id");
		msgContent.name = JsonUtils.getString(json, "name");
		msgContent.url = JsonUtils.getString(json, "url");
		msgContent.duration = JsonUtils.getString(json, "duration");
		return msgContent;
	}
}
