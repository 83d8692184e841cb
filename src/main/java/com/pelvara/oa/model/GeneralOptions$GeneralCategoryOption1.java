/*
 * Builds the first category level of a GeneralOptions tree from one JSON object. The constructor
 * reads id, version, type and name, then walks the children array. Each child becomes both a
 * GeneralOptionsDetail and a GeneralCategoryOption2, so details and option2s keep the same length
 * and order. The owning GeneralOptions is kept in outer. A JSONException is printed and swallowed,
 * so the object may end up only partly filled.
 */
package com.pelvara.oa.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralOptions$GeneralCategoryOption1 implements Serializable {
	private String idString;
	String versionString, nameString;
	private String typeString;
	ArrayList<GeneralOptions$GeneralCategoryOption2> option2s;
	ArrayList<GeneralOptions$GeneralOptionsDetail> details;
	final GeneralOptions outer;

	public String getTypeString() {
		return typeString;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

	public ArrayList<GeneralOptions$GeneralOptionsDetail> getDetails() {
		return details;
	}

	public void setDetails(ArrayList<GeneralOptions$GeneralOptionsDetail> details) {
		this.details = details;
	}

	public GeneralOptions$GeneralCategoryOption1(GeneralOptions generalOptions,
			JSONObject itemObject) {
		outer = generalOptions;
		try {
			this.idString = itemObject.getString("id");
			this.versionString = itemObject.getString("version");
			this.typeString = itemObject.getString("type");
			this.setNameString(itemObject.getString("name"));
			// Both lists are created only after the four keys above are read; if one of those keys
			// is missing, the throw skips this step and both lists stay null.
			details = new ArrayList<GeneralOptions$GeneralOptionsDetail>();
			option2s = new ArrayList<GeneralOptions$GeneralCategoryOption2>();
			// A missing children array throws here, after the lists exist, so that entry ends with
			// two empty lists rather than null ones.
			JSONArray jsonArray = itemObject.getJSONArray("children");
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject childObject = jsonArray.getJSONObject(j);
				// The same child is parsed twice, once as a detail and once as a second-level
				// category, so index j points to the same child in both lists.
				GeneralOptions$GeneralOptionsDetail detail = new GeneralOptions$GeneralOptionsDetail(
						generalOptions, childObject);
				GeneralOptions$GeneralCategoryOption2 categoryOption2 = new GeneralOptions$GeneralCategoryOption2(
						generalOptions, childObject);
				details.add(detail);
				option2s.add(categoryOption2);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getNameString() {
		return nameString;
	}

	public void setNameString(String nameString) {
		this.nameString = nameString;
	}

	public ArrayList<GeneralOptions$GeneralCategoryOption2> getOption2s() {
		return option2s;
	}

	public void setOption2s(ArrayList<GeneralOptions$GeneralCategoryOption2> option2s) {
		this.option2s = option2s;
	}

	public String getIdString() {
		return idString;
	}

	public void setIdString(String idString) {
		this.idString = idString;
	}

}
