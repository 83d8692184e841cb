/*
 * Hosts one ActivitiesListFragment in R.id.coverLayout and passes activity results through to it.
 * targetId from the intent is kept in a static field.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelvara.oa.fragment.ActivitiesListFragment;

public class AnnouncementCenterFragmentActivity extends BaseActivity {

    /**
     * Static, so every onCreate overwrites the value for all instances.
     */
    public static String targetId;
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetId = getIntent().getStringExtra("targetId");
        setContentView(R.layout.activity_announcmentcenter_layout);
        // After a restore the fragment manager already holds the old fragment. It is looked up
        // here so a second one is not added on top.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.coverLayout);
        }
        if (fragment == null) {
            fragment = new ActivitiesListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.coverLayout, fragment).commit();
            // Runs the add at once, so the fragment is attached before onCreate returns.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    protected void onDestroy() {
        // commitAllowingStateLoss is used because by onDestroy the state may already be saved, and
        // a plain commit would throw then.
        getSupportFragmentManager().beginTransaction().remove(this.fragment).commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on so the hosted fragment sees requests it started.
        this.fragment.onActivityResult(requestCode, resultCode, data);
    }
}
