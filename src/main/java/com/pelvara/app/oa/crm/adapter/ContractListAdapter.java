/*
 * Binds a list of contract models into RecyclerView rows, each showing the contract name, the
 * customer, the owner, a paid-versus-receivable line, a colored collection percentage and status
 * markers. onCreateViewHolder inflates one row layout, and MyViewHolder looks up its views once.
 * onBindViewHolder then fills every view on each bind, setting margins, colors and visibility in
 * both branches because holders are reused across positions. Click and long-click callbacks are
 * optional; the row listeners read the listener fields when an event fires, so the setters can be
 * called at any time.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserMeta;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 合同列表
 */
public class ContractListAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<ContractModel> contracts;
    private RecyclerViewOnItemClickListener itemClickListener;
    private RecyclerViewOnItemLongClickListener itemLongClickListener;

    /**
     * One formatter serves both percentages and amounts, and it always prints exactly two
     * decimals, so 5 becomes "5.00".
     */
    private DecimalFormat priceFormat;

    public ContractListAdapter(Context context, List<ContractModel> contracts) {
        this.context = context;
        priceFormat = new DecimalFormat("##0.00");
        priceFormat.setMinimumFractionDigits(2);
        this.contracts = contracts;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return contracts == null ? 0 : contracts.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        // The model and the top margin below both use the bound index i.
        ContractModel model = contracts.get(i);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Only the first row gets a 5dp top gap. The else branch must reset it to 0, or a recycled
        // first-row holder would carry the gap into later rows.
        if (i == 0){
            params.topMargin = Utils.dp2px(5);
        } else {
            params.topMargin = 0;
        }
        MyViewHolder myHolder = (MyViewHolder)holder;
        myHolder.nameView.setText(model.name);
        // Names longer than 15 characters are cut to their first 15 plus "...", so a 20-character
        // name shows as 18 characters.
        if (model.customerName.length() > 15) {
            myHolder.customerView.setText(model.customerName.substring(0, 15) + "...");
        } else {
            myHolder.customerView.setText(model.customerName);
        }
        UserMeta ownerIdInfo = model.customerOwnerIdInfo;
        if (ownerIdInfo != null) {
            myHolder.ownerView.setText(ownerIdInfo.fullname);
        } else {
            myHolder.ownerView.setText("");
        }

        // rate stays 0 when totalAmount is 0 or negative, which avoids a division by zero. For
        // 3000 paid of 6000 owed it is 50.0.
        double rate = 0;
        if (model.totalAmount > 0){
            rate = model.paidAmount / model.totalAmount * 100;
        }
        // The thresholds split the range into thirds: below 33.33 is red, below 66.66 is yellow
        // and anything else is green, so the 50.0 example is yellow.
        if (rate < 33.33){
            myHolder.percentView.setTextColor(context.getResources().getColor(R.color.crm_color_red));
        } else if (rate < 66.66){
            myHolder.percentView.setTextColor(context.getResources().getColor(R.color.crm_color_yellow));
        } else {
            myHolder.percentView.setTextColor(context.getResources().getColor(R.color.crm_color_green));
        }

        String percent;
        // A rate over 100, or a zero total, shows the fixed text "超100%" in green. For a zero
        // total this overrides the red picked above.
        if (rate > 100 || model.totalAmount == 0){
            percent = "超100%";
            myHolder.percentView.setTextColor(context.getResources().getColor(R.color.crm_color_green));
        } else {
            // This truncates to two decimals rather than rounding, so a rate of 33.339 shows as
            // "33.33%".
            percent = priceFormat.format(rate == 0 ? BigDecimal.ZERO : BigDecimal.valueOf(model.paidAmount).multiply(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(model.totalAmount), 2, RoundingMode.DOWN)) + "%";
        }
        double paidAmount = model.paidAmount;
        String paid;
        // Amounts below 10000 print as they are. Below 100000000 they are divided by 10000 and get
        // the suffix 万; larger ones are divided by 100000000 and get 亿. DecimalFormat rounds here,
        // so 123456 becomes "12.35万".
        if (paidAmount < 10000){
            paid = priceFormat.format(paidAmount);
        } else if (paidAmount < 100000000){
            paid = priceFormat.format(model.paidAmount / 10000) + "万";
        } else {
            paid = priceFormat.format(model.paidAmount / 100000000) + "亿";
        }
        // The receivable total uses the same scaling as the paid amount, and both results feed the
        // single "实收/应收" line.
        double totalAmount = model.totalAmount;
        String amount;
        if (totalAmount < 10000){
            amount = priceFormat.format(totalAmount);
        } else if (totalAmount < 100000000){
            amount = priceFormat.format(model.totalAmount / 10000) + "万";
        } else {
            amount = priceFormat.format(model.totalAmount / 100000000) + "亿";
        }
        myHolder.amountView.setText(String.format("实收 %s/应收 %s", paid, amount));
        myHolder.percentView.setText(percent);

        // dealStatus 1 and 2 each pick their own icon. Any other value hides the icon, so a
        // recycled row does not keep it.
        if (model.dealStatus == 1){
            myHolder.dealIconView.setVisibility(View.VISIBLE);
            myHolder.dealIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_deal_contract));
        } else if (model.dealStatus == 2){
            myHolder.dealIconView.setVisibility(View.VISIBLE);
            myHolder.dealIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_contract_refund));
        } else {
            myHolder.dealIconView.setVisibility(View.GONE);
        }

        // When editing is locked, the lock label shows and the name is limited to 12 ems instead
        // of 15, so the name shares the row width with the label.
        if (model.lockEdit == 1) {
            myHolder.noModifyView.setVisibility(View.VISIBLE);
            myHolder.nameView.setMaxEms(12);
        } else {
            myHolder.noModifyView.setVisibility(View.GONE);
            myHolder.nameView.setMaxEms(15);
        }
        // The position is read through getAdapterPosition at click time, so it reflects any
        // inserts or removals made since binding. RecyclerView returns NO_POSITION (-1) for a row
        // that is being removed.
        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        myHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener this returns false, so the long press is not consumed;
                // otherwise the listener's return value decides.
                return itemLongClickListener != null && itemLongClickListener.onItemLongClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.crm_contract_list_item, viewGroup,
                false);
        return new MyViewHolder(view);
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener){
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(RecyclerViewOnItemLongClickListener listener){
        itemLongClickListener = listener;
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public TextView customerView;
        public TextView ownerView;
        public TextView percentView;
        public TextView amountView;
        public ImageView dealIconView;
        public TextView noModifyView;

        public MyViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_contract_name);
            customerView = itemView.findViewById(R.id.tv_customer_name);
            ownerView = itemView.findViewById(R.id.tv_contract_owner_name);
            percentView = itemView.findViewById(R.id.tv_paidProportion);
            amountView = itemView.findViewById(R.id.tv_paid_total_amount);
            dealIconView = itemView.findViewById(R.id.iv_deal_contract);
            noModifyView = itemView.findViewById(R.id.tv_no_modify);
        }
    }
}
