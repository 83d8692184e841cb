/*
 * Opens AttendanceOutsideDetailActivity for a tapped row of the received list, taking the id from
 * the row view's R.id.id_tag tag, not from the position.
 */
package com.pelvara.oa.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.AttendanceOutsideDetailActivity;
import com.pelvara.oa.R;

/**
 * A tap on a row of MyOutsideReceivedListFragment opens the field check-in's detail.
 */
public class OutsideReceivedItemClickListener implements AdapterView.OnItemClickListener {

    private final MyOutsideReceivedListFragment fragment;

    public OutsideReceivedItemClickListener(MyOutsideReceivedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An untagged row does nothing; otherwise the tag goes on as text through toString().
        Object outsideId = view.getTag(R.id.id_tag);
        if (outsideId != null) {
            AttendanceOutsideDetailActivity.start(fragment.getActivity(), outsideId.toString());
        }
    }
}
