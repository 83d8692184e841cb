/*
 * Shows a list of customer success experiences for one company and reloads it when another
 * customer is chosen. onAttach keeps the host activity, and onCreateView reads the arguments,
 * inflates and binds the layout once, and registers on EventBus. It then builds the adapter and
 * starts the first load. The customers list is shared with the adapter and is always cleared and
 * refilled in place, so the adapter sees every load without being rebuilt. Header buttons close
 * the screen, open business search or open the comment screen, and a tapped row opens that entry's
 * detail screen.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.BusinessDetailActivity;
import com.pelvara.app.oa.crm.activity.BusinessSearchActivity;
import com.pelvara.app.oa.crm.activity.SuccessExpCommentActivity;
import com.pelvara.app.oa.crm.activity.SuccessExpCustomerActivity;
import com.pelvara.app.oa.crm.adapter.SuccessExpCustomerAdapter;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.event.ReplaceCustomerEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.SuccessExpCustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 成功经验
 */
public class SuccessExpFragment extends BaseFragment implements RecyclerViewOnItemClickListener {
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_business_search)
    TextView mTvBusinessSearch;
    @BindView(R.id.tv_selected_mode)
    View mTvSelectedMode;
    @BindView(R.id.rv_success_customer)
    RecyclerView mRecyclerView;
    @BindView(R.id.layout_empty)
    View mEmptyView;
    /**
     * Kept after the first inflate so a later onCreateView returns the same view tree, together
     * with the rows already loaded.
     */
    private View rootView;
    /**
     * Set in onAttach; every loading dialog, finish and navigation call in this fragment goes
     * through it.
     */
    private Activity activity;

    private CustomerModel customerModel;
    /**
     * This same instance is handed to the adapter in initViews; replacing it instead of clearing
     * it would leave the adapter showing the old list.
     */
    private List<SuccessExpCustomerModel> customers = new ArrayList<>();
    private SuccessExpCustomerAdapter adapter;
    /**
     * Read from the arguments with a default of 1; only the value 2 shows the selected-mode
     * button.
     */
    private int route;

    /**
     * Shows the loading dialog only when the host is a RootActivity, and both callbacks dismiss it
     * under the same check, so they stay paired.
     */
    private void loadCustomerExperiences(String companyName) {
        if (activity instanceof RootActivity) {
            ((RootActivity) activity).showLoading();
        }
        TourcApiController.getRecommendedCompanies(activity, companyName, 0, new CrmApiCallback() {
            @Override
            public void onError(String error) {
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).dismissLoading();
                }
                // The previous rows are kept on error, so the empty view appears only if nothing
                // has been loaded yet.
                mEmptyView.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onResult(Object... result) {
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).dismissLoading();
                }
                // Unchecked cast: the first callback value is taken to be the list of experiences.
                List<SuccessExpCustomerModel> list = (List<SuccessExpCustomerModel>) result[0];
                // Clearing before the emptiness check means a null or empty result shows the empty
                // view instead of leaving the last company's rows on screen.
                customers.clear();
                if (ArrayUtils.isNotEmpty(list)) {
                    customers.addAll(list);
                }
                // Needed because the list was changed in place and the adapter has no other way to
                // learn of it.
                adapter.notifyDataSetChanged();
                mEmptyView.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void initViews() {
        mTvSelectedMode.setVisibility(route == 2 ? View.VISIBLE : View.GONE);

        mIvBack.setOnClickListener(clickListener);
        mTvBusinessSearch.setOnClickListener(clickListener);
        mTvSelectedMode.setOnClickListener(clickListener);

        // 客户
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Gets the shared customers instance, which loadCustomerExperiences mutates.
        adapter = new SuccessExpCustomerAdapter(activity, customers);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Dispatches on the clicked view's id, because one listener serves all three header views.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.iv_back) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            } else if (v.getId() == R.id.tv_business_search) {
                // CHANGE_NAME is chosen only when a customer model exists and its operations
                // contain "CUSTOMER_EDIT"; with no model, or without that operation, the mode is
                // CAN_DO_NOTHING.
                int mode = customerModel != null && CollectionUtils.contains(customerModel.getOperations(), "CUSTOMER_EDIT") ? BusinessDetailActivity.CHANGE_NAME : BusinessDetailActivity.CAN_DO_NOTHING;
                Intent intent = BusinessSearchActivity.buildIntent(activity, true, customerModel == null ? "" : customerModel.getName(), mode);
                activity.startActivity(intent);
            } else if (v.getId() == R.id.tv_selected_mode) {
                startActivity(SuccessExpCommentActivity.buildIntent(activity, customerModel, 1));
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a context that is not
        // an Activity.
        this.activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 已创建过的视图直接复用
        if (rootView != null) {
            // onDestroyView unregisters, so the reused view must register again; the arguments and
            // the initial load are not repeated, which keeps the loaded rows.
            EventBus.getDefault().register(this);
            return rootView;
        }

        // The arguments must be set before the fragment is shown, and "customer_model" may be
        // absent, in which case an empty company name is used.
        Bundle bundle = getArguments();
        customerModel = (CustomerModel) bundle.getSerializable("customer_model");
        route = bundle.getInt("route", 1);

        rootView = inflater.inflate(R.layout.fragment_success_exp, null);
        // Must run before initViews, which reads the bound views.
        ButterKnife.bind(this, rootView);
        EventBus.getDefault().register(this);
        initViews();
        // The first load uses the argument's company name, or "" when there is no customer model.
        loadCustomerExperiences(customerModel == null ? "" : customerModel.getName());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with both register calls in onCreateView, so each view lifetime holds exactly one
        // registration.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus finds this handler by its onEvent name and parameter type; it reloads the list for
     * the event's company name but leaves customerModel unchanged, so search and comment still use
     * the original customer.
     */
    public void onEvent(ReplaceCustomerEvent event) {
        loadCustomerExperiences(event.model.companyName);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position comes from the adapter, which is backed by the same customers list, so the
        // index matches the visible row.
        final SuccessExpCustomerModel customer = customers.get(position);
        Intent intent = SuccessExpCustomerActivity.buildIntent(activity, customer);
        activity.startActivity(intent);
    }
}
