/*
 * Runs the attendance punch screen and wires two helpers to its views. onCreate reloads account
 * and network settings, then creates an AttendanceDelegate, which holds login, schedule, server
 * time and offline-punch state, and an AttendanceMapDelegate, which locates the device and draws
 * the map. The delegates call back into the public methods here (onArrangement, onPunchDoFinish,
 * onNetError, onTimeRefresh, onOfflineModeChange) to update the ButterKnife-bound views. The punch
 * button starts disabled. refreshView enables it once both a login and a span arrive, and
 * onPunchDoFinish enables it again after each punch attempt. Between onCreate and onDestroy the
 * activity is registered on EventBus, and upload results arriving there trigger a reload of login
 * info.
 */
package com.pelvara.app.oa.attendance.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.adapter.ArrangementAdapter;
import com.pelvara.app.oa.attendance.dialog.MySigninMesgDialog;
import com.pelvara.app.oa.attendance.event.UploadResultEvent;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.AttendanceSpan;
import com.pelvara.app.oa.attendance.model.SimpleResult;
import com.pelvara.app.oa.attendance.utils.AttendanceSignInUtils;
import com.pelvara.app.oa.attendance.utils.SingInLogUtil;
import com.pelvara.app.oa.core.db.DBHelper;
import com.pelvara.app.oa.core.dialog.ChangeMapDialog;
import com.pelvara.app.oa.core.dialog.LocationFailedTipsDialog;
import com.pelvara.app.oa.core.dialog.ProgressIndicatorDialog;
import com.pelvara.app.oa.webactivity.AttendanceWebActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.EmulatorDetector;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

/**
 * Implements ChangeMapDialog.OnItemClickListener so the map-type dialog reports the user's choice
 * back through onItemClick.
 */
public class AttendanceActivity extends BaseActivity implements ChangeMapDialog.OnItemClickListener {

    private LocationFailedTipsDialog locationFailedTipsDialog;
    private ProgressIndicatorDialog loadingDialog;
    private ChangeMapDialog changeMapDialog;
    /**
     * Rebuilt on every showFailedString call because its message is fixed when it is constructed.
     */
    private ProgressIndicatorDialog failedTipsDialog;
    /**
     * Shared with AttendanceDelegate; each appendLog here is followed by flushLog.
     */
    private SingInLogUtil signInLogUtil;

    private AttendanceMapDelegate mapDelegate;
    private AttendanceDelegate attendanceDelegate;

    @BindView(R.id.mSignText)
    TextView mSignText;
    @BindView(R.id.signBtn)
    RelativeLayout mSignBtn;
    @BindView(R.id.mSwitchMapText)
    TextView mSwitchMapText;
    @BindView(R.id.switch_map_img)
    ImageView mSwitchMapImage;
    /**
     * Its visibility is the screen's map state: VISIBLE means the map is closed and the info panel
     * is shown, and GONE means the map is open. refreshView and onPunchDoFinish read it before
     * showing panel-only views.
     */
    @BindView(R.id.mask_layout)
    View mMaskView;
    @BindView(R.id.map_container)
    FrameLayout mMapContainer;
    @BindView(R.id.mTextViewLastTime)
    TextView mTextViewLastTime;
    @BindView(R.id.result_upload_btn)
    TextView mResultUploadBtn;
    @BindView(R.id.mDay)
    TextView mDay;
    @BindView(R.id.mSignspanView)
    LinearLayout mSignspanView;
    @BindView(R.id.mLastPunchView)
    View mLastPunchView;

