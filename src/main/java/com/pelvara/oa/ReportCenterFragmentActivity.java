/*
 * Hosts the report-center list fragment and stores the intent's "targetId" in a static field. On
 * recreation it reuses the fragment the manager restored and adds a new one only if none was
 * found.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelvara.oa.fragment.ReportCenterListFragment;

public class ReportCenterFragmentActivity extends BaseActivity {

	public static String targetId;
	private Fragment listFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		targetId = getIntent().getStringExtra("targetId");
		setContentView(R.layout.report_center_frament);
		if (savedInstanceState != null) {
			listFragment = getSupportFragmentManager().findFragmentById(R.id.report_center_list);
		}
		if (listFragment == null) {
			listFragment = new ReportCenterListFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.report_center_list, listFragment).commit();
			// Runs the add at once rather than on a later pass.
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	@Override
	protected void onDestroy() {
		// Removal allows state loss, so it still runs after state has been saved.
		getSupportFragmentManager().beginTransaction().remove(listFragment).commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
		super.onDestroy();
	}
}
