/*
 * Copies the dictionaries cached by DictResponseTask and posts them to the activity's handler as
 * MSG_DICTS, the same message a fresh server answer produces.
 */
package com.pelvara.oa;

import com.pelvara.oa.model.CrmModel.DictItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the opportunity dictionaries CreateOpportunityActivity loaded before (while the app runs)
 * until the server answers.
 */
class DictLoadTask implements Runnable {
    private final CreateOpportunityActivity activity;

    DictLoadTask(CreateOpportunityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<DictItem> progress;
        List<DictItem> levels;
        // Locks the same class as the writer so both lists come from one load; copies are posted
        // so the UI never holds the cached lists.
        synchronized (DictResponseTask.class) {
            // Only progress is checked because the writer sets both lists together. With nothing
            // cached, nothing is posted.
            if (DictResponseTask.cachedProgress == null) {
                return;
            }
            progress = new ArrayList<DictItem>(DictResponseTask.cachedProgress);
            levels = new ArrayList<DictItem>(DictResponseTask.cachedLevels);
        }
        activity.handler.obtainMessage(OpportunityHandler.MSG_DICTS, new Object[]{progress, levels}).sendToTarget();
    }
}
