/*
 * Fills NestedListView rows with LLYCRMCustomerModel items, showing the customer name, the address
 * (falling back to the no_contact string) and the product name. createViewHolder inflates the row
 * with a top margin, and bindView fills it before returning the base adapter's bindView result.
 * The items, context and inflater come from NestedListView.Adapter.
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
import com.pelvara.app.oa.crm.model.LLYCRMCustomerModel;

import java.util.List;

public class AssociateLLYCRMListAdapter extends NestedListView.Adapter<LLYCRMCustomerModel, AssociateLLYCRMListAdapter.AssociateCRMViewHolder> {

    class AssociateCRMViewHolder extends NestedListView.ViewHolder {

        TextView customerName;
        TextView customerAddress;
        TextView customerContacts;


        AssociateCRMViewHolder(View view) {
            super(view);
            customerName = view.findViewById(R.id.customer_name);
            customerAddress = view.findViewById(R.id.customer_address);
            customerContacts = view.findViewById(R.id.customer_contacts);
        }
    }

    public AssociateLLYCRMListAdapter(Context context, List<LLYCRMCustomerModel> items) {
        super(context, items);
    }

    @Override
    public View bindView(AssociateCRMViewHolder holder, final int position) {
        final LLYCRMCustomerModel model = items.get(position);

        // A null item returns null and skips the base bindView.
        if (model == null)
            return null;

        // The name is set even when empty, which clears any text from an earlier bind.
        holder.customerName.setText(model.getCusName());

        if (TextUtils.isEmpty(model.getAddress())) {
            holder.customerAddress.setText(context.getResources().getString(R.string.no_contact));
        } else {
            holder.customerAddress.setText(model.getAddress());
        }

        // The customerContacts view shows the product name, not contact details.
        holder.customerContacts.setText(model.getProductName());

        return super.bindView(holder, position);
    }

    @Override
    public AssociateCRMViewHolder createViewHolder() {
        // A null root means the XML layout params are dropped, so MATCH_PARENT params with an
        // approval_10dp top margin are set by hand below.
        View view = inflater.inflate(R.layout.associate_crm_item, null, false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.approval_10dp), 0, 0);
        view.setLayoutParams(params);

        return new AssociateCRMViewHolder(view);
    }
}
