/*
 * Shows one contract's detail screen. It takes a contract model from saved state or from
 * App.getData and binds its name, customer and deal-status badge. It then builds a three-page
 * pager holding the plan list, the receivable-record list and the comment fragments, and reloads
 * the contract from the server through ContractApiController. Operation codes from that load and
 * from OnContractOperationEvent collect in the permissions list, which gates each create callback
 * from the popup window and the add ability of the two list fragments. EventBus events from other
 * screens trigger a reload, merge in more operations, or switch the visible page.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateRouteManager;
import com.pelvara.app.oa.associate.event.AssociateStatusEvent;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.event.OnContractOperationEvent;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.fragment.CommentFragment;
import com.pelvara.app.oa.crm.fragment.ContractPlanListFragment;
import com.pelvara.app.oa.crm.fragment.ContractRecordListFragment;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.view.ContractPopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the popup window's menu choices through OnSelectCallback, and each choice checks
 * permissions before it starts its screen.
 */
public class ContractDetailActivity extends RootActivity implements ContractPopupWindow.OnSelectCallback {
    /**
     * Bundle key under which onSaveInstanceState stores the contract and onCreate reads it back on
     * recreation.
     */
    public static final String CONTRACT = "contract";
    public static final String CONTRACT_ID = "contractId";

    /**
     * Set in onCreate and replaced by the model from each successful loadContract; setupViewPager,
     * openPayPlan and the event handlers all dereference it, so it must be non-null before they
     * run.
     */
    private ContractModel contract;
    private ContractPlanListFragment planListFragment;
    private ContractRecordListFragment recordListFragment;
    private CommentFragment commentFragment;
    private ContractPopupWindow popupWindow;

    /**
     * Operation codes granted for this contract, kept without duplicates. Only addOperations
     * writes to it and nothing clears it, so permissions gathered from earlier loads and events
     * stay in force.
     */
    private List<String> permissions = new ArrayList<>();

    @BindView(R.id.fab)
    FloatingActionButton mFloatBtn;

    @BindView(R.id.iv_deal_contract)
    ImageView mIvDealContract;

    @BindView(R.id.tab_viewPager)
    TabLayout mTabLayout;

    @BindView(R.id.contract_viewpager)
    ViewPager mViewPager;

    /**
     * 合同名称
     */
    @BindView(R.id.tv_contract_name)
    TextView contractName;

    /**
     * 客户名称
     */
    @BindView(R.id.tv_customer_name)
    TextView customerName;

    /**
     * One listener serves two views: the contract name opens CrmContractActivity with the value 1,
     * and the floating button shows the popup at the bottom centre of the content view.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.tv_contract_name) {
                PelvaraAgent.onEvent("M10264");
                Intent intent = CrmContractActivity.buildIntent(ContractDetailActivity.this, contract,
                        1);

                startActivity(intent);
            } else if (v.getId() == R.id.fab) {
                popupWindow.showAtLocation((View) findViewById(R.id.contract_detail_content),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    };

    /**
     * Passes the plan fragment's maximum stage unchanged, unlike openReceivableRecord, which adds
     * one.
     */
    private void openPayPlan() {
        Intent intent = CrmPayPlanActivity.buildIntent(this,
                contract.id,
                contract.customerName,
                planListFragment.getMaxPlanStage());
        startActivity(intent);
    }

    /**
     * The next stage is one past the highest existing record; for example, a maximum of 3 opens
     * the new record screen at stage 4.
     */
    private void openReceivableRecord() {
        Intent intent = ReceivableMoneyRecordActivity.getIntent(this,
                contract.id,
                contract.customerName,
                recordListFragment.getMaxRecordStage() + 1);
        startActivity(intent);
    }

    /**
     * Appends only codes not yet present, so repeated loads or events add no duplicates, and codes
     * keep the order in which they first arrived.
     */
    private void addOperations(final List<String> operations) {
        for (String it : operations) {
            if (!permissions.contains(it)) {
                permissions.add(it);
            }
        }
    }

