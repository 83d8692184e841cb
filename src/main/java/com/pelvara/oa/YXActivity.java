/*
 * Base activity that adds shared services to BaseActivity: a static pool of three threads, an
 * IWXAPI handle, screen metrics, one reusable progress dialog and title-bar helpers. Exit on a
 * second back press applies only when the intent extra isMainActivity is true. Hiding the keyboard
 * on touch applies only after enableHideKeyboardOnTouch has been called. The title-bar helpers
 * look up views by id on each call, so setContentView must come first.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YXActivity extends BaseActivity {

	/**
	 * Static, so every instance shares these 3 threads, and tasks beyond them wait in a queue.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(3);

	public IWXAPI wxApi;
	public boolean isMainActivity = false;
	public boolean isTouchEnabled = false;
	public Activity activity;

	protected int screenWidth2;
	protected int screenHeight2;
	protected float screenDensity2;

	protected boolean backPressedOnce2 = false;
	protected Timer exitTimer2 = new Timer();
	protected ExitResetTask exitTimerTask;
	protected Gson gson5 = new Gson();
	protected String titleText;

	private ProgressDialog progressDialog3;
	PopupWindow popupWindow;
	private boolean userInteracted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		// isMainActivity stays false unless the launching intent carries this extra.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isMainActivity")) {
			isMainActivity = getIntent().getExtras().getBoolean("isMainActivity");
		}

		wxApi = WXAPIFactory.createWXAPI(this, AppEnvironment.getWxAppId());

		// Width, height and density of the default display, read once at creation and not updated
		// later.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth2 = metrics.widthPixels;
		screenHeight2 = metrics.heightPixels;
		screenDensity2 = metrics.density;
	}

	/**
	 * A layout without a back button is tolerated; when the button is a TextView, its text becomes
	 * R.string.exit.
	 */
	protected void initBackButton() {
		View backButton = findViewById(R.id.btn_left_back);
		if (backButton != null) {
			if (backButton instanceof TextView) {
				TextView backButtonView = (TextView) backButton;
				backButtonView.setText(R.string.exit);
			}
			backButton.setOnClickListener(new BackButtonClickListener(this));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the back key on a main activity; every other key goes to the superclass.
		if (isMainActivity && keyCode == KeyEvent.KEYCODE_BACK) {
			// check double back
			if (backPressedOnce2) {
				exitTimer2.cancel();
				YXActivity.this.finish();
			} else {
				backPressedOnce2 = true;
				// Cancels any earlier pending task, so at most one task is scheduled at a time.
				if(exitTimerTask !=null)exitTimerTask.cancel();
				Toast.makeText(this, R.string.exit_notice, Toast.LENGTH_SHORT)
						.show();
				exitTimerTask = new ExitResetTask(this);
				// Scheduled 3000 ms later on the timer's own thread. A cancelled Timer cannot
				// schedule again, so this must not run after exitTimer2.cancel().
				exitTimer2.schedule(exitTimerTask, 3000);
			}

			// Returning true stops the system from also handling this back press.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		exitTimer2.cancel();
		// Dismissed here even while finishing, a case that dismissProgress skips.
		if (progressDialog3 != null && progressDialog3.isShowing()) {
			progressDialog3.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Tasks run off the UI thread, so they must not touch views directly.
	 */
	public static void runInBackground(Runnable runnable) {
		executor.execute(runnable);
	}

	/**
	 * Needs a TextView with id title in the current layout; otherwise the cast or the call fails.
	 */
	public void setTitle(String s) {
		((TextView) findViewById(R.id.title)).setText(s);
	}

	public final void setTitleRes(int id) {
		setTitle(getResources().getString(id));
	}

	public final void setRightTextRes(int id) {
		setRightText(getResources().getString(id));
	}

	public final void setRightText(String text) {
		((TextView) findViewById(R.id.btn_right)).setText(text);
	}

	public final void touchBackButton(int textResId) {
		getResources().getString(textResId);
		findViewById(R.id.btn_left_back);
	}

	public final void setRightVisibility(int visibility) {
		((TextView) findViewById(R.id.btn_right)).setVisibility(visibility);
	}

	public final void showBackButton() {
		findViewById(R.id.btn_left_back).setVisibility(View.VISIBLE);
	}

	public final void setRightClickListener(View.OnClickListener listener) {
		findViewById(R.id.btn_right).setOnClickListener(listener);
	}

	public final void setBackClickListener(View.OnClickListener listener) {
		findViewById(R.id.btn_left_back).setOnClickListener(listener);
	}

	@Override
	public final void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void showDefaultLoading() {
		showProgress(getResources().getString(R.string.loading));
	}

	@Override
	public final void showLoading(String msg) {
		showProgress(msg);
	}

	@Override
	public final void showProgress(String msg) {
		// The dialog is built once and reused; later calls change only its message.
		if (progressDialog3 == null) {
			progressDialog3 = new ProgressDialog(this);
			progressDialog3.setMessage(msg);
			progressDialog3.setCancelable(true);
			progressDialog3.setCanceledOnTouchOutside(false);
		}
		progressDialog3.setMessage(msg);
		// Never shown while finishing, because showing a dialog on a closing window can fail.
		if (!isFinishing() && !progressDialog3.isShowing()) {
			progressDialog3.show();
		}
		// The cancel listener is set again on every call.
		progressDialog3.setOnCancelListener(new ProgressCancelListener(this));
	}

	@Override
	public final void dismissProgress() {
		// Skipped while finishing; onDestroy dismisses the dialog in that case.
		if (!isFinishing() && progressDialog3 != null	&& progressDialog3.isShowing()) {
			progressDialog3.dismiss();
		}
	}

	// Enable hiding keyboard when touching the screen
	@Override
	protected final void enableHideKeyboardOnTouch() {
		userInteracted = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		try {
			// Normal dispatch runs first, so views receive the touch before the keyboard is
			// hidden.
			ret = super.dispatchTouchEvent(ev);
			if(userInteracted && getCurrentFocus() != null) {
				boolean shouldHide = false;
				// ACTION_UP always qualifies; DOWN and MOVE qualify only after more than 100 ms
				// since the down. A DOWN event's time equals its down time, so only a long MOVE
				// qualifies in practice.
				switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
					shouldHide = true;
					break;
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					if(ev.getEventTime() - ev.getDownTime()>100){
						shouldHide = true;
					}
					break;
				}
				if (shouldHide) {
					View v = getCurrentFocus();
					boolean validTouch = true;
					if (v instanceof EditText) { 
						int[] paths = new int[2];
						v.getLocationOnScreen(paths);
						// The bounds tests are strict, so a touch exactly on an edge counts as
						// outside. Example: a field at x 100 with width 200 keeps the keyboard for
						// raw x 150 and hides it for raw x 320.
						if (ev.getRawX() > paths[0]
								&& ev.getRawY() > paths[1]
								&& ev.getRawX() < paths[0] + v.getWidth()
								&& ev.getRawY() < paths[1] + v.getHeight()) {
							validTouch = true;
						} else {
							validTouch = false;
						}
						if(!validTouch) {
							Context ctx = getApplicationContext();
							InputMethodManager inputMethodManager =(InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
					} else {
						// Any focused view other than an EditText hides the keyboard on every
						// qualifying event.
						Context ctx = getApplicationContext();
						InputMethodManager mInputMethodManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
						mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		}catch (Exception e){
			// Any exception during dispatch is swallowed and reported as not handled.
			ret = false;
		}
		return ret;
	}
}
