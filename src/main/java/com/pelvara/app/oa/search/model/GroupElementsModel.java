package com.pelvara.app.oa.search.model;

import java.io.Serializable;
import java.util.List;

/**
 * Search answer grouped by object type.
 */
public class GroupElementsModel implements Serializable {
    public List<SearchResultGroupModel> groupElements;
}
