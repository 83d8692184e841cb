package com.pelvara.oa.fragment;

import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.model.ContactsModel;

/**
 * The department browser hosting ContactNavigationFragment: told which level is shown, and which
 * sub-department or member was tapped.
 */
public interface OnNavigationActionListener {

    void onOrganizationChanged(Organization organization);

    void onOrganizationOpened(Organization organization);

    void onContactClick(ContactsModel contact);
}
