package com.pelvara.oa.adapter;

/**
 * Keeps the selection of PinnedHeaderInviteAdapter in step with a row's checkbox, as PinnedHeaderCheckListener does.
 */
public class InviteItemCheckedListener extends PinnedHeaderCheckListener {

    public InviteItemCheckedListener(PinnedHeaderInviteAdapter adapter) {
        super(adapter);
    }
}
