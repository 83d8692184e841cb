package com.pelvara.oa.adapter;

/**
 * Keeps the selection of PinnedHeaderGroupCheckableAdapter in step with a row's checkbox, as PinnedHeaderCheckListener does.
 */
public class CheckableItemCheckedListener extends PinnedHeaderCheckListener {

    public CheckableItemCheckedListener(PinnedHeaderGroupCheckableAdapter adapter) {
        super(adapter);
    }
}
