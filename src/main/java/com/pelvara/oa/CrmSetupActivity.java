/*
 * Settings screen where the user picks the business-card recognition mode from three options:
 * local (id 1), network (id 2) or always ask (id 0). The stored mode is read from DraftStore and
 * shown through refreshSelectedItem. Tapping the row opens CrmCustomerSelectActivity with request
 * code 4107. A result code of 20 carrying an int "select" saves the new mode and updates the
 * label.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.crm.controller.LocalRecognitionController;
import com.pelvara.oa.model.CrmModel.DictItem;

import java.util.ArrayList;

/**
 * crm 设置
 */

public class CrmSetupActivity extends RootActivity implements View.OnClickListener {

    private TextView recognitionModeView;
    /**
     * List order sets the order shown in the picker; ids, not positions, identify the modes.
     */
    private ArrayList<DictItem> dictItems = new ArrayList<DictItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_setup);

        ((TextView) findViewById(R.id.tv_back)).setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("设置");
        tvTitle.setVisibility(View.VISIBLE);

        findViewById(R.id.ll_recognition_mode).setOnClickListener(this);
        recognitionModeView = findViewById(R.id.tv_recognition_mode);

        DictItem dictItem1 = new DictItem("本地识别", 1);

        LocalRecognitionController controller = new LocalRecognitionController(this);
        // The install status is checked once, when the screen is created, and is not rechecked
        // after returning from the picker.
        String localRecognitionStatus = controller.isAppInstalled() ? "已安装" : "尚未安装";
        dictItem1.setDescription("需要安装第三方APP（" + localRecognitionStatus + "）");

        dictItems.add(dictItem1);

        DictItem dictItem2 = new DictItem("网络识别", 2);
        dictItem2.setDescription("无需安装第三方APP，建议wifi环境下使用");
        dictItems.add(dictItem2);

        DictItem dictItem3 = new DictItem("总是询问", 0);
        dictItem3.setDescription("每次使用时询问识别方式");
        dictItems.add(dictItem3);

        // Labels the row with the name of the stored mode.
        int selectedId = DraftStore.getCardRecognitionMode(this);
        refreshSelectedItem(selectedId);

        findViewById(R.id.ll_auto_create_draft).setOnClickListener(new SetupItemClickListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_recognition_mode:
                int selectedId = DraftStore.getCardRecognitionMode(this);

                // Passes the current id and all three items so the picker can mark the current
                // choice.
                Intent intent = CrmCustomerSelectActivity.newIntent(this, "选择名片拍摄方式", selectedId, dictItems);
                startActivityForResult(intent, 4107);
                break;
        }
    }

    public static void start(Activity activity) {

        Intent intent = new Intent(activity, CrmSetupActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4107:
                // Only result code 20 applies a choice; any other result leaves the stored mode
                // unchanged.
                if (resultCode == 20) {
                    int selectedId = data.getExtras().getInt("select");
                    DraftStore.setCardRecognitionMode(this, selectedId);
                    refreshSelectedItem(selectedId);
                }
                break;
        }
    }

    private void refreshSelectedItem(int selectedId) {
        // Scans every item for a matching id; if none matches, the label keeps its previous text.
        for (DictItem item : dictItems) {
            if (item.getId() == selectedId) {
                recognitionModeView.setText(item.getName());
            }
        }
    }
}
