/*
 * Shows one organization's direct sub-organizations and, unless limited to departments, its
 * members in a single list. The organization comes from the arguments bundle and is read in
 * onAttach, which also requires the host activity to be an OnNavigationActionListener; the later
 * lifecycle overrides all dereference it. onCreateView wires up the list, tells the activity which
 * organization is now current and starts a LoadContactsTask, and updateList replaces the adapter's
 * rows. queryItems builds the mixed row list from the local organization and membership models,
 * and most other lifecycle overrides only call through to the superclass and log.
 */
package com.pelvara.oa.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.adapter.SubDepAdatapter;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserDepartmentRelationModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.util.OrganizationComparator;
import com.pelvara.oa.util.UserDepartmentRelationComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactNavigationFragment extends BaseFragment {

	/**
	 * Set once in onAttach from the arguments and non-null afterwards, because onAttach throws
	 * when it is missing.
	 */
	protected Organization organization;
	protected List<Object> items;
	protected SubDepAdatapter adapter;

	protected ListView listView;
	TextView expandText;
	protected ProgressBar progressBar;
	/**
	 * The host activity, cast in onAttach. It is told about the current organization when the view
	 * is created and whenever this fragment becomes visible again.
	 */
	protected OnNavigationActionListener mOnActivityActionListener;
	private String logTag = ContactNavigationFragment.class.getSimpleName();
	/**
	 * Read from the "_department_only" argument. newInstance in this class does not set that
	 * argument, so the flag stays false for fragments built that way.
	 */
	protected boolean departmentOnly = false;

	// Sub-organizations first, then a separator object, then the members (unless only departments are shown)
	static List<Object> queryItems(ContactNavigationFragment fragment) {
		List organizations = OrganizationModel.getInstance(fragment.getActivity())
				.queryOrganizationByParentOrgId(fragment.organization.getOrganizationId());
		List relations = UserDepartmentRelationModel.getInstance(fragment.getActivity())
				.queryByDepartmentId(fragment.organization.getOrganizationId(), YXUser.isAdmin(fragment.getActivity()));
		List<Object> result;
		// Proceeds when either query returned a non-empty list. When both lists are null or empty
		// the method returns null rather than an empty list, so callers must handle null.
		if (organizations != null && organizations.size() != 0 || relations != null && relations.size() != 0) {
			// Both lists are sorted before merging, so sub-organizations keep
			// OrganizationComparator order and members keep UserDepartmentRelationComparator
			// order.
			Collections.sort(organizations, new OrganizationComparator());
			Collections.sort(relations, new UserDepartmentRelationComparator());
			result = new ArrayList<Object>();
			result.addAll(organizations);
			// In department-only mode the members and the separator are dropped. For example, 0
			// organizations and 4 relations give an empty list, not null.
			if (!fragment.departmentOnly) {
				if (organizations.size() > 0 && relations.size() > 0) {
					// A bare Object goes between the two groups, and only when both groups are
					// non-empty and shown. For example, 2 organizations and 3 relations give 6
					// items.
					result.add(new Object());
				}
				result.addAll(relations);
			}
		} else {
			result = null;
		}
		return result;
	}
	
	public static ContactNavigationFragment newInstance(Organization organization){
		ContactNavigationFragment fragment = new ContactNavigationFragment();
		Bundle args = new Bundle();
		args.putSerializable("organization", organization);
		fragment.setArguments(args);
		return fragment;
	}
	
	
	/**
	 * Runs before onCreate, which is why onCreate can already log the organization. The catch
	 * rethrows with the activity's description in the message.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        try {
            mOnActivityActionListener = (OnNavigationActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement mOnActivityActionListener");
        }

		// getArguments() must be non-null here, which holds for fragments created through
		// newInstance.
		organization = (Organization) getArguments().getSerializable("organization");
		departmentOnly = getArguments().getBoolean("_department_only");
		if(organization == null){
			throw new IllegalArgumentException("Organization can not be null");
		}
		AppLogger.log("test","onAttach  +  organization = " + organization.getFullname());
	}
	
	

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		AppLogger.log("test","onCreate  +  organization = " + organization.getFullname());
		super.onCreate(savedInstanceState);
		items = new ArrayList<Object>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLogger.log("test","onCreateView  +  organization = " + organization.getFullname());
		View view = inflater.inflate(R.layout.activity_contacts_inner, null);
		
		// Runs each time the view is created again, such as after coming back from the back stack,
		// so the activity always learns which level is shown.
		mOnActivityActionListener.onOrganizationChanged(organization);
		expandText = view.findViewById(R.id.expand_shortcuts);
		expandText.setText(R.string.conversation_seperator);
		progressBar = view.findViewById(R.id.progress_circle);
		listView = view.findViewById(R.id.membership_list);
		listView.setOnItemClickListener(new NavigationItemClickListener(this));
		adapter = new SubDepAdatapter(getActivity(), organization);
		listView.setAdapter(adapter);
		loadData();
		return view;
	}

	@Override
	public void onDestroyView() {
		AppLogger.log("test","onDestroyView  +  organization = " + organization.getFullname());
		super.onDestroyView();
	}

	/**
	 * Each call starts a new LoadContactsTask for this fragment.
	 */
	protected final void loadData() {
		new LoadContactsTask(this).execute();
	}

	public final void reload() {
		loadData();
	}

	/**
	 * Notifies the ListView, so it has to run on the main thread.
	 */
	protected final void updateList(List<Object> newList) {
		adapter.setObjectList(newList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public final boolean dispatchBackKey(int keyCode) {
		return false;
	}

	/**
	 * When a hidden fragment is shown again, the activity is told this organization is current,
	 * keeping it in step with the visible level.
	 */
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			mOnActivityActionListener.onOrganizationChanged(organization);
		}
	}

	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppLogger.log("test","onActivityCreated  +  organization = " + organization.getFullname());
	}
	
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		AppLogger.log("test","onViewStateRestored  +  organization = " + organization.getFullname());
	}
	
	public void onStart() {
		super.onStart();
		AppLogger.log("test","onStart  +  organization = " + organization.getFullname());
	}
	public void onResume() {
		super.onResume();
		AppLogger.log("test","onResume  +  organization = " + organization.getFullname());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AppLogger.log("test","onSaveInstanceState  +  organization = " + organization.getFullname());
	}
	
	
	public void onPause() {
		super.onPause();
		AppLogger.log("test","onPause  +  organization = " + organization.getFullname());
	}
	
	public void onStop() {
		super.onStop();
		AppLogger.log("test","onStop  +  organization = " + organization.getFullname());
	}
	
	
	public void onDestroy() {
		super.onDestroy();
		AppLogger.log("test","onDestroy  +  organization = " + organization.getFullname());
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		AppLogger.log("test","onDetach  +  organization = " + organization.getFullname());
	}
	
}
