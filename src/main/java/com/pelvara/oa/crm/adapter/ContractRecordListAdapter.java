/*
 * ListView adapter for contract payment plan rows. For each ContractPlan it shows the stage, the
 * paid date, a scaled paid amount, the payment type label and the invoice status.
 */
package com.pelvara.oa.crm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.CrmModel.ContractPlan;
import com.pelvara.oa.util.ScreenTextUtils;

import java.text.DecimalFormat;
import java.util.List;

public class ContractRecordListAdapter extends BaseAdapter {
    private List<ContractPlan> mList;
    private LayoutInflater mInflater;
    private String[] payTypes;

    /**
     * The pattern plus a minimum of two fraction digits give at least one integer digit and
     * exactly two decimals, so 5 becomes "5.00".
     */
    private DecimalFormat format = new DecimalFormat("##0.00");

    public ContractRecordListAdapter(Context context, List<ContractPlan> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
        format.setMinimumFractionDigits(2);
        // Labels are indexed directly by ContractPlan.payType, so payType must lie within this
        // array's bounds.
        payTypes = context.getResources().getStringArray(R.array.contract_pay_type);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ContractPlan getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContractRecordViewHolder holder = null;
        if (convertView == null) {
            holder = new ContractRecordViewHolder();
            convertView = mInflater.inflate(R.layout.view_crm_item_contract_plan, null);
            holder.stageView = (TextView) convertView.findViewById(R.id.stages);
            holder.dateView = (TextView) convertView.findViewById(R.id.contract_date);
            holder.amountView = (TextView) convertView.findViewById(R.id.amount);
            holder.invoiceView = (TextView) convertView.findViewById(R.id.invoice);
            holder.payTypeView = (TextView) convertView.findViewById(R.id.pay_type);
            convertView.setTag(holder);
        } else {
            holder = (ContractRecordViewHolder) convertView.getTag();
        }

        ContractPlan item = getItem(position);
        holder.stageView.setText(Integer.toString(item.stage));

        // The paid date is a number passed as a string to ScreenTextUtils.formatDate and shown
        // after the fixed label text.
        holder.dateView.setText("期    " + ScreenTextUtils.formatDate(Long.toString(item.paidDate)));


        // Amounts below 10000 are shown as they are. Larger amounts are shown in units of ten
        // thousand (万), or hundred million (亿) from 100000000 up, and the int cast cuts rather
        // than rounds to two decimals. For example, 123456.78 / 100 = 1234.5678 → 1234 → "12.34万",
        // and 250000000 / 1000000 = 250 → "2.50亿".
        if (item.paidAmount < 10000.0) {
            holder.amountView.setText(format.format(item.paidAmount));
        } else if (item.paidAmount < 100000000.0) {
            int tmp = (int) (item.paidAmount / 100.0);
            holder.amountView.setText(format.format(tmp * 0.01) + "万");
        } else {
            int tmp = (int) (item.paidAmount / 1000000.0);
            holder.amountView.setText(format.format(tmp * 0.01) + "亿");
        }


        holder.payTypeView.setText(payTypes[item.payType]);
        // Zero means not invoiced and any other value means invoiced, each with its own text
        // color.
        holder.invoiceView.setText(item.isInvoice == 0 ? "未开票" : "已开票");
        holder.invoiceView.setTextColor(item.isInvoice == 0 ? Color.parseColor("#FF746C") : Color.parseColor("#40A276"));

        return convertView;
    }

}
