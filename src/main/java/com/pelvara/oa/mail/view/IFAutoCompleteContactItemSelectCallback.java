/*
 * Callbacks for typed text, removal by position, and selection in contact autocomplete.
 */
package com.pelvara.oa.mail.view;

import com.pelvara.oa.mail.contacts.ContactInfo;

public interface IFAutoCompleteContactItemSelectCallback {
    void afterTextChanged(String text);

    void onContactRemoved(int position);

    void onContactSelected(ContactInfo contactInfo);
}
