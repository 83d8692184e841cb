/*
 * Shows a settings screen with three actions: open the platform settings, choose how business
 * cards are recognized, and force a full re-sync of customer data. The recognition choices are
 * three DictItem entries with ids 1, 2 and 0, built once in initView and shared with the picker
 * screen. The saved choice goes out with a picker request tagged 0x100b and comes back as an
 * OnSelectDictEvent with the same tag. The sync confirmation resets the sync versions and
 * refreshes the fetcher, and the loading indicator stays up until an OnSyncAllDataEvent with flag
 * 2 arrives.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.RecognizeCardController;
import com.pelvara.app.oa.crm.db.CrmDataFetcher;
import com.pelvara.app.oa.crm.db.SyncVersionManager;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.event.OnSyncAllDataEvent;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CrmSetupActivity extends RootActivity implements View.OnClickListener {
    @BindView(R.id.btn_crm_platform)
    View mViewPlatformSetting;
    @BindView(R.id.crm_setup_btn)
    View mViewTakeCardSetting;
    @BindView(R.id.setup_select)
    TextView setupSelect;
    @BindView(R.id.clear_data_btn)
    View mViewClearData;
    /**
     * Filled once by initView with ids 1, 2 and 0, and used both to show the current choice and as
     * the full option list for the picker.
     */
    private ArrayList<DictItem> dictItems = new ArrayList<>();

    /**
     * Created lazily on the first clear-data click and reused afterwards, so its callbacks always
     * find this field set.
     */
    private MaterialDialog confirmDialog;

    /**
     * Scans every option and shows the name of the one whose id matches; for example, a saved
     * setting of 2 shows the second option's name. If no id matches, the label keeps its previous
     * text.
     */
    private void showSelectedItem(int type) {
        for (DictItem dictItem : dictItems) {
            if (dictItem.getId() == type) {
                setupSelect.setText(dictItem.getName());
            }
        }
    }

    public static Intent buildIntent(Context context) {
        return new Intent(context, CrmSetupActivity.class);
    }

    private void initView() {
        initToolbar();
        setTitle("设置");
        mViewPlatformSetting.setOnClickListener(this);
        mViewTakeCardSetting.setOnClickListener(this);
        mViewClearData.setOnClickListener(this);

        //本地识别
        RecognizeCardController recognizeCardController = new RecognizeCardController(this);
        // The first option's description reports whether the third-party app is installed; this is
        // checked only once, when the screen is created.
        boolean isOpenApiReady = recognizeCardController.isOpenApiReady();
        DictItem ocrDictItem = new DictItem("本地识别", 1);
        ocrDictItem.setDescription("需要安装第三方APP（" + (isOpenApiReady ? "已安装" : "尚未安装") + "）");
        dictItems.add(ocrDictItem);

        //网络识别
        DictItem inaskDictItem = new DictItem("网络识别", 2);
        inaskDictItem.setDescription("无需安装第三方APP，建议wifi环境下使用");
        dictItems.add(inaskDictItem);

        DictItem dictItem = new DictItem("总是询问", 0);
        dictItem.setDescription("每次使用时询问识别方式");
        dictItems.add(dictItem);

        //初始化保存的
        int type = RecognizeCardController.loadRecognizeSetting();
        // Must run after all three options are added, or the saved id would find no match and the
        // label would stay blank.
        showSelectedItem(type);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_crm_platform) {
            CrmPageUtils.openPlatformSettings(this);
        } else if (v.getId() == R.id.crm_setup_btn) {
            // The preselection holds a copy of the option matching the saved setting. The full
            // list is passed too, and the 0x100b tag lets onEvent pick out this screen's reply.
            ArrayList<DictItem> selectDictItems = new ArrayList<>();
            int type = RecognizeCardController.loadRecognizeSetting();
            for (DictItem dictItem : dictItems) {
                if (dictItem.getId() == type) {
                    selectDictItems.add(new DictItem(dictItem.getName(), dictItem.getId()));
                }
            }

            startActivity(CrmDictsActivity.getIntent(this, selectDictItems, dictItems, true, "选择拍名片方式", true, 0x100b));
        } else if (v.getId() == R.id.clear_data_btn) {
            if (confirmDialog == null) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.content("获取客户管理完整数据");

                builder.positiveText(getString(R.string.confirm));
                builder.negativeText(getString(R.string.cancel));

                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                        }
                        // Sync versions are reset before the refresh, so the fetcher starts from
                        // defaults and fetches the complete data set.
                        showLoading();
                        SyncVersionManager.getInstance().resetDefaults();
                        CrmDataFetcher.getInstance().refresh();
                    }
                });
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                        }
                    }
                });
                confirmDialog = builder.build();
            }
            // Guards against a second show when the button is tapped while the dialog is already
            // open.
            if (!confirmDialog.isShowing()) {
                confirmDialog.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_setup);
        // The EventBus registration here is paired with the unregister in onDestroy; both onEvent
        // methods depend on it.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(OnSelectDictEvent event) {
        if (event.requestCode == 0x100b) {
            // Only the first selected item counts; its id is saved and then shown, so the label
            // and the stored setting stay in step.
            int type = event.selectedItems.get(0).getId();
            RecognizeCardController.saveRecognizeSetting(type);
            showSelectedItem(type);
        }
    }

    public void onEvent(OnSyncAllDataEvent event) {
        // Other flag values are ignored, so only this flag clears the loading indicator started by
        // the sync confirmation.
        if (event.flag == 2) {
            dismissLoading();
            Toast.makeText(this, "手动同步数据成功", Toast.LENGTH_SHORT).show();
        }
    }
}
