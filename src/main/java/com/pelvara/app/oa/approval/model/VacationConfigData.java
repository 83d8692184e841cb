/*
 * Holds annual-leave and overdraft figures, deserialized through @Expose fields, and turns them
 * into a total and a display hint.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;

public class VacationConfigData {
    /**
     * Any negative annualDay, including this default when nothing sets the field, makes
     * getAvailableTime return 0 and ignore overdraftDay.
     */
    @Expose public double annualDay = -1.0; //年假
    @Expose public double overdraftDay;//透支
    @Expose public boolean annual;
    @Expose public boolean overdraft;
    @Expose public boolean displayDayHours;
    @Expose public int dayHours; // 一天多少小时

    public VacationConfigData() {
        overdraftDay = 0;
    }

    public double getAvailableTime() {
        if(annualDay <0){
            return  0;
        }
        return annualDay + overdraftDay;
    }

    public String getAbailableTimeHint(){
        if(overdraft){
            return displayDayHours ? String.format("可用年假%s天/%s小时 可透支%s天/%s小时（%s小时=1天）",annualDay,annualDay*dayHours,overdraftDay,overdraftDay * dayHours,dayHours)
                    : String.format("可用年假%s天 可透支%s天",annualDay,overdraftDay);
        }
        // The hour parts of the pattern switch together with their arguments. When displayDayHours
        // is false, only one %s remains and the empty-string arguments are ignored. For example,
        // annualDay 5, dayHours 8 and displayDayHours true give "可用年假5.0天/40.0小时（8小时=1天）".
        return String.format("可用年假%s天"+(displayDayHours?"/%s小时":"")+(displayDayHours?"（%s小时=1天）":""),annualDay,displayDayHours? annualDay*dayHours : "",displayDayHours? dayHours : "");
    }

    public String getDayHours() {
        return String.valueOf(dayHours);
    }
}
