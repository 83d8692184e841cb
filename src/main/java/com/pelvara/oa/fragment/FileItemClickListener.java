package com.pelvara.oa.fragment;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.NoticeActivity;
import com.pelvara.oa.R;

/**
 * The add button of ActivitiesListFragment opens the announcement composer; the list reloads when
 * it returns.
 */
class FileItemClickListener implements View.OnClickListener {
    private final ActivitiesListFragment fragment;

    FileItemClickListener(ActivitiesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), NoticeActivity.class);
        fragment.startActivityForResult(intent, ActivitiesListFragment.REQUEST_CODE_COMPOSE);
        fragment.getActivity().overridePendingTransition(R.anim.new_in_right, R.anim.new_out_left);
    }
}
