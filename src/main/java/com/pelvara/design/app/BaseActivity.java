/*
 * Provides shared behavior for app screens: toolbar setup, a reusable delayed progress dialog,
 * toasts, hiding the keyboard on taps outside the focused field, debounced menu clicks and fixed
 * slide transitions. onCreate registers a local exit-app receiver and reports creation to
 * PelvaraAgent. onDestroy unregisters that receiver, cancels this activity's PelvaraRestClient
 * requests, unregisters from EventBus and dismisses the dialog. Subclasses call initToolbar once
 * their layout is set, and opt in through enableKeyboardAutoHide, setExcludedView and
 * enableCustomTransition. showDrawOverlayDialogAll walks a chain of permission prompts, is
 * re-entered from onActivityResult, and ends in the onOverlayPermissionsGranted hook.
 */
package com.pelvara.design.app;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.DelayProgressDialog;
import com.pelvara.design.utils.LockScreenPermissionUtil;
import com.pelvara.design.utils.SDKUtils;
import com.pelvara.lib.design.R;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.calrovel.wbg.ContextUtil;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

public class BaseActivity extends AppCompatActivity {

	static {
		// Runs once when the class loads, so vector drawables referenced from resources work for
		// every screen built on this class.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

    /**
     * Called from dispatchTouchEvent only when an excluded view is set and a short tap lands
     * outside it, right after the keyboard is hidden.
     */
    public interface TouchOutsideViewListener {
        void onTouchOutside();
    }

	/**
	 * Carries the enter and exit animation ids that startActivityForResult posts on the default
	 * EventBus when custom transitions are on.
	 */
	public static class OverridePendingTransitionEvent {
		public int enterAnim;
		public int exitAnim;

		public OverridePendingTransitionEvent(int in, int out) {
			enterAnim = in;
			exitAnim = out;
		}
	}

	/**
	 * 根据touch的位置判断是否触及view的区域内
	 *
	 * @param event
	 * @param view
	 * @return
	 */
    private boolean isTouchInside(MotionEvent event, View view) {
        // Uses screen coordinates on both sides so the test matches getRawX/getRawY; bounds are
        // strict, so a tap exactly on an edge counts as outside. Example: a 50x40 view at
        // (100,200) contains a touch only when 100<x<150 and 200<y<240.
        int[] leftTop = {0, 0};
        view.getLocationOnScreen(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();

        return event.getRawX() > left && event.getRawY() > top &&
                event.getRawX() < right && event.getRawY() < bottom;
    }

	/**
	 * Static and shared by every instance; startActivityForResult sets it to true when custom
	 * transitions are on, and this class never clears it.
	 */
	public static boolean sNeedSpecAnim = false;

    /**
     * Each flag makes its permission prompt appear at most once per activity instance, since none
     * is ever reset.
     */
    private boolean overlayDialogShown = false;
    private boolean batteryDialogShown = false;
    private boolean autoStartDialogShown = false;

	protected DelayProgressDialog progressDialog;

	/**
	 * Resolves to the runtime subclass's simple name, so log lines identify the concrete screen.
	 */
	public String TAG = getClass().getSimpleName();

	protected Toolbar toolbar;

	protected boolean keyboardAutoHide = false;

	private boolean hideKeyboardOnTouch = false;

	/**
	 * excludedView是一个“保留区”，键盘自动隐藏机制（hideKeyboardOnTouch为true）时，触及excludedView不会造成键盘隐藏
	 */
	private View excludedView;

    protected TouchOutsideViewListener touchOutsideListener;

	protected void setExcludedView(View view) {
		excludedView = view;
	}
	private boolean customTransitionEnabled = false;
	protected boolean defaultTransitionEnabled = true;

    protected void setMenuItemVisible(MenuItem item, boolean visible) {
        if (item != null) {
            item.setVisible(visible);
        }
    }

    protected void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    protected void showView(View view) {
        if (view != null) {
            if (!view.isShown())
                view.setVisibility(View.VISIBLE);
        }
    }

    /**
	 * 搜索标志位
	 */
    public boolean mBooleanIsSearch = false;

	/**
	 * 通过反射获取应用R文件中toolbar的id后缓存于此
	 */
	private static int toolbarResId = 0;

	@IdRes
	protected int getToolbarResId() {
		// Only a positive id is cached, so a failed lookup returning 0 is retried on every call.
		if (toolbarResId > 0) {
			return toolbarResId;
		}

		try {
			final String BuildConfigClassName = "com.pelvara.app.oa";
			final String AppInfoClassName = BuildConfigClassName
					+ ".R$id";

			// Reflection reads the toolbar id from the R$id class of the package named above; any
			// failure such as a missing class or field yields 0.
			Class<?> appinfoClass = Class.forName(AppInfoClassName);
			Field debug = appinfoClass.getDeclaredField("toolbar");

			return toolbarResId = (int) debug.get(null);
		} catch (Exception e) {
			return 0;
		}
	}

	protected PelvaraRestClient.FailCallBack createFailCallback() {
		return new PelvaraRestClient.FailCallBack() {
			@Override
			public void onFail(Context context, int id, String code,
							   String errorMsg) {
				// Dismisses the progress dialog before the error toast, so a failed request does
				// not leave the spinner up.
				dismissDialog();
				showToast(errorMsg);
			}
		};
	}

	/**
	 * Checks for the Permission
	 *
	 * @param permission Name of the Permission
	 *
	 * @return Returns true if permission is granted
	 */

	protected boolean checkPermission(@NonNull String permission) {
		return Utils.hasPermission(this, permission);
	}

	public void dismissDialog() {
		// Skipped while the activity is finishing, and a no-op before showDialog has ever created
		// the dialog.
		if (!isFinishing() && progressDialog != null) {
			progressDialog.dismiss();
		}
	}

    /**
     * Time of the last options-item tap that reached onOptionsItemSingleSelected, used for the 600
     * ms debounce.
     */
    private long lastOptionsItemTime;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			// The event is dispatched to the views first, so the tap still takes effect and the
			// keyboard logic below only decides whether to hide the keyboard afterwards.
			boolean result = super.dispatchTouchEvent(ev);

			if (hideKeyboardOnTouch && getCurrentFocus() != null) {
                boolean touched = false;

                View view;

				// 只处理按下到抬起不超过700ms的点击
				switch (ev.getAction()) {
				// A tap counts only on ACTION_UP within 700 ms of the last ACTION_DOWN. Example:
				// down at 1000 and up at 1650 gives 650, so it counts, while up at 1800 gives 800
				// and is ignored; moves and cancels never count.
				case MotionEvent.ACTION_DOWN:
                    lastTouchDownTime = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_UP:
                    lastTouchUpTime = System.currentTimeMillis();
                    if (lastTouchUpTime - lastTouchDownTime <= 700) {
                        touched = true;
					}
					break;
                }

                if (!touched) {
                    return result;
                }

                view = getCurrentFocus();

                // A tap inside the focused text field keeps the keyboard open so the user can
                // reposition the cursor.
                if (view instanceof EditText && isTouchInside(ev, view)) {
                    return result;
                }

                // 未设置excludedView时直接隐藏键盘
                if (excludedView == null) {
                    hideKeyboard(view);
                } else {
                    if (!isTouchInside(ev, excludedView)) {
                        hideKeyboard(view);

                        if (touchOutsideListener != null) {
                            touchOutsideListener.onTouchOutside();
                        }
                    }
                }
			}

			return result;
		} catch (Exception ex) {
			PelvaraLog.logException(ex);
			// Any exception during dispatch is logged and the event is reported as not handled,
			// instead of crashing the screen.
			return false;
		}
	}

