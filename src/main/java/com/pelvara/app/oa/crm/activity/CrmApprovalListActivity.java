/*
 * Hosts the CRM approval list. A two-page ViewPager holds the pending and finished fragments, a
 * title dropdown switches both between the user's own approvals and those awaiting the user, and a
 * floating button opens a menu for creating a deal or refund approval. The launching intent's flag
 * sets the first list type and the title. Both fragments receive the same arguments bundle and are
 * always switched together, so the two tabs never show different types.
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
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CrmApprovalApiController;
import com.pelvara.app.oa.crm.fragment.FinishApprovalFragment;
import com.pelvara.app.oa.crm.fragment.PendingApprovalFragment;
import com.pelvara.app.oa.crm.view.CreateCrmApprovalPopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;

import java.util.ArrayList;
import java.util.List;

public class CrmApprovalListActivity extends RootActivity {

    /**
     * Intent extra: true opens on the awaiting-me list, while false or a missing extra opens on
     * the user's own approvals.
     */
    public static final String HAS_TODO_THINGS = "has_todo_things";

    @BindView(R.id.tab_viewPager)
    TabLayout mTabLayout;
    @BindView(R.id.viewpager_crm_approval)
    ViewPager mViewPager;

    @BindView(R.id.fab)
    FloatingActionButton mFloatActionBtn;
    @BindView(R.id.tv_text_with_icon)
    TextView mTitle;

    private CreateCrmApprovalPopupWindow popupWindow;

    public static Intent buildIntent(Context context, boolean hasTodoThings) {
        Intent intent = new Intent(context, CrmApprovalListActivity.class);
        intent.putExtra(HAS_TODO_THINGS, hasTodoThings);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_approval_list);
        ButterKnife.bind(this);
        initToolbar();
        mFloatActionBtn.setOnClickListener(clickListener);
        List<Fragment> fragments = new ArrayList<>();
        final PendingApprovalFragment pendingFragment = new PendingApprovalFragment();
        final FinishApprovalFragment finishFragment = new FinishApprovalFragment();

        boolean hasTodoThings = getIntent().getBooleanExtra(HAS_TODO_THINGS, false);
        // One Bundle shared by both fragments; its "type" key holds TYPE_TODO_APPROVAL or
        // TYPE_MY_APPROVAL.
        Bundle bundle = new Bundle();
        if (hasTodoThings) {
            bundle.putString("type", CrmApprovalApiController.TYPE_TODO_APPROVAL);
        } else {
            bundle.putString("type", CrmApprovalApiController.TYPE_MY_APPROVAL);
        }
        pendingFragment.setArguments(bundle);
        finishFragment.setArguments(bundle);
        fragments.add(pendingFragment);
        fragments.add(finishFragment);
        CrmApprovalFragmentAdapter adapter = new CrmApprovalFragmentAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // Item indices matter because onTypeChanged maps 0 to TYPE_MY_APPROVAL and 1 to
        // TYPE_TODO_APPROVAL, and it updates both fragments in the same call.
        List<CategorySelector.CategoryItem> items = new ArrayList<>();
        items.add(new CategorySelector.CategoryItem(0, "我的审批"));
        items.add(new CategorySelector.CategoryItem(1, "待我审批"));
        new CategorySelector(this, mTitle, items, new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int index, String title) {
                mTitle.setText(title);
                if (index == 0) {
                    pendingFragment.setApprovalType(CrmApprovalApiController.TYPE_MY_APPROVAL);
                    finishFragment.setApprovalType(CrmApprovalApiController.TYPE_MY_APPROVAL);
                } else if (index == 1) {
                    pendingFragment.setApprovalType(CrmApprovalApiController.TYPE_TODO_APPROVAL);
                    finishFragment.setApprovalType(CrmApprovalApiController.TYPE_TODO_APPROVAL);
                }
            }
        });
        mTitle.setVisibility(View.VISIBLE);
        // The first title matches the type that was put in the bundle above.
        if (hasTodoThings) {
            mTitle.setText("待我审批");
        } else {
            mTitle.setText("我的审批");
        }
    }

    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.fab) {
                // The popup is created on the first tap and reused on later taps.
                if (popupWindow == null) {
                    popupWindow = new CreateCrmApprovalPopupWindow(CrmApprovalListActivity.this,
                            new CreateCrmApprovalPopupWindow.OnSelectCallback() {
                                @Override
                                public void onCreateContractRefund() {
                                    // "REFUND" and "DEAL" are the approval type strings the detail
                                    // screen also branches on; each option starts the create
                                    // screen and then dismisses the popup.
                                    startActivity(CreateCrmApprovalActivity.buildIntent(CrmApprovalListActivity.this, "REFUND"));
                                    popupWindow.dismiss();
                                }

                                @Override
                                public void onCreateCrmApproval() {
                                    startActivity(CreateCrmApprovalActivity.buildIntent(CrmApprovalListActivity.this, "DEAL"));
                                    popupWindow.dismiss();
                                }
                            });
                }
                // The popup is anchored at the bottom centre of parent_view.
                popupWindow.showAtLocation((View) findViewById(R.id.parent_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    };

    /**
     * Pager adapter over the fixed fragment list; the titles are matched by index to the fragment
     * order, pending first and finished second.
     */
    private class CrmApprovalFragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private String[] titles = new String[]{"待处理", "已完成"};

        public CrmApprovalFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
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
}
