/*
 * Hosts the schedule list fragment inside the shared fragment_content layout, adding it only when
 * none is there yet and removing it when the activity is destroyed.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;

import com.pelvara.oa.fragment.ScheduleListFragment;

/**
 * @file 日程管理
 */
public class ScheduleActivity extends BaseActivity{

	private ScheduleListFragment listFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as Android rejects window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_content);
		
		// After recreation the fragment manager may already hold the fragment, so it is reused
		// instead of adding a second one.
		listFragment = (ScheduleListFragment) getSupportFragmentManager().findFragmentById(R.id.rl_content);
		if (listFragment == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			listFragment = new ScheduleListFragment();
			fragmentTransaction.add(R.id.rl_content, listFragment);
			fragmentTransaction.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// State may already be saved at this point, so the removal allows state loss and is run at
		// once.
		getSupportFragmentManager().beginTransaction().remove(listFragment).commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
