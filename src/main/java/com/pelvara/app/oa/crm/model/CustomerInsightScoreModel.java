package com.pelvara.app.oa.crm.model;

/**
 * A customer's insight score at one time.
 */
public class CustomerInsightScoreModel {
    public String date;
    public float score;
}
