/*
 * Event carrying its own copy of a list of customer status models.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.CustomerStatusModel;

import java.util.ArrayList;
import java.util.List;

public class OnCustomerStatusStatisticsEvent {
    public ArrayList<CustomerStatusModel> models = new ArrayList<>();

    public OnCustomerStatusStatisticsEvent(List<CustomerStatusModel> list) {
        // A null list leaves models empty rather than null.
        if (list != null) {
            models.addAll(list);
        }
    }
}
