/*
 * Carries a selected time and two statistics lists, one for customers and one for contacts. All
 * three are stored exactly as passed, without copying.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.CrmStatisticsModel;

import java.util.List;

public class OnCcCurveChangedEvent {
    public long selectTime;
    public List<CrmStatisticsModel> customerCurves;
    public List<CrmStatisticsModel> contactCurves;

    public OnCcCurveChangedEvent(long selectTime, List<CrmStatisticsModel> customerCurves, List<CrmStatisticsModel> contactCurves) {
        this.selectTime = selectTime;
        this.customerCurves = customerCurves;
        this.contactCurves = contactCurves;
    }
}
