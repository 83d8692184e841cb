/*
 * Shows one of two unpaged lists, picked by the "type" extra: focus customers with scores, or
 * recommended clues with a guide banner that opens the full clue list. initView picks the mode,
 * builds only that mode's adapter over its list and starts the load. Each load replaces the whole
 * list with the result and notifies the adapter. The activity stays registered on EventBus from
 * onCreate to onDestroy, so a clue-contact event can mark a shown clue as called in place.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ClueAdapter;
import com.pelvara.app.oa.crm.adapter.CrmCustomerAdapter;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.event.OnContactSalesLeadEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlatformTourcListActivity extends RootActivity implements RecyclerViewOnItemClickListener {

    /**
     * Mode codes carried in the "type" extra. A missing extra falls back to focus customers.
     */
    public static final int TYPE_FOCUS_CUSTOMER = 0;
    public static final int TYPE_CLUE_RECOMMEND = 1;

    /**
     * Only the adapter for the current listType is created; the other one stays null.
     */
    private CrmCustomerAdapter customerAdapter;
    private ClueAdapter clueAdapter;

    private List<CustomerModel> customers   = new ArrayList<>();
    private List<ClueModel>     clues       = new ArrayList<>();

    private int listType;

    @BindView(R.id.rv_list)
    RecyclerView    mRecyclerView;

    @BindView(R.id.layout_guide_clue)
    View            mLayoutGuideClue;

    @BindView(R.id.view_shadow)
    View            mViewShadow;

    /**
     * Fetches recommended clues and swaps them into clues by clear then addAll, so a repeat call
     * never duplicates rows. On error the list is left unchanged.
     */
    private void loadClues() {
        showLoading();

        TourcApiController.getRecommendedClues(this, new CrmApiCallback() {
            @Override
            public void onError(final String msg) {
                dismissLoading();
                Toast.makeText(PlatformTourcListActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResult(final Object... results) {
                dismissLoading();
                List<ClueModel> result = (List<ClueModel>) results[0];
                clues.clear();
                clues.addAll(result);
                clueAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same as loadClues, for the top customers shown in focus mode.
     */
    private void loadFocusCustomers() {
        showLoading();
        TourcApiController.getTopKCustomers(this, new CrmApiCallback() {
            @Override
            public void onError(final String msg) {
                dismissLoading();
                Toast.makeText(PlatformTourcListActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResult(final Object... results) {
                dismissLoading();
                List<CustomerModel> result = (List<CustomerModel>) results[0];
                customers.clear();
                customers.addAll(result);
                customerAdapter.notifyDataSetChanged();
            }
        });
    }

    public static Intent getIntent(Context context, int type) {
        Intent intent = new Intent(context, PlatformTourcListActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    private void initView() {
        initToolbar();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Each branch sets the title, shows the guide banner and shadow only for clues, installs
        // its adapter and then loads. Setting the adapter first means the callback's notify
        // reaches it. Any other type sets up only the toolbar and layout manager.
        switch (listType) {
            case TYPE_FOCUS_CUSTOMER:
                setTitle("重点关注");
                mLayoutGuideClue.setVisibility(View.GONE);
                mViewShadow.setVisibility(View.GONE);
                customerAdapter = new CrmCustomerAdapter(customers, this, "updatedAt");
                customerAdapter.setShowScore(true);
                customerAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(customerAdapter);
                loadFocusCustomers();
                break;
            case TYPE_CLUE_RECOMMEND:
                setTitle("线索推荐");
                mLayoutGuideClue.setVisibility(View.VISIBLE);
                mViewShadow.setVisibility(View.VISIBLE);
                mLayoutGuideClue.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(final View v) {
                        startActivity(ClueListActivity.getIntent(PlatformTourcListActivity.this));
                    }
                });

                clueAdapter = new ClueAdapter(this, clues);
                clueAdapter.setViewType(10);
                clueAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(clueAdapter);
                loadClues();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_tourc_list);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        listType = getIntent().getIntExtra("type", TYPE_FOCUS_CUSTOMER);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * For flag 2, finds the first clue whose clueId equals the event's, sets called to 1 and
     * redraws just that row. In focus mode clues is empty, so the loop does nothing. Other flags
     * are ignored.
     */
    public void onEvent(OnContactSalesLeadEvent mEvent) {
        switch (mEvent.flag) {
            case 2:
                int size = clues.size();
                for (int i = 0; i < size; i++) {
                    ClueModel model = clues.get(i);
                    if (TextUtils.equals(mEvent.mClueId, model.clueId)) {
                        model.called = 1;
                        clueAdapter.notifyItemChanged(i);
                        return;
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(View view, int positon) {
        switch (listType) {
            case TYPE_FOCUS_CUSTOMER:
                PelvaraAgent.trackEvent("M10602");
                CustomerDetailActivity.navToCustomerDetail(this, customers.get(positon).getId());
                break;
            case TYPE_CLUE_RECOMMEND:
                startActivity(ClueDetailActivity.getIntent(this, clues.get(positon).clueId, 0));
                break;
        }
    }

}
