/*
 * Lets the user switch the before-work and after-work attendance reminders on or off and choose
 * how many minutes ahead each one fires. On creation it binds the views and builds a 24-row minute
 * popup. It then fetches the current setting using the login cached under "cachekey_login". A
 * successful fetch fills the switches and labels and keeps a snapshot for later comparison. Switch
 * toggles and popup picks edit alertSetting in place, and pendingTarget records which reminder the
 * open popup edits. On back press the setting is sent to the server only if the fetch succeeded
 * and it differs from the snapshot, and a successful save reschedules the local reminders.
 */
package com.pelvara.app.oa.attendance.activity;

import android.animation.LayoutTransition;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.model.AttendanceAlertSetting;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.attendance.utils.AttendanceAlertUtil;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * 考勤设置页面
 * 1. 上班提醒
 * 2. 下班提醒
 */

public class AttendanceSettingsActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Also used as the request tag of the settings fetch.
     */
    public static final String TAG = AttendanceSettingsActivity.class.getSimpleName();

    /**
     * Says which reminder a popup selection applies to; with PICK_TARGET_NONE, onItemClick changes
     * nothing.
     */
    private static final int PICK_TARGET_NONE = 0;
    private static final int PICK_TARGET_BEFORE_WORK = 1;
    private static final int PICK_TARGET_AFTER_WORK = 2;
    @BindView(R.id.start_work_remind_switch)
    SwitchCompat mBeforeWorkSwitch;
    @BindView(R.id.start_work_remind_layout)
    LinearLayout mBeforeWorkLayout;
    @BindView(R.id.work_remind_text)
    TextView mBeforeWorkText;
    @BindView(R.id.off_work_remind_switch)
    SwitchCompat mAfterWorkSwitch;
    @BindView(R.id.off_work_remind_layout)
    LinearLayout mAfterWorkLayout;
    @BindView(R.id.off_work_remind_text)
    TextView mAfterWorkText;
    @BindView(R.id.container)
    LinearLayout mContainer;

    /**
     * Created in initData, so it must exist before onClick, onItemClick or hideMinutePicker run.
     */
    private ListPopupWindow minutePicker;
    /**
     * Working copy edited by the switches and the popup; it stays null until a fetch succeeds, so
     * every write to it is guarded.
     */
    private AttendanceAlertSetting alertSetting;
    /**
     * Set by any successful fetch; uploadRemindSettings sends nothing while it is false.
     */
    public boolean isSuccess;
    /**
     * Snapshot built from the fetched setting, compared with alertSetting before uploading.
     */
    private AttendanceAlertSetting originalSetting;

    /**
     * Written by onClick just before the popup opens, read by onItemClick when a row is chosen.
     */
    private int pendingTarget = PICK_TARGET_NONE;

    /**
     * The target is reset only when the popup was actually open.
     */
    private void hideMinutePicker() {
        if (minutePicker.isShowing()) {
            pendingTarget = PICK_TARGET_NONE;
            minutePicker.dismiss();
        }
    }

    private void loadRemindSettings() {
        // Without a cached login, no request is made and the page keeps its default 5-minute
        // labels.
        AttendanceLogin login = (AttendanceLogin) CacheManager.getInstance().getData("cachekey_login");
        if (login == null) {
            showToast("网络异常，无法获取提醒信息");
            return;
        }
        // The progress dialog opened here is closed in onFinish.
        showDialog();
        PelvaraRestClient.get(AttendanceNetUtils.getKaoqinBaseUrl() + "api/user/getremind")
                .tag(TAG)
                .param("access_token", login.getAccess_token())
                .param("company_id", login.getCompany_id())
                .cacheKey("cachekey_alertsetting")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new WbgResponseCallback<WbgResponse<AttendanceAlertSetting>>() {
                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(String errorCode, String errorDesc) {
                        showToast(errorDesc);
                    }

                    @Override
                    public void onSuccess(WbgResponse<AttendanceAlertSetting> response) {
                        alertSetting = response.data;
                        // The snapshot is taken before the switches are set below, because
                        // setChecked can run onCheckedChanged against the freshly loaded
                        // alertSetting.
                        originalSetting = AttendanceAlertSetting.build(alertSetting);
                        if (alertSetting != null) {
                            mBeforeWorkSwitch.setChecked(alertSetting.isBeforeWorkRemind());
                            mAfterWorkSwitch.setChecked(alertSetting.isAfterWorkRemind());
                            mBeforeWorkText.setText(String.format(getString(R.string.work_notification_before), alertSetting.getBefore_work_minutes()));
                            mAfterWorkText.setText(String.format(getString(R.string.off_work_notification_after), alertSetting.getAfter_work_minutes()));
                        }
                        // Marks the load as done even when the response carried no data.
                        isSuccess = true;
                    }
                });
    }

    private void uploadRemindSettings() {
        if (!isSuccess) {
            return;
        }
        // Unchanged settings send no request, so backing out without edits causes no network call.
        boolean isChanged = AttendanceAlertSetting.isSettingChanged(alertSetting, originalSetting);
        if (!isChanged) {
            return;
        }
        AttendanceLogin login = (AttendanceLogin) CacheManager.getInstance().getData("cachekey_login");
        if (login == null) {
            return;
        }
        // Sends the model's before_work and after_work values, not the minute getters used for the
        // labels.
        PelvaraRestClient.get(AttendanceNetUtils.getKaoqinBaseUrl() + "api/user/changeremind")
                .param("company_id", login.getCompany_id())
                .param("access_token", login.getAccess_token())
                .param("before_work", String.valueOf(alertSetting.getBefore_work()))
                .param("after_work", String.valueOf(alertSetting.getAfter_work()))
                .cacheKey("cachekey_alertsetting")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new WbgResponseCallback<WbgResponse<AttendanceAlertSetting>>() {
                    @Override
                    public void onError(String errorCode, String errorDesc) {
                        showToast(errorDesc);
                    }

                    @Override
                    public void onSuccess(WbgResponse<AttendanceAlertSetting> response) {
                        showToast("提醒设置更新成功");
                        // Local reminders are rescheduled only after the server accepts the
                        // change.
                        AttendanceAlertUtil.getInstance().scheduleRemind();
                    }
                });
    }

    private void showMinutePicker() {
        // Skips showing a window for an activity that is going away, and avoids reopening a popup
        // that is already visible.
        if (isFinishing() || minutePicker.isShowing()) {
            return;
        }
        minutePicker.show();
        // The list view exists only after show(), so it is styled afterwards.
        minutePicker.getListView().setScrollbarFadingEnabled(false);
        minutePicker.getListView().setBackgroundColor(Color.WHITE);
    }

    private void initData() {
        // Row i holds (i + 1) * 5, giving 24 choices: row 0 is "5" and row 23 is "120".
        String[] minutes = new String[24];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.valueOf((i + 1) * 5);
        }
        minutePicker = new ListPopupWindow(this);
        minutePicker.setHeight(Utils.dp2px(250.0F));
        minutePicker.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item, minutes));
        minutePicker.setOnItemClickListener(this);
    }

    private void initView() {
        ButterKnife.bind(this);
        setTitle(getString(R.string.attendance_notification));

        // Before Lollipop the switches get a transparent background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mBeforeWorkSwitch.setBackgroundColor(Color.TRANSPARENT);
            mAfterWorkSwitch.setBackgroundColor(Color.TRANSPARENT);
        }

        mBeforeWorkSwitch.setOnCheckedChangeListener(this);
        mAfterWorkSwitch.setOnCheckedChangeListener(this);
        mBeforeWorkLayout.setOnClickListener(this);
        mAfterWorkLayout.setOnClickListener(this);
        // Animates the minute rows when the switches show or hide them.
        mContainer.setLayoutTransition(new LayoutTransition());

        // Placeholder labels of 5 minutes are shown until the fetch fills in real values.
        mBeforeWorkText.setText(String.format(getString(R.string.work_notification_before), 5));
        mAfterWorkText.setText(String.format(getString(R.string.off_work_notification_after), 5));

        initData();
        // The listeners are registered above, so the setChecked calls in the fetch callback reach
        // onCheckedChanged.
        loadRemindSettings();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The upload runs after the default back handling; its outcome is reported only by toast.
        uploadRemindSettings();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning a reminder on keeps its minutes if it was already enabled, otherwise it sets 5;
        // e.g. a disabled before-work reminder becomes 5 minutes.
        if (buttonView.getId() == R.id.start_work_remind_switch) {
            if (isChecked) {
                mBeforeWorkLayout.setVisibility(View.VISIBLE);
                if (alertSetting != null) {
                    alertSetting.setBefore_work_minutes(alertSetting.isBeforeWorkRemind() ? alertSetting.getBefore_work_minutes() : 5);
                    mBeforeWorkText.setText(String.format(getString(R.string.work_notification_before), alertSetting.getBefore_work_minutes()));
                }
            } else {
                // Turning it off hides the minute row and has the model close that reminder.
                mBeforeWorkLayout.setVisibility(View.GONE);
                if (alertSetting != null) {
                    alertSetting.closeStartWorkRemind();
                }
            }
        } else if (buttonView.getId() == R.id.off_work_remind_switch) {
            if (isChecked) {
                mAfterWorkLayout.setVisibility(View.VISIBLE);
                if (alertSetting != null) {
                    alertSetting.setAfter_work_minutes(alertSetting.isAfterWorkRemind() ? alertSetting.getAfter_work_minutes() : 5);
                    mAfterWorkText.setText(String.format(getString(R.string.off_work_notification_after), alertSetting.getAfter_work_minutes()));
                }
            } else {
                mAfterWorkLayout.setVisibility(View.GONE);
                if (alertSetting != null) {
                    alertSetting.closeOffWorkRemind();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Anchors the popup to the tapped row's label and records the target before showing it.
        if (view.getId() == R.id.start_work_remind_layout) {
            minutePicker.setAnchorView(mBeforeWorkText);
            pendingTarget = PICK_TARGET_BEFORE_WORK;
        } else if (view.getId() == R.id.off_work_remind_layout) {
            minutePicker.setAnchorView(mAfterWorkText);
            pendingTarget = PICK_TARGET_AFTER_WORK;
        } else {
            // Any other view still opens the popup, but a pick from it then changes nothing.
            pendingTarget = PICK_TARGET_NONE;
        }
        showMinutePicker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView because ButterKnife.bind needs the inflated views.
        setContentView(R.layout.activity_attendance_settings);
        initToolbar();
        initView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Mirrors the row values built in initData; e.g. row 3 gives (3 + 1) * 5 = 20 minutes.
        int minute = (i + 1) * 5;
        switch (pendingTarget) {
            case PICK_TARGET_BEFORE_WORK:
                mBeforeWorkText.setText(String.format(getString(R.string.work_notification_before), minute));
                // The label changes even when no setting was loaded, but the model changes only if
                // it exists.
                if (alertSetting != null) {
                    alertSetting.setBefore_work_minutes(minute);
                }
                break;
            case PICK_TARGET_AFTER_WORK:
                mAfterWorkText.setText(String.format(getString(R.string.off_work_notification_after), minute));
                if (alertSetting != null) {
                    alertSetting.setAfter_work_minutes(minute);
                }
                break;
        }
        // Closes the popup and resets the target, so a later pick cannot reach the wrong reminder.
        hideMinutePicker();
    }
}
