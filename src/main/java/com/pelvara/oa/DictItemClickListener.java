/*
 * Applies taps on the dictionary list to activity.selectedItems, which the activity owns and reads
 * when confirming. items is the list's data, so the tapped position indexes it directly, and
 * adapter redraws the ticks after a change.
 */
package com.pelvara.oa;

import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.crm.adapter.CustomerDictAdapter;
import com.pelvara.oa.model.CrmModel.DictItem;

import java.util.List;

/**
 * A dictionary item of CustomerDictsActivity: in single mode it is the pick and goes back at once;
 * otherwise it is ticked or unticked and the confirm count follows.
 */
class DictItemClickListener implements AdapterView.OnItemClickListener {
    private final CustomerDictsActivity activity;
    private final List<DictItem> items;
    private final CustomerDictAdapter adapter;

    DictItemClickListener(CustomerDictsActivity activity, List<DictItem> items, CustomerDictAdapter adapter) {
        this.activity = activity;
        this.items = items;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside items are ignored, so get cannot throw.
        if (position < 0 || position >= items.size()) {
            return;
        }
        DictItem item = items.get(position);
        if (activity.singleMode) {
            // Single mode replaces any earlier pick with this one and confirms at once, without
            // redrawing the list.
            activity.selectedItems.clear();
            activity.selectedItems.add(item);
            activity.confirmSelection();
            return;
        }
        DictItem already = null;
        // Membership is checked by id, not by instance: a stored item with the same id is what
        // gets removed.
        for (DictItem selected : activity.selectedItems) {
            if (selected.getId() == item.getId()) {
                already = selected;
                break;
            }
        }
        if (already != null) {
            activity.selectedItems.remove(already);
        } else {
            activity.selectedItems.add(item);
        }
        // The list is redrawn to show the new ticks, then the confirm button follows the changed
        // selection.
        adapter.notifyDataSetChanged();
        activity.updateConfirmButton();
    }
}
