/*
 * Sends a row tap to one of two detail screens, chosen by which constructor built the listener.
 * Each constructor sets only one of the two fragment fields, and onItemClick picks its path by
 * which field is non-null. Check-in ids come from a tag on the row view; announcement ids come
 * from the adapter's cursor row.
 */
package com.pelvara.oa.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.AnnouncementDetailActivity;
import com.pelvara.oa.AttendanceOutsideDetailActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.sdk.adapter.AdapterCursor;

/**
 * A tap on a row opens its detail: an announcement of the announcement centre, or a field
 * check-in of the field check-in list.
 */
public class AnnouncementItemClickListener implements AdapterView.OnItemClickListener {

    private AnnouncementCenterListFragment announcements;
    private MyOutsideAllListFragment outside;

    public AnnouncementItemClickListener(AnnouncementCenterListFragment fragment) {
        this.announcements = fragment;
    }

    public AnnouncementItemClickListener(MyOutsideAllListFragment fragment) {
        this.outside = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // outside is tested first, so a listener built for check-ins never reads the announcements
        // field, which is null in that case.
        if (outside != null) {
            Object outsideId = view.getTag(R.id.id_tag);
            // A row without the id tag opens nothing.
            if (outsideId != null) {
                AttendanceOutsideDetailActivity.start(outside.getActivity(), outsideId.toString());
            }
            return;
        }
        Object item = parent.getItemAtPosition(position);
        // A null item or any item that is not a cursor is ignored; the test also guards the cast
        // below.
        if (item instanceof AdapterCursor) {
            String announcementId = CenterListAdapter.column((AdapterCursor) item, "announcementCenterId");
            AnnouncementDetailActivity.startDetailActivity(announcements.getActivity(), announcementId);
        }
    }
}
