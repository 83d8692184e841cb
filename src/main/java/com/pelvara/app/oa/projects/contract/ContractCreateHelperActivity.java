package com.pelvara.app.oa.projects.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.app.oa.projects.contract.dialog.OnCreateDialogListener;
import com.pelvara.app.oa.projects.contract.utils.CreateContractViewHelper;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

/**
 * Hosts the create-contract view built by CreateContractViewHelper and finishes itself when that
 * view reports cancel, confirm or next.
 */
public class ContractCreateHelperActivity extends BaseActivity {

    private String customId;
    private int type;
    CreateContractViewHelper viewHelper;

    /**
     * Confirm and next finish 300 ms later, while cancel finishes at once.
     */
    private void finishDelayed() {
        App.postDelayed(new Runnable() {
            @Override
            public void run() {
                ContractCreateHelperActivity.this.finish();
            }
        }, 300);
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The transition is
     * set to none both ways.
     */
    public static void startAction(Context context) {
        Intent intent = new Intent(context, ContractCreateHelperActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewHelper = new CreateContractViewHelper();
        // Extras are read only for deep links. Otherwise type stays 0 and falls back to 8 below.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            customId = getIntent().getStringExtra("customId");
            // The value is read but not kept.
            getIntent().getStringExtra("customName");
            String contractType = getIntent().getStringExtra("type");
            if (!TextUtils.isEmpty(contractType)) {
                type = StringUtils.toInt(contractType);
            }
        }
        // Only 8, 10, 12 and 13 are accepted. Anything else, including 0 or an unparsed string,
        // becomes 8; for example "9" gives 8.
        if (type == 0 || (type != 8 && type != 10 && type != 12 && type != 13)) {
            type = 8;
        }
        View view = viewHelper.createView(this, new OnCreateDialogListener() {
            @Override
            public void onCancel() {
                ContractCreateHelperActivity.this.finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onConfirm() {
                ContractCreateHelperActivity.this.overridePendingTransition(0, 0);
                finishDelayed();
            }

            @Override
            public void onNext() {
                ContractCreateHelperActivity.this.overridePendingTransition(0, 0);
                finishDelayed();
            }
        }, type);

        // The title is changed only when a customId arrived through a deep link.
        if (!TextUtils.isEmpty(customId)) {
            viewHelper.setTitle("添加项目合同");
        }

        setContentView(view);
        // animateIn runs 100 ms after the view is set as content.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewHelper.animateIn();
            }
        }, 100);
    }


}
