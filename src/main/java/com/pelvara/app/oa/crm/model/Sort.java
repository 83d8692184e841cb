package com.pelvara.app.oa.crm.model;

/**
 * One sort option of a CRM list: title on the sort button, content in the sort menu, orderType as
 * sent to the server; visibility is a View visibility.
 */
public class Sort {
    public String title;
    public String content;
    public String orderType;
    public boolean isDescFirstSelected;
    public int visibility;
}
