/*
 * Attendance management screen with two rows that open AttendanceManagerActivity: the WiFi row in
 * ADMIN_WIFI_TYPE mode, the location row in SHOW_LOCATION mode.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;

/**
 * @brief 考勤设置
 */

public class AttendanceSettingActivity extends BaseActivity{

    @BindView(R.id.tv_loaction)
    RelativeLayout mTextViewlocation;

    @BindView(R.id.tv_wifi)
    RelativeLayout mTextViewwifi;

    public static void startAction(Context context){
        context.startActivity(new Intent(context,AttendanceSettingActivity.class));
    }

    /**
     * ButterKnife routes clicks on both rows here once bind has run in onCreate, and the view id
     * picks the mode.
     */
    @OnClick({R.id.tv_wifi,R.id.tv_loaction})
    void click(View v){
        switch (v.getId()){
            case R.id.tv_wifi:
                AttendanceManagerActivity.startAction(this,AttendanceManagerActivity.ADMIN_WIFI_TYPE);
                break;
            case R.id.tv_loaction:
                AttendanceManagerActivity.startAction(this,AttendanceManagerActivity.SHOW_LOCATION);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaoqinsettingmanager);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("考勤管理");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared attendance menu without touching item visibility, unlike
        // AttendanceManagerActivity, which shows the add item for admins.
        getMenuInflater().inflate(R.menu.menu_attendance, menu);
        return true;
    }
}
