/*
 * Reuses the reimbursement creation screen to edit an existing reimbursement. After the base setup
 * it loads the reimbursement passed in the intent and refreshes categories, and submission goes to
 * the edit API keyed by that reimbursement's id.
 */
package com.pelvara.oa;

import android.os.Bundle;

import com.pelvara.oa.model.Reimburse;
import com.pelvara.oa.net.ReimburseEditApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

import org.json.JSONArray;

/**
 * 报销编辑界面
 */
public class ReimburseEditActivity extends ReimburseCreateActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Reimburse reimburse = (Reimburse) getIntent().getSerializableExtra("reimburse");
		setReimburse(reimburse);
		refreshCategories();
	}

	@Override
	protected final boolean hasCategories() {
		return false;
	}
	
	@Override
	protected final void submitToServer(String time, JSONArray jsonArray) {
		// The request carries the id of the reimbursement set in onCreate, so setReimburse must
		// have run before submission.
		ReimburseEditApi api = new ReimburseEditApi(getReimburse().getId(), jsonArray, time);
		PelvaraHttpResponseHandler handler = new PelvaraHttpResponseHandler(this, api, new SubmitReimburseCallback(this));
		PelvaraRestClient.execute(api);
	}
}
