/*
 * Hosts four swappable list fragments in one content frame, chosen through a title drop-down, and
 * passes activity results on to whichever one is showing. onCreate builds the drop-down and shows
 * fragment 0. showFragment detaches the current fragment, then attaches or creates the requested
 * one under a fixed tag so it can be found again. currentFragment is the state shared by
 * showFragment, onDestroy and onActivityResult.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;

import com.pelvara.oa.fragment.MyOutsideAllListFragment;
import com.pelvara.oa.fragment.MyOutsideCcListFragment;
import com.pelvara.oa.fragment.MyOutsideReceivedListFragment;
import com.pelvara.oa.fragment.MyOutsideSendedListFragment;
import com.pelvara.oa.views.MenuItem;
import com.pelvara.oa.views.OptionMenu;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;

import java.util.ArrayList;

public class MyOutsideFragmentActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Fragment now attached to the content frame; showFragment detaches it before showing another,
	 * and onDestroy removes it.
	 */
	private Fragment currentFragment;

	IconCompoundText titleView;

	private EditText searchInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outside_list_fragment_activity);

		findViewById(R.id.add).setVisibility(View.VISIBLE);
		findViewById(R.id.add).setOnClickListener(this);

		titleView = findViewById(R.id.title_text);
		String[] titles = getResources().getStringArray(R.array.my_outside);
		ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>(titles.length);
		// Reads indices 0 to 3, so the my_outside array must hold at least four titles; menu ids 0
		// to 3 are the values showFragment accepts.
		menuItems.add(new MenuItem(0, titles[0]));
		menuItems.add(new MenuItem(1, titles[1]));
		menuItems.add(new MenuItem(2, titles[2]));
		menuItems.add(new MenuItem(3, titles[3]));
		OptionMenu optionMenu = new OptionMenu(this, 
				titleView, 
				menuItems,
				new OutsideTabSelectListener(this));
		titleView.setText(optionMenu.getSelectedTitle());
		titleView.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.triangle_down), null);
		titleView.setDrawableMode(1);
		searchInput = findViewById(R.id.search_input);
		searchInput.setOnTouchListener(new OutsideSearchTouchListener(this));

		findViewById(R.id.back).setOnClickListener(this);

		// After recreation the manager has already restored the fragment in content_frame;
		// recording it lets the first showFragment detach it instead of leaving it under the new
		// one.
		if (savedInstanceState != null) {
			currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		}
		showFragment(0);
	}

	final void showFragment(int type) {
		String tag;
		String toShowFragmentName;
		switch (type) {
		case 0:
			tag = "myAll";
			toShowFragmentName = MyOutsideAllListFragment.class.getName();
			break;
		case 1:
			tag = "mySended";
			toShowFragmentName = MyOutsideSendedListFragment.class.getName();
			break;
		case 2:
			tag = "myReceived";
			toShowFragmentName = MyOutsideReceivedListFragment.class.getName();
			break;
		case 3:
			tag = "myCc";
			toShowFragmentName = MyOutsideCcListFragment.class.getName();
			break;
		default:
			throw new IllegalArgumentException();
		}
		// Detached fragments stay in the manager, so a tag seen before is found here and
		// reattached with its state. Switching 0, 1, 0 creates "myAll", then detaches it and adds
		// "mySended", then detaches that and reattaches the found "myAll".
		Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentFragment != null) {
			ft.detach(currentFragment);
		}
		if (f == null) {
			f = Fragment.instantiate(this, toShowFragmentName);
			ft.add(R.id.content_frame, f, tag);
		} else {
			ft.attach(f);
		}
		currentFragment = f;
		ft.commit();
		// Runs the transaction at once, so the fragment is in place when showFragment returns.
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	protected void onDestroy() {
		// commitAllowingStateLoss is used because state may already be saved here, when a plain
		// commit would throw IllegalStateException.
		getSupportFragmentManager().beginTransaction()
		.remove(currentFragment).commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}else if (v.getId() == R.id.add) {
			startActivity(new Intent(this, SelectLocationActivity.class));
			overridePendingTransition(R.anim.push_up_in, R.anim.hold);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result also reaches the fragment on screen.
		currentFragment.onActivityResult(requestCode, resultCode, data);
	}
}
