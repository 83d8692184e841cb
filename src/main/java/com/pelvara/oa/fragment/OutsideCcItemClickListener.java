/*
 * Opens AttendanceOutsideDetailActivity for the tapped row, using the id stored on the row view
 * under R.id.id_tag rather than the row's position.
 */
package com.pelvara.oa.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.AttendanceOutsideDetailActivity;
import com.pelvara.oa.R;

/**
 * A tap on a row of MyOutsideCcListFragment opens the field check-in's detail.
 */
public class OutsideCcItemClickListener implements AdapterView.OnItemClickListener {

    private final MyOutsideCcListFragment fragment;

    public OutsideCcItemClickListener(MyOutsideCcListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without that tag are ignored; a present value is passed on as its toString().
        Object outsideId = view.getTag(R.id.id_tag);
        if (outsideId != null) {
            AttendanceOutsideDetailActivity.start(fragment.getActivity(), outsideId.toString());
        }
    }
}
