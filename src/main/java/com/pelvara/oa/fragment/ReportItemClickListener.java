/*
 * Uses the adapter's item at the tapped position rather than a view tag. Only an ItemsEntity opens
 * ReportDetailActivity, with its numeric id passed as a String under reportId.
 */
package com.pelvara.oa.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.ReportDetailActivity;
import com.pelvara.oa.model.ReportMangerModel$ReportListEntity$ItemsEntity;

/**
 * A tap on a report of the overview opens the report.
 */
public class ReportItemClickListener implements AdapterView.OnItemClickListener {

    private final DayRoportmanagerfragment fragment;

    public ReportItemClickListener(DayRoportmanagerfragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Any other item, or null, leaves the tap without effect.
        if (item instanceof ReportMangerModel$ReportListEntity$ItemsEntity) {
            Intent intent = new Intent(fragment.getActivity(), ReportDetailActivity.class);
            // String.valueOf turns the id into text, e.g. 1024 becomes "1024", the same String
            // type the tag-based report lists send.
            intent.putExtra("reportId", String.valueOf(((ReportMangerModel$ReportListEntity$ItemsEntity) item).id));
            fragment.startActivity(intent);
        }
    }
}
