/*
 * Full-screen quick-add menu for one customer: a close button, two titles and ten action buttons,
 * each of which opens a creation screen with that customer attached. mContentViews fixes the order
 * used by the staggered open and close animations. showAtLocation starts the open animation, and
 * the close button plays a reverse animation and dismisses afterwards. A tap on an action goes
 * through performClick, which does nothing until setCustomer has supplied a customer; it animates
 * the tapped item outward and, when the animation ends, resets, dismisses and launches the action.
 * Opportunity, contact, contract and deal actions check the codes given to setOperationList and
 * show a no-permission toast when the code is missing.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateRouteManager;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.crm.activity.CreateCrmApprovalActivity;
import com.pelvara.app.oa.crm.activity.CreateFollowRecordActivity;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.outdoor.OutdoorModule;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanNewActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速添加 PopupWindow
 */
public class CustomerDetailAddPopupWindow extends PopupWindow {

    /**
     * These fields are filled by ButterKnife.bind in the constructor and stay null until that
     * call.
     */
    @BindView(R.id.tv_close) View btnClose;
    @BindView(R.id.view_add_comment) View btnAddComment;
    @BindView(R.id.view_add_report) View btnAddReport;
    @BindView(R.id.view_add_task) View btnAddTask;
    @BindView(R.id.view_add_outside) View btnAddOutdoor;
    @BindView(R.id.view_add_schedule) View btnAddSchedule;
    @BindView(R.id.view_add_deal) View btnAddDeal;
    @BindView(R.id.view_add_opportunity) View btnAddOpportunity;
    @BindView(R.id.view_add_contact) View btnAddContact;
    @BindView(R.id.view_add_contract) View btnAddContract;
    @BindView(R.id.view_add_outdoor_plan) View btnAddOutdoorPlan;

    @BindView(R.id.tv_create_title) View tvCreateTitle;
    @BindView(R.id.tv_fast_add_title) View tvFaskAddTitle;

    private Context mContext;
    private View mContentView;
    private CustomerModel mCustomer;

    /**
     * Animated items in display order: the two titles plus ten buttons, twelve in all. An item's
     * index sets its open delay (i * 50 ms) and its reversed close delay.
     */
    private List<View> mContentViews = new ArrayList<>();
    /**
     * Filled by setOperationList. While it is empty, every permission-gated action only shows a
     * toast.
     */
    private List<String> mOperationList = new ArrayList<>(); // 操作权限列表


