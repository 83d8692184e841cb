/*
 * Holds a list of approval items, a title and a map of extra values. The dirty flag records
 * whether the extras were replaced after the items were last set.
 */
package com.pelvara.app.oa.approval.nc.event;

import com.pelvara.app.oa.approval.model.ApprovalListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NcAssociateEvent {
    private List<ApprovalListItem> items = new ArrayList<>();
    private Map<String, Object> extras = new HashMap<>();
    private boolean dirty;
    private String title;

    public List<ApprovalListItem> getItems() {
        // After setItems(null) this hands out a new empty list on each call, and anything added to
        // that list is not kept.
        return items == null ? new ArrayList<>() : items;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public Map<String, Object> getExtras() {
        return extras == null ? new HashMap<>() : extras;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setItems(List<ApprovalListItem> items) {
        this.items = items;
        // Setting items clears dirty and setting extras raises it, so the flag shows which of the
        // two setters ran last.
        dirty = false;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
        dirty = true;
    }
}
