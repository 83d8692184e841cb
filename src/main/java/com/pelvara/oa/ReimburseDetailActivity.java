/*
 * Shows one reimbursement loaded by the id in the "reimburseId" extra, and offers delete
 * (onDiscard) and retract (initData) requests for the same id. Each request shows a loading state
 * and runs through PelvaraHttpResponseHandler. A success with meta code 0 sets RESULT_OK and
 * closes the screen, and other outcomes show the error. A failed or empty load shows a network
 * error and closes.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.model.Reimburse;
import com.pelvara.oa.net.DeleteReimburseApi;
import com.pelvara.oa.net.GetReimburseDetailApi;
import com.pelvara.oa.net.RetractReimburseApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.net.http.HttpResponseHandler;
import com.pelvara.oa.sdk.net.http.Response;
import com.pelvara.oa.util.ScreenTextUtils;

public class ReimburseDetailActivity extends BaseDetailActivity {

	/**
	 * Holds the reimbursement id used by the load, delete and retract requests.
	 */
	private String ownerName;
	/**
	 * Shows the formatted total amount once the data is bound.
	 */
	private TextView ownerAvatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ownerName = getIntent().getStringExtra("reimburseId");
		ownerAvatar = findViewById(R.id.owner_avatar);

		showLoading();
		final GetReimburseDetailApi api = new GetReimburseDetailApi(ownerName);
		new PelvaraHttpResponseHandler(this, api, new HttpResponseHandler<Reimburse>() {
			@Override
			public void onSuccess(int statusCode, Response<Reimburse> responseBody) {
				if (responseBody != null && responseBody.getData() != null) {
					// A response without data is handled like a failure.
					bindReimburse(responseBody.getData());
				} else {
					toAppsActivity();
				}
			}

			@Override
			public void onFailure(int statusCode, Response<Reimburse> responseBody) {
				toAppsActivity();
			}

			@Override
			public void onFinish() {
				hideLoading();
				// The content is revealed after either outcome; on failure the activity is already
				// finishing.
				findViewById(R.id.scroll).setVisibility(View.VISIBLE);
			}

		});
		PelvaraRestClient.execute(api);
	}

	/**
	 * The reimbursement could not be loaded: says so and leaves for the screen below.
	 */
	private void toAppsActivity() {
		android.widget.Toast.makeText(this, R.string.network_connect_error, android.widget.Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected final void bindReimburse(Reimburse r) {
		super.bindReimburse(r);
		if (!TextUtils.isEmpty(r.getAmount())) {
			String amountString = ScreenTextUtils.formatAmount(r.getAmount());
			ownerAvatar.setText(String.format(getResources().getString(R.string.reimburse_total_amount), amountString));
		}
	}

	@Override
	public final void onDiscard() {
		showLoading();
		final DeleteReimburseApi api = new DeleteReimburseApi(ownerName);
		new PelvaraHttpResponseHandler(this, api, new HttpResponseHandler<Response.Meta>() {

			@Override
			public void onFailure(int statusCode, Response<Response.Meta> response) {
				MessageUtil.showError(getApplicationContext(), response != null ? response.getMeta() : null);
			}

			@Override
			public void onSuccess(int statusCode, Response<Response.Meta> response) {
				Response.Meta meta = response != null ? response.getMeta() : null;
				if (meta != null && meta.getCode() == 0) {
					setResult(RESULT_OK);
					finish();
				} else {
					MessageUtil.showError(ReimburseDetailActivity.this, meta);
				}
			}

			@Override
			public void onFinish() {
				hideLoading();
			}
		});
		PelvaraRestClient.execute(api);
	}

	@Override
	public final void initData() {
		showLoading();
		final RetractReimburseApi api = new RetractReimburseApi(ownerName);
		new PelvaraHttpResponseHandler(this, api, new HttpResponseHandler<Response.Meta>() {
			@Override
			public void onFailure(int statusCode, Response<Response.Meta> responseBody) {
				MessageUtil.showError(ReimburseDetailActivity.this,
				        responseBody != null ? responseBody.getMeta() : null);
			}

			@Override
			public void onSuccess(int statusCode, Response<Response.Meta> responseBody) {
				Response.Meta meta = responseBody != null ? responseBody.getMeta() : null;
				if (meta != null && meta.getCode() == 0) {
					setResult(RESULT_OK);
					finish();
				} else {
					MessageUtil.showError(ReimburseDetailActivity.this, meta);
				}
			}

			@Override
			public void onFinish() {
				hideLoading();
			}
		});
		PelvaraRestClient.execute(api);
	}
}
