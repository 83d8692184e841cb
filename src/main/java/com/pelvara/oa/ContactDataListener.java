package com.pelvara.oa;

/**
 * The strip-scrolling handler of ChatTransmitContactBookActivity.
 */
class ContactDataListener extends ScrollHandler {

    ContactDataListener(ChatTransmitContactBookActivity activity) {
        super(activity);
    }
}
