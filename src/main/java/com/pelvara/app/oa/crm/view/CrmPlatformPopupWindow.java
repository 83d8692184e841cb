/*
 * Full-width drop-down menu for the CRM area. The constructor inflates popup_crm_platform, points
 * eight buttons at one shared click listener and keeps references to two badge views. The listener
 * maps each button id to one OnClickCallback method, so the host receives menu choices only
 * through that callback. The host opens the menu with showAsDropDown and closes it with
 * dismissImmediately. It toggles the to-do red dot and the sales-lead "new" icon through the four
 * show and hide methods.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;

/**
 * 客户销售平台下拉窗口
 */

public class CrmPlatformPopupWindow extends PopupWindow {


    /**
     * Set once in the constructor. The listener still checks it for null before dispatching.
     */
    private OnClickCallback mCallBack;
    private View mTodoRedCircle;
    private View mSalesLeadNewIcon;

    public CrmPlatformPopupWindow(Context context, @NonNull OnClickCallback callback) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_crm_platform, null);
        mCallBack = callback;
        // mListener is a field initializer, and Java runs field initializers before the
        // constructor body, so it is already non-null here.
        contentView.findViewById(R.id.btn_customer_sub).setOnClickListener(mListener);
        contentView.findViewById(R.id.btn_contract).setOnClickListener(mListener);
        contentView.findViewById(R.id.btn_opensea).setOnClickListener(mListener);
        contentView.findViewById(R.id.btn_statistic).setOnClickListener(mListener);
        contentView.findViewById(R.id.btn_crm_todo).setOnClickListener(mListener);
        contentView.findViewById(R.id.btn_opportunity).setOnClickListener(mListener);
        contentView.findViewById(R.id.btn_business).setOnClickListener(mListener);
        contentView.findViewById(R.id.btn_saleslead).setOnClickListener(mListener);
        mTodoRedCircle = contentView.findViewById(R.id.iv_crm_todo_red);
        mSalesLeadNewIcon = contentView.findViewById(R.id.iv_saleslead_new_icon);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A non-null background, together with setFocusable, lets a touch outside the window or
        // the back key dismiss it on platform versions that require a background for this.
        setBackgroundDrawable(new BitmapDrawable());
        //设置动画
        setAnimationStyle(R.style.PopupFromTop);
    }

    private OnSingleClickListener mListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (mCallBack != null) {
                // Ids not listed here do nothing. Adding a menu button means adding both a case
                // here and a method to OnClickCallback.
                switch (v.getId()) {
                    case R.id.btn_customer_sub:
                        //我的客户
                        mCallBack.onClickSubCustomer();
                        break;
                    case R.id.btn_contract:
                        //合同跟进
                        mCallBack.onClickContract();
                        break;
                    case R.id.btn_opensea:
                        //公海客户
                        mCallBack.onClickOpenSea();
                        break;
                    case R.id.btn_statistic:
                        //销售报表
                        mCallBack.onClickStatistic();
                        break;
                    case R.id.btn_crm_todo:
                        //CRM审批待办
                        mCallBack.onClickCrmApproval();
                        break;
                    case R.id.btn_opportunity:
                        //销售机会
                        mCallBack.onClickOpportunity();
                        break;
                    case R.id.btn_business:
                        //商圈
                        mCallBack.onClickBusiness();
                        break;
                    case R.id.btn_saleslead:
                        //销售线索
                        mCallBack.onClickSalesLead();
                        break;
                }
            }
        }
    };

    /**
     * Implemented by the host. Each method matches one menu button in the listener's switch.
     */
    public interface OnClickCallback {
        // 我的客户
        void onClickSubCustomer();

        // 合同跟进
        void onClickContract();

        //公海客户
        void onClickOpenSea();

        //销售报表
        void onClickStatistic();

        //CRM审批待办
        void onClickCrmApproval();

        //销售机会
        void onClickOpportunity();

        //商圈
        void onClickBusiness();

        //销售线索
        void onClickSalesLead();
    }


    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    /**
     * Calls PopupWindow.dismiss directly.
     */
    public void dismissImmediately() {
        super.dismiss();
    }

    public void hideTodoRedCircle() {
        mTodoRedCircle.setVisibility(View.GONE);
    }

    public void showTodoRedCircle() {
        mTodoRedCircle.setVisibility(View.VISIBLE);
    }

    public void hideSalesLeadNewIcon(){
        mSalesLeadNewIcon.setVisibility(View.GONE);
    }

    public void showSalesLeadNewIcon(){
        mSalesLeadNewIcon.setVisibility(View.VISIBLE);
    }
}
