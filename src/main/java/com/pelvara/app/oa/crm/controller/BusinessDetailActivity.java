/*
 * Shows the registration details of a company, fetched by name through BusinessController, with a
 * header that shrinks as the app bar collapses. The action extra from buildIntent decides whether
 * an action button appears. For REPLACE_CUSTOMER, the button posts a ReplaceCustomerEvent with the
 * loaded model right away; for CHANGE_NAME, it asks for confirmation in a dialog first. Either way
 * the screen then closes. Missing registration fields are shown as an unknown placeholder, and
 * that placeholder is written back into the model.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.event.ReplaceCustomerEvent;
import com.pelvara.app.oa.crm.model.BusinessModel;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.AppContext;
import com.pelvara.lib.sdk.utils.ScreenUtils;

import de.greenrobot.event.EventBus;

/**
 * 工商信息详情
 */
public class BusinessDetailActivity extends RootActivity {

    /**
     * Intent extra keys written by buildIntent and read in onCreate.
     */
    public static final String COMPANY_NAME = "company_name";
    public static final String ACTION = "action";

    /**
     * Values for the action extra. A missing extra reads as CAN_DO_NOTHING, and any value other
     * than the two action codes hides the button.
     */
    public static int CAN_DO_NOTHING = 0;
    public static int REPLACE_CUSTOMER = 1;
    public static int CHANGE_NAME = 2;

    private String companyName;
    private int actionType;

    @Bind(R.id.appbar)
    AppBarLayout mAppBarLayout;
    @Bind(R.id.collapsing_toolbar)
    CollapsingToolbarLayout mCollapsingToolbarLayout;

    @Bind(R.id.tv_company_name)
    TextView tvCompanyTop;
    @Bind(R.id.tv_replace_customer)
    TextView tvReplaceCustomer;
    @Bind(R.id.tv_legal_person)
    TextView tvLegalPerson;
    @Bind(R.id.tv_register_money)
    TextView tvRegisterMoney;
    @Bind(R.id.tv_register_date)
    TextView tvRegisterDate;
    @Bind(R.id.tv_company)
    TextView tvCompany;
    @Bind(R.id.tv_address)
    TextView tvAddress;
    @Bind(R.id.tv_business_scope)
    TextView tvBusinessScope;
    @Bind(R.id.tv_goto_shuidi)
    TextView tvGotoShuidi;
    private MaterialDialog confirmDialog;
    private BusinessModel businessModel;

