/*
 * Holds one thread entry built from a JSONObject. setData reads five string keys before the
 * optional picture URLs and counts. Picture fields are reset to null when their key is absent, and
 * the counts arrive as strings that are parsed into ints.
 */
package com.pelvara.oa.model;

import org.json.JSONException;
import org.json.JSONObject;

public class YXThread {
	private String name;
	private String update;
	private String text;
	public String bmiddle_pic;
	public String thumbnail_pic;
	public String original_pic;
	private String logo_pic;
	/**
	 * Filled from the JSON key "thread", not "threadId".
	 */
	private String threadId;
	private String userid;
	public int commentsCount;
	public int unread_count;

	public YXThread(JSONObject jo){
		if(jo!=null){
			setData(jo);
		}
	}

	/**
	 * name, update, text, thread and userid are read first with getString. If any of them is
	 * missing, the JSONException is caught and every later field keeps its previous value.
	 */
	public void setData(JSONObject jo) {
		try {
			setName(jo.getString("name"));

			setUpdate(jo.getString("update"));

			setText(jo.getString("text"));

			setThreadId(jo.getString("thread"));

			setUserid(jo.getString("userid"));

			if(jo.has("bmiddle_pic"))
				bmiddle_pic = jo.getString("bmiddle_pic");
			else
				bmiddle_pic = null;
			if(jo.has("thumbnail_pic"))
				thumbnail_pic = jo.getString("thumbnail_pic");
			else
				thumbnail_pic = null;
			if(jo.has("original_pic"))
				original_pic = jo.getString("original_pic");
			else
				original_pic = null;
			if(jo.has("logo"))
				setLogo_pic(jo.getString("logo"));
			else
				setLogo_pic(null);
			// unread_count is reset before the optional read, so a reused object never keeps an
			// old value. commentsCount is not reset, so it keeps its earlier value, 0 on a new
			// object, when the key is absent.
			unread_count = 0;
			if(jo.has("commentsCount"))
				commentsCount = Integer.parseInt(jo.getString("commentsCount"));
			if(jo.has("unread"))
				unread_count = Integer.parseInt(jo.getString("unread"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getLogo_pic() {
		return logo_pic;
	}

	public void setLogo_pic(String logo_pic) {
		this.logo_pic = logo_pic;
	}
}
