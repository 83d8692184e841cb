package com.pelvara.oa;

/**
 * The search filter of InvitationContactBookActivity's list (the contact book filter).
 */
class ContactFilter extends ContactFilterListener {

    ContactFilter(InvitationContactBookActivity activity) {
        super(activity);
    }
}
