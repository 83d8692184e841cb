package com.pelvara.app.oa.projects.presenter;

/**
 * Reports the position of a clicked row.
 */
public interface IAdapterClickCallback {

    void clickPositionItem(int position);
}
