/*
 * Opens the detail for a tapped row of NotificationLikeActivity, using the like's object type and
 * id.
 */
package com.pelvara.oa;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvara.oa.model.LikeData;

/**
 * A tapped like on NotificationLikeActivity opens the liked item by its type.
 */
class LikeItemClickListener implements AdapterView.OnItemClickListener {
    private final NotificationLikeActivity activity;

    LikeItemClickListener(NotificationLikeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header rows. With one header, position 3 maps to likes index 2.
        int index = position - (parent instanceof ListView ? ((ListView) parent).getHeaderViewsCount() : 0);
        // Taps on a header (negative index) or past the list, such as a footer, do nothing.
        if (index < 0 || index >= activity.likes.size()) {
            return;
        }
        LikeData like = activity.likes.get(index);
        activity.openLikeDetail(like.objectType, like.objectId);
    }
}
