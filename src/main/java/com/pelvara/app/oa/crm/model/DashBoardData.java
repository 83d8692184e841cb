/*
 * Holds dashboard amounts as strings and parses each one to a float when its getter is called.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

public class DashBoardData implements Serializable{

    String paidAmount;
    String targetAmount;
    String totalAmount;

    public float getPaidAmount() {
        // The parse happens on every call; a null or non-numeric string throws rather than
        // returning 0.
        return Float.valueOf(paidAmount);
    }

    public float getTargetAmount() {
        return Float.valueOf(targetAmount);
    }

    public float getTotalAmount() {
        return Float.valueOf(totalAmount);
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setTargetAmount(String targetAmount) {
        this.targetAmount = targetAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}
