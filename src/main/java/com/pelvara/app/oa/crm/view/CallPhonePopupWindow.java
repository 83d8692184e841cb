/*
 * Merges two phone lists into one and shows them in a full-width bottom popup. The picked number
 * goes to the dialer or the messaging helper, and the popup then closes. The adapter and the click
 * handler use the same merged list, so a clicked position is also an index into it.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.adapter.CrmPhoneAdapter;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerAndContactPhone;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing the customer's numbers, then its contacts' numbers. Type 1 calls the picked
 * number, type 2 writes it a message.
 */
public class CallPhonePopupWindow extends PopupWindow {

    public CallPhonePopupWindow(final Context context, List<CustomerAndContactPhone> customerPhones,
                                List<CustomerAndContactPhone> contactPhones, final int type) {
        super(context);
        // Customer numbers come first, then contact numbers. A null list is skipped, so with both
        // null the sheet shows an empty list.
        final List<CustomerAndContactPhone> phones = new ArrayList<>();
        if (customerPhones != null) {
            phones.addAll(customerPhones);
        }
        if (contactPhones != null) {
            phones.addAll(contactPhones);
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_crm_call_phone, null);
        TextView titleView = contentView.findViewById(R.id.tv_title);
        // Any type other than 2 is treated as a call, not only 1.
        titleView.setText(type == 2 ? "发送短信" : "拨打电话");
        RecyclerView recyclerView = contentView.findViewById(R.id.rv_phones);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        CrmPhoneAdapter adapter = new CrmPhoneAdapter(context, phones);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the merged list the adapter was built from.
                String phone = phones.get(position).getPhone();
                if (type == 2) {
                    Utils.sendSms(context, phone);
                } else {
                    Utils.callPhone(context, phone);
                }
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the back key and a touch outside the popup can dismiss it.
        setFocusable(true);
        setAnimationStyle(R.style.popupAnimation);
        // A background drawable is needed for the popup to react to outside touches; it is fully
        // transparent so only the layout shows.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
