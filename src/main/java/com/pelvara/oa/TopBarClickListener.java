package com.pelvara.oa;

import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * The title bar of CrmFragmentActivity (debounced): back closes; the action button does what the
 * shown list offers (see CrmFragmentActivity.onActionClick).
 */
class TopBarClickListener extends DialogClickListener {
    private final CrmFragmentActivity activity;

    TopBarClickListener(CrmFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        if (v.getId() == R.id.top_back_layout_tv_back) {
            activity.finish();
        } else if (v.getId() == R.id.right_action) {
            CrmFragmentActivity.onActionClick(activity, activity.flag);
        }
    }
}
