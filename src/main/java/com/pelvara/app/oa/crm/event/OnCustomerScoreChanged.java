/*
 * Pairs a customer id with a float score; the constructor sets both public fields.
 */
package com.pelvara.app.oa.crm.event;

public class OnCustomerScoreChanged {
    public long customerId;
    public float customerScore;

    public OnCustomerScoreChanged(long customerId, float customerScore) {
        this.customerId = customerId;
        this.customerScore = customerScore;
    }
}
