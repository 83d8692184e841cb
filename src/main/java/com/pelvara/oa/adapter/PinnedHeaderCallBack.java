package com.pelvara.oa.adapter;

import com.pelvara.oa.model.CrmModel.ContactModel;

/**
 * Told which CRM contact of ContactPinnedHeaderAdapter was tapped; without one the contact
 * opens.
 */
public interface PinnedHeaderCallBack {

    void onContactClick(ContactModel contact);
}
