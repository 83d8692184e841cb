package com.pelvara.oa;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelvara.oa.fragment.UnReadCommentsListFragment;

/**
 * The comments that mention or answer the user (the work circle's unread-comment badge opens it).
 */
public class UnReadCommentsFragmentActivity extends BaseActivity {

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        if (fragment == null) {
            fragment = new UnReadCommentsListFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
