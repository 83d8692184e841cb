/*
 * Shows a horizontal breadcrumb of organizations. Each list entry becomes a TextView with its full
 * name, tagged with its Organization so NavItemClickListener can read which entry was tapped. A
 * ">" separator sits between neighbouring entries. Setting a new list rebuilds every child view
 * from scratch.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.Organization;

import java.util.ArrayList;
import java.util.List;

public class DepNavView extends LinearLayout {

	/**
	 * Starts as an empty list in initView. setOrganizationList must not receive null, because
	 * refreshView calls size() on it.
	 */
	private List<Organization> mOrganizationList;
	
	NavOnClickListener mNavOnClickListener;
	
	public NavOnClickListener getNavOnClickListener() {
		return mNavOnClickListener;
	}

	public void setNavOnClickListener(NavOnClickListener mNavOnClickListener) {
		this.mNavOnClickListener = mNavOnClickListener;
	}

	public List<Organization> getOrganizationList() {
		return mOrganizationList;
	}

	/**
	 * Keeps the caller's list reference, not a copy, and rebuilds at once. Later changes to that
	 * list only appear after another call.
	 */
	public void setOrganizationList(List<Organization> mOrganizationList) {
		this.mOrganizationList = mOrganizationList;
		this.refreshView();
	}

	public DepNavView(Context context) {
		super(context);
		initView();
	}

	public DepNavView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView(){
		this.mOrganizationList = new ArrayList<Organization>();
	}
	
	private void refreshView(){

		// Clearing first stops repeated refreshes from stacking old entries.
		removeAllViews();
		for(int i = 0; i < this.mOrganizationList.size(); i++){
			Organization model = this.mOrganizationList.get(i);
			TextView imgView = new TextView(getContext());
			imgView.setText(model.getFullname());
			imgView.setTag(model);
			imgView.setOnClickListener(new NavItemClickListener(this));
			
			// With three entries the row is name, >, name, >, name. Only the third name gets the
			// same colour as the separators.
			if(i == this.mOrganizationList.size() - 1){
				imgView.setTextColor(getContext().getResources().getColor(R.color.actionbar_bg_default));
			} else{
				imgView.setTextColor(getContext().getResources().getColor(R.color.base_txt_color));
			}
			
			addView(imgView);
			
			// No separator is added after the last entry, so n entries give n-1 separators.
			if(i < this.mOrganizationList.size() - 1){
				TextView seprator = new TextView(getContext());
				seprator.setText(">");
				seprator.setTextColor(getResources().getColor(R.color.actionbar_bg_default));
				seprator.setPadding(10, 0, 10, 0);
				addView(seprator);
			}
		}
		
	}
}
