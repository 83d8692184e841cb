/*
 * Carries its own copy of the chosen options, along with a request code. A null list leaves
 * selectedItems empty rather than null, so receivers can always iterate it.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.projects.contract.model.OptionsBean;

import java.util.ArrayList;
import java.util.List;

public class OnSelectContractDictEvent {
    public List<OptionsBean> selectedItems = new ArrayList<>();
    public int requestCode;

    public OnSelectContractDictEvent(List<OptionsBean> selectedItems, int requestCode) {
        if (selectedItems != null) {
            this.selectedItems.addAll(selectedItems);
        }
        this.requestCode = requestCode;
    }
}
