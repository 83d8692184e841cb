/*
 * Holds a WiFi list reply: company and cycle ids, a string total, and its entries.
 */
package com.pelvara.app.oa.attendance.model;

import java.util.List;

public class WifiListResonpse {
    public String company_id;
    public String cycle_id;
    public String total;
    public List<KaoQinWIFIModel> wifi_list;
}
