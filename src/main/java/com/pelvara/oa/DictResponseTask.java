package com.pelvara.oa;

import com.pelvara.oa.model.CrmModel.DictItem;
import com.pelvara.oa.net.CrmNet.OpportunityDictApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes over the loaded opportunity dictionaries for CreateOpportunityActivity (and keeps them for
 * the next opening while the app runs), then has the form show them (message 1003).
 */
class DictResponseTask implements Runnable {
    /** The stages and levels last loaded. */
    static List<DictItem> cachedProgress;
    static List<DictItem> cachedLevels;

    private final CreateOpportunityActivity activity;
    private final OpportunityDictApi.OpportunityDictResponse response;

    DictResponseTask(CreateOpportunityActivity activity, OpportunityDictApi.OpportunityDictResponse response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void run() {
        synchronized (DictResponseTask.class) {
            cachedProgress = new ArrayList<DictItem>(response.progressList);
            cachedLevels = new ArrayList<DictItem>(response.levelList);
        }
        activity.handler.obtainMessage(OpportunityHandler.MSG_DICTS,
                new Object[]{response.progressList, response.levelList}).sendToTarget();
    }
}
