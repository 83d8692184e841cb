/*
 * Serializable node whose string id, name, version, type and amount and its Property object are
 * all public fields, with no logic.
 */
package com.pelvara.oa.model;

public class Element implements java.io.Serializable {

	public String id;
    public String name;
    public String version;
    public String type;
    public String amount;
    public Property properties;
}