    @BindView(R.id.mHelpBtn)
    ImageView mHelpBtn;
    @BindView(R.id.mChangeMapBtn)
    ImageView mChangeMapBtn;
    @BindView(R.id.recyclerview) RecyclerView mRecyclerView;
    @BindView(R.id.mSignSpanTitle) TextView mSignSpanTitle;
    @BindView(R.id.mSignSpan) TextView mSignSpan;
    @BindView(R.id.user_bottom_bar) ImageView mUserBottomBar;
    @BindView(R.id.admin_bottom_bar) LinearLayout mAdminBottomBar;
    @BindView(R.id.mEmpty_view) EmptyView mEmptyView;
    @BindView(R.id.mCurTime)
    TextView mCurTime;
    @BindView(R.id.mWifiInfo)
    LinearLayout mWifiInfo;
    @BindView(R.id.mReposition)
    ImageView mReposition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Account, network environment and database are set up before the layout and delegates, so
        // the delegates' requests see current settings.
        Account.reInit();
        NetConstants.reapplyEnv();
        DBHelper.getInstance();
        setContentView(R.layout.attendence_activity);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("考勤");
        signInLogUtil = new SingInLogUtil(this);
        loadingDialog = new ProgressIndicatorDialog(this, R.drawable.loading, getString(R.string.please_wait), true);
        loadingDialog.setCanceledOnTouchOutside(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Disabled until refreshView has both a login and a span, so a punch cannot start before
        // the schedule is known.
        mSignBtn.setEnabled(false);

        // Views and the loading dialog are ready before either delegate is created, so the
        // callbacks here have what they touch.
        attendanceDelegate = new AttendanceDelegate(this, signInLogUtil);
        attendanceDelegate.loadLocalState();

        mapDelegate = new AttendanceMapDelegate(this, mMapContainer);
        mapDelegate.startLocating();

        checkEmulator();
    }

