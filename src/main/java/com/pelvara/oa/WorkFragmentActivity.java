/*
 * Hosts one ShareListFragment in R.id.report_embedded_fragment for the life of the screen. On
 * recreation it reuses the fragment the fragment manager restored, so no second copy is added.
 * executePendingTransactions attaches a new fragment at once. onDestroy removes it with
 * commitAllowingStateLoss, because state may already be saved, and onActivityResult passes every
 * result on to it.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelvara.oa.fragment.ShareListFragment;

public class WorkFragmentActivity extends BaseActivity {
	private static final String TAG = WorkFragmentActivity.class.getSimpleName();

	private Fragment contentFragment;

	protected boolean canShowFragment = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		enableDoubleBackExit();
		setContentView(R.layout.activity_fragment);
		enableDoubleBackExit();

		if (savedInstanceState != null) {
			contentFragment = getSupportFragmentManager().findFragmentById(R.id.report_embedded_fragment);
		}

		if (contentFragment == null) {
			contentFragment = new ShareListFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.report_embedded_fragment, contentFragment).commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	@Override
	protected void onDestroy() {
		getSupportFragmentManager().beginTransaction().remove(contentFragment).commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		contentFragment.onActivityResult(requestCode, resultCode, data);
	}
}
