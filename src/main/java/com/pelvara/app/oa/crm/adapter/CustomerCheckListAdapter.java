/*
 * Shows customers matched against a search keyword, each with a highlighted name, an owner line
 * and how many phone, contact-phone, QQ and WeChat entries contain the keyword. The keyword must
 * be set through setKeyword before rows bind, since every match label quotes and highlights it.
 * Customers held in an open sea get an acquire button that passes the customer and open-sea ids to
 * AcquireCustomerCallback.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.CustomerCheckingModel;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

public class CustomerCheckListAdapter extends RecyclerView.Adapter {
    private List<CustomerCheckingModel> items;
    private Context context;
    /**
     * Search keyword that each match label quotes and highlights.
     */
    private String key;
    private AcquireCustomerCallback acquireCallback;

    public void setAcquireCustomerCallback(AcquireCustomerCallback acquireCallback) {
        this.acquireCallback = acquireCallback;
    }

    public interface AcquireCustomerCallback {
        void onAcquire(long customerId, long openSeaId);
    }

    public CustomerCheckListAdapter(List<CustomerCheckingModel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Colours only the first occurrence of key in orange; e.g. key "138" in "包含“138”" colours
     * chars 3–6.
     */
    private SpannableString highlightKeyword(String text, String key) {
        SpannableString spannableString = new SpannableString(text);
        int index = text.indexOf(key);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.crm_color_orange)), index, index + key.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void setKeyword(String keyword) {
        key = keyword;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int p) {
        final int position = p;
        final CustomerCheckingModel customer = items.get(position);
        // Every holder is a MyViewHolder, because onCreateViewHolder creates no other type.
        MyViewHolder viewHolder = (MyViewHolder) holder;
        if (TextUtils.isEmpty(customer.customerName)) {
            viewHolder.tvCustomerName.setVisibility(View.GONE);
        } else {
            viewHolder.tvCustomerName.setVisibility(View.VISIBLE);
            // The <hl> tags in the name become font-colour tags for Html.fromHtml. The result is
            // written back into the model, so a later bind finds no <hl> tags and the replace does
            // nothing.
            customer.customerName = customer.customerName.replace("<hl>", "<font color=\"#FF6450\">");
            customer.customerName = customer.customerName.replace("</hl>", "</font>");
            viewHolder.tvCustomerName.setText(Html.fromHtml(customer.customerName));
        }
        String owner = "归属:";
        // Hidden by default and shown only for open-sea customers, so a recycled row never keeps a
        // stale button visible.
        viewHolder.btnAcquireCustomer.setVisibility(View.GONE);
        // Open sea takes precedence and needs both a non-empty name and a positive id; otherwise
        // the owner's full name is used, and with neither the label is just the prefix.
        if (!TextUtils.isEmpty(customer.openseaName) && customer.openseaId > 0) {
            owner = owner + customer.openseaName + "(公海)";
            viewHolder.btnAcquireCustomer.setVisibility(View.VISIBLE);
            viewHolder.btnAcquireCustomer.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (acquireCallback != null) {
                        acquireCallback.onAcquire(customer.customerId, customer.openseaId);
                    }
                }
            });
        } else if (customer.ownerInfo != null) {
            owner = owner + customer.ownerInfo.fullname;
            viewHolder.btnAcquireCustomer.setVisibility(View.GONE);
        }
        viewHolder.tvOwner.setText(owner);

        // The customer-phone label says only whether it contains the key, with no count; a zero
        // count shows "无" and skips highlighting.
        String customerPhone =
                customer.customerPhoneCount == 0 ? "无" : "包含“" + key + "”";
        viewHolder.tvCustomerPhone.setText(customer.customerPhoneCount == 0 ? "无" : highlightKeyword(customerPhone, key));
        // Example: contactPhoneCount 2 with key "138" gives "有2个电话包含“138”", with the key
        // highlighted.
        String contactPhone =
                customer.contactPhoneCount == 0 ? "无" : "有" + customer.contactPhoneCount + "个电话包含“" + key + "”";
        viewHolder.tvContactPhone.setText(customer.contactPhoneCount == 0 ? "无" : highlightKeyword(contactPhone, key));
        // QQ and WeChat labels follow the same count-and-highlight pattern.
        String qq =
                customer.customerQQCount == 0 ? "无" : "有" + customer.customerQQCount + "个QQ包含“" + key + "”";
        viewHolder.tvQq.setText(customer.customerQQCount == 0 ? "无" : highlightKeyword(qq, key));
        String wechat =
                customer.customerWeChatCount == 0 ? "无" : "有" + customer.customerWeChatCount + "个微信包含“" + key + "”";
        viewHolder.tvWechat.setText(customer.customerWeChatCount == 0 ? "无" : highlightKeyword(wechat, key));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.customer_check_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCustomerName;
        public TextView tvCustomerPhone;
        public TextView tvContactPhone;
        public TextView tvQq;
        public TextView tvWechat;
        public TextView tvOwner;
        public TextView btnAcquireCustomer;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvCustomerName = itemView.findViewById(R.id.tv_customer_name);
            tvCustomerPhone = itemView.findViewById(R.id.tv_customer_phone);
            tvContactPhone = itemView.findViewById(R.id.tv_contact_phone);
            tvQq = itemView.findViewById(R.id.tv_qq);
            tvWechat = itemView.findViewById(R.id.tv_wechat);
            tvOwner = itemView.findViewById(R.id.tv_owner);
            btnAcquireCustomer = itemView.findViewById(R.id.btn_acquire_customer);
        }
    }
}