    /**
     * The detector's result is posted through runOnUiThread because the dialog must be built on
     * the main thread. For an emulator, a non-cancelable dialog shows the detector's check info,
     * and its only button finishes the activity. Otherwise nothing happens.
     */
    private void checkEmulator() {
        EmulatorDetector.with(this).detect(new EmulatorDetector.OnEmulatorDetectorListener() {
            @Override
            public void onDetected(final boolean isEmulator) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isEmulator) {
                            new AlertDialog.Builder(AttendanceActivity.this)
                                    .setTitle("虚拟机不能执行此功能，请截图联系管理员")
                                    .setCancelable(false)
                                    .setMessage(EmulatorDetector.with(AttendanceActivity.this).getCheckInfo())
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }).create().show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attendance, menu);
        // The remind item is also the anchor for the first-run guide in showFirstTimeGuide, and
        // onOptionsItemSelected handles it.
        menu.findItem(R.id.remind).setVisible(true);
        return true;
    }

    /**
     * Releases the map, notifies the delegate that the page is left, dismisses the location tips
     * dialog and ends the EventBus registration made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapDelegate != null) {
            mapDelegate.destroyMap();
        }
        if (null != attendanceDelegate) {
            attendanceDelegate.onPageLeave();
        }
        if (null != locationFailedTipsDialog) {
            locationFailedTipsDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    private void openSummary() {
        AttendanceLogin login = attendanceDelegate.getLoginInfo();
        // Without a token and a company id nothing opens, and the user gets no message.
        if (login != null && login.getAccess_token() != null && login.getCompany_id() != null) {
            String url = AttendanceDayStatistcActivity.spliceH5Url(login, "/summary.html?identity=mine&type=record");
            AttendanceWebActivity.loadUrl(AttendanceActivity.this, url);
        }
    }

    /**
     * Uses the activity's private preferences with a default of true, so the guide shows on first
     * load only. The flag is written false right after showing. refreshView calls this on every
     * refresh, even when login is null.
     */
    private void showFirstTimeGuide() {
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        boolean isFirstTime = sharedPreferences.getBoolean("first_time_load_kaoqin", true);
        if (isFirstTime) {
            UserGuideWindow.Builder builder = new UserGuideWindow.Builder(this);
            builder.addGuideView(toolbar.findViewById(R.id.remind), 1, getString(R.string.guide_kaoqin_remind));
            builder.build().show();
            sharedPreferences.edit().putBoolean("first_time_load_kaoqin", false).apply();
        }
    }


    private void toggleMapView () {
        // Does nothing until login info has loaded, because both branches read the login.
        if (attendanceDelegate.getLoginInfo() == null)
            return;

        mapDelegate.ensureMapView();
        // GONE means the map is open, so this branch closes it and restores the info panel. The
        // admin and user bottom bars are chosen by the admin flag, and the upload button shows
        // only when an offline punch is pending.
        if (mMaskView.getVisibility() == View.GONE) {
            mMaskView.setVisibility(View.VISIBLE);

            mHelpBtn.setVisibility(View.GONE);
            mChangeMapBtn.setVisibility(View.GONE);
            if (attendanceDelegate.getLoginInfo() != null && attendanceDelegate.getLoginInfo().ifShowInfo()) {
                mLastPunchView.setVisibility(View.VISIBLE);
            }
            mAdminBottomBar.setVisibility(attendanceDelegate.getLoginInfo().isAdmin()?View.VISIBLE:View.GONE);
            mUserBottomBar.setVisibility(!attendanceDelegate.getLoginInfo().isAdmin() && attendanceDelegate.getLoginInfo().ifShowInfo() ? View.VISIBLE : View.GONE);
            mResultUploadBtn.setVisibility(attendanceDelegate.hasOfflinePunch() ? View.VISIBLE : View.GONE);
            mReposition.setVisibility(View.GONE);
            mSignspanView.setVisibility(View.VISIBLE);
            mDay.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mSwitchMapText.setText("查看地图");
            mSwitchMapImage.setImageResource(R.drawable.attend_showmap_bg);

        } else {
            // Opening the map hides the panel views. mSignspanView uses INVISIBLE rather than
            // GONE, so it keeps its layout space.
            mMaskView.setVisibility(View.GONE);
            mHelpBtn.setVisibility(View.VISIBLE);
            mChangeMapBtn.setVisibility(View.VISIBLE);
            mReposition.setVisibility(View.VISIBLE);

            mSignspanView.setVisibility(View.INVISIBLE);
            mLastPunchView.setVisibility(View.GONE);
            mDay.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mResultUploadBtn.setVisibility(View.GONE);

            mSwitchMapText.setText("关闭地图");
            mSwitchMapImage.setImageResource(R.drawable.attend_closemap_bg);
        }
    }

    /**
     * Called through onArrangement. If either argument is null, it returns after the guide check
     * and the punch button keeps its state.
     */
    private void refreshView(AttendanceLogin login, AttendanceSpan span) {
        showFirstTimeGuide();

        if (login == null || span == null)
            return;

        mSignBtn.setEnabled(true);
        mEmptyView.setVisibility(View.GONE);

        //用于离线上传结果按钮改成样式
        if (!login.ifShowInfo()) {
            // When ifShowInfo is false, the upload button is restyled as a plain centred button
            // with a bottom margin of 2dp, converted to pixels.
            mResultUploadBtn.setBackgroundResource(R.drawable.kaoqin_latest_time_bg_selecter);
            mResultUploadBtn.setTextColor(getResources().getColor(R.color.color_666666));
            mResultUploadBtn.setPadding(0, 0, 0, 0);
            mResultUploadBtn.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mResultUploadBtn.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, Utils.dp2px(2.0F));
            mResultUploadBtn.setLayoutParams(layoutParams);
        }

        long timestamp = attendanceDelegate.getServerTimeMillis();
        // A server time of 0 means no time is known yet, so a placeholder is shown instead of a
        // date.
        if (timestamp == 0L) {
            mDay.setText("--:--");
        } else {
            mDay.setText(String.format("%s %s", DateUtils.formatDate(timestamp), DateUtils.getWeekDay(timestamp)));
        }

        // 显示最近一次打卡时间
        if (login.ifShowInfo() && mMaskView.getVisibility() == View.VISIBLE) {
            mLastPunchView.setVisibility(View.VISIBLE);
            long lastTime = StringUtils.toLong(attendanceDelegate.getOfflineTimestamp());

            if (lastTime != 0L) {
                mTextViewLastTime.setText(DateUtils.formatTime(lastTime));
            } else {
                long last_punch = span.last_punch;
                if (last_punch > 0L) {
                    mTextViewLastTime.setText(DateUtils.formatTime(last_punch));
                } else {
                    mTextViewLastTime.setText("--:--");
                }
            }
        } else {
            mLastPunchView.setVisibility(View.GONE);
        }

        // Same rule as in toggleMapView and onPunchDoFinish: the button needs both a pending
        // offline punch and a closed map.
        if (attendanceDelegate.hasOfflinePunch() && mMaskView.getVisibility() == View.VISIBLE) {
            mResultUploadBtn.setVisibility(View.VISIBLE);
        } else {
            mResultUploadBtn.setVisibility(View.GONE);
        }

        setTitle(attendanceDelegate.isOfflineMode() ? "考勤(离线)" : "考勤");
        mSignBtn.setVisibility(View.VISIBLE);

        // 隐藏wifi标记
        if (!span.isWIFI_GPS_BOTH() && !span.isONLY_WIFI()) {
            mWifiInfo.setVisibility(View.GONE);
        } else {
            mWifiInfo.setVisibility(View.VISIBLE);
        }

        // 显示打卡安排集合
        ArrangementAdapter adapter = new ArrangementAdapter(this, span.getTimeInfo(), span.isDayOff(), span.isNoArrangement(), login.ifShowInfo());
        mRecyclerView.setAdapter(adapter);

        // With an empty time list, the title and range are made INVISIBLE, so their space stays
        // reserved.
        if (!CollectionUtils.isEmpty(span.getTimeInfo())) {
            mSignSpan.setText(AttendanceSignInUtils.formatSignTimes(span));
            mSignSpanTitle.setText("打卡区间");
            mSignSpanTitle.setVisibility(View.VISIBLE);
            mSignSpan.setVisibility(View.VISIBLE);
        } else {
            mSignSpan.setVisibility(View.INVISIBLE);
            mSignSpanTitle.setVisibility(View.INVISIBLE);
        }

        // The admin flag takes priority. If the user is neither an admin nor has ifShowInfo, both
        // bars keep their current visibility.
        if (login.isAdmin()) {
            mAdminBottomBar.setVisibility(View.VISIBLE);
            mUserBottomBar.setVisibility(View.GONE);
        } else if (login.ifShowInfo()) {
            mAdminBottomBar.setVisibility(View.GONE);
            mUserBottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A single handler that dispatches on the clicked view's id.
     */
    @OnClick({R.id.mChangeMapBtn, R.id.mHelpBtn, R.id.signBtn,
            R.id.user_bottom_bar,R.id.myAttend, R.id.mExceptAttend,
            R.id.mLastPunchView, R.id.mSwitchMap, R.id.mManageAttend, R.id.mReposition, R.id.mWifiInfo })
    void click(View view) {

        if (view.getId() == R.id.mChangeMapBtn) {
            if (changeMapDialog == null) {
                changeMapDialog = new ChangeMapDialog(this, this);
            }
            // The dialog is created once and reused, and the current map type is read from
            // mapDelegate before each showing. The isFinishing check keeps a dialog from opening
            // on an activity that is closing.
            changeMapDialog.setMapType(mapDelegate.getRange());
            if (!isFinishing()) {
                changeMapDialog.show();
            }
            PelvaraAgent.trackEvent("M10129");
        } else if (view.getId() == R.id.mHelpBtn) {
            showLocationFailedTipsDialog();
        } else if (view.getId() == R.id.signBtn) {
            // The click is logged and flushed before location is read, so it is recorded even if
            // the punch fails.
            signInLogUtil.appendLog("click");
            signInLogUtil.flushLog();

            // The button stays disabled with "打卡中" until an onPunchDoFinish overload resets it.
            mSignBtn.setEnabled(false);
            mSignText.setText("打卡中");
            if (mapDelegate != null) {
                double[] location = mapDelegate.getLocation();
                // The location is used only if exactly two values come back, passed as the first
                // and second coordinate. Any other length is logged and reset through
                // onPunchDoFinish(null, null), which shows no message.
                if (location.length == 2) {
                    attendanceDelegate.punch(location[0], location[1], mapDelegate.getPoi());
                } else {
                    signInLogUtil.appendLog("获取地理位置错误");
                    signInLogUtil.flushLog();
                    onPunchDoFinish(null, null);
                }
            } else {
                signInLogUtil.appendLog("mAttendanceMapDelegate is NULL");
                signInLogUtil.flushLog();
                onPunchDoFinish(null, null);
            }
        } else if (view.getId() == R.id.mLastPunchView) {
            openSummary();
        } else if (view.getId() == R.id.mSwitchMap) {
            toggleMapView();
        } else if(view.getId() == R.id.myAttend || view.getId() == R.id.user_bottom_bar) {
            openSummary();
        } else if(view.getId() == R.id.mExceptAttend) {
            // Opens day statistics for the login's timestamp, and only once login info has loaded.
            if (attendanceDelegate != null && attendanceDelegate.getLoginInfo() != null) {
                AttendanceDayStatistcActivity.startAction(this, attendanceDelegate.getLoginInfo().getTimestamp());
            }
        } else if (view.getId() == R.id.mReposition) {
            // 重定位
            mapDelegate.stopLocating();
        } else if (view.getId() == R.id.mManageAttend) {
            AttendanceSettingActivity.startAction(this);
        } else if (view.getId() == R.id.mWifiInfo) {
            AttendanceManagerActivity.startAction(this, 2);
        }
    }

    /**
     * Shows loading and uploads through the static AttendanceDelegate.uploadOfflinePunch. A
     * duplicate result is handled like success: the button hides, the local offline punch is
     * cleared and the arrangement is requested again. On any other result, only the loading dialog
     * closes.
     */
    @OnClick(R.id.result_upload_btn)
    void uploadLastPunch() {
        showLoading();
        AttendanceDelegate.uploadOfflinePunch(this, new Callback<SimpleResult>() {
            @Override
            public void call(SimpleResult simpleResult) {
                dismissLoading();
                if (simpleResult.isSuccess() || simpleResult.isDuplicate()) {
                    mResultUploadBtn.setVisibility(View.GONE);
                    if (mapDelegate != null) {
                        attendanceDelegate.clearOfflinePunch();
                        attendanceDelegate.requestArrangement(false);
                    }
                }
            }
        });
    }

    /**
     * Skipped while finishing. Exceptions from dismiss are swallowed, so a dialog whose window is
     * already gone does not crash the screen.
     */
    public void dismissLoading() {
        if (loadingDialog != null && !isFinishing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The map draws the span before the rest of the views are refreshed.
     */
    public void onArrangement(AttendanceLogin login, AttendanceSpan span) {
        mapDelegate.showSpan(span);
        refreshView(login, span);
    }

    /**
     * Error path of a punch. Any code other than the one handled below shows a toast only for a
     * non-empty message. With both arguments null, only the button is reset.
     */
    public void onPunchDoFinish(String code, String message) {
        mSignBtn.setEnabled(true);
        mSignText.setText("打卡");

        if ("1036".equals(code)) { // 已经打卡过了
            showPunchDialog("", getString(R.string.kaoqin_has_punched), 2,false);
        } else if (!TextUtils.isEmpty(message)) {
            App.showToast(message);
        }
    }

    /**
     * Same as the five-argument form with showSimpleSetting set to false.
     */
    public void onPunchDoFinish(String message, String spanTime, int punchType, boolean silent) {
        onPunchDoFinish(message, spanTime, punchType, false, silent);
    }

    /**
     * Success path of a punch. A non-empty message replaces the last-punch text, and the upload
     * button is recomputed with the same rule as refreshView.
     */
    public void onPunchDoFinish(String message, String time, int punchType, boolean showSimpleSetting, boolean silent) {
        mSignBtn.setEnabled(true);
        mSignText.setText("打卡");

        if (!TextUtils.isEmpty(message)) {
            mTextViewLastTime.setText(message);
        }

        mResultUploadBtn.setVisibility(attendanceDelegate.hasOfflinePunch() && mMaskView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        showPunchDialog(message, time, punchType, showSimpleSetting, silent);
    }

    /**
     * Hides the punch controls and shows the empty view. A tap on it requests login info again,
     * and the listener is replaced on each call.
     */
    public void onNetError() {
        mEmptyView.setVisibility(View.VISIBLE);
        mAdminBottomBar.setVisibility(View.GONE);
        mUserBottomBar.setVisibility(View.GONE);
        mSignBtn.setVisibility(View.GONE);
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attendanceDelegate != null) {
                    attendanceDelegate.requestLoginInfo();
                }
            }
        });
    }

    /**
     * Uses the same zero-means-unknown rule as the date in refreshView.
     */
    public void onTimeRefresh() {
        if (attendanceDelegate.getServerTimeMillis() == 0L) {
            mCurTime.setText("--:--");
        } else {
            mCurTime.setText(DateUtils.formatTime(attendanceDelegate.getServerTimeMillis()));
        }

    }

    /**
     * A dialog that is already showing is cancelled and replaced, so only the latest message is
     * visible.
     */
    public void showFailedString(String message) {
        if (failedTipsDialog == null) {
            failedTipsDialog = new ProgressIndicatorDialog(this, R.drawable.ic_exclamation_mark, message);
        } else {
            failedTipsDialog.cancel();
            failedTipsDialog = new ProgressIndicatorDialog(this, R.drawable.ic_exclamation_mark, message);
        }
        failedTipsDialog.showWithDuration(0);
    }

    public void showLoading() {
        if (loadingDialog != null && !isFinishing()) {
            try {
                loadingDialog.show();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Created lazily and reused; onDestroy dismisses it.
     */
    public void showLocationFailedTipsDialog() {
        if (locationFailedTipsDialog == null) {
            locationFailedTipsDialog = new LocationFailedTipsDialog(this);
        }
        if (!isFinishing()) {
            locationFailedTipsDialog.show();
        }
    }

    public void showPunchDialog(String message, String punchTimeText, final int punchType, boolean silent) {
        showPunchDialog( message, punchTimeText, punchType, false, silent);
    }

    /**
     * A new dialog is built for each punch. Unless silent is set, dismissing it shows a toast when
     * punchTimeText contains any of three result texts. In that case punchTimeText must not be
     * null, because contains is called on it.
     */
    public void showPunchDialog(String message, final String punchTimeText, final int punchType, boolean showSimpleSetting, final boolean silent) {
        MySigninMesgDialog signinMesgDialog = new MySigninMesgDialog(this, message, punchTimeText, punchType, showSimpleSetting);
        signinMesgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (silent) return;
                if (punchTimeText.contains(getString(R.string.kaoqin_notworkday))
                        || punchTimeText.contains("打卡成功")
                        || punchTimeText.contains(getString(R.string.kaoqin_no_punch))) {
                    showToast("最新打卡已记录");
                }
            }
        });
        if (!isFinishing()) {
            signinMesgDialog.show();
        }
    }

    @Override
    public void onItemClick(View v, int mapType) {
        // The choice is stored in mapDelegate first. Only types 1, 2 and 4 change the button icon,
        // and other values keep the current icon.
        mapDelegate.setRange(mapType);
        switch (mapType) {
            case 1:
                mChangeMapBtn.setImageResource(R.drawable.change_img_baidu_selector);
                break;
            case 2:
                mChangeMapBtn.setImageResource(R.drawable.change_img_gaode_selector);
                break;
            case 4:
                mChangeMapBtn.setImageResource(R.drawable.change_img_tencent_selector);
                break;
            default:
                break;
        }
        // changeMapDialog is non-null here because that dialog is what calls this method.
        changeMapDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the remind item is handled here, by opening the settings screen; other items go to
        // the superclass.
        if (item.getItemId() != R.id.remind){
            return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, AttendanceSettingsActivity.class));
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing and resuming are passed to the map so it follows the activity's lifecycle.
        if (mapDelegate != null) {
            mapDelegate.pauseMap();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapDelegate != null) {
            mapDelegate.resumeMap();
        }
    }

    public void onOfflineModeChange() {
        // Uses the same title rule as refreshView, so the offline marker updates without a full
        // refresh.
        setTitle(attendanceDelegate.isOfflineMode() ? "考勤(离线)" : "考勤");
    }

    /**
     * EventBus delivers UploadResultEvent here by the onEvent method name. The offline punch is
     * cleared only when the result is true. Login info is requested again on every event,
     * including a null one.
     */
    public void onEvent(UploadResultEvent event) {
        if (attendanceDelegate != null) {
            if (event != null && event.result) {
                attendanceDelegate.clearOfflinePunch();
            }
            attendanceDelegate.requestLoginInfo();
        }

    }
}
