/*
 * Opens AttendanceOutsideDetailActivity for a tapped row of the sent list, with the id read from
 * the row view's R.id.id_tag tag rather than from the position.
 */
package com.pelvara.oa.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.AttendanceOutsideDetailActivity;
import com.pelvara.oa.R;

/**
 * A tap on a row of MyOutsideSendedListFragment opens the field check-in's detail.
 */
public class OutsideSendedItemClickListener implements AdapterView.OnItemClickListener {

    private final MyOutsideSendedListFragment fragment;

    public OutsideSendedItemClickListener(MyOutsideSendedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row without the tag is skipped; the stored value is passed as its toString().
        Object outsideId = view.getTag(R.id.id_tag);
        if (outsideId != null) {
            AttendanceOutsideDetailActivity.start(fragment.getActivity(), outsideId.toString());
        }
    }
}
