/*
 * Holds endpoint and feature settings read from a JSON object. builder maps each key onto the
 * public field of the same name.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.util.JsonUtils;

import org.json.JSONObject;

public class AppSetting {

	public String apiUri;
	public String fileUri;
	public String mqttUri;
	public String mqttTopic;
	public String marketingUrl;
	public boolean reviewEnabled;
	public boolean crmEnabled;
	public boolean mailEnabled;

	/**
	 * Returns null for a null object. Otherwise each field takes whatever JsonUtils yields for its
	 * key, also when the key is absent.
	 */
	public static AppSetting builder(JSONObject json) {
		if(json == null) return null;
		AppSetting setting = new AppSetting();
		setting.apiUri = JsonUtils.getString(json, "apiUri");
		setting.fileUri = JsonUtils.getString(json, "fileUri");
		setting.mqttUri = JsonUtils.getString(json, "mqttUri");
		setting.mqttTopic = JsonUtils.getString(json, "mqttTopic");
		setting.reviewEnabled = JsonUtils.getBoolean(json, "reviewEnabled");
		setting.crmEnabled = JsonUtils.getBoolean(json, "crmEnabled");
		setting.mailEnabled = JsonUtils.getBoolean(json, "mailEnabled");
		setting.marketingUrl = JsonUtils.getString(json, "marketingUrl");
		return setting;
	}

}
