/*
 * Holds its own list of funnel models.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.SaleFunnelModel;

import java.util.ArrayList;
import java.util.List;

public class OnFunnelStatisticChangedEvent {
    public ArrayList<SaleFunnelModel> models = new ArrayList<>();

    /**
     * The constructor copies the given elements into a fresh list, and a null argument leaves the
     * list empty.
     */
    public OnFunnelStatisticChangedEvent(List<SaleFunnelModel> models) {
        if (models != null) {
            this.models.addAll(models);
        }
    }
}
