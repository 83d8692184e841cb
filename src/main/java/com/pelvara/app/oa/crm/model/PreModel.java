package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.List;

/**
 * What the opportunity form needs before creating: custom fields, field rules and stage pipelines.
 */
public class PreModel implements Serializable {
    public List<CrmCustomFieldModel> customFieldView;
    public FieldRuleModel fieldRule;
    public List<ProgressStage> progressView;
}
