package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * One field edited on its own in CrmUpdateEntityActivity, with the record (model) it belongs to.
 */
public class CrmEntityField implements Serializable {
    public String name;
    public String value;
    public String desc;
    public boolean required;
    public int maxLength;
    public int inputType;
    public boolean fromPhoneSet;    // an entry of the record's phone list
    public String paramsValue;      // the whole phone list when fromPhoneSet
    public CrmModel model;
}
