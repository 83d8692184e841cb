/*
 * Holds a type label, an int version and its items kept as one string.
 */
package com.pelvara.oa.crm.model;

public class TwoLinkageModel {
    public String type;
    public int version;
    public String items;
}
