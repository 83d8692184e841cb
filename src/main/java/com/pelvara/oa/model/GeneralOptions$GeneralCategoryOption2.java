/*
 * Builds a second-level category from one JSON object. It reads id, version and name, then turns
 * each entry of the children array into a GeneralOptionsDetail kept in details. Unlike the first
 * level, it reads no type. A JSONException is printed and swallowed, so a failing object may keep
 * null or partly filled fields.
 */
package com.pelvara.oa.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralOptions$GeneralCategoryOption2 implements Serializable {
	String idString, versionString;
	private String nameString;
	final GeneralOptions outer;
	ArrayList<GeneralOptions$GeneralOptionsDetail> details;

	public ArrayList<GeneralOptions$GeneralOptionsDetail> getDetails() {
		return details;
	}

	public void setDetails(ArrayList<GeneralOptions$GeneralOptionsDetail> details) {
		this.details = details;
	}

	public GeneralOptions$GeneralCategoryOption2(GeneralOptions generalOptions,
			JSONObject itemObject) {
		outer = generalOptions;
		try {
			idString = itemObject.getString("id");
			versionString = itemObject.getString("version");
			this.setNameString(itemObject.getString("name"));
			// If id, version or name is missing, the throw comes before this step and details
			// stays null; a missing children array leaves details empty.
			details = new ArrayList<GeneralOptions$GeneralOptionsDetail>();
			JSONArray jsonArray = itemObject.getJSONArray("children");
			// A failure on child j keeps the details already added for children 0 to j-1.
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject childObject = jsonArray.getJSONObject(j);
				GeneralOptions$GeneralOptionsDetail detail = new GeneralOptions$GeneralOptionsDetail(
						generalOptions, childObject);
				details.add(detail);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getNameString() {
		return nameString;
	}

	/**
	 * Package-private, so only code in this package can change the name after construction.
	 */
	void setNameString(String nameString) {
		this.nameString = nameString;
	}

	public String getIdString() {
		return idString;
	}

	public void setIdString(String idString) {
		this.idString = idString;
	}

}
