package com.pelvara.oa.adapter;

/**
 * Keeps the selection of PinnedHeaderAddUserAdapter in step with a row's checkbox, as PinnedHeaderCheckListener does.
 */
public class AddUserCheckListener extends PinnedHeaderCheckListener {

    public AddUserCheckListener(PinnedHeaderAddUserAdapter adapter) {
        super(adapter);
    }
}
