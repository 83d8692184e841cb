/*
 * Top-anchored drop-down for a customer detail screen with four entries (location, CRM approval,
 * opportunity, contract refund), each reachable from both its row and its icon. One shared
 * listener maps the tapped view id to the matching OnClickCallback method. It does not dismiss the
 * popup, so closing is left to the caller. A placeholder view in the layout can be shown or
 * hidden, and dismissImmediately calls PopupWindow.dismiss directly.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;

public class CustomerDetailPopupWindow extends PopupWindow {
    private View contentView;
    private OnClickCallback mCallback;

    public interface OnClickCallback {
        void onClickLocation();

        void onClickCrmApproval();

        void onClickOpportunity();

        void onClickContractRefund();
    }

    public CustomerDetailPopupWindow(Context context, OnClickCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.popup_customer_detail, null);

        this.mCallback = callback;
        // Both the row and the icon are registered, so tapping either one triggers the same
        // callback.
        contentView.findViewById(R.id.ll_customer_location).setOnClickListener(mListener);
        contentView.findViewById(R.id.iv_customer_location).setOnClickListener(mListener);
        contentView.findViewById(R.id.ll_crm_approval).setOnClickListener(mListener);
        contentView.findViewById(R.id.iv_crm_approval).setOnClickListener(mListener);
        contentView.findViewById(R.id.ll_opportunity).setOnClickListener(mListener);
        contentView.findViewById(R.id.iv_opportunity).setOnClickListener(mListener);
        contentView.findViewById(R.id.ll_contract_refund).setOnClickListener(mListener);
        contentView.findViewById(R.id.iv_contract_refund).setOnClickListener(mListener);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.PopupFromTop);
    }

    private OnSingleClickListener mListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Without a callback, taps are ignored.
            if (mCallback == null) {
                return;
            }
            if (v.getId() == R.id.ll_customer_location || v.getId() == R.id.iv_customer_location) {
                mCallback.onClickLocation();
            } else if (v.getId() == R.id.ll_crm_approval || v.getId() == R.id.iv_crm_approval) {
                mCallback.onClickCrmApproval();
            } else if (v.getId() == R.id.ll_opportunity || v.getId() == R.id.iv_opportunity) {
                mCallback.onClickOpportunity();
            } else if (v.getId() == R.id.ll_contract_refund || v.getId() == R.id.iv_contract_refund) {
                mCallback.onClickContractRefund();
            }
        }
    };


    /**
     * Looks up view_placeholder on each call, so the inflated layout must contain that id.
     */
    public void showPlaceHolder() {
        contentView.findViewById(R.id.view_placeholder).setVisibility(View.VISIBLE);
    }

    public void hidePlaceHolder() {
        contentView.findViewById(R.id.view_placeholder).setVisibility(View.GONE);
    }

    /**
     * Invokes PopupWindow.dismiss through super, so any dismiss override in a subclass is skipped.
     */
    public void dismissImmediately() {
        super.dismiss();
    }
}
