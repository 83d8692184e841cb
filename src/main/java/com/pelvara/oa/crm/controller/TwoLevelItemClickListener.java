/*
 * Completes the two-column pick when a row in the second column is tapped. It marks that row,
 * passes the entry to the second-level callback and the pair to the controller's listener, then
 * closes the window.
 */
package com.pelvara.oa.crm.controller;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap in the second column completes the choice: the listeners get both entries and the window
 * closes.
 */
class TwoLevelItemClickListener implements AdapterView.OnItemClickListener {
    private final TextTwoLinkageController controller;

    TwoLevelItemClickListener(TextTwoLinkageController controller) {
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The highlight is set before the callbacks run.
        controller.twoLevelAdapter.setSelectedPosition(position);
        String second = controller.twoLevelAdapter.getItem(position);
        if (controller.secondMenuCallback != null) {
            controller.secondMenuCallback.execute(second);
        }
        if (controller.listener != null) {
            controller.listener.onLinkageSelected(controller.getFirstSelected(), second);
        }
        // Closed last, after both callbacks have run; either callback is skipped when it is null.
        controller.popupWindow.dismiss();
    }
}
