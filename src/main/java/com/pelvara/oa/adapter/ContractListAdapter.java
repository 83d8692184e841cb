/*
 * Binds contracts into rows showing the contract name, a customer name cut to 15 characters, and
 * the owner's name looked up through UserModel. Each row also shows a paid percentage coloured by
 * band, and paid and total amounts shortened into 万 or 亿 units. One DecimalFormat instance is
 * shared by all rows. Binding also writes the looked-up owner name back into the contract's
 * customer.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.CrmModel.ContractModel;
import com.pelvara.oa.model.UserModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 合同列表适配器类
 *
 */
public class ContractListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ContractModel> mList;
    /**
     * The pattern plus the minimum set in the constructor always prints two decimals, so 5 shows
     * as "5.00".
     */
    private DecimalFormat format = new DecimalFormat("##0.00");

    public ContractListAdapter(Context context, List<ContractModel> list) {
        this.mContext = context;
        this.mList = list;
        // 最少保留2位小数
        format.setMinimumFractionDigits(2);
    }

    @Override
    public int getCount() {
        // The list must not be null.
        return mList.size();
    }

    @Override
    public ContractModel getItem(int position) { return mList.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContractViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ContractViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_contract_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.customerView = (TextView) convertView.findViewById(R.id.contract_customer_name);
            viewHolder.ownerView = (TextView) convertView.findViewById(R.id.contract_owner_name);
            viewHolder.percentView = (TextView) convertView.findViewById(R.id.percent);
            viewHolder.amountView = (TextView) convertView.findViewById(R.id.payment_info);

            convertView.setTag(viewHolder);
        } else viewHolder = (ContractViewHolder) convertView.getTag();

        ContractModel contract = getItem(position);
        viewHolder.nameView.setText(contract.name);

        // A 20-character customer name shows its first 15 characters followed by "..."; the name
        // must not be null.
        if(contract.customer.getName().length() > 15) {
            String str = contract.customer.getName().substring(0, 15);
            viewHolder.customerView.setText(str + "...");
        }else {
            viewHolder.customerView.setText(contract.customer.getName());
        }

        UserModel userModel = UserModel.getInstance(mContext);
        // The owner id is looked up as a String; when no user matches, the owner field is blank.
        User user = userModel.queryUserByUserId(String.valueOf(contract.customer.getOwner()));
        if (user == null) viewHolder.ownerView.setText("");
        else {
            // Stores the owner name on the model as a side effect of binding.
            contract.customer.setOwnerName(user.getFullname());
            viewHolder.ownerView.setText(user.getFullname());
        }

        double percent;
        // A zero or negative total gives 0 instead of dividing; paid 2500 of 10000 gives 25.0.
        if (contract.totalAmount > 0) percent = (double) contract.paidAmount / (double) contract.totalAmount * 100.00;
        else percent = 0.00;

        // Under 33.33 is red, under 66.66 yellow, and the rest green; 25.0 is red.
        if (percent < 33.33) viewHolder.percentView.setTextColor(mContext.getResources().getColor(R.color.red));
        else if (percent < 66.66) viewHolder.percentView.setTextColor(mContext.getResources().getColor(R.color.yellow));
        else viewHolder.percentView.setTextColor(mContext.getResources().getColor(R.color.green));

        // A zero percentage skips the BigDecimal division and prints "0.00%".
        String percentStr;

        // Over 100 percent, or a total of exactly zero, shows "100%+" in green, replacing the red
        // that the zero percentage picked above.
        if (percent > 100 || contract.totalAmount == 0) {
            percentStr = "100%+";
            viewHolder.percentView.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            // Truncates rather than rounds to two decimals: 33.337 shows as "33.33%".
            percentStr = format.format(percent == 0 ? BigDecimal.ZERO : BigDecimal.valueOf(contract.paidAmount).multiply(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(contract.totalAmount), 2, RoundingMode.DOWN)) + "%";
        }

        String paid;
        String total;
        // Below 10000 the amount is shown as is. Under 100000000 it is cut down to whole hundreds
        // and shown in 万: 123456 becomes 1234 times 0.01, printed as "12.34万". Above that it is
        // cut to whole millions and shown in 亿: 250000000 gives "2.50亿".
        if (contract.paidAmount < 10000) // 不足一万 不使用万元单位
            paid = format.format(contract.paidAmount);
        else if (contract.paidAmount < 100000000)
            paid = format.format(((int) (contract.paidAmount / 100)) * 0.01) + "万";
        else
            paid = format.format(((int) (contract.paidAmount / 1000000)) * 0.01) + "亿";

        // Totals use the same units and truncation as the paid amount.
        if (contract.totalAmount < 10000)
            total = format.format(contract.totalAmount);
        else if (contract.totalAmount < 100000000)
            total = format.format(((int) (contract.totalAmount / 100)) * 0.01) + "万";
        else
            total = format.format(((int) (contract.totalAmount / 1000000)) * 0.01) + "亿";

        // With the examples above, the text reads "实收 12.34万/应收 2.50亿".
        String amountStr = String.format("实收 %s/应收 %s", paid, total);

        viewHolder.amountView.setText(amountStr);
        viewHolder.percentView.setText(percentStr);

        return convertView;
    }

}
