/*
 * Pairs a contact with a selection flag for pick lists. Equality looks only at the contact, so two
 * models for the same contact match whatever their isSelect values.
 */
package com.pelvara.app.oa.chat.model;

import com.lanritor.contact.Contact;

public class UserSelectModel {
    public Contact user;

    public boolean isSelect;

    public UserSelectModel(Contact user, boolean isSelect) {
        this.user = user;
        this.isSelect = isSelect;
    }

    @Override
    public boolean equals(Object o) {
        UserSelectModel model = null;
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        model = (UserSelectModel) o;
        if (user != null ? !user.equals(model.user) : model.user != null)
            return false;
        return true;
    }

}