    /**
     * Only the action button is registered with this listener. Clicks made before the detail has
     * loaded do nothing, because businessModel is still null.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_replace_customer:
                    if (businessModel != null) {
                        if (actionType == REPLACE_CUSTOMER) {
                            replaceCustomer();
                        } else if (actionType == CHANGE_NAME) {
                            showRenameDialog();
                        }
                    }
                    break;
            }
        }
    };

    public static Intent buildIntent(Context context, String companyName, int actionType) {
        Intent intent = new Intent(context, BusinessDetailActivity.class);
        intent.putExtra(BusinessDetailActivity.COMPANY_NAME, companyName);
        intent.putExtra(BusinessDetailActivity.ACTION, actionType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_detail);
        // Must run before setupViews, which uses the fields filled in by the generated binder.
        ButterKnife.bind(this);
        companyName = getIntent().getStringExtra(COMPANY_NAME);
        actionType = getIntent().getIntExtra(ACTION, CAN_DO_NOTHING);
        setupViews();
        loadBusinessDetail();
    }

    private void setupViews() {
        setupToolbar();

        // Header text size is 20 plus 3 times the offset divided by this range. verticalOffset is
        // 0 when fully expanded and goes negative as the bar collapses, so 0 gives 20, minus one
        // range gives 17 and minus two ranges gives 14.
        final int offsetRange = ScreenUtils.dpToPx(50.0F);
        //添加偏移监听
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int textSize = (int) (20 + 3.0 * verticalOffset / offsetRange);
                tvCompanyTop.setTextSize(textSize);
            }
        });
        //显示内容遮罩
        mCollapsingToolbarLayout.setScrimsShown(true, true);

        // Both action codes use the same button and listener; only the label differs, and
        // clickListener picks the behaviour by actionType.
        if (actionType == REPLACE_CUSTOMER) {
            tvReplaceCustomer.setText("确认客户");
            tvReplaceCustomer.setVisibility(View.VISIBLE);
            tvReplaceCustomer.setOnClickListener(clickListener);
        } else if (actionType == CHANGE_NAME) {
            tvReplaceCustomer.setText("替换名称");
            tvReplaceCustomer.setVisibility(View.VISIBLE);
            tvReplaceCustomer.setOnClickListener(clickListener);
        } else {
            tvReplaceCustomer.setVisibility(View.GONE);
        }

        tvGotoShuidi.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                WebActivity.navWebActivity(BusinessDetailActivity.this, "http://www.shuidixy.com", "水滴信用");
            }
        });
    }

    private void loadBusinessDetail() {
        showLoading();
        // On failure businessModel stays null, the action button has no effect and the fields stay
        // empty.
        BusinessController.fetchBusinessDetail(this, companyName, new ResultCallback() {
            @Override
            public void onSuccess(Object... args) {
                dismissLoading();
                businessModel = (BusinessModel) args[0];
                showBusinessInfo();
            }

            @Override
            public void onFailure(String err) {
                dismissLoading();
                Toast.makeText(BusinessDetailActivity.this, err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The placeholders are written into businessModel itself, so the model that replaceCustomer
     * later sends carries them as well.
     */
    private void showBusinessInfo() {
        if (businessModel != null) {
            tvCompany.setText(businessModel.companyName);
            tvCompanyTop.setText(businessModel.companyName);
            if (TextUtils.isEmpty(businessModel.registerMoney)
                    || TextUtils.equals(businessModel.registerMoney, "None")) {
                businessModel.registerMoney = "未知";
            }
            tvRegisterMoney.setText(businessModel.registerMoney);
            // A date string longer than ten characters keeps only its first ten, the date part. If
            // that part equals the epoch-date literal it counts as unknown. A string of ten
            // characters or fewer is shown as it is.
            if (!TextUtils.isEmpty(businessModel.registerDate)
                    && businessModel.registerDate.length() > 10) {
                businessModel.registerDate = businessModel.registerDate.substring(0, 10);
                if (TextUtils.equals(businessModel.registerDate, "1970-01-01")) {
                    businessModel.registerDate = "未知";
                }
            } else if (TextUtils.isEmpty(businessModel.registerDate)) {
                businessModel.registerDate = "未知";
            }
            tvRegisterDate.setText(businessModel.registerDate);
            if (TextUtils.isEmpty(businessModel.legalPerson)) {
                businessModel.legalPerson = "未知";
            }
            tvLegalPerson.setText(businessModel.legalPerson);
            tvAddress.setText(businessModel.address);
            tvBusinessScope.setText(businessModel.operatingScope);
        }
    }

    /**
     * The dialog is built once and then reused, so its message keeps the company name from the
     * first build. businessModel is non-null here because clickListener checks it.
     */
    private void showRenameDialog() {
        if (confirmDialog == null) {
            confirmDialog = new MaterialDialog.Builder(this)
                    .b("是否修改客户名称为" + businessModel.companyName)
                    .c(getString(R.string.confirm))
                    .e(getString(R.string.cancel))
                    .a(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // This callback closes the dialog and goes on with the replacement.
                            // The callback after it only closes the dialog.
                            if (confirmDialog.isShowing()) confirmDialog.dismiss();
                            replaceCustomer();
                        }
                    })
                    .b(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (confirmDialog.isShowing()) confirmDialog.dismiss();
                        }
                    })
                    .b();
        }
        if (!confirmDialog.isShowing()) confirmDialog.show();
    }

    /**
     * Builds an event carrying the loaded model and hands it to EventBus. finish is then queued
     * through AppContext.postOnMainThread instead of being called directly.
     */
    private void replaceCustomer() {
        ReplaceCustomerEvent event = new ReplaceCustomerEvent();
        event.model = businessModel;
        EventBus.a().d(event);
        AppContext.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
