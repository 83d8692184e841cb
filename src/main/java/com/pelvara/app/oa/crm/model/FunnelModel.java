package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * One stage of the sales funnel; type is DEFAULT, SUCCESS or FAIL.
 */
public class FunnelModel implements Serializable {
    public int progress;
    public String name;
    public String type;
    public int count;
    public int percentage;
    public String stageAmount;
}
