/*
 * Base screen that the app's activities extend. It registers a receiver for the exit-app broadcast
 * on create. On destroy it removes that receiver and cancels pending requests, the exit timer and
 * any open progress dialog. It keeps one reusable progress dialog and applies fixed transition
 * animations when screens start and finish. Two behaviours are opt-in: enableHideKeyboardOnTouch
 * hides the soft keyboard after a short tap away from the focused input, and enableDoubleBackExit
 * turns the back key into a press-twice gesture that broadcasts the exit action.
 */
package com.pelvara.oa;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvara.oa.dialog.MessageDialog;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.log.AppLogger;

import java.util.Timer;

public class BaseActivity extends PhotoBaseActivity {
	
	/**
	 * Circular image options built in onCreate; null before that.
	 */
	public DisplayImageOptions displayOptions;

    protected TouchCallback touchCallback;
    protected ExitTask exitTask;

    private ProgressDialog progressDialog;

    /**
     * Paging and search state for subclasses; nothing in this class reads it.
     */
    protected boolean isRefreshing = false;
    protected boolean isLoadingMore = false;
    protected boolean isEmpty = false;
	protected int page = 0;
    protected int offset = 0;
    protected int pageSize = 30;
    protected Gson gson = new Gson();
	protected boolean shouldLoad = true;
	protected String searchText = "";
    protected String lastSearchText = "";

    /**
     * Set by enableHideKeyboardOnTouch; it gates the keyboard logic in dispatchTouchEvent.
     */
    private boolean hideKeyboardOnTouch = false;

    /**
     * Set by enableDoubleBackExit; it changes how onKeyDown handles back and decides whether
     * startActivityForResult posts transitions as events or applies them directly.
     */
    private boolean doubleBackExit = false;
    /**
     * When false, finish skips its closing transition; finishActivity applies its transition
     * regardless of this flag.
     */
    protected boolean exitAnimEnabled = true;

    /** 为true时，下一次startActivityForResult使用另一组过渡动画 */
    public boolean skipExitAnim = false;

    public final void markSkipExitAnim() {
        // One-shot flag: startActivityForResult clears it after using the alternate transition
        // pair once.
        skipExitAnim = true;
    }

    /**
     * Set by showProgress and cleared by dismissProgress and onDestroy, following whether this
     * class has the dialog on screen.
     */
    protected boolean progressShowing = false;

    /**
     * 监测有一次按下 返回。 使用场景:连续按两次back退出
     */
    protected boolean backPressedOnce = false;

    /**
     * Runs the ExitTask that onKeyDown schedules; onDestroy and the second back press both cancel
     * it.
     */
    protected Timer exitTimer = new Timer();
    /**
     * Registered in onCreate for the exit-app action that onKeyDown broadcasts, so one double-back
     * exit reaches every screen that has registered it.
     */
    private BroadcastReceiver exitReceiver = new ExitReceiver(BaseActivity.this);

    /**
     * When set, a tap inside this view keeps the keyboard open.
     */
    private View ignoreTouchView;

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log(getClass().getSimpleName(), "onCreate");

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelvara.oa.action.exitapp");
        // Registered in each onCreate and paired with unregisterReceiver in onDestroy.
        registerReceiver(exitReceiver, filter);