    private void bindContractInfo() {
        contractName.setText(contract.name);
        customerName.setText(contract.customerName);

        // A dealStatus of 1 shows the deal badge and 2 the refund badge. Any other value hides the
        // image, so a badge left by an earlier bind disappears after a reload.
        if (contract.dealStatus == 1) {
            mIvDealContract.setVisibility(View.VISIBLE);
            mIvDealContract.setImageDrawable(getResources().getDrawable(R.drawable.icon_deal_contract));
        } else if (contract.dealStatus == 2) {
            mIvDealContract.setVisibility(View.VISIBLE);
            mIvDealContract.setImageDrawable(getResources().getDrawable(R.drawable.icon_contract_refund));
        } else {
            mIvDealContract.setVisibility(View.GONE);
        }
    }

    /**
     * On success the payload must be an Object array holding the contract at index 0 and a hint
     * string at index 1. The screen stays open only if the contract's operations contain
     * CONTRACT_ACCESS; otherwise the hint is toasted and the activity finishes. A failure toasts
     * the error and finishes as well.
     */
    private void loadContract(long contractId) {
        showLoading();
        ContractApiController.loadContractPortal(ContractDetailActivity.this, contractId,
                new ContractApiController.ContractApiCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissLoading();
                        Object[] params = (Object[]) object;
                        // The field is overwritten before the access check, so if the check fails
                        // the activity closes rather than keep the old model.
                        contract = (ContractModel) params[0];

                        String hint = (String) params[1];
                        if (contract != null
                                && contract.operations != null
                                && contract.operations.contains("CONTRACT_ACCESS")) {
                            if (!contract.operations.isEmpty()) {
                                addOperations(contract.operations);
                            }

                            bindContractInfo();
                            // Relies on setupViewPager having created both list fragments in
                            // onCreate before this callback arrives.
                            updateTabPermissions();
                        } else {
                            Toast.makeText(ContractDetailActivity.this, hint, Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        dismissLoading();
                        Toast.makeText(ContractDetailActivity.this, error, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    /**
     * After a recreation the FragmentManager has already restored the pages. They are looked up by
     * the tags FragmentPagerAdapter assigns, and only missing ones are built. New pages receive
     * the contract id, and the comment page also gets the type value 1 and the customer owner
     * info. Restored fragments keep their original arguments.
     */
    private void setupViewPager() {
        mViewPager.setOffscreenPageLimit(1);

        List<Fragment> fragments = new ArrayList<>();
        planListFragment = (ContractPlanListFragment) findPage(0);
        recordListFragment = (ContractRecordListFragment) findPage(1);
        commentFragment = (CommentFragment) findPage(2);

        if (planListFragment == null) {
            planListFragment = new ContractPlanListFragment();
            Bundle planBundle = new Bundle();
            planBundle.putLong("contractId", contract.id);
            planListFragment.setArguments(planBundle);
        }
        if (recordListFragment == null) {
            recordListFragment = new ContractRecordListFragment();
            Bundle recordBundle = new Bundle();
            recordBundle.putLong("contractId", contract.id);
            recordListFragment.setArguments(recordBundle);
        }

        if (commentFragment == null) {
            commentFragment = new CommentFragment();
            Bundle commentBundle = new Bundle();
            commentBundle.putLong("type_id", contract.id);
            commentBundle.putInt("type_comment", 1);
            commentBundle.putSerializable("customerOwnerIdInfo", contract.customerOwnerIdInfo);
            commentFragment.setArguments(commentBundle);
        }

        fragments.add(planListFragment);
        fragments.add(recordListFragment);
        fragments.add(commentFragment);

        ContractPageAdapter adapter = new ContractPageAdapter(getSupportFragmentManager(), fragments);

        // This later call is the limit in force when the adapter is set, and with three pages it
        // keeps every fragment alive, so switching tabs never destroys the plan or record lists.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(adapter);

        mTabLayout.addTab(mTabLayout.newTab().setText("回款计划"));
        mTabLayout.addTab(mTabLayout.newTab().setText("回款记录"));
        mTabLayout.addTab(mTabLayout.newTab().setText("跟进记录"));

        // Rebuilds the tabs from the adapter's page titles, so ContractPageAdapter.titles decides
        // the text shown on each tab.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Remembers the last scroll state so the kind of settle can be told apart.
            int previousState;

            @Override
            public void
            onPageScrollStateChanged(int state) {
                // A settle straight from idle has no drag before it, and it reports an event only
                // for page 0 or 1. A settle after dragging is a swipe, and it reports one event
                // whatever the target page.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    if (previousState == ViewPager.SCROLL_STATE_IDLE) {
                        if (mViewPager.getCurrentItem() == 0) {
                            PelvaraAgent.onEvent("M10265");
                        } else if (mViewPager.getCurrentItem() == 1) {
                            PelvaraAgent.onEvent("M10266");
                        }
                    } else if (previousState == ViewPager.SCROLL_STATE_DRAGGING) {
                        PelvaraAgent.onEvent("M10267");
                    }
                }
                previousState = state;
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    /**
     * Both fragments must already exist. Each one's add ability follows its own create code, so
     * the plan and record lists are gated separately.
     */
    private void updateTabPermissions() {
        planListFragment.setCanAdd(permissions.contains("CONTRACT_PLAN_CREATE"));
        recordListFragment.setCanAdd(permissions.contains("CONTRACT_RECORD_CREATE"));
    }

    /**
     * Builds the tag FragmentPagerAdapter gives its fragments, "android:switcher:" plus the pager
     * id plus the position. Restored pages are found only if the pager keeps the same id across
     * recreation.
     */
    private Fragment findPage(int position) {
        return getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + mViewPager.getId() + ":" + position);
    }

    /**
     * Static, so it holds no reference to the activity. It serves the fixed fragment list in
     * order. titles has three entries, so getPageTitle works only while the list holds at most
     * three pages.
     */
    private static class ContractPageAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private String[] titles = {"回款计划", "回款记录", "跟进记录"};

        public ContractPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments == null ? null : fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Carries no extras, because onCreate reads the contract from App.getData keyed by this class
     * rather than from the intent.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, ContractDetailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contract_detail);
        ButterKnife.bind(this);

        // Registered before the early return for a missing contract; onDestroy unregisters, so the
        // finish path still balances the registration.
        EventBus.getDefault().register(this);

        // Saved state takes priority, so a recreated activity does not depend on App.getData still
        // holding the model.
        if (null != savedInstanceState) {
            contract = (ContractModel) savedInstanceState.getSerializable(CONTRACT);
        } else {
            contract = (ContractModel) App.getData(ContractDetailActivity.class);
        }

        if (contract == null) {
            App.showToast(getResources().getString(R.string.crm_no_permission_view_contract));
            finish();
            return;
        }

        // The pager is built before loadContract so the fragments exist when the load's success
        // calls updateTabPermissions.
        setupViewPager();
        bindContractInfo();

        popupWindow = new ContractPopupWindow(this, this);

        initToolbar();
        mFloatBtn.setOnClickListener(clickListener);
        contractName.setOnClickListener(clickListener);

        // Reloads even though a model is already in hand. Until this returns, permissions is empty
        // and every create action shows its denial toast.
        loadContract(contract.id);

        // 在阴影视图下方显示水印
        final View shadowView = findViewById(R.id.iv_shadow);
        if (shadowView != null) {
            // Posting defers the call until after layout, so getBottom gives the shadow view's
            // laid-out position instead of 0.
            shadowView.post(new Runnable() {
                @Override
                public void run() {
                    SafeWaterMarkUtils.addActivityWaterMark(ContractDetailActivity.this, shadowView.getBottom(), 0);
                }
            });
        }
    }

    /**
     * Passes the value 2 to CreateFollowRecordActivity along with the contract id and name.
     */
    @Override
    public void onCreateContractComment() {
        if (permissions.contains("COMMENT_CREATE")) {
            Intent intent = CreateFollowRecordActivity.buildIntent(this,
                    contract.id,
                    contract.name,
                    2);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.crm_no_permission_create_contract_comment, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreateContractInform() {
        if (permissions.contains("COMMENT_CREATE")) {
            List<ContractModel> relateContractModels = new ArrayList<>();
            relateContractModels.add(this.contract);
            long time = System.currentTimeMillis();
            // An endDate of 0 counts as unset, so the schedule opens at the current time;
            // otherwise it opens at the contract's end date.
            if (this.contract.endDate != 0) {
                time = this.contract.endDate;
            }
            RelateModel relateModel = new RelateModel();
            // Wraps this single contract under the "contract" key so the schedule screen receives
            // it as its associated item.
            relateModel.setData("contract", ContractModel.convertAssociate(relateContractModels));
            AssociateRouteManager.openScheduleCreateForId(this, time, relateModel);
        } else {
            Toast.makeText(this, "没有添加合同跟进提醒的权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreateContractPlan() {
        if (permissions.contains("CONTRACT_PLAN_CREATE")) {
            openPayPlan();
        } else {
            Toast.makeText(this, R.string.crm_no_permission_create_contract_plan, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreateContractRecord() {
        if (permissions.contains("CONTRACT_RECORD_CREATE")) {
            openReceivableRecord();
        } else {
            Toast.makeText(this, R.string.crm_no_permission_create_contract_record, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreateDeal() {
        // Deal and refund share the APPROVAL_CREATE code and differ only in the type string passed
        // to CreateCrmApprovalActivity.
        if (permissions.contains("APPROVAL_CREATE")) {
            Intent intent = CreateCrmApprovalActivity.buildIntent(this, contract, "DEAL");
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.crm_no_permission_create_crm_approval, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem item = menu.findItem(R.id.iv_right);
        // Reuses the shared right-icon menu, replacing its icon and title for this screen.
        item.setIcon(R.drawable.icon_contract_detail);
        item.setTitle("合同");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateRefund() {
        if (permissions.contains("APPROVAL_CREATE")) {
            Intent intent = CreateCrmApprovalActivity.buildIntent(this, contract, "REFUND");
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.crm_no_permission_create_contract_refund, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(OnUpdateEvent<ContractModel> event) {
        // Any contract update event reloads the contract shown here, which refreshes its fields,
        // badge and permissions.
        loadContract(contract.id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Does the same as tapping the contract name, reporting the same event code before opening
        // CrmContractActivity.
        if (item.getItemId() == R.id.iv_right) {
            PelvaraAgent.onEvent("M10264");
            Intent intent = CrmContractActivity.buildIntent(this, contract, 1);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Overrides the base activity's switch so that sliding is turned off on this screen.
     */
    protected boolean isSlidingEnabled() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current contract so recreation restores the latest reloaded model and not the
        // original one.
        outState.putSerializable(CONTRACT, contract);
        super.onSaveInstanceState(outState);
    }

    public void onEvent(OnContractOperationEvent event) {
        // Operations granted on another screen merge in here and immediately update both
        // fragments' add ability.
        addOperations(event.operations);
        updateTabPermissions();
    }

    public void onEvent(OnContractPlanChangedEvent event) {
        // A plan change brings the plan list page, index 0, to the front.
        mViewPager.setCurrentItem(0);
    }

    public void onEvent(OnReceivableRecordListChangedEvent event) {
        mViewPager.setCurrentItem(1);
    }

    public void onEvent(OnCreateEvent event) {
        // Only create events whose type is 7 switch to the comment page at index 2; the screen
        // ignores all other types.
        if (event.type == 7) {
            mViewPager.setCurrentItem(2);
        }
    }

    public void onEvent(AssociateStatusEvent event) {
        // Any associate status event shows the comment page at index 2, whatever the event holds.
        mViewPager.setCurrentItem(2);

    }
}
