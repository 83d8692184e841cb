package com.pelvara.oa.adapter;

/**
 * Keeps the selection of PinnedHeaderScopeAdapter in step with a row's checkbox, as PinnedHeaderCheckListener does.
 */
public class ScopeCheckedChangeListener extends PinnedHeaderCheckListener {

    public ScopeCheckedChangeListener(PinnedHeaderScopeAdapter adapter) {
        super(adapter);
    }
}
