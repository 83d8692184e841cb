/*
 * Contract for a view that can show and hide a covering layer on request.
 */
package com.pelvara.oa.crm.view;

public interface CanCoverLayout {

    void showCoverLayout();

    void hideCoverLayout();
}
