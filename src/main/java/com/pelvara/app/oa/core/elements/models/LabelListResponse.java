package com.pelvara.app.oa.core.elements.models;

import java.util.List;

/**
 * The data of the "tag" list: every label of the company.
 */
public class LabelListResponse {
    public List<LabelModel> items;
}
