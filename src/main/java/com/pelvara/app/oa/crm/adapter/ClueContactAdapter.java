/*
 * Lists a sales lead's contact entries, with contactType deciding the icon, how the value is shown
 * and what a tap does. Type 1 shows a masked value with a phone icon and dials the full value.
 * Type 2 shows a copy icon and copies the value to the clipboard. Type 3 shows a web icon and
 * opens WebActivity with the value and the contact name. Any other type shows no icon, and taps on
 * it do nothing.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.SalesLeadContactModel;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

/**
 * 线索联系方式的adapter
 */
public class ClueContactAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SalesLeadContactModel> contacts;
    /**
     * All three icons are loaded once in the constructor and shared by every row, rather than
     * fetched again on each bind.
     */
    private Drawable copyIcon;
    private Drawable phoneIcon;
    private Drawable webIcon;

    public ClueContactAdapter(Context context, List<SalesLeadContactModel> contacts) {
        this.context = context;
        this.contacts = contacts;
        copyIcon = context.getResources().getDrawable(R.drawable.icon_saleslead_copy);
        phoneIcon = context.getResources().getDrawable(R.drawable.icon_saleslead_phone);
        webIcon = context.getResources().getDrawable(R.drawable.icon_saleslead_web);
    }

    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SalesLeadContactModel contact = contacts.get(position);
        MyViewHolder contactHolder = (MyViewHolder) holder;
        contactHolder.titleView.setText(contact.contactName);
        String value = contact.contactValue;
        if (contact.contactType == 1) {
            // 联系电话特殊处理
            if (!TextUtils.isEmpty(value)) {
                char[] chars = value.toCharArray();
                int length = chars.length;
                for (int i = 0; i < length; i++) {
                    if (i >= 3) {
                        chars[i] = '*';
                    }
                }
                String hidePhone = String.valueOf(chars);
                contactHolder.contentView.setText(hidePhone);
            } else {
                // An empty or null value is passed through as is, since there is nothing to mask.
                contactHolder.contentView.setText(value);
            }
            contactHolder.typeIcon.setImageDrawable(phoneIcon);
        } else {
            contactHolder.contentView.setText(value);
            if (contact.contactType == 2) {
                contactHolder.typeIcon.setImageDrawable(copyIcon);
            } else if (contact.contactType == 3) {
                contactHolder.typeIcon.setImageDrawable(webIcon);
            } else {
                // Cleared explicitly so a recycled row does not keep the icon of a previous
                // contact.
                contactHolder.typeIcon.setImageDrawable(null);
            }
        }

        contactHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Uses the contact captured at bind time, so the action always matches the text
                // this row currently shows.
                if (contact.contactType == 1) {
                    Utils.callPhone(context, contact.contactValue);
                } else if (contact.contactType == 2) {
                    Utils.copyToClipboard(contact.contactValue);
                } else if (contact.contactType == 3) {
                    WebActivity.navWebActivity(context, contact.contactValue, contact.contactName);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_clue_contact, parent, false);
        return new MyViewHolder(view);
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView contentView;
        public ImageView typeIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            typeIcon = itemView.findViewById(R.id.iv_type);
        }
    }
}
