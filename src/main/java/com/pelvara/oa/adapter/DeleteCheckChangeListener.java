package com.pelvara.oa.adapter;

/**
 * Keeps the selection of PinnedHeaderDeleteAdapter in step with a row's checkbox, as PinnedHeaderCheckListener does.
 */
public class DeleteCheckChangeListener extends PinnedHeaderCheckListener {

    public DeleteCheckChangeListener(PinnedHeaderDeleteAdapter adapter) {
        super(adapter);
    }
}
