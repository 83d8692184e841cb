package com.pelvara.oa;

/**
 * The strip-scrolling handler of ContactBookApprovalActivity.
 */
class ContactListAdapter extends ScrollHandler {

    ContactListAdapter(ContactBookApprovalActivity activity) {
        super(activity);
    }
}
