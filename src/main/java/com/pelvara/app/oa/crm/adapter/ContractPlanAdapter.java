/*
 * Binds contract payment plans into RecyclerView rows that show the contract name, the stage, the
 * payment date, and the receivable and paid amounts. setPlanCount decides whether the last row
 * drops its divider and uses a different background. setShowPaidHighlight switches the date color
 * for every row. Both values are read during binding, so a change only shows on rows bound after
 * it.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 合同计划列表
 */
public class ContractPlanAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<ContractPlan> plans;
    private RecyclerViewOnItemClickListener itemClickListener;
    private DecimalFormat decimalFormat;

    /**
     * planCount stays 0 until setPlanCount is called, and 0 passes the under-4 check applied to
     * the last row.
     */
    private int planCount;
    private boolean showPaidHighlight;

    public ContractPlanAdapter(Context context, List<ContractPlan> plans) {
        decimalFormat = new DecimalFormat("##0.00");
        this.context = context;
        this.plans = plans;
    }

    public void setShowPaidHighlight(boolean showPaidHighlight) {
        this.showPaidHighlight = showPaidHighlight;
    }

    public void setPlanCount(int planCount) {
        this.planCount = planCount;
    }

    @Override
    public int getItemCount() {
        return plans == null ? 0 : plans.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder){
            MyViewHolder myHolder = (MyViewHolder) holder;
            final ContractPlan plan = plans.get(position);
            // The last row loses its divider and gets the more-selector background only while
            // planCount is under 4. With 4 or more, every row, the last one included, keeps its
            // divider.
            if (position == plans.size() - 1 && planCount < 4){
                myHolder.dividerView.setVisibility(View.GONE);
                holder.itemView.setBackgroundResource(R.drawable.crm_platform_more_selector);
            } else {
                myHolder.dividerView.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundResource(R.drawable.crm_approval_create_selector);
            }
            myHolder.nameView.setText(plan.contractName);
            myHolder.stageView.setText(String.valueOf(plan.stage));
            // The date is orange when the highlight flag is set and gray otherwise. Both branches
            // set a color, so a recycled row never keeps the other one.
            if (showPaidHighlight){
                myHolder.dateView.setTextColor(context.getResources().getColor(R.color.crm_color_orange));
            } else {
                myHolder.dateView.setTextColor(context.getResources().getColor(R.color.color_666666));
            }
            // paidDate is converted to a string before DateUtils formats it, and " 回款" is
            // appended.
            myHolder.dateView.setText(DateUtils.formatDate(String.valueOf(plan.paidDate)) + " 回款");
            // This scaling truncates instead of rounding: 123456 becomes 1234.56, is cast to 1234
            // and times 0.01 gives "12.34万"; 234567890 gives 234 and "2.34亿".
            if (plan.receivable < 10000){
                myHolder.receivableView.setText(decimalFormat.format(plan.receivable));
            } else if (plan.receivable < 100000000){
                myHolder.receivableView.setText(decimalFormat.format((int)(plan.receivable / 100) * 0.01) + "万");
            } else {
                myHolder.receivableView.setText(decimalFormat.format((int)(plan.receivable / 1000000) * 0.01) + "亿");
            }
            // The paid amount uses the same truncating 万/亿 scaling as the receivable.
            if (plan.paidAmount < 10000){
                myHolder.paidView.setText(decimalFormat.format(plan.paidAmount));
            } else if (plan.paidAmount < 100000000){
                myHolder.paidView.setText(decimalFormat.format((int)(plan.paidAmount / 100) * 0.01) + "万");
            } else {
                myHolder.paidView.setText(decimalFormat.format((int)(plan.paidAmount / 1000000) * 0.01) + "亿");
            }

            // The tap goes through OnSingleClickListener and reports the position captured at bind
            // time.
            myHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (itemClickListener != null){
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_contract_plan, viewGroup, false);
        return new MyViewHolder(view);
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener){
        itemClickListener = listener;
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        TextView stageView;
        TextView paidView;
        TextView receivableView;
        TextView dateView;
        View dividerView;

        public MyViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_contract_name);
            stageView = itemView.findViewById(R.id.tv_contract_plan_stage);
            paidView = itemView.findViewById(R.id.tv_paid_amount);
            receivableView = itemView.findViewById(R.id.tv_receivable);
            dateView = itemView.findViewById(R.id.tv_paid_date);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
