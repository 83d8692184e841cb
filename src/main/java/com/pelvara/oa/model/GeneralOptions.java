/*
 * Root of a three-level option tree parsed from JSON. The constructor reads id, version and name,
 * then creates one GeneralCategoryOption1 for each entry in children, passing itself as the outer
 * reference that each level stores. A JSONException is printed and swallowed, so categorys may be
 * null or may hold only the entries read before the failure.
 */
package com.pelvara.oa.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralOptions implements Serializable {
	String idString, versionString, nameString;

	private ArrayList<GeneralOptions$GeneralCategoryOption1> categorys;

	public GeneralOptions(JSONObject json) {
		try {
			idString = json.getString("id");
			versionString = json.getString("version");
			nameString = json.getString("name");
			categorys = new ArrayList<GeneralOptions$GeneralCategoryOption1>();
			JSONArray childrenJsonArray = json.getJSONArray("children");
			for (int i = 0; i < childrenJsonArray.length(); i++) {
				JSONObject itemJsonObject = childrenJsonArray.getJSONObject(i);
				GeneralOptions$GeneralCategoryOption1 option1 = new GeneralOptions$GeneralCategoryOption1(
						this, itemJsonObject);
				categorys.add(option1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public ArrayList<GeneralOptions$GeneralCategoryOption1> getCategorys() {
		return categorys;
	}

	public void setCaategorys(ArrayList<GeneralOptions$GeneralCategoryOption1> caategorys) {
		this.categorys = caategorys;
	}

}
