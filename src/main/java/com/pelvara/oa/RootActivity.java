/*
 * Base activity that wraps every content view in a RootView with a full-screen cover layer on top.
 * It also offers a shared loading dialog, a title/content dialog and slide transitions for
 * starting and finishing. setContentView builds the wrapper and reattaches the cover, showCover
 * and hideCover drive the cover, and onKeyDown lets the back key close it when allowed. A receiver
 * for the exit-app broadcast lives from onCreate to onDestroy, where requests for this activity
 * are also cancelled.
 */
package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.utils.DensityUtils;
import com.pelvara.uicomp.DialogClickListener;
import com.pelvara.uicomp.view.CoverLayout;
import com.pelvara.uicomp.view.RootView;
import com.pelvara.uicomp.view.RootViewLayoutParams;
import com.pelvara.uicomp.widget.dialog.SmallLoadingDialog;
import com.pelvara.uicomp.widget.dialog.TitleContentDialog;

public class RootActivity extends FragmentActivity {

	private RootView rootView;

	private CoverLayout coverLayout;
	private TitleContentDialog titleContentDialog;
	private SmallLoadingDialog loadingDialog;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy. It receives the
	 * com.pelvara.oa.action.exitapp broadcast for as long as this instance lives.
	 */
	private BroadcastReceiver exitReceiver = new ExitAppReceiver(this);
	/**
	 * Set by each showCover call; decides whether the back key hides a visible cover or is just
	 * consumed.
	 */
	private boolean cancelable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelvara.oa.action.exitapp");
		this.registerReceiver(exitReceiver, filter);
	}
	
	@Override
	public void setContentView(int resId) {
		// Inflated with no parent, then wrapped by the View overload below.
		setContentView(getLayoutInflater().inflate(resId, null));
	}

	@Override
	public void setContentView(View view) {
		// A new RootView is made on each call; the cover layer is kept and moved onto it by
		// ensureCoverLayout, so showCover still works after content is replaced.
		rootView = new RootView(this);
		rootView.addView(view, new RootViewLayoutParams());
		ensureCoverLayout();

		super.setContentView(rootView);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		super.overridePendingTransition(R.anim.side_right_in,
				R.anim.side_left_out);
	}

	@Override
	public void finish() {
		// Dialogs are closed before super.finish because both checks report false once
		// isFinishing() is true.
		if (isLoadingShowing()) {
			loadingDialog.closeDialog();
		}
		if (isDialogShowing()) {
			titleContentDialog.closeDialog();
		}
		DensityUtils.hideSoftInput(this);
		super.finish();
		super.overridePendingTransition(R.anim.side_left_in,
				R.anim.side_right_out);
	}

	@Override
	public void finishActivity(int requestCode) {
		super.finishActivity(requestCode);
		super.overridePendingTransition(R.anim.side_left_in,
				R.anim.side_right_out);
	}

	/**
	 * Creates the cover hidden on first use, otherwise detaches it from its old parent; either way
	 * it is added last to rootView, so rootView must already exist and the cover lies above the
	 * content.
	 */
	private void ensureCoverLayout() {
		if (null == coverLayout) {
			coverLayout = new CoverLayout(this, true);
			coverLayout.setVisibility(View.GONE);
		} else if (coverLayout.getParent() instanceof ViewGroup) {
			((ViewGroup) coverLayout.getParent()).removeView(coverLayout);
		}
		rootView.addView(coverLayout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public final boolean isLoadingShowing() {
		return (loadingDialog != null && loadingDialog.isShowing())
				&& !isFinishing();
	}
	
	private boolean isDialogShowing() {
		return (titleContentDialog != null && titleContentDialog.isShowing())
				&& !isFinishing();
	}

	public final void showCover(View views, RelativeLayout.LayoutParams layoutParams, boolean cancelable) {
		showCoverWithFlags(views, layoutParams, cancelable, true);
	}
	
	/**
	 * cancelable governs only the back key, while flags goes to the cover's canCancle; showCover
	 * always passes true for flags.
	 */
	public final void showCoverWithFlags(View views, RelativeLayout.LayoutParams layoutParams, boolean cancelable, boolean flags) {
		this.cancelable = cancelable;
		if(null == coverLayout) {
			ensureCoverLayout();
		} else {
			// Earlier cover content is dropped so only one view is shown at a time.
			coverLayout.removeAllViews();
		}
		coverLayout.canCancle(flags);
		coverLayout.addView(views, layoutParams);
		coverLayout.setVisibility(View.VISIBLE);
	}

	public final void hideCover() {
		if (null != coverLayout) {
			coverLayout.setVisibility(View.GONE);
			// Resets canCancle to true so a later cover starts from the default.
			coverLayout.canCancle(true);
		}
	}
	
	public final void showTitleDialog(String title, String text, String positiveName, DialogClickListener positiveListener, String negativeName, DialogClickListener negativeListener) {
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.parseColor("#4a4a4a"));
		// The size unit is pixels, so 15dp is converted first.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(this, 15f));
		tv.setLineSpacing(0f, 1.2f);
		tv.setText(text);
		showTitleContentDialog(title, tv, positiveName, positiveListener, negativeName, negativeListener);
	}

	public final void showTitleContentDialog(String title, View view, String positiveName, DialogClickListener positiveListener, String negativeName, DialogClickListener negativeListener) {
		// An open dialog is dismissed before a new one is built, and the field then holds only the
		// newest dialog.
		if(isDialogShowing()) {
			dismissTitleDialog();
		}
		DensityUtils.hideSoftInput(this);
		if (isDialogShowing()) {
			titleContentDialog.dismiss();
		}
		titleContentDialog = new TitleContentDialog(this);
		titleContentDialog.setTitleText(title);
		titleContentDialog.setContentView(view);
		titleContentDialog.setCancelable(true);
		titleContentDialog.setPositiveButton(positiveName, positiveListener);
		titleContentDialog.setNegativeButton(negativeName, negativeListener);
		titleContentDialog.show();
	}
	
	public final void dismissTitleDialog() {
		if (isDialogShowing()) {
			titleContentDialog.dismiss();
		}
	}

	public final void showLoading() {
		DensityUtils.hideSoftInput(this);
		// A new dialog is made only when none is showing, so repeated calls keep a single one.
		if (!isLoadingShowing()) {
			loadingDialog = new SmallLoadingDialog(this);
			loadingDialog.show();
		}
	}

	public final void dismissLoading() {
		if (isLoadingShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press while the cover is on screen is handled; it is consumed even
		// when the cover is not cancelable, so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& null != coverLayout && coverLayout.isShown()) {
			if(cancelable) {
				hideCover();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate is removed here, keeping the two calls paired.
		this.unregisterReceiver(exitReceiver);
		PelvaraRestClient.cancelRequests(this, true);
		super.onDestroy();
	}
}
