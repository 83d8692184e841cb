/*
 * Builds and refreshes a summary row for a sub-form, showing its title, the formatted amount taken
 * from its amount field and an attachment icon. createView inflates the row, keeps its child views
 * in a ViewHolder stored as the view's tag, and fills them. bindView later refills only the title
 * and amount, and only on a view that createView made.
 */
package com.pelvara.app.oa.approval.base;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.math.BigDecimal;
import java.util.List;

public class AmountSimplification {

    private class ViewHolder {
        TextView elementTitle;
        TextView elementAmount;
        ImageView elementAttach;
    }

    /**
     * Finds the first child of type "number" that is flagged as an amount, copies its value onto
     * componentsModel as the amount and formats it through StringUtils.formatMoney. A null model,
     * no children or no matching child all give "".
     */
    private String getFormattedAmount(ApprovalOptionsModel componentsModel) {

        String amountStr = "";
        if (componentsModel == null)
            return "";
        List<ApprovalOptionsModel> list = componentsModel.getChildren();
        if (list == null)
            return "";

        for (ApprovalOptionsModel child : list) {
            if (child!=null && "number".equals(child.getType()) && child.propertiesIsAmount()) {
                // The value is cast to String, so the amount child's value must be held as a
                // string that also parses as a BigDecimal on the next line.
                componentsModel.setAmount((String) child.getValue());
                amountStr = StringUtils.formatMoney(new BigDecimal(componentsModel.getAmount()), true);
                break;
            }
        }

        return amountStr;
    }

    private boolean hasAttachment(ApprovalOptionsModel componentsModel) {
        boolean result = false;
        if (componentsModel == null)
            return false;
        List<ApprovalOptionsModel> list = componentsModel.getChildren();
        if (list == null)
            return false;

        // only the first attachment child decides
        for (ApprovalOptionsModel item : list) {
            if (item != null && TextUtils.equals("attachment", item.getType())) {
                // The child counts only when its value is a non-empty List; an empty or non-list
                // value leaves the result false.
                if (null != item.getValue() && item.getValue() instanceof List && !((List) item.getValue()).isEmpty()) {
                    result = true;
                }
                break;
            }
        }
        return result;
    }

    public void bindView(View view, ApprovalOptionsModel componentsModel) {

        if (view != null) {
            // The tag must be the ViewHolder set in createView; the attachment icon is not
            // refreshed here.
            ViewHolder holder = (ViewHolder) view.getTag();
            String titleStr = componentsModel == null ? "" : componentsModel.getName();
            holder.elementTitle.setText(titleStr);

            String amountStr = this.getFormattedAmount(componentsModel);
            holder.elementAmount.setText(amountStr);
        }
    }

    public View createView(LayoutInflater inflater, ApprovalOptionsModel componentsModel) {

        View view = inflater.inflate(R.layout.reimburse_childform_item_layout, null);
        ViewHolder holder = new ViewHolder();
        holder.elementTitle = view.findViewById(R.id.element_title);
        holder.elementAmount = view.findViewById(R.id.element_amount);
        holder.elementAttach = view.findViewById(R.id.element_attach);
        view.setTag(holder);

        // INVISIBLE keeps the icon's space in the row when there is no attachment.
        holder.elementAttach.setVisibility(hasAttachment(componentsModel) ? View.VISIBLE : View.INVISIBLE);
        String titleStr = componentsModel == null ? "" : componentsModel.getName();
        holder.elementTitle.setText(titleStr);

        String amountStr = this.getFormattedAmount(componentsModel);
        holder.elementAmount.setText(amountStr);

        return view;
    }
}
