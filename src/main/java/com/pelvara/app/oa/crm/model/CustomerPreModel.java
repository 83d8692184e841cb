package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.List;

/**
 * What the customer form needs before creating: the views, the custom fields and the field rules.
 * isCreateCustomer 0 means the user may not create one, and message says why.
 */
public class CustomerPreModel implements Serializable {
    public int isCreateCustomer;
    public String message;
    public List<ViewModel> viewList;
    public List<CrmCustomFieldModel> customFieldView;
    public FieldRuleModel fieldRule;
}
