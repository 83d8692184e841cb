package com.pelvara.app.oa.crm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer dictionaries of one version, with the labels the server gives them.
 */
public class CustomerDictResponseModel {
    public int version;
    public int statusDefault;
    public String categoryName;
    public String sourceName;
    public String levelName;
    public String statusName;
    public List<DictItem> sourceList = new ArrayList<>();
    public List<DictItem> categoryList = new ArrayList<>();
    public List<DictItem> levelList = new ArrayList<>();
    public List<DictItem> statusList = new ArrayList<>();
}
