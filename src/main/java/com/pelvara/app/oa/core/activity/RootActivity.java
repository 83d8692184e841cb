/*
 * Base activity that wraps each content view in a RootView with a full-screen CoverLayout overlay
 * on top. On that base it adds shared UI: one reusable title/content dialog, a delayed loading
 * dialog tied to an optional AsyncTask, toasts, a toolbar with up navigation, and slide
 * transitions on start and finish. setContentView must run before the overlay can attach, because
 * createOverlay adds it to rootView. A local broadcast with the exit action finishes every live
 * instance. onDestroy unregisters that receiver, cancels requests and the task, and closes the
 * loading dialog. Voice results are inserted at the cursor of whichever EditText holds focus.
 */
package com.pelvara.app.oa.core.activity;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.VoiceDelegate;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.DelayProgressDialog;
import com.pelvara.design.dialog.TitleContentDialog;
import com.pelvara.design.view.CoverLayout;
import com.pelvara.design.view.RootView;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.calrovel.wbg.ContextUtil;

public class RootActivity extends AppCompatActivity {

    /**
     * Container built in setContentView that holds the inflated content with the cover layer above
     * it; this, not the caller's view, is what is handed to the framework.
     */
    private RootView rootView;
    protected VoiceDelegate voiceDelegate;

    protected Toolbar toolbar;

    /**
     * Built once and moved into each new rootView; it stays GONE until showOverLay.
     */
    private CoverLayout coverLayout; //覆盖层
    /**
     * Whether a first back press may hide the overlay; set on each showOverLay call and read only
     * in onKeyDown, separate from the CoverLayout's own canCancle flag.
     */
    private boolean overlayCancelable;

    /**
     * Only one title dialog is tracked; showDialog replaces it with a new instance on every call.
     */
    private TitleContentDialog titleDialog;

    /**
     * Created lazily on the first showLoading and reused after that; its title is set only at
     * creation, so a later message passed to showLoading does not change it.
     */
    private DelayProgressDialog loadingDialog;

    /**
     * Optional task tied to this screen: it is cancelled when the loading dialog is dismissed
     * while the task still runs, and again in onDestroy.
     */
    private AsyncTask asyncTask;

    /**
     * LOG标签
     */
    public String TAG = getClass().getSimpleName();

    /**
     * 退出广播接收者
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The null check means a broadcast that carries no action is ignored instead of
            // throwing.
            if (action != null && action.equals("com.pelvara.oa.action.exitapp")) {
                finish();
            }
        }
    };

    /**
     * Set at the start of onDestroy so that showLoading refuses to open a dialog on an activity
     * being torn down.
     */
    private boolean destroyed;

    private void initOverlay() {
        createOverlay();
    }

