package com.calrovel.wbg.cascadeview;

/**
 * The path picked in a CascadeDialog, as a chain from depth 0 to the leaf.
 */
public interface OnResultListener {
    void onResult(CascadeData result);
}
