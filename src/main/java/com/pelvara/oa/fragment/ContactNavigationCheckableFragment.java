/*
 * Variant of the contact navigation list whose rows can be checked, sharing one selection with the
 * hosting activity. newInstance packs the organization and the department-only flag into the
 * arguments that the parent's onAttach reads back. onCreateView builds the same list as the
 * parent, but with a checkable adapter and click listener, and then starts the load.
 * refreshSelection lets the activity push its current selection back into the adapter after the
 * selection has changed elsewhere.
 */
package com.pelvara.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvara.oa.DepartmentNavigationFragmentActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.adapter.SubDepCheckAbleAdatpter;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.sdk.log.AppLogger;

public class ContactNavigationCheckableFragment extends ContactNavigationFragment {

	/**
	 * The flag is stored under the key that ContactNavigationFragment.onAttach reads into
	 * departmentOnly; when it is true, queryItems leaves out the members and the separator.
	 */
	public static ContactNavigationCheckableFragment newInstance(Organization organization, boolean depOnly) {
		ContactNavigationCheckableFragment fragment = new ContactNavigationCheckableFragment();
		Bundle args = new Bundle();
		args.putSerializable("organization", organization);
		args.putBoolean("_department_only", depOnly);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Replaces the parent's view setup rather than calling it, so the adapter is a
	 * SubDepCheckAbleAdatpter. The host activity must be a DepartmentNavigationFragmentActivity,
	 * or the casts below throw ClassCastException.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLogger.log("test","onCreateView  +  organization = " + organization.getFullname());
		View view = inflater.inflate(R.layout.activity_contacts_inner, null);
		
		mOnActivityActionListener.onOrganizationChanged(organization);
		super.expandText = (TextView) view.findViewById(R.id.expand_shortcuts);
		expandText.setText(R.string.conversation_seperator);
		super.progressBar = (ProgressBar) view.findViewById(R.id.progress_circle);
		super.listView = (ListView) view.findViewById(R.id.membership_list);
		listView.setOnItemClickListener(new CheckableItemClickListener(this));
		super.adapter = new SubDepCheckAbleAdatpter(getActivity(), organization);
		((SubDepCheckAbleAdatpter)adapter).setSelectedContactsModels(((DepartmentNavigationFragmentActivity)getActivity()).getSelectedContacts());
		((SubDepCheckAbleAdatpter)adapter).setOnSelectedChangeListener((DepartmentNavigationFragmentActivity)getActivity());
		listView.setAdapter(adapter);
		loadData();
		return view;
	}
	/**
	 * Does nothing until onCreateView has created the adapter; after that it reloads the selection
	 * from the activity and redraws the visible rows.
	 */
	public final void refreshSelection() {
		if(adapter != null){
			((SubDepCheckAbleAdatpter)adapter).setSelectedContactsModels(((DepartmentNavigationFragmentActivity)getActivity()).getSelectedContacts());
			adapter.notifyDataSetChanged();
		}
	}
}
