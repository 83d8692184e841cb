/*
 * Holds a list of RegisterAuditItemModel entries and an integer total, with plain accessors.
 */
package com.pelvara.oa.model;

import java.util.List;

public class RegisterAuditListModel {
    private List<RegisterAuditItemModel> items;
    private int total;
    public void setItems(List<RegisterAuditItemModel> items) {
        this.items = items;
    }
    public void setTotal(int total) {
        this.total = total;
    }
    public List<RegisterAuditItemModel> getItems() {
        return items;
    }
    public int getTotal() {
        return total;
    }
}
