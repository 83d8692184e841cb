/*
 * Debug settings screen with switches for the upgrade dialog, the chuck flag and which location
 * providers are disabled. The upgrade and chuck switches store "1" or "0" strings through
 * SimplePrefences. The four location switches write static providerDisabled flags on the three
 * location classes, and this screen does not save those flags anywhere. onCreate binds the views
 * with ButterKnife before initView reads the switch fields.
 */
package com.pelvara.app.oa.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.debug.DebugMainActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OAAMapLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OABDLocation;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.OATencentLocation;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.SimplePrefences;

public class DebugSettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.nmap_btn)
    SwitchCompat mNomalMapSC;

    @BindView(R.id.bmap_btn)
    SwitchCompat mBDLocationSC;

    @BindView(R.id.amap_btn)
    SwitchCompat mAMapLocationSC;

    @BindView(R.id.tmap_btn)
    SwitchCompat mTencentLocationSC;

    @BindView(R.id.sc_show_upgrade_dialog)
    SwitchCompat mSCShowUpgradeDialog;

    private void initView() {

        // Only the stored string "1" turns the switch on; a missing value or any other string
        // leaves it off.
        boolean showUpgradeDialog = TextUtils.equals("1", SimplePrefences.getString("com.pelvara.oa.show_upgrade_dialog_ondebug"));
        mSCShowUpgradeDialog.setChecked(showUpgradeDialog);
        mSCShowUpgradeDialog.setOnCheckedChangeListener(this);

        // Checked only when all three providers are enabled.
        mNomalMapSC.setChecked(!OABDLocation.providerDisabled && !OAAMapLocation.providerDisabled && !OATencentLocation.providerDisabled);
        // Each provider switch shows its own class's flag, so at the AMap level both the BD and
        // AMap switches start checked.
        mBDLocationSC.setChecked(OABDLocation.providerDisabled);
        mAMapLocationSC.setChecked(OAAMapLocation.providerDisabled);
        mTencentLocationSC.setChecked(OATencentLocation.providerDisabled);

        // The four listeners set cumulative levels: normal disables none, BD disables BD, AMap
        // disables BD and AMap, and Tencent disables all three. isChecked is not read, so
        // switching on or off applies the same level.
        mNomalMapSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                OABDLocation.providerDisabled = false;
                OAAMapLocation.providerDisabled = false;
                OATencentLocation.providerDisabled = false;
            }
        });
        mBDLocationSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                OABDLocation.providerDisabled = true;
                OAAMapLocation.providerDisabled = false;
                OATencentLocation.providerDisabled = false;
            }
        });
        mAMapLocationSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                OABDLocation.providerDisabled = true;
                OAAMapLocation.providerDisabled = true;
                OATencentLocation.providerDisabled = false;
            }
        });
        mTencentLocationSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                OABDLocation.providerDisabled = true;
                OAAMapLocation.providerDisabled = true;
                OATencentLocation.providerDisabled = true;
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Of the switches here, only the upgrade switch has this activity as its listener; the id
        // check limits the write to that switch.
        if (buttonView.getId() == R.id.sc_show_upgrade_dialog) {
            SimplePrefences.putString("com.pelvara.oa.show_upgrade_dialog_ondebug", isChecked ? "1" : "0");
        }
    }

    @OnCheckedChanged(R.id.sc_chuck_enable)
    public void onChuckCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The key starts with the package name, so each application id keeps its own chuck
        // setting.
        SimplePrefences.putString(getPackageName() + ".chuck_enable", isChecked ? "1" : "0");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout is set, then the views are bound, and only then can initView
        // use the bound switches.
        setContentView(R.layout.activity_debug_settings);
        initToolbar();
        setTitle("Debug设置");
        ButterKnife.bind(this);
        initView();
    }

    public void startUIDebugActivity(View view) {
        // Opens DebugMainActivity; it takes a View so it can be used as a layout click handler.
        startActivity(new Intent(this, DebugMainActivity.class));
    }
}
