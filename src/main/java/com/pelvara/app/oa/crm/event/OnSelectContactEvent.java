/*
 * Event payload holding a list of selected contacts; both constructors with arguments copy only
 * non-null, non-empty input, so data is left empty rather than null.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.ContactModel;

import java.util.ArrayList;
import java.util.List;

public class OnSelectContactEvent {
    public List<ContactModel> data = new ArrayList<>();

    public OnSelectContactEvent() {
    }

    public OnSelectContactEvent(ContactModel contactModel) {
        super();
        if (contactModel != null) {
            data.add(contactModel);
        }
    }

    public OnSelectContactEvent(List<ContactModel> contactModels) {
        super();
        if (contactModels != null && !contactModels.isEmpty()) {
            data.addAll(contactModels);
        }
    }
}
