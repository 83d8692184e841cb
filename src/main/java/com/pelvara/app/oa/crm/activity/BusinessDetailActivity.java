/*
 * Shows the registered business details of one company, looked up by the name in the launching
 * intent, and can let the user adopt that record as the current customer. onCreate reads the name
 * and an action code, initView sets up the collapsing header and the action button for that code,
 * and loadDetail fetches a BusinessModel that fillView renders. Clicking the button either posts a
 * ReplaceCustomerEvent at once or, for CHANGE_NAME, first asks for confirmation in a reusable
 * dialog. Posting the event finishes this screen, and BusinessSearchActivity subscribes to the
 * same event and closes itself too.
 */
package com.pelvara.app.oa.crm.activity;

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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.BusinessApiController;
import com.pelvara.app.oa.crm.event.ReplaceCustomerEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.BusinessModel;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * 工商注册信息
 */
public class BusinessDetailActivity extends RootActivity {

    /**
     * 什么都不做
     */
    public static int CAN_DO_NOTHING = 0;

    /**
     * 替换为当前客户
     */
    public static int REPLACE_CUSTOMER = 1;

    /**
     * 替换客户名称
     */
    public static int CHANGE_NAME = 2;

    /**
     * Intent extra keys read back in onCreate; BusinessSearchActivity stores its own action under
     * ACTION so it can forward it here unchanged.
     */
    public static final String ACTION = "action";
    public static final String COMPANY_NAME = "company_name";

