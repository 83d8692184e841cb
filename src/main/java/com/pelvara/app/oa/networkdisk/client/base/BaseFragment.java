/*
 * Fragment base that owns one delay-progress dialog, built on first use and reused across show and
 * dismiss calls. It logs creation and destruction under the subclass's simple name, and cancels
 * the fragment's outstanding HTTP requests when its view is destroyed.
 */
package com.pelvara.app.oa.networkdisk.client.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.design.dialog.DelayProgressDialog;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

/**
 * fragment基类
 */

public class BaseFragment extends Fragment {
    /**
     * Built by the first showProgressWithMessage call and kept afterwards. Later calls only update
     * its message and show it again.
     */
    private DelayProgressDialog progressDialog;
    /**
     * Simple name of the runtime subclass, used as the log tag.
     */
    public String tag = getClass().getSimpleName();

    public void dismissProgress() {
        // Skips dismissal once the host activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void hideView(View v) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        // Uses a default delay of 200 ms.
        showProgressDelayed(200);
    }

    public void showProgressDelayed(long delayMillis) {
        showProgressWithMessage(getResources().getString(R.string.please_wait), delayMillis);
    }

    public void showProgressWithMessage(String msg, long delayMillis) {
        if (progressDialog == null) {
            progressDialog = new DelayProgressDialog(getActivity());
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        // An empty message falls back to the please_wait string, which also replaces the empty
        // message set just above at creation.
        if (!TextUtils.isEmpty(msg)) {
            progressDialog.setMessage(msg);
        } else {
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
        }

        // Shows only while the host is not finishing and getState() returns 1. In any other state
        // the call updates the message but does not show the dialog again.
        if (!getActivity().isFinishing() && progressDialog.getState() == 1) {
            progressDialog.showDelayed(delayMillis);
        }
        // Replaced on every call; cancelling simply dismisses the dialog.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    protected void showView(View v) {
        if (v != null && !v.isShown()) {
            v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PelvaraLog.log(tag, "onCreate");
    }
    @Override
    public void onDestroy() {
        PelvaraLog.log(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cancels the requests registered under this fragment before the view is torn down.
        PelvaraRestClient.cancelRequests(this);
        super.onDestroyView();
    }
}
