/*
 * Holds one page of registration audit items together with a total count, which this class keeps
 * separate from items.size().
 */
package com.pelvara.app.oa.account.model;

import java.util.List;

public class RegisterAuditListModel {
    private List<RegisterAuditItemModel> items;
    /**
     * Set independently of items; nothing here keeps it in step with the list length.
     */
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
