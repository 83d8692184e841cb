/*
 * Toggles a grid item's selection on each tap, keeping the adapter's tick map keyed by position.
 */
package com.pelvara.oa.mail.activity.multipicker;

import android.view.View;
import android.widget.AdapterView;

final class OnGridItemClickListener implements AdapterView.OnItemClickListener {

    final MultiImagePickerActivity activity;


    OnGridItemClickListener(MultiImagePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A second tap on the same position removes its entry; notifyDataSetChanged then redraws
        // the cells so the mark changes.
        if(activity.gridAdapter.tick.containsKey(position)){
            activity.gridAdapter.tick.remove(Integer.valueOf(position));
        }else{
            activity.gridAdapter.tick.put(position, activity.gridAdapter.getItem(position));
        }
        activity.gridAdapter.notifyDataSetChanged();
    }

}
