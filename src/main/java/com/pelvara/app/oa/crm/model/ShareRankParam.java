package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ranking that ShareRankActivity reloads and draws for sharing.
 */
public class ShareRankParam implements Serializable {
    public int rankType;
    public String rankSubType;
    public int year;
    public int resultType;
    public int dateIndex;
    public String timeText;
    public ArrayList<Long> scope;
    public String recordType;
    public int contractScopeType;
}
