/*
 * Abstract base for a leave type's quota. It exposes the quota value, its hint text and the leave
 * name. It keeps a per-day hour factor and a flag for whether the day conversion is shown.
 * Subclasses use hour2Day to format a converted figure.
 */
package com.pelvara.app.oa.approval.model;

import java.math.BigDecimal;

/**
 * 假期时间抽象类
 */

public abstract class VacationData {
    protected boolean displayDayHours;
    protected double dayHours;

    /**
     * 可用额度类型描述
     */
    public abstract String getAvailableTimeHint();

    /**
     * 可用额度
     */
    public abstract double getAvailableTime();

    /**
     * 假别名称
     */
    public abstract String getVacationName();

    /**
     * 小时转天数
     */
    protected String hour2Day(double hours) {
        BigDecimal hourPoint = new BigDecimal(hours);
        BigDecimal dayHourPoint = new BigDecimal(dayHours);
        // Multiplies hours by dayHours and rounds half-up to two decimals, e.g. hours 3 and
        // dayHours 0.125 give 0.375, which prints as "0.38".
        return hourPoint.multiply(dayHourPoint).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }

    public double getDayHours() {
        return dayHours;
    }

    /**
     * 是否展示换算天数
     */
    public boolean isDisplayDayHours() {
        return displayDayHours;
    }
}