    /**
     * 创建覆盖层
     */
    private void createOverlay() {
        // The first call builds the overlay hidden; later calls (from a second setContentView)
        // detach it from its old parent first, since a view can have only one parent and addView
        // would throw otherwise.
        if (coverLayout == null) {
            coverLayout = new CoverLayout(this, true);
            coverLayout.setVisibility(View.GONE);
        } else if (coverLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) coverLayout.getParent()).removeView(coverLayout);
        }
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Added after the content, so it is drawn above it and covers the whole screen.
        rootView.addView(coverLayout, params);
    }

    public void dismissDialog() {
        if (isShowingDialog())
            titleDialog.dismiss();
    }

    /**
     * Skipped while finishing; finish() calls this before super.finish(), while isFinishing() is
     * still false, so the dismiss there does run.
     */
    public void dismissLoading() {
        if (isFinishing())
            return;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Hides the overlay but keeps its children and resets its cancel flag to true; showOverLay
     * clears the children the next time.
     */
    public void dismissOverLay() {
        if (coverLayout == null)
            return;
        coverLayout.setVisibility(View.GONE);
        coverLayout.canCancle(true);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }

    @Override
    public void finish() {
        // Dialogs are closed before super.finish() because both helpers return early once
        // isFinishing() is true.
        if (isLoadingShowOrPending()) {
            dismissLoading();
        }
        if (isShowingDialog())
            titleDialog.dismissInternal();
        Utils.hideSoftInput(this);
        super.finish();
        // The push_right pair plays as the closing animation; ContextUtil resolves the ids by
        // resource name.
        super.overridePendingTransition(
                ContextUtil.getAnimId("push_right_in"),
                ContextUtil.getAnimId("push_right_out"));
    }

    @Override
    public void finishActivity(int requestCode) {
        // Same closing animation as finish(), for an activity closed by its request code.
        super.finishActivity(requestCode);
        super.overridePendingTransition(
                ContextUtil.getAnimId("push_right_in"),
                ContextUtil.getAnimId("push_right_out"));
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    /**
     * 判断 Loading 是否已显示或等待显示
     */
    public boolean isLoadingShowOrPending() {
        // 状态 1 表示既未显示也未等待显示
        return loadingDialog != null && loadingDialog.getState() != 1 && !isFinishing();
    }

    /**
     * Also false once finishing, so dismissDialog and finish() leave the dialog of a closing
     * screen alone.
     */
    public boolean isShowingDialog() {
        return titleDialog != null && titleDialog.isShowing() && !isFinishing();
    }

    /**
     * isShown is true only when the overlay and all its ancestors are visible and it is attached
     * to a window.
     */
    public boolean isShowingOverlay() {
        return coverLayout != null && coverLayout.isShown();
    }

    /**
     * 获取当前获取焦点的输入框
     */
    protected EditText getFocusedEditText() {
        // Returns null when nothing has focus or the focused view is not a text field.
        View view = getCurrentFocus();
        if (view instanceof EditText) {
            return (EditText) view;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        //捕获一下异常
        try {
            super.onBackPressed();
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
        // Registered with the local manager, so only in-process broadcasts sent through
        // LocalBroadcastManager reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, filter);
        //页面统计
        PelvaraAgent.onActivityCreate(this);

        // Init Voice Helper
        voiceDelegate = new VoiceDelegate(this);
        voiceDelegate.setCallback(new VoiceDelegate.OnVoiceCallback() {
            @Override
            public void onResult(String message) {
                // Empty results are dropped; otherwise the text goes in at the selection start.
                // For example, with the cursor after "ab" in "abcd", "X" gives "abXcd". A selected
                // range is not replaced, and with no focused EditText the result is lost.
                if (TextUtils.isEmpty(message)) return;
                EditText focused = getFocusedEditText();
                if (focused != null) {
                    int selection = focused.getSelectionStart();
                    focused.getText().insert(selection, message);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Set first so that anything running during teardown already sees the activity as
        // destroyed.
        destroyed = true;
        //取消广播监听
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        // Cancels the HTTP requests the client associates with this activity.
        PelvaraRestClient.cancelRequests(this);
        //页面统计
        PelvaraAgent.onActivityDestroy(this);
        // cancel(true) also allows the task's worker thread to be interrupted.
        if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            asyncTask.cancel(true);
        }
        // Unlike isLoadingShowOrPending, this does not check isFinishing, so the dialog is
        // dismissed even while the activity finishes.
        if (loadingDialog != null && loadingDialog.getState() != 1) {
            loadingDialog.dismiss();
        }
        if (voiceDelegate != null) {
            voiceDelegate.cancelPendingMessages();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Final, so subclasses handle keys through onChildKeyDown. A first back press (repeat
        // count 0) is always consumed while the overlay shows, even when it cannot be cancelled,
        // so the screen never closes behind an overlay. Repeats of a held back key fall to the
        // else branch.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isShowingOverlay()) {
                if (overlayCancelable)
                    dismissOverLay();
                return true;
            }
            // Reached only when no overlay shows; returning false leaves back handling to
            // super.onKeyDown.
            if (onChildKeyDown(KeyEvent.KEYCODE_BACK, event))
                return true;
        } else if (onChildKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    //子类重写这个方法处理按键
    public boolean onChildKeyDown(int keyCode, KeyEvent event) {
        // The default handles nothing, so every key goes on to the framework.
        return false;
    }

    /**
     * Subclasses return false to keep the app bar flat; only initToolbar reads this.
     */
    protected boolean isElevationEnabled() {
        return true;
    }

    protected void initToolbar() {
        // The layout must contain R.id.toolbar, since the listener is set on it without a null
        // check.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The navigation icon goes through onBackPressed, so it closes the screen just as the back
        // key does, including its exception guard.
        toolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });

        // Clears the title that the action bar would otherwise show from the activity.
        setTitle("");
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        View line = findView(R.id.title_bar_line);
        // On KitKat and older the divider line is shown instead, because elevation shadows need
        // Lollipop.
        if (line != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            line.setVisibility(View.VISIBLE);
        }

        // Pins a 2dp elevation with a StateListAnimator whose single empty state set matches every
        // state, so AppBarLayout's default animator no longer changes it; the 1 ms duration makes
        // the change effectively instant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && toolbar.getParent() instanceof AppBarLayout
                && isElevationEnabled()) {
            AppBarLayout bar = (AppBarLayout) toolbar.getParent();
            StateListAnimator stateListAnimator = new StateListAnimator();
            stateListAnimator.addState(new int[0], ObjectAnimator.ofFloat(bar, "elevation", Utils.dp2px(2.0F)).setDuration(1L));
            bar.setStateListAnimator(stateListAnimator);
        }
    }

    /**
     * 重写 {@link android.app.Activity#setContentView(int)}, 以适配 {@link CoverLayout}
     */
    @Override
    public void setContentView(int layoutResId) {
        // Inflated with a null parent, so layout_* attributes on the layout's root are ignored;
        // the View overload then places the view in a RootView.
        View contentView = getLayoutInflater().inflate(layoutResId, null);
        setContentView(contentView);
    }

    public void setTask(AsyncTask asyncTask) {
        this.asyncTask = asyncTask;
    }

    /**
     * 重写 {@link android.app.Activity#setContentView(View)}, 以适配 {@link CoverLayout}
     */
    @Override
    public void setContentView(View view) {
        // Each call builds a fresh RootView, and initOverlay moves the existing overlay into it.
        rootView = new RootView(this);
        rootView.addView(view, new RootView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        initOverlay();
        super.setContentView(rootView);
    }

    public void showDialog(String title, boolean cancelable, String content, String positiveButtonTitle, OnSingleClickListener positiveClickListener) {
        showDialog(title, cancelable, content, positiveButtonTitle, positiveClickListener, null, null);
    }

    public void showLoading() {
        showLoading("\u52a0\u8f7d\u4e2d...");
    }

    /**
     * overlayCancelable governs the back key through onKeyDown, while canCancel goes to the
     * CoverLayout itself. Old children are removed, so one overlay view shows at a time.
     */
    public void showOverLay(View view, RelativeLayout.LayoutParams lp, boolean overlayCancelable, boolean canCancel) {
        this.overlayCancelable = overlayCancelable;
        // This branch uses rootView, so setContentView must already have run.
        if (coverLayout == null) {
            initOverlay();
        } else {
            coverLayout.removeAllViews();
        }
        coverLayout.canCancle(canCancel);
        coverLayout.addView(view, lp);
        coverLayout.setVisibility(View.VISIBLE);
    }

    public void showToast(@StringRes int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The push_left pair is the opening counterpart of the push_right pair used on finish.
        super.startActivityForResult(intent, requestCode);
        super.overridePendingTransition(
                ContextUtil.getAnimId("push_left_in"),
                ContextUtil.getAnimId("push_left_out"));
    }

    /**
     * 弹出自定义dialog
     *
     * @param title                 dialog的title
     * @param cancelable            是否能cancel
     * @param contentView           显示的自定义布局
     * @param positiveButtonTitle   确定按钮的文字
     * @param positiveClickListener 确定按钮的点击事件
     * @param negativeButtonTitle   取消按钮的文字
     * @param negativeClickListener 取消按钮的点击事件
     */
    public void showDialog(String title, boolean cancelable, View contentView, String positiveButtonTitle, OnSingleClickListener positiveClickListener,
                           String negativeButtonTitle, OnSingleClickListener negativeClickListener) {
        // A visible dialog is dismissed before the field is replaced, so the old instance does not
        // stay on screen with no reference to it.
        if (isShowingDialog())
            dismissDialog();
        Utils.hideSoftInput(this);
        if (isShowingDialog())
            titleDialog.dismiss();
        // A new dialog on every call; the negative title and listener may be null, which is what
        // the shorter overloads pass.
        titleDialog = new TitleContentDialog(this);
        titleDialog.setTitleText(title);
        titleDialog.setContentView(contentView);
        titleDialog.setCancelable(cancelable);
        titleDialog.setPositiveButton(positiveButtonTitle, positiveClickListener);
        titleDialog.setNegativeButton(negativeButtonTitle, negativeClickListener);
        titleDialog.show();
    }

    public void showDialog(String title, boolean cancelable, String message, String positiveButtonTitle, OnSingleClickListener positiveClickListener,
                           String negativeButtonTitle, OnSingleClickListener negativeClickListener) {
        // Wraps the plain message in a centered TextView with 1.2 line spacing and a size given in
        // pixels from dp2px, then reuses the View overload.
        TextView messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.parseColor("#4a4a4a"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.dp2px(15.0F));
        messageView.setLineSpacing(0, 1.2f);
        messageView.setText(message);
        showDialog(title, cancelable, messageView, positiveButtonTitle, positiveClickListener, negativeButtonTitle, negativeClickListener);
    }

    public void showLoading(String message) {
        Utils.hideSoftInput(this);
        // A dialog that is already shown or waiting to show is left alone, so repeated calls do
        // not stack loadings.
        if (isLoadingShowOrPending() || isActivityDestroyed())
            return;
        if (loadingDialog == null) {
            loadingDialog = new DelayProgressDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setTitle(message);
        }
        // Set on every call, and it reads the asyncTask field at dismiss time: dismissing the
        // loading for any reason cancels a task that still runs, which ties the task's life to the
        // dialog.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    asyncTask.cancel(true);
                    asyncTask = null;
                }
            }
        });
        // With touch outside disabled, a cancel comes from the back key and goes through
        // dismissLoading.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissLoading();
            }
        });
        // 延迟显示
        loadingDialog.showDelayed();
    }

    public void showToast(@NonNull String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 弹出自定义dialog
     *
     * @param title                 dialog的title
     * @param cancelable            是否能cancel
     * @param contentView           显示的自定义布局
     * @param positiveButtonTitle   确定按钮的文字
     * @param positiveClickListener 确定按钮的点击事件
     */
    public void showDialog(String title, boolean cancelable, View contentView, String positiveButtonTitle, OnSingleClickListener positiveClickListener) {
        showDialog(title, cancelable, contentView, positiveButtonTitle, positiveClickListener, null, null);
    }
}
