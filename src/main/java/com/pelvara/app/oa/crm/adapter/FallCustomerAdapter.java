/*
 * Binds a list of customer records into RecyclerView rows that show a name, a colored day count, a
 * date and a labelled time. The mode value chooses which fields feed the row: 1 uses the
 * comment-related day count and timestamps with the last follow-up time, and 0 uses the
 * deal-related ones with the bind time. Any other mode sets only the name and background. tabIndex
 * is set from outside and decides whether the last row gets the "more" background. Row taps are
 * forwarded by position to the listener registered through setOnItemClickListener.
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
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

public class FallCustomerAdapter extends RecyclerView.Adapter {

    /**
     * May be null; getItemCount then reports 0 rows.
     */
    private List<CustomerModel> customers;
    private Context context;
    /**
     * 1 selects comment-based fields and 0 selects deal-based fields; other values leave the day
     * count, date and time views untouched.
     */
    private int mode;
    /**
     * Stays 0 until setTabIndex is called, which makes the last row use the "more" background.
     */
    private int tabIndex;

    public FallCustomerAdapter(Context context, List<CustomerModel> customers, int mode) {
        this.context = context;
        this.customers = customers;
        this.mode = mode;
    }

    /**
     * 跟进：1-7天（红）、>7天<=15（黄）、>15（绿），其余为灰色
     */
    private int getDayColor(int dayCount) {
        // Example: 3 days gives red, 10 gives yellow and 16 gives green; 0 or a negative count
        // falls through to the grey default below.
        if(dayCount > 0 && dayCount <= 7) {
            return context.getResources().getColor(R.color.crm_color_red);
        } else if(dayCount > 7 && dayCount <= 15) {
            return context.getResources().getColor(R.color.crm_color_yellow);
        } else if(dayCount > 15) {
            return context.getResources().getColor(R.color.crm_color_green);
        }
        return context.getResources().getColor(R.color.color_666666);
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    public int getItemCount() {
        return customers == null ? 0 : customers.size();
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView dayCount;
        public TextView fallTime;
        public TextView time;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_customer_name);
            dayCount = itemView.findViewById(R.id.tv_fall_day_count);
            fallTime = itemView.findViewById(R.id.tv_fall_time);
            time = itemView.findViewById(R.id.tv_time);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof MyViewHolder){
            MyViewHolder viewHolder = (MyViewHolder) holder;
            // The bound position is captured for the list lookup, the click callback and the
            // last-row check.
            final int pos = position;
            CustomerModel customer = customers.get(pos);

            viewHolder.name.setText(customer.getName());
            // Example: with 5 customers and tabIndex 2, position 4 gets the "more" selector; with
            // tabIndex 4 or above, every row uses the plain button selector.
            if (position == customers.size() - 1 && tabIndex < 4) {
                viewHolder.itemView.setBackgroundResource(R.drawable.crm_platform_more_selector);
            } else {
                viewHolder.itemView.setBackgroundResource(R.drawable.crm_platform_button_selector);
            }

            if(mode == 1) {
                viewHolder.dayCount.setTextColor(getDayColor(customer.fallAtCommentDays));
                viewHolder.dayCount.setText(String.valueOf(customer.fallAtCommentDays));
                // A zero timestamp is treated as unset and shows an empty string; any other value
                // is passed to DateUtils as its decimal string.
                viewHolder.fallTime.setText(customer.fallAtComment == 0 ? "" : DateUtils.formatDate(String.valueOf(customer.fallAtComment)));

                viewHolder.time.setText("上次跟进时间  " + (customer.followupAt == 0 ? "-" : DateUtils.formatDateTime(String.valueOf(customer.followupAt))));
            } else if(mode == 0) {
                viewHolder.dayCount.setTextColor(getDayColor(customer.fallAtDealDays));
                viewHolder.dayCount.setText(String.valueOf(customer.fallAtDealDays));
                viewHolder.fallTime.setText(customer.fallAtDeal == 0 ? "" : DateUtils.formatDate(String.valueOf(customer.fallAtDeal)));

                // A bindAt of 0 shows "-" after the label instead of a formatted date-time.
                viewHolder.time.setText("绑定时间  " + (customer.bindAt == 0 ? "-" : DateUtils.formatDateTime(String.valueOf(customer.bindAt))));
            }

            // A fresh listener is set on every bind, replacing the one from the holder's previous
            // position, so the captured pos matches the current row.
            viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, pos);
                    }

                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View customerView = LayoutInflater.from(context).inflate(R.layout.item_fall_customer,
                parent, false);
        return new MyViewHolder(customerView);
    }

    /**
     * Read at tap time, so a listener set after rows are bound still receives taps.
     */
    private RecyclerViewOnItemClickListener itemClickListener;

    public void setOnItemClickListener(final RecyclerViewOnItemClickListener listener){
        this.itemClickListener = listener;
    }
}
