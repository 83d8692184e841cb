package com.pelvara.oa.crm.controller;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap in the first column chooses that entry and fills the second column with its children
 * (none chosen yet).
 */
class OneLevelItemClickListener implements AdapterView.OnItemClickListener {
    private final TextTwoLinkageController controller;

    OneLevelItemClickListener(TextTwoLinkageController controller) {
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        controller.oneLevelAdapter.setSelectedPosition(position);
        String first = controller.oneLevelItems.get(position);
        controller.twoLevelAdapter.setItems(controller.twoLevelItems.get(first));
        if (controller.firstMenuCallback != null) {
            controller.firstMenuCallback.execute(first);
        }
    }
}
