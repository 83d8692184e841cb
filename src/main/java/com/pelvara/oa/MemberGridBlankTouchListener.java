package com.pelvara.oa;

import com.pelvara.oa.views.TouchBlankPositionListener;

/**
 * A touch on the empty part of DepartmentInfoActivity's member grid ends the removing mode.
 */
class MemberGridBlankTouchListener implements TouchBlankPositionListener {
    private final DepartmentInfoActivity activity;

    MemberGridBlankTouchListener(DepartmentInfoActivity activity) {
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
