/*
 * Serializable set of staff figures: int counts for current-month and cumulative joins, leaves,
 * positive changes and pay changes, headcounts by employment kind, and double values named as ages
 * for joining, leaving, positive change and pay change. Only the empty constructor exists and no
 * setter is present, so every field stays 0 or 0.0 unless reflection-based deserialization fills
 * it. The getters return the stored numbers as they are.
 */
package com.pelvara.app.oa.work.model;

import java.io.Serializable;

public class PersonEntity implements Serializable {

    private int currMonChangePay;
    private int currMonLeavedCount;
    private int currMonPositiveCount;
    private int currMonthJoinCount;
    private int formalCount;
    private double joinAge;
    private int laborDispatchCount;
    private double leavedAge;
    private int otherCount;
    private double positiveAge;
    private int probationCount;
    /**
     * Stored on its own; nothing here ties it to the sum of formalCount, probationCount,
     * laborDispatchCount and otherCount.
     */
    private int total;
    private int totalChangePay;
    private int totalJoinedCount;
    private int totalLeavedCount;
    private int totalPositiveCount;
    private double changePayAge;

    public PersonEntity() {
    }

    public double getChangePayAge() {
        return changePayAge;
    }

    public int getCurrMonChangePay() {
        return currMonChangePay;
    }

    public int getCurrMonLeavedCount() {
        return currMonLeavedCount;
    }

    public int getCurrMonPositiveCount() {
        return currMonPositiveCount;
    }

    public int getCurrMonthJoinCount() {
        return currMonthJoinCount;
    }

    public int getFormalCount() {
        return formalCount;
    }

    public double getJoinAge() {
        return joinAge;
    }

    public int getLaborDispatchCount() {
        return laborDispatchCount;
    }

    public double getLeavedAge() {
        return leavedAge;
    }

    public int getOtherCount() {
        return otherCount;
    }

    public double getPositiveAge() {
        return positiveAge;
    }

    public int getProbationCount() {
        return probationCount;
    }

    public int getTotal() {
        return total;
    }

    public int getTotalChangePay() {
        return totalChangePay;
    }

    public int getTotalJoinedCount() {
        return totalJoinedCount;
    }

    public int getTotalLeavedCount() {
        return totalLeavedCount;
    }

    public int getTotalPositiveCount() {
        return totalPositiveCount;
    }
}
