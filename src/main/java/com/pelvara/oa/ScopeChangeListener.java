package com.pelvara.oa;

/**
 * The strip-scrolling handler of ContactBookScopeActivity.
 */
class ScopeChangeListener extends ScrollHandler {

    ScopeChangeListener(ContactBookScopeActivity activity) {
        super(activity);
    }
}
