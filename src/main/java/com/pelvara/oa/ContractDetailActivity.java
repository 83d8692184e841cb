/*
 * Shows one contract passed in the "contract" extra: a header with the contract, customer and
 * owner names, and two swipeable tabs holding a payment plan list and a receivable record list for
 * that contract. onCreate reads the contract, works out hasPermission, fills the header and builds
 * both fragments from one shared argument bundle. The top-bar buttons open the edit screen or,
 * depending on the current tab, a screen for a new plan or a new record. While the activity is
 * alive it listens on the EventBus, refetching the contract when it changes and recomputing
 * permission when the customer lists change.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.crm.event.OnContractChangedEvent;
import com.pelvara.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.oa.crm.event.OnSubCustomerChangedEvent;
import com.pelvara.oa.fragment.CRMFragment.ContractPlanListFragment;
import com.pelvara.oa.fragment.CRMFragment.ContractRecordListFragment;
import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.model.CrmModel.ContractModel;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CrmNet.GetContractDetailApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.uicomp.widget.SrollableLinearLayout.ScrollableTabView;

import java.util.ArrayList;
import java.util.List;

public class ContractDetailActivity extends RootActivity implements View.OnClickListener {

	private TextView backButton;
	private View editButton;
	private TextView contractNameView;
	private TextView customerNameView;
	private TextView ownerNameView;
	private ImageView addButton;
	private ContractPlanListFragment planListFragment;

	private ContractRecordListFragment recordListFragment;

	/**
	 * True only when the contract's customer is found among the current user's own or sub
	 * customers and that customer's owner is the current user; isDialogShowing recomputes it.
	 */
	private boolean hasPermission;

	private ViewPager viewPager;

	ContractModel contract;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_detail);
		EventBus.getDefault().register(this);
		// The extra must be present, because the contract, its id and its customer are
		// dereferenced below without null checks.
		contract = (ContractModel) getIntent().getSerializableExtra("contract");
		// Permission is computed before the fragments are built, because its value is copied into
		// their arguments below.
		isDialogShowing();
		editButton = findViewById(R.id.opportunity_detail_edit);
		backButton = findViewById(R.id.topbarBack);
		addButton = findViewById(R.id.opportunity_detail_add);
		
		TextView titleView = findViewById(R.id.opportunity_detail_title);
		titleView.setText("合同详情");
		addButton.setImageResource(R.drawable.btn_add_follow_up);
		addButton.setVisibility(View.VISIBLE);
		
		contractNameView = findViewById(R.id.contract_detail_name);
		customerNameView = findViewById(R.id.contract_detail_customer);
		ownerNameView = findViewById(R.id.contract_detail_owner);
		
		ensureCoverLayout();
		ScrollableTabView tabView = findViewById(R.id.scrollable_tabview);
		viewPager = findViewById(R.id.crm_contract_detail_viewpager);
		// One page is kept on each side, so with two tabs both fragments stay created while the
		// user switches between them.
		viewPager.setOffscreenPageLimit(1);
		
		List<Fragment> fragments = new ArrayList<>();
		planListFragment = new ContractPlanListFragment();
		recordListFragment = new ContractRecordListFragment();
		// Both fragments share this bundle, so each gets the same contract id and the
		// hasPermission value as it stands at this moment.
		Bundle fragmentBundle = new Bundle();
		fragmentBundle.putLong("contractId", contract.id);
		fragmentBundle.putBoolean("hasPermission", hasPermission);
		planListFragment.setArguments(fragmentBundle);
		recordListFragment.setArguments(fragmentBundle);
		fragments.add(planListFragment);
		fragments.add(recordListFragment);
		ContractFragmentAdapter pagerAdapter = new ContractFragmentAdapter(this, getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		tabView.setViewPager(viewPager);
		
		editButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

	final void ensureCoverLayout() {
		contractNameView.setText(contract.name);
		String customerName = contract.customer.getName();
		// Names longer than 15 characters are cut to their first 15 plus "...", so a 20-character
		// name shows as 15 characters followed by three dots; names of 15 or fewer are shown
		// whole.
		if (customerName.length()>15) {
			customerNameView.setText(customerName.substring(0,15)+"...");
		} else {
			customerNameView.setText(contract.customer.getName());
		}
		ownerNameView.setText(contract.customer.getOwnerName());
	}

	public static Intent newIntent(Context context) {
		return new Intent(context, ContractDetailActivity.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.opportunity_detail_edit : {
				// Opens the contract screen in mode 1 and passes the current permission along.
				Intent editIntent = CrmContractActivity.createIntentForContract(this, contract, 1, hasPermission);
				startActivity(editIntent);
				break;
			}
			case R.id.opportunity_detail_add : {
				// Without permission the add button only shows a hint and nothing is opened.
				if (!hasPermission) {
					Toast.makeText(this, R.string.crm_contract_add_hint, Toast.LENGTH_SHORT).show();
					return;
				}
				// Tab 0 is the plan list and tab 1 the record list, matching the order in which
				// the fragments were added in onCreate.
				int position = viewPager.getCurrentItem();
				if (position == 0) {
					Intent planIntent = CrmPayPlanActivity.newIntent(this, contract.id, hasPermission);
					// The plan screen gets the plan list's max stage as it is, while the record
					// screen below gets the record list's max stage plus one (3 becomes 4).
					planIntent.putExtra("createStage", planListFragment.getMaxStage());
					startActivity(planIntent);
				} else if (position == 1) {
					Intent recordIntent = ReceivableMoneyRecordActivity.createIntent(this, contract.id, recordListFragment.getMaxStage()+1);
					startActivity(recordIntent);
				}
				break;
			}
			case R.id.topbarBack : {
				finish();
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before the superclass tears down pairs with the register call in onCreate,
		// so the bus stops delivering events to a finished activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEvent(OnContractChangedEvent event) {
		// Refetches this contract's detail by id, with ContractDetailCallback built around the
		// request and showLoading covering the wait.
		long contractId = contract.id;
		showLoading();
		GetContractDetailApi api = new GetContractDetailApi(contractId);
		PelvaraHttpResponseHandler handler = new PelvaraHttpResponseHandler(
				ContractDetailActivity.this, api,
				new ContractDetailCallback(ContractDetailActivity.this));
		PelvaraRestClient.execute(api);
	}

	/**
	 * A change to either customer list can grant or remove ownership, so both events recompute
	 * hasPermission.
	 */
	public void onEvent(OnMyCustomerChangedEvent event) {
		isDialogShowing();
	}

	public void onEvent(OnSubCustomerChangedEvent event) {
		isDialogShowing();
	}
	
	private void isDialogShowing() {
		// Looks in the user's own customers first and falls back to sub customers; the owner id is
		// turned into a string and compared with the current user id.
		CustomerModel customer = CustomerManager.getInstance().findMyCustomer(contract.customer.getId());
		if (customer == null) customer = CustomerManager.getInstance().findSubCustomer(contract.customer.getId());
		hasPermission = customer != null && YXUser.isCurrentUserId(this, Long.toString(customer.getOwner()));
	}
}
