/*
 * Shows task lists as swipeable tabs, with a title drop-down switching between a backlog set and a
 * completed set of four fragments each. onCreate wires the views and starts on the backlog set.
 * showTaskList builds the chosen set once and hands it to setupPager, which reuses one adapter and
 * rebinds the pager and tab strip. After each switch, and after TaskActivity returns RESULT_OK, it
 * sends the "com.pelvara.oa.action.task" broadcast. Both fragment lists are kept for the life of
 * the activity.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.pelvara.oa.fragment.TaskAllBackLogListFragment;
import com.pelvara.oa.fragment.TaskAllCompleteListFragment;
import com.pelvara.oa.fragment.TaskCopyToMeBackLogListFragment;
import com.pelvara.oa.fragment.TaskCopyToMeCompleteListFragment;
import com.pelvara.oa.fragment.TaskMyCreatedBackLogListFragment;
import com.pelvara.oa.fragment.TaskMyCreatedCompleteListFragment;
import com.pelvara.oa.fragment.TaskMyRespBackLogListFragment;
import com.pelvara.oa.fragment.TaskMyRespCompleteListFragment;
import com.pelvara.oa.views.MenuItem;
import com.pelvara.oa.views.OptionMenu;
import com.pelvara.uicomp.widget.SrollableLinearLayout.ScrollableTabView;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;

import java.util.ArrayList;
import java.util.List;

public class MyTaskFragmentActivity extends BaseActivity implements
		View.OnClickListener {

	private PopupWindow popupWindow;

	IconCompoundText titleView;

	private EditText searchInput;

	private ScrollableTabView tabView;

	private ViewPager viewPager;

	/**
	 * Request code given to TaskActivity; onActivityResult matches on it before broadcasting.
	 */
	public static int taskRequestCode = 0x01;

	/**
	 * Made once in setupPager and reused for both fragment sets.
	 */
	private TaskFragmentPagerAdapter pagerAdapter;

	/**
	 * Built on first use and kept, so switching back reuses the same four fragment objects.
	 */
	List<Fragment> backLogFragments;

	List<Fragment> completeFragments;

	/**
	 * 8 shows the backlog task lists, 9 the completed task lists.
	 */
	final void showTaskList(int type) {
		// Other values change nothing but still reach the broadcast below.
		switch (type) {
		case 8:
			if (backLogFragments == null) {
				initBackLogFragments();
			}
			setupPager(backLogFragments);
			break;
		case 9:
			if (completeFragments == null) {
				if (completeFragments == null) {
					completeFragments = new ArrayList<Fragment>();
				}
				completeFragments.add(new TaskAllCompleteListFragment());
				completeFragments.add(new TaskMyRespCompleteListFragment());
				completeFragments.add(new TaskMyCreatedCompleteListFragment());
				completeFragments.add(new TaskCopyToMeCompleteListFragment());
			}
			setupPager(completeFragments);
			break;
		default:
			break;
		}
		// Sent after every call, whichever set ends up shown.
		sendTaskChangedBroadcast();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_fragment_activity);

		titleView = findViewById(R.id.title_text);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.add).setVisibility(View.VISIBLE);
		findViewById(R.id.add).setOnClickListener(this);

		String[] titles = getResources().getStringArray(R.array.my_task);
		ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>(titles.length);
		// Ids 8 and 9 are the values showTaskList switches on; only the first two titles of
		// my_task are read.
		menuItems.add(new MenuItem(8, titles[0]));
		menuItems.add(new MenuItem(9, titles[1]));
		OptionMenu optionMenu = new OptionMenu(this, titleView, menuItems,
				new TaskTabSelectListener(this));
		titleView.setText(optionMenu.getSelectedTitle());
		titleView.setCompoundDrawables(null, null,
				getResources().getDrawable(R.drawable.triangle_down), null);
		titleView.setDrawableMode(1);
		searchInput = findViewById(R.id.search_input);
		searchInput.setOnTouchListener(new MyTaskSearchTouchListener(this));

		tabView = findViewById(R.id.tabs);
		tabView.setTabBackground(R.drawable.tab_bg);
		tabView.setTextColorResource(R.drawable.tab_text);
		tabView.setTabPaddingLeftRight(0);
		tabView.setDividerColorResource(R.drawable.tab_bg);

		viewPager = findViewById(R.id.viewpager);
		// With four pages, a limit of 3 keeps all of them alive: from page 0, pages 1 to 3 all lie
		// within three of it.
		viewPager.setOffscreenPageLimit(3);
		initBackLogFragments();
		setupPager(backLogFragments);
	}

	private void setupPager(List<Fragment> fragments) {
		if (pagerAdapter == null) {
			pagerAdapter = new TaskFragmentPagerAdapter(
					getSupportFragmentManager());
		}
		// Setting the adapter again after changing its list makes the pager rebuild its pages, and
		// the tab strip is rebound so its tabs follow the new set.
		pagerAdapter.setFragments(fragments);
		viewPager.setAdapter(pagerAdapter);
		tabView.setViewPager(viewPager);
	}

	/**
	 * Appends four fragments each time it runs; callers here run it only while backLogFragments is
	 * null, so the list holds four.
	 */
	final void initBackLogFragments() {
		if (backLogFragments == null) {
			backLogFragments = new ArrayList<Fragment>();
		}
		backLogFragments.add(new TaskAllBackLogListFragment());
		backLogFragments.add(new TaskMyRespBackLogListFragment());
		backLogFragments.add(new TaskMyCreatedBackLogListFragment());
		backLogFragments.add(new TaskCopyToMeBackLogListFragment());
	}

	final void sendTaskChangedBroadcast() {
		Intent intent = new Intent("com.pelvara.oa.action.task");
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.add) {
			startActivityForResult(new Intent(this, TaskActivity.class),
					taskRequestCode);
			overridePendingTransition(R.anim.push_up_in, R.anim.hold);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both conditions must hold: a cancelled TaskActivity, or a result for another request,
		// sends nothing.
		if (requestCode == taskRequestCode && resultCode == Activity.RESULT_OK) {
			sendTaskChangedBroadcast();
		}
	}
}
