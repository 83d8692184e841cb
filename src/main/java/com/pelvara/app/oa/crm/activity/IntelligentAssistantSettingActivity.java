/*
 * Shows the assistant's recommendation switches (one master and four specific ones), loads their
 * saved state from the server, and sends each user toggle back as a single setting. The
 * ignoreChanges flag keeps programmatic setChecked calls (the initial load and rollbacks after a
 * failed save) from looping back into the listener and firing more requests. The four specific
 * switches are enabled only while the master switch is on. If a save fails, the switch is flipped
 * back and the enabled states are recomputed.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.utils.IntelligentAssistantUtils;

import java.util.HashMap;

/**
 * 智能助手 - 设置开关状态
 */

public class IntelligentAssistantSettingActivity extends RootActivity {

    @BindView(R.id.switch_all)
    SwitchCompat mSwitchAll;
    @BindView(R.id.switch_nearby_customer)
    SwitchCompat mSwitchNearbyCustomer;
    @BindView(R.id.switch_clue)
    SwitchCompat mSwitchClue;
    @BindView(R.id.switch_weather)
    SwitchCompat mSwitchWeather;
    @BindView(R.id.switch_success_exp)
    SwitchCompat mSwitchSuccessExp;
    /**
     * Starts as true, so toggles made before the first successful load send nothing; it only
     * becomes false at the end of applySettings.
     */
    private boolean ignoreChanges = true; //是否不响应switch事件

    public static Intent buildIntent(Context context) {
        return new Intent(context, IntelligentAssistantSettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_assistant_setting);
        ButterKnife.bind(this);
        initView();
        loadSettings();
    }

    private void initView() {
        initToolbar();
        setTitle("智能助手");

        mSwitchAll.setOnCheckedChangeListener(checkedListener);
        mSwitchNearbyCustomer.setOnCheckedChangeListener(checkedListener);
        mSwitchClue.setOnCheckedChangeListener(checkedListener);
        mSwitchWeather.setOnCheckedChangeListener(checkedListener);
        mSwitchSuccessExp.setOnCheckedChangeListener(checkedListener);
    }

    private void loadSettings() {
        showLoading();
        // Loading stays on the screen until the callback arrives; on error the switches keep their
        // layout defaults and ignoreChanges stays true.
        IntelligentAssistantUtils.fetchRecommendSwitches(this, new CrmApiCallback() {
            @Override
            public void onResult(Object... objects) {
                dismissLoading();
                // The callback's first argument is expected to be a map from setting key to 0 or
                // 1.
                HashMap<String, Integer> map = (HashMap<String, Integer>) objects[0];
                applySettings(map);
            }

            @Override
            public void onError(String errMsg) {
                dismissLoading();
                Toast.makeText(IntelligentAssistantSettingActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void applySettings(HashMap<String, Integer> map) {
        ignoreChanges = true;
        // A switch is on only when its key is present and equals 1; for {"isRecommend":1} the
        // master is on, while a 0 or a missing key leaves it off.
        mSwitchAll.setChecked(map.containsKey("isRecommend") && map.get("isRecommend") == 1);
        mSwitchNearbyCustomer.setChecked(map.containsKey("isRecommendCustomerLbs") && map.get("isRecommendCustomerLbs") == 1);
        mSwitchClue.setChecked(map.containsKey("isRecommendLeads") && map.get("isRecommendLeads") == 1);
        mSwitchWeather.setChecked(map.containsKey("isRecommendWeather") && map.get("isRecommendWeather") == 1);
        mSwitchSuccessExp.setChecked(map.containsKey("isRecommendCustomerSucexp") && map.get("isRecommendCustomerSucexp") == 1);
        //根据总开关灰显子开关
        mSwitchNearbyCustomer.setEnabled(mSwitchAll.isChecked());
        mSwitchClue.setEnabled(mSwitchAll.isChecked());
        mSwitchWeather.setEnabled(mSwitchAll.isChecked());
        mSwitchSuccessExp.setEnabled(mSwitchAll.isChecked());
        ignoreChanges = false;
    }

    /**
     * Sends one key with its new state; switchView and checked are kept so the change can be
     * undone if the request fails.
     */
    private void updateSetting(final SwitchCompat switchView, String key, final boolean checked) {
        showLoading();
        IntelligentAssistantUtils.setRecommendSwitch(this, key, checked, new CrmApiCallback() {
            @Override
            public void onResult(Object... objects) {
                dismissLoading();
            }

            @Override
            public void onError(String errMsg) {
                dismissLoading();
                Toast.makeText(IntelligentAssistantSettingActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                // Guarded so the rollback below does not reach the listener and send the old value
                // back to the server.
                ignoreChanges = true;
                switchView.setChecked(!checked);
                // Recomputed because the rolled-back switch may be the master, which decides
                // whether the others are enabled.
                mSwitchNearbyCustomer.setEnabled(mSwitchAll.isChecked());
                mSwitchClue.setEnabled(mSwitchAll.isChecked());
                mSwitchWeather.setEnabled(mSwitchAll.isChecked());
                mSwitchSuccessExp.setEnabled(mSwitchAll.isChecked());
                ignoreChanges = false;
            }
        });
    }

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Drops events caused by applySettings or a rollback.
            if (ignoreChanges) return;
            if (buttonView == mSwitchAll) {
                //总开关灰显或者恢复
                mSwitchNearbyCustomer.setEnabled(mSwitchAll.isChecked());
                mSwitchClue.setEnabled(mSwitchAll.isChecked());
                mSwitchWeather.setEnabled(mSwitchAll.isChecked());
                mSwitchSuccessExp.setEnabled(mSwitchAll.isChecked());
                updateSetting(mSwitchAll, "isRecommend", isChecked);
            } else if (buttonView == mSwitchNearbyCustomer) {
                //附近客户
                updateSetting(mSwitchNearbyCustomer, "isRecommendCustomerLbs", isChecked);
            } else if (buttonView == mSwitchClue) {
                //客户线索
                updateSetting(mSwitchClue, "isRecommendLeads", isChecked);
            } else if (buttonView == mSwitchWeather) {
                //天气策略
                updateSetting(mSwitchWeather, "isRecommendWeather", isChecked);
            } else if (buttonView == mSwitchSuccessExp) {
                //成交经验
                updateSetting(mSwitchSuccessExp, "isRecommendCustomerSucexp", isChecked);
            }
        }
    };
}
