/*
 * Hosts three approval list fragments in one container and swaps between them from a drop-down tab
 * menu. onCreate builds menu items 0 to 2 from the my_approval_tab strings, gives them to
 * OptionMenu with ApprovalTabListener, and shows index 0. switchFragment detaches the fragment
 * held in currentFragment and attaches or creates the one tagged for the chosen index, so each
 * tab's fragment is created once and then reused. Header buttons open ApprovalListActivity and
 * MyCompleteApprovalFragmentActivity, and onDestroy removes the fragment last shown.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;

import com.pelvara.oa.fragment.ApproveFragment.ApprovalMyAllBackLogListFragment;
import com.pelvara.oa.fragment.ApproveFragment.ApprovalMyCreatedBackLogListFragment;
import com.pelvara.oa.fragment.ApproveFragment.ApprovalMyRespBackLogListFragment;
import com.pelvara.oa.views.MenuItem;
import com.pelvara.oa.views.OptionMenu;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;

import java.util.ArrayList;

public class MyApprovalFragmentActivity extends BaseActivity implements
		View.OnClickListener {
	/** 选项菜单指示器 **/
	protected IconCompoundText tabSwitcher;
	private Fragment currentFragment;
	private EditText searchEdit;

	/**
	 * Value returned by getTag; the local tag inside switchFragment shadows it.
	 */
	private String tag = "approval";

	public final String getTag() {
		return tag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_task_fragment);

		(findViewById(R.id.write_btn)).setVisibility(View.VISIBLE);
		(findViewById(R.id.write_btn)).setOnClickListener(this);
		(findViewById(R.id.send_btn)).setVisibility(View.VISIBLE);
		(findViewById(R.id.send_btn)).setOnClickListener(this);
		(findViewById(R.id.send_btn)).setBackgroundResource(R.drawable.ico_history);
		this.tabSwitcher = this.findViewById(R.id.selectItem);
		String[] arrays = getResources().getStringArray(R.array.my_approval_tab);

		ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>(arrays.length);
		// Needs at least three strings in my_approval_tab; each menu id equals its list position.
		menuItems.add(new MenuItem(0, arrays[0]));
		menuItems.add(new MenuItem(1, arrays[1]));
		menuItems.add(new MenuItem(2, arrays[2]));
		ApprovalTabListener myTaskTabListener = new ApprovalTabListener(
				this);
		OptionMenu tabOptionMenu = new OptionMenu(this, this.tabSwitcher,
				menuItems, myTaskTabListener);
		this.tabSwitcher.setText(tabOptionMenu.getSelectedTitle());
		this.tabSwitcher.setCompoundDrawables(null, null, this.getResources()
				.getDrawable(R.drawable.toggle_arrow), null);
		this.tabSwitcher.setDrawableMode(1);

		this.searchEdit = this.findViewById(R.id.search_et);
		this.searchEdit.setOnTouchListener(new ApprovalSearchTouchListener(this));

		this.findViewById(R.id.back_btn).setOnClickListener(this);

		this.switchFragment(0);
	}

	/**
	 * Indexes 0, 1 and 2 map to a fragment tag and class; any other index throws
	 * IllegalArgumentException before any transaction begins.
	 */
	final void switchFragment(int index) {
		String tag = null;
		Class<?> clazz = null;
		switch (index) {
		case 0:
			tag = "myAll";
			clazz = ApprovalMyAllBackLogListFragment.class;

			break;
		case 1:
			tag = "myCreated";
			clazz = ApprovalMyCreatedBackLogListFragment.class;

			break;
		case 2:
			tag = "myResponse";
			clazz = ApprovalMyRespBackLogListFragment.class;
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		// Looks the fragment up by tag, so a fragment detached earlier, or restored after
		// recreation, is reattached instead of duplicated.
		Fragment fragment = this.getSupportFragmentManager()
                .findFragmentByTag(tag);

		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();

		// On the first call currentFragment is null, so whatever already sits in
		// content_container, such as a restored fragment, is taken as the one to detach.
		if (this.currentFragment == null) {
			this.currentFragment = this.getSupportFragmentManager()
					.findFragmentById(R.id.content_container);
		}
		if (this.currentFragment != null) {
			ft.detach(this.currentFragment);
		}

		if (fragment == null) {
			fragment = Fragment.instantiate(this, clazz.getName());
			ft.add(R.id.content_container, fragment, tag);
		} else {
			ft.attach(fragment);
		}
		this.currentFragment = fragment;
		ft.commit();
		
		// Applies the commit now instead of on a later pass of the UI thread, so the new fragment
		// is in place when this method returns.
		getSupportFragmentManager().executePendingTransactions();
	}
	
	@Override
	protected void onDestroy() {
	    FragmentTransaction ft = this.getSupportFragmentManager()
                .beginTransaction();
	    // Relies on currentFragment being set by the switchFragment call in onCreate.
	    // commitAllowingStateLoss lets the removal go through even after state has been saved.
	    ft.remove(this.currentFragment).commitAllowingStateLoss();
	    getSupportFragmentManager().executePendingTransactions();
	    super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		} else if (v.getId() == R.id.write_btn) {
			Intent intent = new Intent(this, ApprovalListActivity.class);
			startActivity(intent);
			// The new screen slides up over a fading background.
			this.overridePendingTransition(R.anim.push_up_in, R.anim.background_fade_out);
		}else if (v.getId() == R.id.send_btn) {
			
			Intent intent = new Intent(
					MyApprovalFragmentActivity.this,
					MyCompleteApprovalFragmentActivity.class);
			MyApprovalFragmentActivity.this.startActivity(intent);
		}
	}
}
