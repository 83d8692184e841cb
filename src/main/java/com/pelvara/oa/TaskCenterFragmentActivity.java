/*
 * Hosts a TaskCenterListFragment in a container and publishes the intent's targetId in a static
 * field that each onCreate overwrites. The fragment is reused after recreation and removed in
 * onDestroy.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelvara.oa.fragment.TaskCenterListFragment;

/**
 * 任务中心列表界面
 */
public class TaskCenterFragmentActivity extends BaseActivity {
	private Fragment listFragment;
	public static String targetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		targetId = getIntent().getStringExtra("targetId");
		setContentView(R.layout.activity_task_center);
		if (savedInstanceState != null) {
			listFragment = getSupportFragmentManager().findFragmentById(
					R.id.list_fragment_container);
		}

		// A restored fragment is reused. Otherwise one is added, and executePendingTransactions
		// runs the add at once rather than later.
		if (listFragment == null) {
			listFragment = new TaskCenterListFragment();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.list_fragment_container, listFragment);
			ft.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	@Override
	protected void onDestroy() {
		// commitAllowingStateLoss lets the removal go through even after the activity's state may
		// already be saved.
		getSupportFragmentManager().beginTransaction().remove(listFragment)
				.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
		super.onDestroy();
	}

}
