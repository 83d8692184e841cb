/*
 * Lets the user pick organizations from the current user's organization tree: a single parent by
 * default, or several when started through startForSelection. Both entry points start the screen
 * for a result with request code 0, from a context that must be an Activity. In selection mode the
 * rows are only the queryOrganizationRecursion results with argument 0, and the earlier selection
 * is copied into selectedOrgs. Otherwise the user's own organization heads the list, followed by
 * the results with argument 1. The package-visible fields are read by the row adapter when it
 * draws.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.YXUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 选择上级部门的activity
 * 
 */
public class ChooseParentOrgActivity extends YXActivity{
	protected ListView listView;
	/**
	 * Rows in display order, built once in onCreate.
	 */
	List<Organization> orgs;
     /**
      * Set only from the "isCheckable" extra; false otherwise.
      */
     boolean checkable; 
    /**
     * Created only in checkable mode and null otherwise.
     */
    protected ArrayList<Organization> selectedOrgs;
	
	 public static void start(Context context) {
	        Intent intent = new Intent(context, ChooseParentOrgActivity.class);
	        ((Activity) context).startActivityForResult(intent, 0);
	    }
	 
	 public static void startForSelection(Context context,ArrayList<Organization> selectedOrgs) {
		 Intent intent = new Intent(context, ChooseParentOrgActivity.class);
		 intent.putExtra("isCheckable", true);
		 // Sent as a Serializable extra; onCreate copies it into a fresh list instead of using it
		 // directly.
		 intent.putExtra("selectedOrgs", selectedOrgs);
		 ((Activity) context).startActivityForResult(intent, 0);
	    }
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_parent_org);
		setRightVisibility(View.VISIBLE);
		setRightTextRes(android.R.string.ok);
		setRightClickListener(new SaveClickListener(this));
		setBackClickListener(new CancelClickListener(this));
		
		if(getIntent().hasExtra("isCheckable")){
			checkable = getIntent().getBooleanExtra("isCheckable", false);
		}
		
		if(checkable){
			setTitleRes(R.string.choose_contact);
			selectedOrgs = new ArrayList<Organization>();
			// Needs the "selectedOrgs" extra whenever isCheckable is true; startForSelection
			// always supplies both.
			selectedOrgs.addAll((Collection<Organization>) getIntent().getSerializableExtra("selectedOrgs"));
		}else{
			setTitleRes(R.string.choose_parent_org);
		}
		listView = findViewById(2131427618);
		
		orgs = new ArrayList<Organization>();
		// Wraps the current user's organization id and name so it can head the list in parent
		// mode.
		Organization organization = new Organization();
		organization.setOrganizationId(YXUser.currentUser(this).getOrganizationId());
		organization.setFullname(YXUser.currentUser(this).getOrganizationName());
		// The two modes differ in whether the user's own organization is added and in the second
		// argument of the recursive query (0 versus 1).
		if(checkable){
			orgs.addAll(OrganizationModel.getInstance(activity).queryOrganizationRecursion(organization.getOrganizationId(), 0));
		}else{
			orgs.add(organization);
			orgs.addAll(OrganizationModel.getInstance(activity).queryOrganizationRecursion(organization.getOrganizationId(), 1));
		}
		listView.setAdapter(new ChooseParentOrgActivity$DepAdapater(this));
		listView.setOnItemClickListener(new OrgItemClickListener(this));
	}

}
