package com.pelvara.oa.mail.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.pelvara.oa.mail.activity.MessageListActivity;

/**
 * A fragment shown in MessageListActivity's content area; mActivity is that screen once the
 * fragment is attached.
 */
public class ContentFragment extends Fragment {
    protected MessageListActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MessageListActivity) activity;
    }

    /** Re-applies the colours of the current theme mode (GlobalField.themeMode); none here. */
    public void resetTheme() {
    }
}
