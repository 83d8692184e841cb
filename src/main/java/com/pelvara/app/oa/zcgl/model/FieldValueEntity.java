package com.pelvara.app.oa.zcgl.model;

import java.io.Serializable;

/**
 * A self-defined field value of an item, or one option of a specific field: value holds the text,
 * or for option fields the index into the field's fieldTypeContent.
 */
public class FieldValueEntity implements Serializable{

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
