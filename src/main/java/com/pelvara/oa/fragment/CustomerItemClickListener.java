/*
 * Opens the announcement detail screen for a tapped ActivitiesListFragment row, taking the
 * announcement id from the row's JSON object when it has one and otherwise from the activity id.
 */
package com.pelvara.oa.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.AnnouncementDetailActivity;
import com.pelvara.oa.dao.Activities;
import com.pelvara.oa.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of ActivitiesListFragment opens the announcement, with its row position so the detail
 * screen can report changes back; the list reloads when it returns.
 */
class CustomerItemClickListener implements AdapterView.OnItemClickListener {
    private final ActivitiesListFragment fragment;

    CustomerItemClickListener(ActivitiesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Items that are not Activities objects are ignored.
        if (!(item instanceof Activities)) {
            return;
        }
        Activities activity = (Activities) item;
        String announcementId = activity.getActivityId();
        try {
            // The object field is JSON text, and its id wins only when it is present and
            // non-empty: {"id":"42"} sends 42, while {} or a parse error keeps getActivityId().
            if (activity.getObject() != null) {
                String objectId = JsonUtils.getString(new JSONObject(activity.getObject()), "id");
                if (objectId != null && objectId.length() > 0) {
                    announcementId = objectId;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(fragment.getActivity(), AnnouncementDetailActivity.class);
        intent.putExtra("announcementId", announcementId);
        // The index is taken in the fragment's own list rather than from the adapter position; it
        // is -1 when the row object is no longer in that list.
        intent.putExtra("position", fragment.activities.indexOf(activity));
        fragment.startActivityForResult(intent, ActivitiesListFragment.REQUEST_CODE_DETAIL);
    }
}
