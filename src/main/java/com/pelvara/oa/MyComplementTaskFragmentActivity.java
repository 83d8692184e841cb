/*
 * Shows the completed-task list in one fragment under a tab header. onCreate builds a two-item
 * menu handled by TaskTabListener and wires the search field and back button. It then adds
 * TaskAllCompleteListFragment under the tag "myAll", or reattaches it if it already exists.
 * onDestroy removes that fragment again.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;

import com.pelvara.oa.fragment.TaskAllCompleteListFragment;
import com.pelvara.oa.views.MenuItem;
import com.pelvara.oa.views.OptionMenu;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;

import java.util.ArrayList;

public class MyComplementTaskFragmentActivity extends BaseActivity implements
		View.OnClickListener {
	/** 选项菜单指示器 **/
	IconCompoundText tabSwitcher;
	private Fragment currentFragment;
	private EditText searchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(2130903346);

		this.tabSwitcher = this.findViewById(R.id.selectItem);
		String[] arrays = getResources()
				.getStringArray(R.array.my_task_tab_x);

		ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>(arrays.length);
		menuItems.add(new MenuItem(0, arrays[0]));
		// The second menu entry uses the second string but carries id 2, so the menu ids are 0 and
		// 2.
		menuItems.add(new MenuItem(2, arrays[1]));
		TaskTabListener myTaskTabListener = new TaskTabListener(
				this);
		OptionMenu tabOptionMenu = new OptionMenu(this, this.tabSwitcher,
				menuItems, myTaskTabListener);
		this.tabSwitcher.setText(tabOptionMenu.getSelectedTitle());
		this.tabSwitcher.setCompoundDrawables(null, null, this.getResources()
				.getDrawable(R.drawable.toggle_arrow), null);
		this.tabSwitcher.setDrawableMode(1);

		this.searchEdit = this.findViewById(R.id.search_et);
		this.searchEdit.setOnTouchListener(new TaskSearchTouchListener(this));

		this.findViewById(R.id.back_btn).setOnClickListener(this);

		String clazz = null;
		String tag = null;
		
		/**我的工单查询全部**/
		clazz = TaskAllCompleteListFragment.class.getName();
		tag = "myAll";

		// Looking the fragment up by tag lets a fragment restored after recreation be reattached
		// instead of added a second time.
		Fragment fragment = this.getSupportFragmentManager()
                .findFragmentByTag(tag);

		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();

		// currentFragment is still null at this point in onCreate, so nothing is detached here.
		if (this.currentFragment != null) {
			ft.detach(this.currentFragment);
		}

		if (fragment == null) {
			fragment = Fragment.instantiate(this, clazz);
			ft.add(R.id.content_container, fragment, tag);
		} else {
			ft.attach(fragment);
		}
		this.currentFragment = fragment;
		ft.commit();
		
		getSupportFragmentManager().executePendingTransactions();
	}
	
	@Override
	protected void onDestroy() {
	    FragmentTransaction ft = this.getSupportFragmentManager()
                .beginTransaction();
	    // currentFragment was set in onCreate. commitAllowingStateLoss lets the removal go through
	    // after state has been saved.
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
