/*
 * Shows one opportunity: a header with its name, customer, and either a stage progress circle or a
 * win/lose badge, above a two-tab pager of follow-up records and details fragments. `onCreate`
 * reads the id, builds the action popup and fragments, and starts the asynchronous
 * `loadOpportunity`. That method fetches the data and binds the header, or closes the screen on
 * failure or when "OPPORTUNITY_ACCESS" is missing. Operation names in `opportunity.operations`
 * gate follow-up, contract and customer navigation. The data is reloaded whenever an
 * `OnOpportunityChangedEvent` arrives.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.fragment.CommentFragment;
import com.pelvara.app.oa.crm.fragment.OpportunityDetailFragment;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.model.ProgressStage;
import com.pelvara.app.oa.crm.model.ProgressStageItem;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.crm.view.OpportunityDetailPopupWindow;
import com.pelvara.design.view.CircleStepProgress;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class OpportunityDetailActivity extends RootActivity {

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.fab)
    FloatingActionButton mActionBtn;

    // 商机详情中的title
    @BindView(R.id.tv_title)
    TextView mTitle;

    @BindView(R.id.tv_customer_name)
    TextView mCustomerName1;

    @BindView(R.id.csp_progress)
    CircleStepProgress csp_progress;

    @BindView(R.id.progressStatus)
    ImageView progressStatus;

    @BindView(R.id.opportunity_progress)
    TextView tv_progress;

    @BindView(R.id.opportunity_progress_info)
    TextView tv_progress_info;

    @BindView(R.id.title)
    TextView title;

    private OpportunityDetailPopupWindow popupWindow;

    /**
     * Read from the launching intent, defaulting to 0. It is passed to the fragments, the API and
     * the edit screen.
     */
    private long opportunityId;
    private List<Fragment> fragments;
    private List<String> tabTitles;
    /**
     * Null until the first successful load. Click handlers check it before using its operations.
     */
    private Opportunity opportunity;
    /**
     * One instance reused across loads. Each load overwrites its id and name, which the header and
     * `customerBtn` read.
     */
    private CustomerModel customer = new CustomerModel();


    /**
     * Asynchronous. A failure shows the error and closes the activity, so nothing is left
     * half-bound.
     */
    private void loadOpportunity() {
        OpportunityApiController.getPortal(this, opportunityId, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onFailed(String error) {
                Toast.makeText(OpportunityDetailActivity.this, error, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSuccess(Object data) {
                // A null result leaves whatever was bound before untouched.
                if (data == null) {
                    return;
                }
                opportunity = (Opportunity) data;
                if (opportunity.progressStage != null) {
                    // Called before binding, which later reads the stage's progress sum.
                    opportunity.progressStage.handleProgress();
                }
                // The customer is updated before the permission check, even when the screen is
                // about to close.
                customer.setId(opportunity.item.getCustomerId());
                customer.setName(opportunity.item.getCustomerName());
                // A missing operations list counts the same as lacking the permission.
                if (opportunity == null ||
                        opportunity.operations == null ||
                        !opportunity.operations.contains("OPPORTUNITY_ACCESS")) {
                    Toast.makeText(OpportunityDetailActivity.this, R.string.crm_no_permission_view_opportunity, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                bindOpportunity(opportunity);
            }
        });
    }

    /**
     * Three display branches: won, lost, or still in progress. The first two hide the circle and
     * show the badge with the outcome name.
     */
    private void bindOpportunity(Opportunity opportunity) {
        mTitle.setText(opportunity.item.getName());
        title.setText(opportunity.item.getName());
        mCustomerName1.setText(customer.getName());

        if (opportunity.isWin()) {
            csp_progress.setVisibility(View.GONE);
            tv_progress.setVisibility(View.GONE);
            progressStatus.setVisibility(View.VISIBLE);
            tv_progress_info.setText(opportunity.getWinName());
            progressStatus.setImageResource(R.drawable.opportunity_icon_win_no_shadow);
        } else if (opportunity.isLose()) {
            csp_progress.setVisibility(View.GONE);
            tv_progress.setVisibility(View.GONE);
            progressStatus.setVisibility(View.VISIBLE);
            tv_progress_info.setText(opportunity.getLoseName());
            progressStatus.setImageResource(R.drawable.opportunity_icon_lose_no_shadow);
        } else {
            csp_progress.setVisibility(View.VISIBLE);
            tv_progress.setVisibility(View.VISIBLE);
            progressStatus.setVisibility(View.GONE);
            ProgressStage progressStage = opportunity.progressStage;
            if (progressStage != null) {
                List<ProgressStageItem> progressStageItem = progressStage.progressStageItem;
                // The circle's maximum is the stage progress sum. With no stage items, progress is
                // set to 0.
                csp_progress.setMax(progressStage.getProgressSum());
                if (progressStageItem.size() == 0) {
                    csp_progress.setProgress(0);
                }
            }

            // The stage matching `item.stageId` sets the progress to its order. An order of 3
            // fills 3 of max and labels "阶段3". If no stage matches, the earlier progress value and
            // text stay.
            final ProgressStageItem progressById = opportunity.getProgressById(opportunity.item.stageId);
            if (progressById != null) {
                csp_progress.setProgress(progressById.order);
                tv_progress.setText("阶段" + progressById.order);
                tv_progress_info.setText(progressById.stageName);
            }
        }

    }


    /**
     * The extra key must match the one read in `onCreate`.
     */
    public static Intent getIntent(Context context, long opportunityId) {
        Intent intent = new Intent(context, OpportunityDetailActivity.class);
        intent.putExtra("opportunityId", opportunityId);
        return intent;
    }


    private void initView() {
        initToolbar();
        // Each popup action first checks the loaded opportunity's operations. Otherwise it shows a
        // no-permission toast.
        this.popupWindow = new OpportunityDetailPopupWindow(this, new OpportunityDetailPopupWindow.OnSelectCallback() {
            @Override
            public void onCreateFollow() {
                if (opportunity != null && opportunity.operations.contains("COMMENT_CREATE")) {
                    startActivity(CreateFollowRecordActivity.buildIntent(OpportunityDetailActivity.this, opportunityId, opportunity.item.getName(),
                            3));
                } else {
                    Toast.makeText(OpportunityDetailActivity.this, R.string.crm_no_permission_create_comment, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCreateContract() {
                if (opportunity != null && opportunity.operations.contains("CONTRACT_CREATE")) {
                    CrmPageUtils.openContractForOpportunity(OpportunityDetailActivity.this, opportunity);
                } else {
                    Toast.makeText(OpportunityDetailActivity.this, R.string.crm_no_permission_create_contract, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before `setContentView`.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_opportunity_detail);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        opportunityId = getIntent().getLongExtra("opportunityId", 0);

        initView();
        // The load runs asynchronously. The fragments below get only the id, not the loaded data.
        loadOpportunity();

        fragments = new ArrayList<>();

        // Both fragments receive the opportunity id through their argument bundles.
        Fragment commentFragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type_comment", 2);
        bundle.putLong("type_id", opportunityId);
        commentFragment.setArguments(bundle);

        fragments.add(commentFragment);
        Fragment opportunityDetailFragment = new OpportunityDetailFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putLong("type_id", opportunityId);
        opportunityDetailFragment.setArguments(bundle1);

        fragments.add(opportunityDetailFragment);

        tabTitles = new ArrayList<>();
        tabTitles.add("跟进记录");
        tabTitles.add("商机详情");
        viewPager.setAdapter(new OpportunityPageAdapter(getSupportFragmentManager()));
        // With only two pages, a limit of 2 keeps both fragments alive when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        // Posted so the margins are adjusted after the tab layout has been laid out.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                AgoraUtils.adjustTabMargins(tabLayout, true, 0, 0);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem item = menu.findItem(R.id.iv_right);
        item.setIcon(R.drawable.ic_menu_edit);
        item.setTitle("商机");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reloads the header when an opportunity change is posted, for example after returning from
     * the edit screen.
     */
    public void onEvent(OnOpportunityChangedEvent event) {
        loadOpportunity();
    }

    @OnClick(R.id.fab)
    public void fab() {
        // The popup is created in `initView`. The check guards taps that arrive earlier.
        if (popupWindow == null) {
            return;
        }
        this.popupWindow.showAtLocation((View) findViewById(R.id.layout_opportunity_detail), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same tracking event and edit screen as tapping the title.
        if (item.getItemId() == R.id.iv_right) {
            PelvaraAgent.trackEvent("M10261");
            // 跳转到CRM商机编辑界面
            startActivity(CrmOpportunityActivity.getIntent(this, opportunityId));
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.tv_title)
    public void tv_title() {
        PelvaraAgent.trackEvent("M10261");
        // 跳转到CRM商机编辑界面
        startActivity(CrmOpportunityActivity.getIntent(this, opportunityId));
    }

    @OnClick(R.id.tv_customer_name)
    public void customerBtn() {
        // Requires "CUSTOMER_ENTER". The customer id comes from the last load.
        if (opportunity == null || opportunity.operations == null || !opportunity.operations.contains("CUSTOMER_ENTER")) {
            Toast.makeText(this, R.string.crm_no_permission_view_customer, Toast.LENGTH_SHORT).show();
        } else {
            CustomerDetailActivity.navToCustomerDetail(this, customer.getId());
        }
    }


    @OnClick(R.id.csp_progress)
    public void progressClick(View view) {
        // Passes the last loaded opportunity object.
        OpportunityProgressActivity.startActivity(this, opportunity);
    }

    /**
     * Reports to the base activity that this screen does not use the default theme.
     */
    protected boolean isDefaultTheme() {
        return false;
    }


    /**
     * Backed by the `fragments` and `tabTitles` lists built in `onCreate`. Their indexes must line
     * up: 0 is follow-up records, 1 is details.
     */
    private class OpportunityPageAdapter extends FragmentPagerAdapter {

        public OpportunityPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

}
