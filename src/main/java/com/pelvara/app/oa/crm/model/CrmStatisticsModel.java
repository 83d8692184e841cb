package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * One point of a CRM statistics curve; points arrive in display order.
 */
public class CrmStatisticsModel implements Serializable {
    public int statistics;
}
