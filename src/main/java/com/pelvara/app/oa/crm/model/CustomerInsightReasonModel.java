package com.pelvara.app.oa.crm.model;

/**
 * A reason behind a customer's insight score: type 0 raises it, type 1 lowers it. operation names
 * the suggested action, or is null.
 */
public class CustomerInsightReasonModel {
    public int type;
    public String title;
    public String content;
    public String operation;
}
