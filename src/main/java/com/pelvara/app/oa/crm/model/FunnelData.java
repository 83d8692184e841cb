package com.pelvara.app.oa.crm.model;

import java.util.List;

/**
 * The stages of the sales funnel.
 */
public class FunnelData {
    private List<FunnelModel> items;

    public List<FunnelModel> getItems() {
        return items;
    }
}
