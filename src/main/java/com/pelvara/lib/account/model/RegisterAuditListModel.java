/*
 * Pairs a list of audit items with a total count; total is stored on its own and never computed
 * from the list's size.
 */
package com.pelvara.lib.account.model;

import java.util.List;

public class RegisterAuditListModel {

    private List<RegisterAuditItemModel> items;
    private int total;

    public List<RegisterAuditItemModel> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public void setItems(List<RegisterAuditItemModel> list) {
        this.items = list;
    }

    public void setTotal(int i) {
        this.total = i;
    }
}
