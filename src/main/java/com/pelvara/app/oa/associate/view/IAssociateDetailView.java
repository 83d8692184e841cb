package com.pelvara.app.oa.associate.view;

import android.view.View;

import com.pelvara.app.oa.associate.model.AssociateType;

/**
 * The list of linked records shown under a form or a detail page.
 */
public interface IAssociateDetailView {

    void clearAllViews();

    /**
     * Shows, refreshes or removes the row of one type, as its data says.
     */
    void updateAssociateType(AssociateType type, boolean animate);

    View getView();
}
