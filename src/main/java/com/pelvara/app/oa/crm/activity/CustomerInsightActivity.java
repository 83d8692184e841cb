/*
 * Shows an insight screen for one customer: a score on a dashboard view and a list of reasons,
 * each of which can lead to a follow-up screen. onCreate takes the customer that buildIntent
 * queued in App, binds the views, registers for EventBus events and fetches the insight.
 * loadInsight is the single refresh path. The first load and every matching event call it, and it
 * replaces the shared reasons list that the adapter reads. Clicks on the back icon, the trend
 * label and the reason rows read the same customer field.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CustomerInsightReasonAdapter;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerInsightReasonModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.view.CrmDashBoardView;
import com.pelvara.design.OnSingleClickListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CustomerInsightActivity extends RootActivity {
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_trend_analysis)
    TextView tvTrendAnalysis;
    @BindView(R.id.view_dashboard)
    CrmDashBoardView mViewDashBoard;
    @BindView(R.id.rv_reason)
    RecyclerView mRecycleViewReason;

    /**
     * Set only in onCreate. Every later use assumes it is non-null, which holds because onCreate
     * finishes early when it is missing.
     */
    private CustomerModel customer;
    private CustomerInsightReasonAdapter reasonAdapter;


    /**
     * The adapter is given this exact list, so loadInsight must clear and refill it in place
     * rather than assign a new list.
     */
    private List<CustomerInsightReasonModel> reasons = new ArrayList<>();

    /**
     * The customer is not put in the intent extras. App keeps it queued under this class, and
     * onCreate takes it back.
     */
    public static Intent buildIntent(Context context, CustomerModel customerModel) {
        Intent intent = new Intent(context, CustomerInsightActivity.class);
        App.pushParam(CustomerInsightActivity.class, customerModel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_insight);
        ButterKnife.bind(this);
        customer = (CustomerModel) App.popParam(CustomerInsightActivity.class);
        // If nothing was queued under this class, the activity closes before registering with
        // EventBus or starting a load.
        if (customer == null) {
            finish();
            return;
        }
        // Registration comes after the null check, so the onEvent handlers never run without a
        // customer.
        EventBus.getDefault().register(this);
        setupViews();
        setupAdapter();
        loadInsight();
    }

    private void setupViews() {
        mRecycleViewReason.setLayoutManager(new LinearLayoutManager(this));

        mIvBack.setOnClickListener(clickListener);
        tvTrendAnalysis.setOnClickListener(clickListener);
    }

    private void setupAdapter() {
        reasonAdapter = new CustomerInsightReasonAdapter(this, reasons);
        reasonAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // The position indexes the shared reasons list, which matches the rows because the
                // adapter was built on that list.
                CustomerInsightReasonModel model = reasons.get(i);
                // The operation text picks the screen: one label opens the follow-record form with
                // the customer's id and name, one opens the customer page, and one opens the
                // contact list. Any other label does nothing.
                if (TextUtils.equals(model.operation, "添加跟进记录")) {
                    Intent intent = CreateFollowRecordActivity.buildIntent(
                            CustomerInsightActivity.this,
                            customer.getId(),
                            customer.getName(),
                            1);
                    startActivity(intent);
                } else if (TextUtils.equals(model.operation, "完善客户信息")) {
                    Intent intent = CrmCustomerActivity.getIntent(CustomerInsightActivity.this, customer.getId());
                    startActivity(intent);
                } else if (TextUtils.equals(model.operation, "完善联系信息")) {
                    Intent intent = ShowSpecialContactActivity.getIntent(CustomerInsightActivity.this, customer);
                    startActivity(intent);
                }
            }
        });
        mRecycleViewReason.setAdapter(reasonAdapter);
    }

    private void loadInsight() {
        showLoading();
        TourcApiController.getCustomerInsight(CustomerInsightActivity.this, String.valueOf(customer
                .getId()), new CrmApiCallback() {
            @Override
            public void onResult(Object... d) {
                dismissLoading();
                // The callback must deliver the score as a Double in d[0] and the reason list in
                // d[1], in that order.
                double score = (double) d[0];
                List<CustomerInsightReasonModel> models = (List<CustomerInsightReasonModel>) d[1];
                // The double goes to a float by way of its text, so 87.5 becomes "87.5" and then
                // 87.5f.
                mViewDashBoard.setScore(Float.parseFloat(String.valueOf(score)));
                // Clearing before adding keeps repeated loads from piling up duplicate reasons.
                reasons.clear();
                reasons.addAll(models);
                reasonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg) {
                dismissLoading();
                Toast.makeText(CustomerInsightActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A field initializer, so it already exists when setupViews attaches it to both views.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {

            if (v.getId() == R.id.iv_back) {
                finish();
            } else if (v.getId() == R.id.tv_trend_analysis) {
                Intent intent = TrendAnalysisActivity.buildIntent(CustomerInsightActivity.this, customer);
                startActivity(intent);
            }
        }
    };

    public void onEvent(OnCreateEvent event) {
        // Only these two event types trigger a reload. Other OnCreateEvent types are ignored.
        if (event.type == 40 || event.type == 10) {
            loadInsight();
        }
    }

    /**
     * Any change to the user's customers or contacts reloads the insight, since the score and
     * reasons may depend on them.
     */
    public void onEvent(OnMyCustomerChangedEvent event) {
        loadInsight();
    }

    public void onEvent(OnContactListChangedEvent event){
        loadInsight();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
