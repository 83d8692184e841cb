package com.pelvara.app.oa.crm.model;

import java.util.List;

/**
 * Rules of the opportunity list: built-in field rules, custom fields and stage pipelines.
 */
public class FeedRule {
    public List<FieldRule> fieldItems;
    public List<CrmCustomFieldModel> customFieldItems;
    public List<ProgressStage> progressView;
}
