/*
 * Wraps either a report list item or a search result element behind one set of getters, so
 * selection lists can show and compare both kinds the same way. Each constructor sets exactly one
 * source. Each getter reads the report item when present, then the search element, and otherwise
 * returns a default. Equality and hashing use getId, so a report and a search hit with the same id
 * string count as one selection.
 */
package com.pelvara.app.oa.report.data;

import android.text.TextUtils;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.report.model.ReportListItem;
import com.pelvara.app.oa.search.model.SearchResultGroupModel;

import java.util.ArrayList;
import java.util.List;

public class SelectDataWrapper {

    private ReportListItem listItem;
    private SearchResultGroupModel.Elements searchElements;


    public SelectDataWrapper(ReportListItem listItem) {
        this.listItem = listItem;
    }

    public SelectDataWrapper(SearchResultGroupModel.Elements elements) {
        this.searchElements = elements;
    }

    /**
     * A null input yields an empty list rather than null; otherwise there is one wrapper per
     * element, in input order.
     */
    public static List<SelectDataWrapper> fromReportList(List<ReportListItem> items) {
        List<SelectDataWrapper> wrappers = new ArrayList<SelectDataWrapper>();
        if (items == null) return wrappers;
        for (ReportListItem item : items) {
            wrappers.add(new SelectDataWrapper(item));
        }
        return wrappers;
    }

    public static List<SelectDataWrapper> fromSearchElements(List<SearchResultGroupModel.Elements> elementsList) {
        List<SelectDataWrapper> wrappers = new ArrayList<SelectDataWrapper>();
        if (elementsList == null) return wrappers;
        for (SearchResultGroupModel.Elements elements : elementsList) {
            wrappers.add(new SelectDataWrapper(elements));
        }
        return wrappers;
    }

    public long getCreatedAt() {
        if (listItem != null) return listItem.createdAt;
        // Search elements hold the time as a string that is parsed here; a null or non-numeric
        // value makes Long.valueOf throw NumberFormatException.
        if (searchElements != null) return Long.valueOf(searchElements.createAt);
        return 0;
    }

    public String getCreatorName() {
        // When creator info is missing, the lookup falls through to the next source and finally to
        // an empty string.
        if (listItem != null && listItem.createdByIdInfo != null) return listItem.createdByIdInfo.fullname;
        if (searchElements != null && searchElements.userInfo != null) return searchElements.userInfo.fullname;
        return "";
    }

    public String getId() {
        // Report ids are numeric and converted to strings so both sources compare as strings; for
        // example, 42 becomes "42".
        if (listItem != null) return String.valueOf(listItem.id);
        if (searchElements != null) return searchElements.dbId;
        return "";
    }

    /**
     * Search elements carry no type, so they return -1, which ReportSelectAdapter's type switch
     * does not match.
     */
    public long getType() {
        if (listItem != null) return listItem.type;
        return -1;
    }

    public String getTemplateName() {
        if (listItem != null) {
            return listItem.templateName;
        }
        return "";
    }


    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SelectDataWrapper)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        // Compares id strings with TextUtils.equals, which treats two nulls as equal; for example,
        // report id 42 and search dbId "42" match.
        return TextUtils.equals(((SelectDataWrapper) o).getId(), getId());
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and a null id, which is possible
        // when dbId is null, hashes to 0.
        String id = getId();
        return id == null ? 0 : id.hashCode();
    }

    public String getTitle() {
        if (listItem != null) return listItem.title;
        if (searchElements != null) return searchElements.title;
        return "";
    }

    /**
     * Report items delegate to their own conversion. Search hits produce a minimal AssociateData
     * with only id and title set. A wrapper with neither source returns null.
     */
    public AssociateData toAssociate() {
        if (listItem != null) {
            return listItem.toAssociate();
        } else if (searchElements != null) {
            AssociateData data = new AssociateData();
            data.id = getId();
            data.title = getTitle();
            return data;
        }
        return null;
    }
}
