package com.pelvara.app.oa.draft;

import java.util.Collection;

/**
 * Told by a list adapter whenever its rows change, e.g. to switch between list and empty view.
 */
public interface OnRecyclerViewDataChangedListener<T> {
    void onRecyclerViewDataChanged(Collection<T> data);
}
