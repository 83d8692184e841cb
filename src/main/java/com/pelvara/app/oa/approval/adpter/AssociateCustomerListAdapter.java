/*
 * Fills NestedListView rows with customers. Each row shows a name, an address (or the no_contact
 * string) and one block per contact that lists that contact's phones. createViewHolder inflates a
 * row with a top margin; bindView fills it from the item at a position and then returns the base
 * adapter's bindView result. The items, context and inflater used here come from
 * NestedListView.Adapter.
 */
package com.pelvara.app.oa.approval.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.view.NestedListView;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CustomerModel;

import java.util.List;
import java.util.StringTokenizer;

public class AssociateCustomerListAdapter extends NestedListView.Adapter<CustomerModel, AssociateCustomerListAdapter.AssociateCustomerViewHolder> {

    class AssociateCustomerViewHolder extends NestedListView.ViewHolder {
        TextView customerName;
        TextView customerAddress;
        LinearLayout customerContacts;

        AssociateCustomerViewHolder(View view) {
            super(view);
            customerName = view.findViewById(R.id.customer_name);
            customerAddress = view.findViewById(R.id.customer_address);
            customerContacts = view.findViewById(R.id.customer_contacts);
        }
    }

    public AssociateCustomerListAdapter(Context context, List<CustomerModel> items) {
        super(context, items);
    }

    @Override
    public View bindView(AssociateCustomerViewHolder holder, final int position) {
        final CustomerModel model = items.get(position);

        // A null item returns null without calling the base bindView.
        if (model == null)
            return null;

        // An empty name leaves the name view with whatever text it already had.
        if (!TextUtils.isEmpty(model.getName()))
            holder.customerName.setText(model.getName());

        if (TextUtils.isEmpty(model.getAddress())) {
            holder.customerAddress.setText(context.getResources().getString(R.string.no_contact));
        } else {
            holder.customerAddress.setText(model.getAddress());
        }

        // Clears contact blocks from an earlier bind of this holder so they don't pile up on
        // rebinding.
        holder.customerContacts.removeAllViews();
        // With no contacts, a single 12sp text line shows the no_contact string in place of the
        // contact blocks.
        if (model.getContact() == null || model.getContact().isEmpty()) {
            TextView textView = new TextView(context);

            textView.setText(context.getResources().getString(R.string.no_contact));
            textView.setTextColor(context.getResources().getColor(R.color.color_333333));
            textView.setTextSize(12);
            holder.customerContacts.addView(textView);
        } else {
            for (ContactModel contactModel : model.getContact()) {
                View ll = buildContactView(holder.customerContacts, contactModel);
                holder.customerContacts.addView(ll);
            }
        }

        return super.bindView(holder, position);
    }

    /**
     * Inflates one contact block under parent without attaching it, because the caller adds it.
     * Phones arrive as one comma-separated string and are shown two per line, joined by "、"; a
     * null model gives an empty name and no phone lines.
     */
    private View buildContactView(ViewGroup parent, final ContactModel model) {
        View view = inflater.inflate(R.layout.associate_contact_item, parent, false);

        TextView contactName = view.findViewById(R.id.contact_name);
        LinearLayout contactPhoneContainer = view.findViewById(R.id.contact_phone_container);

        contactName.setText(null == model ? "" : model.getName());
        if (model != null && !TextUtils.isEmpty(model.getPhone())) {
            StringTokenizer st = new StringTokenizer(model.getPhone(), ",");
            // Each pass consumes up to two tokens, so "a,b,c" produces the lines "a、b" and "c".
            while (st.hasMoreTokens()) {
                StringBuilder sb = new StringBuilder(st.nextToken());
                if (st.hasMoreTokens()) {
                    sb.append("、");
                    sb.append(st.nextToken());
                }
                TextView textView = new TextView(context);
                textView.setText(sb.toString());
                textView.setTextColor(context.getResources().getColor(R.color.color_666666));
                textView.setTextSize(12);
                contactPhoneContainer.addView(textView);
            }
        }
        return view;
    }

    @Override
    public AssociateCustomerViewHolder createViewHolder() {
        // With a null root, inflate drops the XML layout params, so MATCH_PARENT params with an
        // approval_10dp top margin are set by hand below.
        View view = inflater.inflate(R.layout.associate_customer_item, null, false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.approval_10dp), 0, 0);
        view.setLayoutParams(params);

        return new AssociateCustomerViewHolder(view);
    }
}
