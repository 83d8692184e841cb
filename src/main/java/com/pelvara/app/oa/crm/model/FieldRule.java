package com.pelvara.app.oa.crm.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * Rule of one built-in field: its shown name, whether it is hidden or required (1), and its
 * options; FieldRuleTypeAdapter maps it.
 */
@JsonSerializable
public class FieldRule implements Serializable {
    public String field;
    public String fieldName;
    public int hidden;
    public int required;
    public List<DictItem> options;
}
