package com.pelvara.design.app;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

/**
 * Calls PelvaraRestClient.cancelRequests with this fragment before the view is torn down, like
 * BaseActivity.onDestroy does.
 */
public abstract class BaseFragment extends Fragment {

	public void showToast(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroyView() {
		PelvaraRestClient.cancelRequests(this);
		super.onDestroyView();
	}
}
