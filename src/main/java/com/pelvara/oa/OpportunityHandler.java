/*
 * Applies results to CreateOpportunityActivity on the main looper, keyed by the message's what.
 * Messages 1001 and 1002 carry an Integer id, which is stored as the stage or level and shown by
 * name. For an owner viewing an existing opportunity (type 1), the change is then sent with
 * requestUpdate and the date picker is hidden. MSG_DICTS carries an Object array of two DictItem
 * lists, stages first and levels second, which replace the choice lists.
 */
package com.pelvara.oa;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvara.oa.model.CrmModel.DictItem;

import java.util.List;

/**
 * The main-thread handler of CreateOpportunityActivity: a chosen sales stage (1001) or level
 * (1002) shows in its row (and an opportunity's information is saved); loaded dictionaries
 * (MSG_DICTS) replace the choices, and a new opportunity shows the first stage and level.
 */
class OpportunityHandler extends Handler {
    static final int MSG_DICTS = 1003;

    private final CreateOpportunityActivity activity;

    OpportunityHandler(CreateOpportunityActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // Messages that arrive after the screen began finishing are dropped.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 1001:
                activity.progress = (Integer) msg.obj;
                activity.progressSelector.setContent(nameOf(activity.progressItems, activity.progress));
                changed();
                break;
            case 1002:
                activity.level = (Integer) msg.obj;
                activity.levelSelector.setContent(nameOf(activity.levelItems, activity.level));
                changed();
                break;
            case MSG_DICTS:
                Object[] dicts = (Object[]) msg.obj;
                activity.progressItems.clear();
                activity.progressItems.addAll((List<DictItem>) dicts[0]);
                activity.levelItems.clear();
                activity.levelItems.addAll((List<DictItem>) dicts[1]);
                // For a new opportunity whose ids match no item yet, nameOf falls back to the
                // first entries, which is how the first stage and level come to show.
                if (activity.opportunityType == 0) {
                    activity.progressSelector.setContent(nameOf(activity.progressItems, activity.progress));
                    activity.levelSelector.setContent(nameOf(activity.levelItems, activity.level));
                }
                break;
            default:
                break;
        }
    }

    private void changed() {
        // Only an owner editing an existing opportunity saves at once; a new one waits for the
        // save tap.
        if (activity.opportunityType == 1 && activity.isOwner) {
            activity.requestUpdate();
            activity.hideDatePicker();
        }
    }

    /**
     * Returns the name of the item with that id. When none matches it returns the first item's
     * name, and for an empty list it returns "". For example, ids 3 and 4 with id 9 give item 3's
     * name.
     */
    static String nameOf(List<DictItem> items, int id) {
        for (DictItem item : items) {
            if (item.getId() == id) {
                return item.getName();
            }
        }
        return items.isEmpty() ? "" : items.get(0).getName();
    }
}
