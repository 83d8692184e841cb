package com.pelvara.oa.fragment;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.LocationShowActivity;

/**
 * The place line of an ActivitiesListFragment row shows the place on the map (coordinates are
 * stored as ["latitude","longitude"]).
 */
class LocationClickListener implements View.OnClickListener {
    private final ActivitiesListFragment.ActivityAdapter adapter;
    private final ViewHolder holder;

    LocationClickListener(ActivitiesListFragment.ActivityAdapter adapter, ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.coordinates == null || holder.coordinates.length() < 2) {
            return;
        }
        Intent intent = new Intent(adapter.mContext, LocationShowActivity.class);
        intent.putExtra("latitude", holder.coordinates.optDouble(0));
        intent.putExtra("longitude", holder.coordinates.optDouble(1));
        intent.putExtra("place", holder.placeView.getText().toString());
        // Stored coordinates are already the map's own (no Baidu conversion).
        intent.putExtra("mapServiceVendor", "2");
        adapter.mContext.startActivity(intent);
    }
}
