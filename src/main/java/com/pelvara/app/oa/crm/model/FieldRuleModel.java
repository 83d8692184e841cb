package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The field rules of a form.
 */
public class FieldRuleModel implements Serializable {
    public List<FieldRule> items = new ArrayList<>();
}
