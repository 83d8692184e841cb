/*
 * Turns a tap on a place in LocationPoiListActivity's list into the screen's result. The tapped
 * row is marked as selected in the adapter, then the PoiData and its position go back to the
 * caller and the screen closes.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.model.PoiData;

/**
 * A place picked on LocationPoiListActivity goes back as "poi_data" with its "poi_position"
 * (RESULT_OK).
 */
class PoiItemClickListener implements AdapterView.OnItemClickListener {
    private final LocationPoiListActivity activity;

    PoiItemClickListener(LocationPoiListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A missing list or a position outside poiList is ignored so that get() cannot throw; with
        // 3 places, position 3 returns here.
        if (activity.poiList == null || position < 0 || position >= activity.poiList.size()) {
            return;
        }
        PoiData poi = activity.poiList.get(position);
        activity.addressAdapter.selectPosition = position;
        activity.addressAdapter.notifyDataSetChanged();
        Intent data = new Intent();
        data.putExtra("poi_data", poi);
        data.putExtra("poi_position", position);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
