/*
 * Holds a time span as two long bounds, start and end, exposed for Gson and serializable, and
 * turns its length into days or hours through DateUtils. The divisors 4.32E07 and 1.8E06 are 12
 * hours and 30 minutes in milliseconds, so the bounds are read as epoch milliseconds. Equality and
 * hashing both use the two bounds together.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class TimeValuePair implements Serializable {
    private static final long serialVersionUID = 1L;
    @Expose
    public long start;

    @Expose
    public long end;

    public TimeValuePair(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public TimeValuePair() {
    }

    /**
     * 由长整型的 Time Value 转成时间段，单位天
     */
    public double calDayTimePeriod() {
        // 以半天（12小时）为单位的时长
        return DateUtils.halfDaysToDays((end - start) / 4.32E07);
    }

    /**
     * 由长整型的 Time Value 转成时间段，单位小时
     */
    public double calHourTimePeriod() {
        // 时间段总半小时数
        int totalHalfHours = (int) ((end - start) / 1.8E06);
        // The int cast truncates partial half hours, e.g. a 50 minute span (3.0E06 ms) gives 1
        // half hour before conversion.
        return DateUtils.halfHoursToHours(totalHalfHours);
    }

    @Override
    public boolean equals(Object obj) {
        // Two pairs are equal only when both start and end match, which keeps this in line with
        // hashCode below.
        return (obj instanceof TimeValuePair)
                && (this.start == ((TimeValuePair) obj).getStart())
                && (this.end == ((TimeValuePair) obj).getEnd());
    }

    @Override
    public int hashCode() {
        // Each long is folded to 32 bits by XOR of its high and low halves, then the two are
        // combined with the usual 31 multiplier.
        int result = (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (end ^ (end >>> 32));
        return result;
    }

    public long getEnd() {
        return end;
    }

    public long getStart() {
        return start;
    }
}
