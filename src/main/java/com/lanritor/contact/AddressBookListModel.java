package com.lanritor.contact;

import java.util.List;

/**
 * Answer of "addressbook/sync/v2": the records changed since the version sent, and the version to
 * send next time.
 */
public class AddressBookListModel {
    public String updatedAt;
    public List<AddressBookModel> items;
}
