/*
 * Switches among three completed-approval list fragments in one container from a drop-down tab
 * menu handled by ApprovalCompleteTabListener. The first and third menu titles are fixed strings,
 * and the middle one comes from my_approval_tab. switchFragment detaches the current fragment and
 * attaches or creates the one tagged for the chosen index, so each fragment is kept and reused.
 * onDestroy removes the fragment last shown.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;

import com.pelvara.oa.fragment.ApproveFragment.ApprovalMyAllCompleteListFragment;
import com.pelvara.oa.fragment.ApproveFragment.ApprovalMyCreatedCompleteListFragment;
import com.pelvara.oa.fragment.ApproveFragment.ApprovalMyRespCompleteListFragment;
import com.pelvara.oa.views.MenuItem;
import com.pelvara.oa.views.OptionMenu;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;

import java.util.ArrayList;

public class MyCompleteApprovalFragmentActivity extends BaseActivity implements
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

		this.tabSwitcher = this.findViewById(R.id.selectItem);
		String[] arrays = getResources().getStringArray(R.array.my_approval_tab);

		ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>(arrays.length);
		// Menu ids 0 to 2 match the indexes switchFragment accepts.
		menuItems.add(new MenuItem(0, "历史审批"));
		menuItems.add(new MenuItem(1, arrays[1]));
		menuItems.add(new MenuItem(2, "我的审批"));
		ApprovalCompleteTabListener myApprovalTabListener = new ApprovalCompleteTabListener(
				this);
		OptionMenu tabOptionMenu = new OptionMenu(this, this.tabSwitcher,
				menuItems, myApprovalTabListener);
		this.tabSwitcher.setText(tabOptionMenu.getSelectedTitle());
		this.tabSwitcher.setCompoundDrawables(null, null, this.getResources()
				.getDrawable(R.drawable.toggle_arrow), null);
		this.tabSwitcher.setDrawableMode(1);

		

		this.findViewById(R.id.back_btn).setOnClickListener(this);

		this.switchFragment(0);
		this.searchEdit = this.findViewById(R.id.search_et);
		this.searchEdit.setOnTouchListener(new CompleteSearchTouchListener(this));
	}

	/**
	 * Indexes 0, 1 and 2 map to a fragment tag and class; any other index throws
	 * IllegalArgumentException.
	 */
	final void switchFragment(int index) {
		String tag = null;
		Class<?> clazz = null;
		switch (index) {
		case 0:
			tag = "myAll";
			clazz = ApprovalMyAllCompleteListFragment.class;

			break;
		case 1:
			tag = "myCreated";
			clazz = ApprovalMyCreatedCompleteListFragment.class;

			break;
		case 2:
			tag = "myResponse";
			clazz = ApprovalMyRespCompleteListFragment.class;
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		Fragment fragment = this.getSupportFragmentManager()
                .findFragmentByTag(tag);

		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();

		// On the first call currentFragment is null, so nothing is detached; after that, the
		// fragment shown last is detached and kept by the manager.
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
		
		// Applies the transaction at once, so currentFragment and the container agree when this
		// returns.
		getSupportFragmentManager().executePendingTransactions();
	}
	
	@Override
	protected void onDestroy() {
	    FragmentTransaction ft = this.getSupportFragmentManager()
                .beginTransaction();
	    // Relies on currentFragment being set by switchFragment(0) in onCreate.
	    // commitAllowingStateLoss permits the removal after state has been saved.
	    ft.remove(this.currentFragment).commitAllowingStateLoss();
	    getSupportFragmentManager().executePendingTransactions();
	    super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		}
	}
}
