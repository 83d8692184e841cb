/*
 * Turns a list of contact records into rows, each showing a name, an email address and a checkbox.
 * A row whose record has companyTop set also shows a header with the customer name and a
 * select-all label. The adapter is itself the click listener for every row and header. It stores
 * each row's position in the view tag and forwards clicks to the OnItemClickListener given at
 * construction. Selection state lives only in the records, since binding just reads isCheck and
 * topAllCheck; the caller must change those flags and then refresh the adapter.
 */
package com.pelvara.app.oa.mail.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.MailCrmContact;

import java.util.List;

public class MailCrmContactAdapter extends RecyclerView.Adapter<MailCrmContactAdapter.ViewHolder> implements View.OnClickListener {

    private List<MailCrmContact> contacts;
    private OnItemClickListener listener;

    /**
     * The list is held by reference, so changes the caller makes to it appear after a notify call.
     * A null list gives zero rows.
     */
    public MailCrmContactAdapter(List<MailCrmContact> contacts, OnItemClickListener listener) {
        this.contacts = contacts;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_crm_contact_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (contacts == null) return;
        MailCrmContact contact = contacts.get(position);
        // The else branch sets the header to GONE because rows are recycled. Without it, a reused
        // row that once had a header would keep showing it on a plain contact.
        if (contact.companyTop) {
            holder.topCompanyLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(contact.customerName)) {
                holder.companyNameView.setText(contact.customerName);
            } else {
                holder.companyNameView.setText(R.string.un_relate_contact);
            }
            // When topAllCheck is set the label offers to undo the selection; otherwise it offers
            // to select all.
            if (contact.topAllCheck) {
                holder.selectAllView.setText(R.string.undo_all_select);
            } else {
                holder.selectAllView.setText(R.string.all_select);
            }
            // The position goes into the tag so that onClick, which is shared by all rows, can
            // tell which row was tapped.
            holder.selectAllView.setTag(position);
            holder.selectAllView.setOnClickListener(this);
        } else {
            holder.topCompanyLayout.setVisibility(View.GONE);
        }
        holder.nameView.setText(contact.name);
        holder.mailNameView.setText(contact.email);
        holder.checkBox.setChecked(contact.isCheck);
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        if (contacts == null) return 0;
        return contacts.size();
    }

    /**
     * Dispatches by view id: the select-all label goes to onSelectAllClick and the row body goes
     * to onItemClick, both with the position taken from the tag. Clicks on other ids, and all
     * clicks when the listener is null, are ignored.
     */
    @Override
    public void onClick(View v) {
        if (listener == null) return;
        if (v.getId() == R.id.tv_select) {
            listener.onSelectAllClick(v, (Integer) v.getTag());
        } else if (v.getId() == R.id.item_layout) {
            listener.onItemClick(v, (Integer) v.getTag());
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        View topCompanyLayout;
        View itemLayout;
        TextView companyNameView;
        TextView selectAllView;
        TextView nameView;
        TextView mailNameView;

        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_check);
            topCompanyLayout = itemView.findViewById(R.id.layout_top_company);
            itemLayout = itemView.findViewById(R.id.item_layout);
            companyNameView = itemView.findViewById(R.id.tv_company_name);
            selectAllView = itemView.findViewById(R.id.tv_select);
            nameView = itemView.findViewById(R.id.tv_name);
            mailNameView = itemView.findViewById(R.id.tv_mail_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
        void onSelectAllClick(View v, int position);
    }
}
