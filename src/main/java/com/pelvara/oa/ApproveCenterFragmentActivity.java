/*
 * Hosts ApproveCenterListFragment inside view_container and stores the intent's targetId in a
 * static field. When the activity is recreated it reuses the fragment the FragmentManager
 * restored. Otherwise it adds a new fragment and runs the transaction at once. onDestroy removes
 * the fragment.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelvara.oa.fragment.ApproveCenterListFragment;

public class ApproveCenterFragmentActivity extends BaseActivity {
    private Fragment fragment;
    /**
     * The field is static, so it is shared across the process and overwritten by each onCreate.
     */
    public static String targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetId = getIntent().getStringExtra("targetId");
        setContentView(R.layout.view_container);

        // Looking up the restored fragment avoids adding a second copy after a configuration
        // change.
        if (savedInstanceState != null) {
            this.fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_id);
        }

        if (fragment == null) {
            fragment = new ApproveCenterListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_id, fragment).commit();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    protected void onDestroy() {
        // commitAllowingStateLoss is used because state may already be saved by onDestroy, and a
        // plain commit would throw IllegalStateException.
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        super.onDestroy();
    }
}
