/*
 * Represents annual leave as a kind of VacationData. Available time is the annual balance plus the
 * overdraft allowance. The hint text changes with the overdraft flag and the inherited
 * displayDayHours setting.
 */
package com.pelvara.app.oa.approval.model;

public class AnnualDayConfigData extends VacationData {
    private double annualDay = -1;//可用年假
    private double overdraftDay = 0;//可透支天数
    private boolean overdraft;

    @Override
    public double getAvailableTime() {
        // annualDay starts at -1, and any negative value yields 0 no matter what overdraftDay
        // holds; e.g. annualDay 3 and overdraftDay 1.5 give 4.5.
        return annualDay < 0 ? 0.0 : annualDay + overdraftDay;
    }

    @Override
    public String getAvailableTimeHint() {
        if(overdraft){
            if(displayDayHours){
                return String.format("可用年假%s天/%s小时\n可透支%s天/%s小时（%s小时=1天）",
                        annualDay, hour2Day(annualDay), overdraftDay, hour2Day(overdraftDay), dayHours);
            }else {
                return String.format("可用年假%s天\n可透支%s天", annualDay, overdraftDay);
            }
        }else {
            // With displayDayHours false the format has a single placeholder, so the two trailing
            // empty-string arguments are ignored by String.format.
            return String.format("可用年假%s天" + (displayDayHours ? "/%s小时\n" : "") +(displayDayHours ? "（%s小时=1天）":""),
                    annualDay, displayDayHours?hour2Day(annualDay):"", displayDayHours?dayHours:"");
        }
    }

    @Override
    public String getVacationName() {
        return "年假";
    }
}
