package com.pelvara.oa;

import com.pelvara.oa.views.TouchBlankPositionListener;

/**
 * A touch on the empty part of ChatGroupInfoActivity's member grid ends the removing mode.
 */
class BlankPositionTouchListener implements TouchBlankPositionListener {
    private final ChatGroupInfoActivity activity;

    BlankPositionTouchListener(ChatGroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onBlankTouched() {
        if (activity.memberAdapter.editStatus) {
            activity.memberAdapter.editStatus = false;
            activity.memberAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }
}
