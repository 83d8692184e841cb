/*
 * Handles taps on share list rows: it resolves the post id and starts PostDetailActivity for a
 * result, passing that id and the item's position in the fragment's activities list.
 */
package com.pelvara.oa.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.PostDetailActivity;
import com.pelvara.oa.dao.Activities;
import com.pelvara.oa.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of ShareListFragment opens the post, with its row position: the post screen reports the
 * comment count back by that position when it closes.
 */
class ActivityItemClickListener implements AdapterView.OnItemClickListener {
    private final ShareListFragment fragment;

    ActivityItemClickListener(ShareListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows whose item is not an Activities, a null item included, are ignored.
        if (!(item instanceof Activities)) {
            return;
        }
        Activities activity = (Activities) item;
        String postId = activity.getActivityId();
        // A non-empty "id" in the row's JSON object field wins over the activity id; unparsable
        // JSON is logged and the activity id is kept.
        try {
            if (activity.getObject() != null) {
                String objectId = JsonUtils.getString(new JSONObject(activity.getObject()), "id");
                if (objectId != null && objectId.length() > 0) {
                    postId = objectId;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(fragment.getActivity(), PostDetailActivity.class);
        intent.putExtra("postId", postId);
        // indexOf gives -1 when the list holds no matching item.
        intent.putExtra("position", fragment.activities.indexOf(activity));
        fragment.startActivityForResult(intent, ShareListFragment.requestCodeComment);
    }
}
