/*
 * Parses one leaf option from JSON. Id, version and name are required, type is optional, and every
 * key of the properties object is copied as a string into propertie. The items and required
 * properties are also kept in their own fields, which are null when the key is absent. A
 * JSONException is printed and swallowed.
 */
package com.pelvara.oa.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralOptions$GeneralOptionsDetail implements Serializable {
	public String idString, nameString, versionString, typeString,
			requiredString, itemsString;
	public Map<String, String> propertie;
	final GeneralOptions outer;

	public GeneralOptions$GeneralOptionsDetail(GeneralOptions generalOptions, JSONObject json) {
		outer = generalOptions;
		// Created before the try, so propertie is never null, even when parsing fails early.
		propertie = new HashMap<String, String>();
		try {
			idString = json.getString("id");
			versionString = json.getString("version");
			nameString = json.getString("name");
			// optString gives an empty string instead of throwing when type is absent.
			typeString = json.optString("type");
			JSONObject jsonObject = json.getJSONObject("properties");
			if (jsonObject.has("items")) {
				itemsString = jsonObject.getString("items");
			} else
				itemsString = null;
			if (jsonObject.has("required")) {
				requiredString = jsonObject.getString("required");
			} else {
				requiredString = null;
			}
			Iterator<String> it = jsonObject.keys();
			// Keys are copied one by one; a throw part way leaves propertie with only the keys
			// read so far.
			while (it.hasNext()) {
				String keyString = String.valueOf(it.next());
				String valueString = jsonObject.getString(keyString);
				propertie.put(keyString, valueString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
