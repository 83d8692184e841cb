/*
 * Opens LocationShowActivity for a visit's place from a JSON pair, with latitude at index 0 and
 * longitude at index 1. The place name and map vendor are added from the activity's attendance
 * detail when that detail exists.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

import org.json.JSONArray;

/**
 * The place line of AttendanceOutsideDetailActivity shows the visit's place on the map
 * (coordinates ["latitude","longitude"], in the visit's map vendor).
 */
class CoordinateClickListener implements View.OnClickListener {
    private final AttendanceOutsideDetailActivity activity;
    private final JSONArray coordinates;

    CoordinateClickListener(AttendanceOutsideDetailActivity activity, JSONArray coordinates) {
        this.activity = activity;
        this.coordinates = coordinates;
    }

    @Override
    public void onClick(View v) {
        // With fewer than two entries there is no point to show, so the tap does nothing.
        if (coordinates == null || coordinates.length() < 2) {
            return;
        }
        Intent intent = new Intent(activity, LocationShowActivity.class);
        intent.putExtra("latitude", coordinates.optDouble(0));
        intent.putExtra("longitude", coordinates.optDouble(1));
        if (activity.attendancesDetail != null) {
            intent.putExtra("place", activity.attendancesDetail.place);
            String vendor = activity.attendancesDetail.mapServiceVendor;
            // An empty or missing vendor, or no detail at all, falls back to vendor "2".
            intent.putExtra("mapServiceVendor", vendor == null || vendor.length() == 0 ? "2" : vendor);
        } else {
            intent.putExtra("mapServiceVendor", "2");
        }
        activity.startActivity(intent);
    }
}
