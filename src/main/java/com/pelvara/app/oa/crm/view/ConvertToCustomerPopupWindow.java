/*
 * A popup for converting a sales lead into a customer: it lists only the lead's contacts whose
 * contactType is 1, lets the user pick one through CluePhoneAdapter, and offers two switches. The
 * next-step button reads the picked contact's value and both switch states, passes them to
 * NextStepCallback.convertToCustomer and dismisses. setNextStepCallback must be called before the
 * button is tapped, or the tap does nothing.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.adapter.CluePhoneAdapter;
import com.pelvara.app.oa.crm.model.SalesLeadContactModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 线索转客户
 */

public class ConvertToCustomerPopupWindow extends PopupWindow {
    private List<SalesLeadContactModel> mList;
    private NextStepCallback mCallBack;
    private SwitchCompat mSwitchAddress;
    private SwitchCompat mSwitchDescription;
    /**
     * -1 means nothing has been picked; the adapter callback sets it to a position in mList.
     */
    private int mPhoneIndex = -1;//被选中的电话索引


    public ConvertToCustomerPopupWindow(Context context, List<SalesLeadContactModel> contactList) {
        super(context);

        // The adapter receives this same filtered list, so its positions index directly into
        // mList.
        mList = getPhoneList(contactList);

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_convert_customer, null);
        RecyclerView rvPhone = contentView.findViewById(R.id.rv_phone);
        mSwitchAddress = contentView.findViewById(R.id.switch_address);
        mSwitchDescription = contentView.findViewById(R.id.switch_description);
        contentView.findViewById(R.id.iv_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });

        CluePhoneAdapter adapter = new CluePhoneAdapter(context, mList);
        adapter.setSelectionCallback(new CluePhoneAdapter.Callback() {
            @Override
            public void onSelected(int position) {
                mPhoneIndex = position;
            }
        });
        rvPhone.setLayoutManager(new LinearLayoutManager(context));
        rvPhone.setAdapter(adapter);

        contentView.findViewById(R.id.btn_next_step).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Without a callback the tap returns early and the window stays open.
                if (mCallBack == null) return;
                String contactValue = null;
                // With no pick (-1) or an index outside the list, contactValue is passed on as
                // null.
                if (mPhoneIndex >= 0 && mPhoneIndex < mList.size()) {
                    contactValue = mList.get(mPhoneIndex).contactValue;
                }

                mCallBack.convertToCustomer(contactValue,
                        mSwitchAddress.isChecked(),
                        mSwitchDescription.isChecked());
                dismiss();
            }
        });

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Caps the list height. If Utils.px2dp of the measured height exceeds 300, the height is
        // fixed at Utils.dp2px(300), so a value of 420 is capped and 250 is left alone.
        Utils.measureView(rvPhone);
        ViewGroup.LayoutParams layoutParams = rvPhone.getLayoutParams();
        int rvHeight = Utils.px2dp(rvPhone.getMeasuredHeight());
        if (rvHeight > 300) {
            layoutParams.height = Utils.dp2px(300);
            rvPhone.setLayoutParams(layoutParams);
        }

        setFocusable(true);
        setAnimationStyle(R.style.PopupFromBottom);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * Always returns a new list in the original order, keeping only entries with contactType 1.
     * When ArrayUtils.isNotEmpty rejects the input, the result is empty.
     */
    private List<SalesLeadContactModel> getPhoneList(List<SalesLeadContactModel> contactList) {
        List<SalesLeadContactModel> modelList = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(contactList)) {
            for (SalesLeadContactModel model : contactList) {
                if (model.contactType == 1) {
                    modelList.add(model);
                }
            }
        }
        return modelList;
    }

    public interface NextStepCallback {
        /**
         * phone is null when no valid contact was picked.
         */
        void convertToCustomer(String phone, boolean asAddress, boolean asDescrip);
    }

    public void setNextStepCallback(NextStepCallback callback) {
        mCallBack = callback;
    }
}
