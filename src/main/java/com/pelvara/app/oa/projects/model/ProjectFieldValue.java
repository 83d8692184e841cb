/*
 * Holds a project's type and its four selectable field ids, with lookups that map a field-type
 * name to one of those ids. The get and set methods recognize the same four names; any other name
 * reads as 0 and is ignored when setting.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.List;

public class ProjectFieldValue implements Serializable {
	public long type;
	public long projectState;
	public long projectLevel;
	public long projectStage;
	public long projectCategory;
	public long userPermission;
	public boolean canEditType;
	public String firstName;
	public List<ItemValue> fieldItemList;
    /**
     * Empties fieldItemList in place instead of replacing it, so other holders of that list see it
     * emptied; firstName becomes an empty string, not null.
     */
    public void clear() {
		type = 0;
		projectStage = 0;
		projectState = 0;
		projectLevel = 0;
		projectCategory = 0;
		if (null != fieldItemList) {
			fieldItemList.clear();
		}
		firstName = "";
	}
	public static class ItemValue implements Serializable{
		public long id;
		public int type;
		public String value;
	}

	public long getValueByFiledType(String fieldType) {
		long val = 0L;
		// The constant is the receiver, so a null fieldType just falls through and returns 0.
		if ("projectState".equals(fieldType)) {
			val = projectState;
		} else if ("projectLevel".equals(fieldType)) {
			val = projectLevel;
		} else if ("projectStage".equals(fieldType)) {
			val = projectStage;
		} else if ("projectCategory".equals(fieldType)) {
			val = projectCategory;
		}
		return val;
	}

	public void setValueByFiledType(String fieldType, long value) {
		if ("projectState".equals(fieldType)) {
			projectState = value;
		} else if ("projectLevel".equals(fieldType)) {
			projectLevel = value;
		} else if ("projectStage".equals(fieldType)) {
			projectStage = value;
		} else if ("projectCategory".equals(fieldType)) {
			projectCategory =value;
		}
	}
}