    /**
     * Read and written only by dispatchTouchEvent, across separate DOWN and UP events.
     */
    long lastTouchDownTime = 0;
    long lastTouchUpTime = 0;
	/**
	 * 隐藏键盘
	 * @param view
	 */
	protected void hideKeyboard(View view) {
		try {
			// The InputMethodManager comes from the application context; exceptions, for example
			// from a null view, are only logged.
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			PelvaraLog.logException(e);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish so the push_right pair replaces the close animation;
		// subclasses can clear defaultTransitionEnabled to keep the system default.
		if (defaultTransitionEnabled) {
			//disabled the default push_left_in/out animation
			super.overridePendingTransition(ContextUtil.getAnimId("push_right_in"),ContextUtil.getAnimId("push_right_out"));
		}
	}

	@Override
	public void finishActivity(int requestCode) {
		super.finishActivity(requestCode);
		// Unlike finish, this always applies the push_right pair, whatever
		// defaultTransitionEnabled holds.
		super.overridePendingTransition(ContextUtil.getAnimId("push_right_in"),
                ContextUtil.getAnimId("push_right_out"));
	}

    /**
	 * @return the toolbar
	 */
	public Toolbar getToolbar() {
		return toolbar;
	}

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent in-process with this
     * action reach it; every live instance finishes itself.
     */
    private BroadcastReceiver exitAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.pelvara.oa.action.exitapp")) {
                finish();
            }
        }
    };

	/**
	 * Enables the keyboard auto hide.
	 */
	protected void enableKeyboardAutoHide() {
		this.hideKeyboardOnTouch = true;
	}

	protected void enableCustomTransition() {
		customTransitionEnabled = true;
	}

	/**
	 * Called when toolbar is enabled and already initialized
	 *
	 * @param toolbar
	 */
	protected void onSetupToolbar(Toolbar toolbar) {

	}

	/**
	 * The toolbar need elevation to show shadow
	 * @return true to show shadow by default
	 */
	protected boolean shouldShowToolbarElevation(){
		return true;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void initToolbar() {
		// The library's own toolbar id is tried first, then the id found by reflection; a layout
		// with neither leaves toolbar null and the setup is skipped.
		toolbar = findViewById(R.id.toolbar);

		if (toolbar == null) {
			toolbar = findViewById(getToolbarResId());
		}

		if (toolbar == null) {
			return;
		}
		// The hook runs before setSupportActionBar, so subclasses can change the toolbar before it
		// becomes the action bar.
		onSetupToolbar(toolbar);

		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// OnSingleClickListener is used so the navigation icon acts as the back button,
				// routed through onBackPressed.
				onBackPressed();
			}
		});
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		View lineTitleBar = findViewById(R.id.title_bar_line);
		// On KitKat and below, the divider line stands in for the elevation shadow that those
		// versions lack.
		if (lineTitleBar != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			lineTitleBar.setVisibility(View.VISIBLE);
		}
		//5.0滚动toolbar下拉阴影
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && toolbar.getParent() instanceof AppBarLayout
				&& shouldShowToolbarElevation()) {
			AppBarLayout abl = (AppBarLayout) toolbar.getParent();
			// The empty state set matches every state, so the AppBarLayout animates the title bar
			// line's elevation to 2 dp in 1 ms in all states.
			StateListAnimator stateListAnimator = new StateListAnimator();

			stateListAnimator.addState(new int[]{}, ObjectAnimator.ofFloat(lineTitleBar, "elevation",
					Utils.dp2px(2)).setDuration(1));

			abl.setStateListAnimator(stateListAnimator);

		}

		if (!shouldShowToolbarElevation()) {
			// When the shadow is turned off, API 21+ clears the appbar elevation while older
			// versions hide the toolbar line.
			if (SDKUtils.getSdkVersion() >= 21) {
				AppBarLayout abl = findViewById(R.id.appbar);
				if (abl != null) {
					abl.setElevation(0);
				}
			} else {
				View lineToolbar = findViewById(R.id.toolbar_line);
				if (lineToolbar != null) {
					lineToolbar.setVisibility(View.GONE);
				}
			}
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PelvaraLog.debug(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// These request codes return from the permission settings screens; re-running the chain
		// checks the next permission or reaches the granted hook.
		case 1880:
		case 1882:
        case 1881:
            // 无论用户有没有开启权限，再走一遍流程。
           showDrawOverlayDialogAll();
			break;
		default:
			break;
		}
	}

    /**
     * 无论用户有没有开启权限，只要细化权限有一个没开启就提示
     */
    public void showDrawOverlayDialogAll() {
        // The battery check runs only when a PowerManager service is available. At most one dialog
        // is shown per call, in the order battery, overlay, then lock screen; a check whose dialog
        // was already shown is skipped, so the hook below runs once every check is either passed
        // or already prompted.
        PowerManager pm = (PowerManager) getSystemService(android.content.Context.POWER_SERVICE);
        if (pm != null && !LockScreenPermissionUtil.isIgnoringBatteryOptimizations(this) && !batteryDialogShown) {
            batteryDialogShown = true;
            new AlertDialog.Builder(this)
                    .setTitle("权限申请")
                    .setMessage("日程提醒需要电池优化白名单权限，请开通")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LockScreenPermissionUtil.requestIgnoreBatteryOptimizations(BaseActivity.this);
                        }
                    }
                    ).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
            return;
        }

        if (!LockScreenPermissionUtil.hasOverlayPermission(this) && !overlayDialogShown) {
            overlayDialogShown = true;
            new AlertDialog.Builder(this)
                    .setTitle("权限申请")
                    .setMessage("日程提醒需要系统悬浮窗权限，请开通")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    LockScreenPermissionUtil.requestOverlayPermission(BaseActivity.this);
                                }
                            }
                    ).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
            return;
        }

        if (!LockScreenPermissionUtil.hasLockScreenPermission(this) && !autoStartDialogShown) {
            autoStartDialogShown = true;
            new AlertDialog.Builder(this)
                    .setTitle("权限申请")
                    .setMessage("日程提醒需要自启动/后台弹窗/锁屏显示权限，请到 权限管理->其他权限 开通")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    LockScreenPermissionUtil.openAppDetailsSettings(BaseActivity.this);
                                }
                            }
                    ).setNegativeButton("取消", null).show();
            return;
        }

        // Reached only when none of the three checks showed a dialog in this call.
        onOverlayPermissionsGranted();
    }

    protected void onOverlayPermissionsGranted() {

    }

	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
			// The soft keyboard is hidden after the back navigation; any exception is logged, not
			// thrown.
			Utils.hideSoftInput(this);
		} catch (Exception e) {
			PelvaraLog.error("Activity", "onBackPressed", e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PelvaraLog.debug(TAG, "onCreate");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelvara.oa.action.exitapp");
        // Paired with the unregister in onDestroy; the receiver stays live for the whole lifetime
        // of the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(exitAppReceiver, filter);
		PelvaraAgent.onActivityCreate(this);
	}

    protected boolean onOptionsItemSingleSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Taps within 600 ms of the last handled one skip the subclass hook and go straight to
        // super. Example: a tap at 10000 is handled, one at 10400 (gap 400) is not, and one at
        // 10700 (gap 700 from the last handled tap) is.
        long nowTime = System.currentTimeMillis();
        // make sure the delta time is over 600ms
        if (nowTime - lastOptionsItemTime > 600) {
            lastOptionsItemTime = nowTime;
            // The subclass hook takes priority; super runs only if the hook returns false.
            return onOptionsItemSingleSelected(item) || super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onDestroy() {
		PelvaraAgent.onActivityDestroy(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitAppReceiver);
		PelvaraRestClient.cancelRequests(this);
		PelvaraLog.debug(getClass().getSimpleName(), "onDestory");
		EventBus.getDefault().unregister(this);

		// The dialog is dismissed only when its state is not 1, the same value that showDialog
		// requires before showing it.
		if (progressDialog != null && progressDialog.getState() != 1) {
			progressDialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PelvaraAgent.onActivityPause(this);
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		// Both arguments are ignored and the push_left pair is always used, which is why
		// startActivityForResult calls super directly for the zoom transition.
		super.overridePendingTransition(ContextUtil.getAnimId("push_left_in"),
                ContextUtil.getAnimId("push_left_out"));
	}

	public void setBooleanIsSearch(boolean mBooleanIsSearch) {
		this.mBooleanIsSearch = mBooleanIsSearch;
	}

	public void showDialog() {
		showDialog(getResources().getString(R.string.please_wait));
	}

	public void showDialog(long delay) {
		showDialog(getResources().getString(R.string.please_wait), delay);
	}

	public void showDialog(String message) {
		showDialog(message, 0L);
	}

	public void showDialog(String message, long delay) {
		// The dialog is created once and reused; later calls only change its message and show it
		// again.
		if (progressDialog == null) {
			progressDialog = new DelayProgressDialog(this);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);

		}
		// An empty or null message falls back to the please-wait string.
		if (!TextUtils.isEmpty(message)) {
			progressDialog.setMessage(message);
		} else {
			progressDialog.setMessage(getResources().getString(R.string.please_wait));
		}

		// The dialog is shown, after the given delay, only when the activity is not finishing and
		// the dialog's state is 1.
		if (!isFinishing() && progressDialog.getState() == 1) {
			progressDialog.showDelayed(delay);
		}

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	public void showToast(int msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

    /**
     * toggle soft-input
     */
    protected void toggleSoftInput(){
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// The transition is chosen after the launch; mBooleanIsSearch is one-shot, so only the
		// next launch after setBooleanIsSearch(true) gets the zoom pair.
		super.startActivityForResult(intent, requestCode);
		if (customTransitionEnabled) {
			// With custom transitions on, the animation pair is posted on the default EventBus and
			// no transition is applied here.
			sNeedSpecAnim = true;
			if (mBooleanIsSearch) {
				mBooleanIsSearch = false;
				EventBus.getDefault()
						.post(new OverridePendingTransitionEvent(
								ContextUtil.getAnimId("zoomin"), ContextUtil.getAnimId("alphaout")));
			} else {
				EventBus.getDefault()
						.post(new OverridePendingTransitionEvent(ContextUtil
                                .getAnimId("push_left_in"), ContextUtil.getAnimId("push_left_out")));
			}
		} else {
			if (mBooleanIsSearch) {
				mBooleanIsSearch = false;
				// This calls super directly, because this class's own overridePendingTransition
				// would replace the zoom pair with push_left.
				super.overridePendingTransition(
						ContextUtil.getAnimId("zoomin"), ContextUtil.getAnimId("alphaout"));
			} else {
				super.overridePendingTransition(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("push_left_out"));
			}
		}
	}

}