        /*显示图片参数*/
        BitmapDisplayerImpl roundedBitmapDisplayer = new BitmapDisplayerImpl(
                DisplayShape.CIRCLE, DisplayAnim.NONE);
        // Rounding of 10 pixels; the RGB_565 config below stores two bytes per pixel instead of
        // the four used by ARGB_8888.
        roundedBitmapDisplayer.setRoundPixels(10);
        displayOptions = new DisplayImageOptions.Builder().
                displayer(roundedBitmapDisplayer)
                .showStubImage(2130838353)
                .showImageForEmptyUri(2130838353)
                .cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        // Requests tied to this activity are cancelled before it goes away.
        PelvaraRestClient.cancelRequests(this, true);
        if (exitTimer != null) exitTimer.cancel();
        // A dialog still showing is dismissed here, because dismissProgress does nothing once the
        // activity is finishing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressShowing = false;
        }
        AppLogger.log(getClass().getSimpleName(), "onDestroy");
        super.onDestroy();
    }

    public void showDefaultLoading() {
        showLoading(getResources().getString(2131231605));
    }

    public void showLoading(String text) {
        showProgress(text);
    }

    public void showProgress(String text) {
        // The dialog is created once and reused, and each later call only replaces its message;
        // back cancels it, but a touch outside does not.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(text);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(text);
        // Nothing is shown while the activity is finishing, and a dialog already on screen is not
        // shown a second time.
        if (!isFinishing()) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
                progressShowing = true;
            }
        }
        // The cancel listener is replaced on every call.
        progressDialog.setOnCancelListener(new ProgressCancelListener(this));
    }

    public void dismissProgress() {
        // Skipped while finishing; onDestroy dismisses the dialog in that case.
        if (!isFinishing() && this.progressDialog != null) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
                progressShowing = false;
            }
        }
    }

    protected void enableHideKeyboardOnTouch() {
        hideKeyboardOnTouch = true;
    }

    protected final void toggleKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(
                0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 不监听touch的view
     * @param ignoreTouchView
     */
    protected final void setIgnoreTouchView(View ignoreTouchView) {
        this.ignoreTouchView = ignoreTouchView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean retValue;
        try {
            // The event reaches the views first, so taps behave normally; keyboard handling runs
            // only afterwards.
            retValue = super.dispatchTouchEvent(event);
            boolean releaseWakelock = false;
            // Only a quick tap counts. DOWN records the time; MOVE and other actions never hide
            // the keyboard; UP hides it only within 700 ms of DOWN. For example, DOWN at 1000 and
            // UP at 1500 gives 500, which hides, while UP at 1800 gives 800, which does not.
            if (hideKeyboardOnTouch && getCurrentFocus() != null) {
                releaseWakelock = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownTime = System.currentTimeMillis();
                        releaseWakelock = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        releaseWakelock = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        releaseWakelock = true;
                        touchUpTime = System.currentTimeMillis();
                        if ((touchUpTime - touchDownTime) > 700) {
                            releaseWakelock = false;
                            break;
                        }
                        break;
                    default:
                        releaseWakelock = false;
                        break;
                }
                if (releaseWakelock) {
                    // 点击输入框以外的区域时隐藏键盘
                    View focusedView = getCurrentFocus();
                    // A tap inside the focused EditText keeps the keyboard up.
                    if (focusedView instanceof EditText && isTouchInside(event, focusedView)) {
                        return retValue;
                    } else {
                        // With no ignore view, any qualifying tap hides the keyboard; with one,
                        // only a tap outside it does, and only in that case is touchCallback told.
                        if (ignoreTouchView == null) {
                            hideKeyboard(focusedView);
                        } else if (!isTouchInside(event, ignoreTouchView)) {
                            hideKeyboard(focusedView);
                            if (touchCallback != null) {
                                touchCallback.onTouchOutside();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during dispatch is logged and the method returns false instead of
            // throwing.
            e.printStackTrace();
            retValue = false;
        }
        return retValue;
    }

    protected final void hideKeyboard(View view) {
        // Any failure while hiding the keyboard is ignored.
        try {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    /**
     * Millisecond timestamps of the last DOWN and UP, whose difference dispatchTouchEvent compares
     * with 700.
     */
    long touchDownTime = 0;
    long touchUpTime = 0;

    private static boolean isTouchInside(MotionEvent event, View inputV) {
        int location[] = new int[2];
        inputV.getLocationOnScreen(location);
        // Raw event coordinates are screen coordinates, matching getLocationOnScreen; the
        // comparisons are strict, so a touch exactly on an edge counts as outside.
        return event.getRawX() > location[0] && event.getRawY() > location[1]
                && event.getRawX() < location[0] + inputV.getWidth()
                && event.getRawY() < location[1] + inputV.getHeight();
    }

    protected final void enableDoubleBackExit() {
        this.doubleBackExit = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;
        // Back with double-back exit on is handled here and always reported as consumed; every
        // other key goes to the parent.
        if (doubleBackExit && keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressedOnce) {
                // Second press: cancel the timer, broadcast the exit action to the registered
                // screens, then finish this one.
                exitTimer.cancel();
                sendBroadcast(new Intent("com.pelvara.oa.action.exitapp"));
                finish();
            } else {
                // First press: any pending ExitTask is cancelled and a new one is scheduled 3000
                // ms later.
                backPressedOnce = true;
                if (exitTask != null)
                    exitTask.cancel();
                Toast.makeText(this, "再按一次退出微办公", Toast.LENGTH_SHORT).show();
                exitTask = new ExitTask(this);
                exitTimer.schedule(exitTask, 3000);
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is caught and logged here.
            super.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // With double-back exit on (a screen inside the main shell), the transition is posted
        // as a TransitionEvent instead of overriding it here.
        if (doubleBackExit) {
            // The alternate pair is used once, and then the flag is cleared so later starts use
            // the default pair.
            if (skipExitAnim) {
                skipExitAnim = false;
                EventBus.getDefault().post(new TransitionEvent(2130968641, 2130968576));
            } else {
                EventBus.getDefault().post(new TransitionEvent(2130968604, 2130968605));
            }
        } else {
            if (skipExitAnim) {
                skipExitAnim = false;
                super.overridePendingTransition(2130968641, 2130968576);
            } else {
                super.overridePendingTransition(2130968604, 2130968605);
            }
        }
    }

	protected final void showMessageDialog(int messageId) {
        MessageDialog dialog = new MessageDialog(this, getString(messageId));
        // A tap outside dismisses the dialog.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void finish() {
        super.finish();

        // The closing transition is applied after super.finish, and only when exitAnimEnabled is
        // true.
        if (exitAnimEnabled) {
            super.overridePendingTransition(2130968606, 2130968607);
        }
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);

        // Uses the same closing pair as finish, without the exitAnimEnabled check.
        super.overridePendingTransition(2130968606, 2130968607);
    }

	public void showToast(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }
}
