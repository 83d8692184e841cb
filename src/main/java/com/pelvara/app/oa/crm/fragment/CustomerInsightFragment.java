/*
 * Shows a customer's insight score on a dashboard view and a list of reasons, each of which opens
 * a screen for improving the customer's record. The customer comes from the "customer_model"
 * argument. onCreateView builds the view once, wires the list, and fetches the score and reasons
 * through TourcApiController. The result refills the reasonList that the adapter renders and also
 * posts the new score on EventBus. Events about created records, changed customers or changed
 * contacts run the same fetch again, so the score stays current.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.CreateFollowRecordActivity;
import com.pelvara.app.oa.crm.activity.ShowSpecialContactActivity;
import com.pelvara.app.oa.crm.activity.TrendAnalysisActivity;
import com.pelvara.app.oa.crm.adapter.CustomerInsightReasonAdapter;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnCustomerScoreChanged;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerInsightReasonModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.crm.view.CrmDashBoardView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CustomerInsightFragment extends BaseFragment {
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    // 趋势分析
    @BindView(R.id.tv_trend_analysis)
    TextView tvTrendAnalysis;
    // 分值
    @BindView(R.id.view_dashboard)
    CrmDashBoardView mViewDashBoard;
    // 开展跟进、完善信息
    @BindView(R.id.rv_reason)
    RecyclerView mRecycleViewReason;
    /**
     * Host activity captured in onAttach; every callback here uses it for the loading dialog,
     * toasts and starting screens.
     */
    private Activity activity;
    /**
     * Owned by this fragment and handed to the adapter by reference, so it is cleared and refilled
     * in place rather than replaced.
     */
    private List<CustomerInsightReasonModel> reasonList = new ArrayList<>();
    private CustomerInsightReasonAdapter reasonAdapter;

    /**
     * Kept after the first inflate so onCreateView can return the same view again without
     * inflating or loading a second time.
     */
    private View rootView;
    private CustomerModel customer;

    /**
     * Requires customer and reasonAdapter to be set already; onCreateView does both before calling
     * this.
     */
    private void loadInsight() {
        // The loading dialog exists only when the host is a RootActivity; other hosts simply get
        // no spinner.
        if (activity instanceof RootActivity) {
            ((RootActivity) activity).showLoading();
        }
        TourcApiController.getCustomerInsight(activity, String.valueOf(customer.getId()), new CrmApiCallback() {
            @Override
            public void onError(String error) {
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).dismissLoading();
                }
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... result) {
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).dismissLoading();
                }
                // result[0] holds the score as a double and result[1] the reason list, in that
                // order.
                double score = (double) result[0];
                // The event carries the fractional score, while the dashboard gets it truncated by
                // the int cast: 87.9 is posted as 87.9f but drawn as 87.
                EventBus.getDefault().post(new OnCustomerScoreChanged(customer.getId(), (float) score));
                List<CustomerInsightReasonModel> list = (List<CustomerInsightReasonModel>) result[1];
                mViewDashBoard.setScore((int) score);
                // Replaces rather than appends, so repeated loads triggered by events do not
                // duplicate reasons.
                reasonList.clear();
                reasonList.addAll(list);
                reasonAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initReasonList() {
        reasonAdapter = new CustomerInsightReasonAdapter(activity, reasonList);
        reasonAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes reasonList directly, because the adapter was built on that
                // same list.
                CustomerInsightReasonModel model = reasonList.get(position);
                // The operation label picks the target: a new follow-up record, the customer list
                // opened for this id, or this customer's contacts; any other label does nothing.
                if (TextUtils.equals(model.operation, "添加跟进记录")) {
                    Intent intent = CreateFollowRecordActivity.buildIntent(activity, customer.getId(), customer.getName(), 1);
                    activity.startActivity(intent);
                } else if (TextUtils.equals(model.operation, "完善客户信息")) {
                    CrmPageUtils.openCustomerListById(activity, customer.getId());
                } else if (TextUtils.equals(model.operation, "完善联系信息")) {
                    Intent intent = ShowSpecialContactActivity.getIntent(activity, customer);
                    activity.startActivity(intent);
                }
            }
        });
        mRecycleViewReason.setAdapter(reasonAdapter);
    }

    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // One listener serves both the back icon and the trend link; the view id chooses the
            // action.
            if (v.getId() == R.id.iv_back) {
                activity.finish();
            } else if (v.getId() == R.id.tv_trend_analysis) {
                Intent intent = TrendAnalysisActivity.buildIntent(activity, customer);
                activity.startActivity(intent);
            }
        }
    };

    private void initListeners() {
        // The layout manager is set here, before initReasonList attaches the adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        mRecycleViewReason.setLayoutManager(layoutManager);
        mIvBack.setOnClickListener(clickListener);
        tvTrendAnalysis.setOnClickListener(clickListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and again in onCreateView if needed, because onDestroyView unregisters
        // while the same fragment instance and its cached view may be shown again.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // A reused fragment returns its existing view, keeping the data from the last load.
        if (rootView != null) return rootView;
        // Read before loadInsight, which needs the customer's id.
        customer = (CustomerModel) getArguments().getSerializable("customer_model");
        rootView = inflater.inflate(R.layout.fragment_customer_insight, null);
        ButterKnife.bind(this, rootView);
        initListeners();
        initReasonList();
        // Runs last so the adapter already exists when the callback notifies it.
        loadInsight();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(OnCreateEvent event) {
        // Only creation events of types 5 and 2 reload the insight; all other types are ignored.
        if (event.type == 5 || event.type == 2) {
            loadInsight();
        }
    }

    public void onEvent(OnMyCustomerChangedEvent event) {
        loadInsight();
    }

    public void onEvent(OnContactListChangedEvent event) {
        loadInsight();
    }
}
