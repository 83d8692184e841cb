package com.pelvara.app.oa.crm.model;

import com.pelvara.app.oa.outdoor.model.PoiData;

import java.util.List;

/**
 * What the smart assistant shows for a visit: route 1, 2 or 3 is the flow it was started from.
 */
public class IntelligentAssistantParams {
    public int route;
    public PoiData poiData;
    public long customerId;
    public String customerName;
    public long time;
    public List<CustomerModel> nearbyCustomerList;
    public List<SuccessExpCustomerModel> successExpCustomerList;
    public List<ClueModel> clueList;
    public WeatherModel startWeatherModel;
    public WeatherModel endWeatherModel;
}
