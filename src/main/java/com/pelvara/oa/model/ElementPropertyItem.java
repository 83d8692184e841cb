/*
 * Serializable pair of a string value and a flag saying whether it is selected.
 */
package com.pelvara.oa.model;

public class ElementPropertyItem implements java.io.Serializable {
	
	public String value;
	
	public boolean selected;

}