    public CustomerDetailAddPopupWindow(Context context) {
        this.mContext = context;
        mContentView = LayoutInflater.from(context).inflate(R.layout.popup_customer_detail_add_comment, null);
        // Binding must happen before the list is filled and the listeners are set, or these fields
        // are still null.
        ButterKnife.bind(this, mContentView);
        mContentViews.add(tvCreateTitle);
        mContentViews.add(btnAddComment);
        mContentViews.add(btnAddReport);
        mContentViews.add(btnAddTask);
        mContentViews.add(btnAddOutdoor);
        mContentViews.add(btnAddSchedule);
        mContentViews.add(tvFaskAddTitle);
        // This order differs from the field declarations: deal follows contract and the outdoor
        // plan comes last, so the outdoor plan animates in last.
        mContentViews.add(btnAddOpportunity);
        mContentViews.add(btnAddContact);
        mContentViews.add(btnAddContract);
        mContentViews.add(btnAddDeal);
        mContentViews.add(btnAddOutdoorPlan);
        // The ten action buttons share mListener, which routes to performClick. The close button
        // and the titles are not routed there.
        btnAddComment.setOnClickListener(mListener);
        btnAddReport.setOnClickListener(mListener);
        btnAddTask.setOnClickListener(mListener);
        btnAddOutdoor.setOnClickListener(mListener);
        btnAddSchedule.setOnClickListener(mListener);
        btnAddOpportunity.setOnClickListener(mListener);
        btnAddContact.setOnClickListener(mListener);
        btnAddContract.setOnClickListener(mListener);
        btnAddDeal.setOnClickListener(mListener);
        btnAddOutdoorPlan.setOnClickListener(mListener);
        btnClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                closeAnimation();
            }
        });
        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    public void setCustomer(CustomerModel customer) {
        mCustomer = customer;
    }

    /**
     * 重置动画
     */
    private void reset() {
        // Returns every item to full scale and alpha after performClick shrank and faded them, so
        // the next show starts from full size. It uses view.animate(), so the return is animated
        // rather than instant. Only the click path calls this.
        for (View view : mContentViews) {
            view.animate().scaleX(1f).scaleY(1f).alpha(1f);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The popup is shown first; showAnimation then hides each item at once and reveals it
        // again after its delay.
        super.showAtLocation(parent, gravity, x, y);
        showAnimation();
    }

    /**
     * 打开动画
     */
    private void showAnimation() {
        // With 12 items, item i reappears after i * 50 ms, so the last one appears at 550 ms.
        // Titles fade from 0 to 1 over 400 ms, and buttons slide up from 600 dp below into place
        // with a slight overshoot.
        final int length = mContentViews.size();
        for (int i = 0; i < length; i++) {
            final View child = mContentViews.get(i);
            child.setVisibility(View.INVISIBLE);
            App.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_create_title || child.getId() == R.id.tv_fast_add_title) {
                        // 标题
                        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "alpha", 0f, 1f);
                        animator.setDuration(400L);
                        animator.start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationY", Utils.dp2px(600), 0);
                        animator.setDuration(400L);
                        animator.setInterpolator(new OvershootInterpolator(1));
                        animator.start();
                    }
                }
            }, i * 50);
        }
    }

    /**
     * 关闭动画
     */
    private void closeAnimation() {
        // Reverse stagger: item i starts after (length - i - 1) * 30 ms, so the last item moves
        // first and, with 12 items, the first item starts at 330 ms. Each animation lasts 100 ms,
        // so all of them finish by 430 ms.
        final int length = mContentViews.size();
        for (int i = 0; i < length; i++) {
            final View child = mContentViews.get(i);
            App.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_create_title || child.getId() == R.id.tv_fast_add_title) {
                        // 标题
                        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "alpha", 1f, 0f);
                        animator.setDuration(100L);
                        animator.start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationY", 0, Utils.dp2px(600));
                        animator.setDuration(100L);
                        animator.setInterpolator(new OvershootInterpolator());
                        animator.start();
                    }
                }
            }, (length - i - 1) * 30);
        }
        // Dismisses at size * 30 + 200 ms, which is 560 ms for 12 items, after the last animation
        // has ended at 430 ms. Items are left faded or 600 dp down; showAnimation's starting
        // values (alpha 0, offset 600 dp) put them back on the next show.
        App.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, mContentViews.size() * 30 + 200);
    }

    /**
     * 执行点击
     */
    private void performClick(final View clickView) {
        // Without a customer the tap is ignored: there is no animation and the popup stays open.
        if (mCustomer == null) {
            return;
        }
        // Every other item shrinks to half size and fades out over 100 ms.
        for (View view : mContentViews) {
            if (view != clickView) {
                ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.5f);
                ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.5f);
                ObjectAnimator aAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
                AnimatorSet set = new AnimatorSet();
                set.play(aAnimator).with(xAnimator).with(yAnimator);
                set.setDuration(100L);
                set.start();
            }
        }


        // The tapped item doubles in size and fades, and then the whole content view fades after
        // the y animator. setDuration on the set applies 150 ms to each child, so the sequence
        // takes about 300 ms.
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(clickView, "scaleX", 1f, 2f);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(clickView, "scaleY", 1f, 2f);
        ObjectAnimator aAnimator = ObjectAnimator.ofFloat(clickView, "alpha", 1f, 0f);
        ObjectAnimator pAnimator = ObjectAnimator.ofFloat(mContentView, "alpha", 1f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.play(aAnimator).with(xAnimator).with(yAnimator);
        set.play(pAnimator).after(yAnimator);
        set.setDuration(150L);
        set.start();
        // The listener is added after start(), but before the end, so it still receives
        // onAnimationEnd.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Order matters here: restore the items' scale and alpha, dismiss, then bring back
                // the content view alpha that pAnimator took to 0, so the next show is visible.
                reset();
                dismiss();
                mContentView.setAlpha(1f);
                // The branch is chosen by the tapped view's id. Most branches wrap mCustomer in a
                // one-element list, convert it to associate data and route it under the "customer"
                // key or the customer field.
                if (clickView.getId() == R.id.view_add_comment) {
                    // 添加跟进记录
                    mContext.startActivity(CreateFollowRecordActivity.buildIntent(mContext, mCustomer.getId(), mCustomer.getName(), 1));
                } else if (clickView.getId() == R.id.view_add_report) {
                    // 写报告
                    List<CustomerModel> customerModels = new ArrayList<>();
                    customerModels.add(mCustomer);
                    RelateModel relateModel = new RelateModel();
                    relateModel.setData("customer", CustomerModel.convertAssociate(customerModels));
                    AssociateRouteManager.openTemplateSelect(mContext, relateModel);
                } else if (clickView.getId() == R.id.view_add_task) {
                    // 添加任务
                    List<AssociateData> list = new ArrayList<>();
                    list.add(CustomerModel.convertAssociate(mCustomer));
                    RelateModel relateModel = new RelateModel();
                    relateModel.setData("customer", list);
                    // Only the task action records a statistics event before routing.
                    PelvaraAgent.trackEvent("M10549");
                    AssociateRouteManager.openTaskActivity(mContext, relateModel);
                } else if (clickView.getId() == R.id.view_add_outside) {
                    // 外勤打卡
                    List<CustomerModel> customerModels = new ArrayList<>();
                    customerModels.add(mCustomer);
                    RelateModel relateModel = new RelateModel();
                    // The outdoor check-in and outdoor plan actions assign the customer field
                    // directly instead of calling setData.
                    relateModel.customer = CustomerModel.convertAssociate(customerModels);
                    OutdoorModule.openRelate(mContext, relateModel);
                } else if (clickView.getId() == R.id.view_add_schedule) {
                    // 添加日程
                    List<CustomerModel> customerModels = new ArrayList<>();
                    customerModels.add(mCustomer);
                    List<AssociateData> list = CustomerModel.convertAssociate(customerModels);
                    RelateModel relateModel = new RelateModel();
                    relateModel.setData("customer", list);
                    // The current time in milliseconds is passed along with the relation.
                    AssociateRouteManager.openScheduleCreateForId(mContext, System.currentTimeMillis(), relateModel);
                } else if (clickView.getId() == R.id.view_add_opportunity) {
                    // 添加商机
                    if (mOperationList.contains("OPPORTUNITY_CREATE")) {
                        CrmPageUtils.openOpportunityFor(mContext, mCustomer);
                    } else {
                        Toast.makeText(mContext, R.string.crm_no_permission_create_opportunity, Toast.LENGTH_SHORT).show();
                    }
                } else if (clickView.getId() == R.id.view_add_contact) {
                    // 添加联系人
                    if (mOperationList.contains("CONTACT_CREATE")) {
                        CrmPageUtils.openContactsById(mContext, mCustomer.getId());
                    } else {
                        Toast.makeText(mContext, R.string.crm_no_permission_create_contact, Toast.LENGTH_SHORT).show();
                    }
                } else if (clickView.getId() == R.id.view_add_contract) {
                    // 添加合同
                    if (mOperationList.contains("CONTRACT_CREATE")) {
                        CrmPageUtils.openContractForCustomer(mContext, mCustomer);
                    } else {
                        Toast.makeText(mContext, R.string.crm_no_permission_create_contract, Toast.LENGTH_SHORT).show();
                    }
                } else if (clickView.getId() == R.id.view_add_deal) {
                    // 添加成交
                    if (mOperationList.contains("APPROVAL_CREATE")) {
                        mContext.startActivity(CreateCrmApprovalActivity.buildIntent(mContext, mCustomer, "DEAL"));
                    } else {
                        Toast.makeText(mContext, R.string.crm_no_permission_create_crm_approval, Toast.LENGTH_SHORT).show();
                    }
                } else if (clickView.getId() == R.id.view_add_outdoor_plan) {
                    // 添加外勤计划
                    List<CustomerModel> customerModels = new ArrayList<>();
                    customerModels.add(mCustomer);
                    RelateModel relateModel = new RelateModel();
                    relateModel.customer = CustomerModel.convertAssociate(customerModels);
                    ODPlanNewActivity.runActivity(mContext, System.currentTimeMillis(), relateModel);
                }
            }
        });
    }

    /**
     * 设置操作权限列表
     */
    public void setOperationList(List<String> operations) {
        // Clears first, so a null or empty argument leaves no permissions instead of keeping the
        // previous ones. The elements are copied into the popup's own list.
        mOperationList.clear();
        if (ArrayUtils.isNotEmpty(operations)) {
            mOperationList.addAll(operations);
        }
    }

    /**
     * Field initializers run before the constructor body, so mListener is already set when the
     * constructor attaches it to the buttons.
     */
    private View.OnClickListener mListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            performClick(view);
        }
    };
}
