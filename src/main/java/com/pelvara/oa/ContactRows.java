package com.pelvara.oa;

import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.YXUser;

/**
 * The fixed rows contact book screens put above the people: "部门" (id "0") and "群组" (id "1",
 * or "0" on the chat forward screen), both type 3.
 */
final class ContactRows {
    private ContactRows() {
    }

    static boolean isDepartmentRow(ContactsModel model) {
        return model.getType() == 3 && "部门".equals(model.getFullname());
    }

    static boolean isGroupRow(ContactsModel model) {
        return model.getType() == 3 && "群组".equals(model.getFullname());
    }

    static Organization company(android.content.Context context) {
        return OrganizationModel.getInstance(context).queryOrganization(YXUser.currentUser(context).getOrganizationId());
    }
}
