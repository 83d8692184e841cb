/*
 * Event that carries picked dictionary items together with a request code.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.DictItem;

import java.util.ArrayList;

public class OnSelectDictEvent {
    public ArrayList<DictItem> selectedItems = new ArrayList<>();
    public int requestCode;

    public OnSelectDictEvent(ArrayList<DictItem> selectedItems, int requestCode) {
        // The items are copied into the event's own list, and a null argument leaves that list
        // empty.
        if (selectedItems != null) {
            this.selectedItems.addAll(selectedItems);
        }
        this.requestCode = requestCode;
    }
}