    @BindView(R.id.tv_replace_customer)
    TextView tvReplaceCustomer;
    private String companyName;
    /**
     * Set only by a successful loadDetail and null until then, which is why the click handler and
     * fillView check it.
     */
    private BusinessModel model;
    @BindView(R.id.tv_company)
    TextView tvCompany;
    @BindView(R.id.tv_register_money)
    TextView tvRegisterMoney;
    @BindView(R.id.tv_register_date)
    TextView tvRegisterDate;
    @BindView(R.id.tv_legal_person)
    TextView tvLegalPerson;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_business_scope)
    TextView tvBusinessScope;
    /**
     * Expected to be CAN_DO_NOTHING, REPLACE_CUSTOMER or CHANGE_NAME; it defaults to
     * CAN_DO_NOTHING when the extra is absent, and any other value hides the action button.
     */
    private int action;

    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    @BindView(R.id.appbar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.tv_company_name)
    TextView tvCompanyTop;
    /**
     * Created on first use in showChangeNameDialog and kept for later clicks.
     */
    private MaterialDialog dialog;
    @BindView(R.id.tv_goto_shuidi)
    TextView tvGotoShuidi;
    /**
     * 替换为当前客户
     */
    private OnSingleClickListener singleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            int i = view.getId();
            if (i == R.id.tv_replace_customer) {
                // Clicks that arrive before loadDetail has stored a model do nothing, so no event
                // is posted without a payload.
                if (model == null)
                    return;
                if (action == REPLACE_CUSTOMER) {
                    replaceCustomer();
                } else if (action == CHANGE_NAME) {
                    showChangeNameDialog();
                }
            }
        }
    };

    private void loadDetail() {
        // The loading indicator is dismissed in both the result and the error callback.
        showLoading();
        BusinessApiController.getCompanyInfo(this, companyName, new CrmApiCallback() {
            @Override
            public void onResult(Object... args) {
                dismissLoading();
                // The first callback argument is taken as the BusinessModel; on error only a toast
                // is shown and the views keep their layout defaults.
                model = (BusinessModel) args[0];
                fillView();
            }

            @Override
            public void onError(String errorMsg) {
                dismissLoading();
                Toast.makeText(BusinessDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void replaceCustomer() {
        // Subscribers receive the whole loaded model through the event.
        final ReplaceCustomerEvent event = new ReplaceCustomerEvent();
        event.model = model;
        EventBus.getDefault().post(event);
        // Finishing is queued through App.post after the event is posted, instead of being called
        // inline.
        App.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });

    }

    private void showChangeNameDialog() {
        // Built once and reused on later clicks, so its message keeps the company name from the
        // first build.
        if (dialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content("是否修改客户名称为" + model.companyName);
            builder.positiveText(getString(R.string.confirm));
            builder.negativeText(getString(R.string.cancel));
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog,
                                    @NonNull DialogAction which) {
                    // The callback parameter named dialog shadows the field, so the field is
                    // reached through the outer instance.
                    if (BusinessDetailActivity.this.dialog.isShowing()) {
                        BusinessDetailActivity.this.dialog.dismiss();
                    }
                    // Confirming takes the same path as REPLACE_CUSTOMER, so both actions end by
                    // posting the event and finishing.
                    replaceCustomer();
                }
            });
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog,
                                    @NonNull DialogAction which) {
                    if (BusinessDetailActivity.this.dialog.isShowing()) {
                        BusinessDetailActivity.this.dialog.dismiss();
                    }
                }
            });
            dialog = builder.build();
        }

        // Avoids calling show on a dialog that is already on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * companyName becomes the query sent to getCompanyInfo, and action picks which button initView
     * shows.
     */
    public static Intent buildIntent(Context context, String companyName, int action) {
        Intent intent = new Intent(context, BusinessDetailActivity.class);
        intent.putExtra(COMPANY_NAME, companyName);
        intent.putExtra(ACTION, action);
        return intent;
    }

    private void fillView() {
        if (model != null) {
            tvCompany.setText(model.companyName);
            tvCompanyTop.setText(model.companyName);
            // An empty value or the literal string None is replaced with the 未知 (unknown)
            // placeholder; the model field itself is overwritten, not just the label.
            if (TextUtils.isEmpty(model.registerMoney) || TextUtils.equals(model.registerMoney, "None"))
                model.registerMoney = "未知";
            tvRegisterMoney.setText(model.registerMoney);
            // Dates longer than ten characters keep only their first ten, e.g. a "yyyy-MM-dd
            // HH:mm:ss" value becomes "yyyy-MM-dd"; a result equal to the Unix epoch day becomes
            // unknown, empty values become unknown, and shorter non-empty values are shown
            // unchanged.
            if (!TextUtils.isEmpty(model.registerDate) && model.registerDate.length() > 10) {
                model.registerDate = model.registerDate.substring(0, 10);
                if (TextUtils.equals(model.registerDate, "1970-01-01")) {
                    model.registerDate = "未知";
                }
            } else if (TextUtils.isEmpty(model.registerDate)) {
                model.registerDate = "未知";
            }
            tvRegisterDate.setText(model.registerDate);
            if (TextUtils.isEmpty(model.legalPerson))
                model.legalPerson = "未知";
            tvLegalPerson.setText(model.legalPerson);
            // Address and business scope are shown as returned, with no placeholder for empty
            // values.
            tvAddress.setText(model.address);
            tvBusinessScope.setText(model.operatingScope);
        }
    }

    private void initView() {
        initToolbar();
        final int maxOffset = Utils.dp2px(50.0F);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and negative while collapsing: offset 0
                // gives size 20, offset -maxOffset gives 17, and offset -maxOffset/2 gives 18.5,
                // which the int cast truncates to 18.
                int titleSize = (int) (20.0d + verticalOffset * 3.0d / maxOffset);
                tvCompanyTop.setTextSize(titleSize);
            }
        });
        // Shows the collapsing toolbar's scrim, with animation.
        mCollapsingToolbarLayout.setScrimsShown(true, true);
        // Both actionable codes show the same button wired to singleClickListener and differ only
        // in label; any other code hides it.
        if (action == REPLACE_CUSTOMER) {
            tvReplaceCustomer.setText("确认客户");
            tvReplaceCustomer.setVisibility(View.VISIBLE);
            tvReplaceCustomer.setOnClickListener(singleClickListener);
        } else if (action == CHANGE_NAME) {
            tvReplaceCustomer.setText("替换名称");
            tvReplaceCustomer.setVisibility(View.VISIBLE);
            tvReplaceCustomer.setOnClickListener(singleClickListener);
        } else {
            tvReplaceCustomer.setVisibility(View.GONE);
        }
        tvGotoShuidi.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Opens a fixed external web page inside WebActivity with a fixed title.
                WebActivity.navWebActivity(BusinessDetailActivity.this,
                        "http://www.shuidixy.com", "水滴信用");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_detail);
        ButterKnife.bind(this);
        // 从上一页面获得数据
        companyName = getIntent().getStringExtra(COMPANY_NAME);
        // Must be read before initView, which chooses the button from it; loadDetail then queries
        // with companyName.
        action = getIntent().getIntExtra(ACTION, CAN_DO_NOTHING);
        initView();
        loadDetail();
    }
}
