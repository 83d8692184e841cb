/*
 * Shows one of four report list fragments in a single frame, picked from a title drop-down, and
 * offers buttons for adding reports. onCreate reveals the extra add_reports button when the user's
 * feature roles contain 1, builds the drop-down and shows fragment 0. showFragment swaps fragments
 * by detaching the current one and attaching a tagged fragment, creating it on first use.
 * onDestroy removes whatever fragment is current.
 */
package com.pelvara.oa;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelvara.oa.fragment.MyCopyToMeListFragment;
import com.pelvara.oa.fragment.MyCreatedListFragment;
import com.pelvara.oa.fragment.MyReceivedListFragment;
import com.pelvara.oa.fragment.MyReportAllListFragment;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.views.ActionSheet;
import com.pelvara.oa.views.MenuItem;
import com.pelvara.oa.views.OptionMenu;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;

import java.util.ArrayList;

public class MyReportsFragmentActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Starts null, so the first showFragment only adds; afterwards it holds the shown fragment.
	 */
	private Fragment currentFragment;

	IconCompoundText titleView;

	private EditText searchInput;

	Context context;
	
	private ImageView moreButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reports_list_fragment_activity);
		context = this;
		findViewById(R.id.add).setVisibility(View.VISIBLE);
		findViewById(R.id.add).setOnClickListener(this);
		
		YXUser user = YXUser.currentUser(this);
		int[] fetures = user.getFeatureRoles();
		// Scans every role and runs the button setup once per entry equal to 1; with no such entry
		// add_reports keeps its layout visibility.
		for (int i=0;i<fetures.length; i++) {
			if (fetures[i] == 1) {
				moreButton = findViewById(R.id.add_reports);
				moreButton.setVisibility(View.VISIBLE);
				moreButton.setOnClickListener(new ReportsAddClickListener(this));
			}
		}

		titleView = findViewById(R.id.title_text);
		String[] titles = getResources().getStringArray(R.array.my_reports);
		ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>(titles.length);
		// The my_reports array must have at least four entries; ids 0 to 3 match the cases of
		// showFragment.
		menuItems.add(new MenuItem(0, titles[0]));
		menuItems.add(new MenuItem(1, titles[1]));
		menuItems.add(new MenuItem(2, titles[2]));
		menuItems.add(new MenuItem(3, titles[3]));
		OptionMenu optionMenu = new OptionMenu(this, 
				titleView, 
				menuItems, 
				new ReportsTabSelectListener(this));
		titleView.setText(optionMenu.getSelectedTitle());
		titleView.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.triangle_down), null);
		titleView.setDrawableMode(1);
		searchInput = findViewById(R.id.search_input);
		searchInput.setOnTouchListener(new ReportsSearchTouchListener(this));

		findViewById(R.id.back).setOnClickListener(this);

		showFragment(0);
	}

	/**
	 * Each type has a fixed tag, e.g. type 3 uses "copyToMe"; any other value throws
	 * IllegalArgumentException before a transaction starts.
	 */
	final void showFragment(int type) {
		String tag;
		String toShowFragmentName;
		switch (type) {
		case 0:
			tag = "myAll";
			toShowFragmentName = MyReportAllListFragment.class.getName();
			break;
		case 1:
			tag = "myCreated";
			toShowFragmentName = MyCreatedListFragment.class.getName();
			break;
		case 2:
			tag = "myReceived";
			toShowFragmentName = MyReceivedListFragment.class.getName();
			break;
		case 3:
			tag = "copyToMe";
			toShowFragmentName = MyCopyToMeListFragment.class.getName();
			break;
		default:
			throw new IllegalArgumentException();
		}
		Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Detaching rather than removing keeps the fragment registered under its tag, so
		// findFragmentByTag returns it next time and it is reattached instead of rebuilt.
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
		// Executes at once so the swap is finished before the call returns.
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	protected void onDestroy() {
		// commitAllowingStateLoss avoids the IllegalStateException a plain commit raises once
		// state has been saved.
		getSupportFragmentManager().beginTransaction()
		.remove(currentFragment).commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
		super.onDestroy();
	}

	/**
	 * Holds the sheet from the latest add click; each click builds a new one.
	 */
	ActionSheet actionSheet;
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.add) {
			actionSheet = new ActionSheet(context);
			actionSheet.setActionListener(new ReportsActionListener(this));
			actionSheet.show();
		}
	}

}
