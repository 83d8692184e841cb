/*
 * Binds UnfollowedCustomerModel rows from item_unfollow_customer into a RecyclerView, showing
 * name, deal state, last follow-up time and day count. The dayFilter value set through
 * setDayFilter decides how the last row is styled. onBindViewHolder applies that styling together
 * with the model fields at the holder's adapter position. Clicks go with that position to the
 * listener set through setOnItemClickListener.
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
import com.pelvara.app.oa.crm.model.UnfollowedCustomerModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

public class UnFollowedCustomerAdapter extends RecyclerView.Adapter {

    /**
     * Starts at 0 until setDayFilter is called; only onBindViewHolder reads it.
     */
    private int dayFilter;
    private Context context;
    private List<UnfollowedCustomerModel> unfollowedModels;
    private RecyclerViewOnItemClickListener itemClickListener;

    public UnFollowedCustomerAdapter(Context context, List<UnfollowedCustomerModel> unfollowedModels) {
        this.context = context;
        this.unfollowedModels = unfollowedModels;
    }

    /**
     * Only stores the value, so rows already on screen keep their styling until they are bound
     * again.
     */
    public void setDayFilter(int dayFilter) {
        this.dayFilter = dayFilter;
    }

    @Override
    public int getItemCount() {
        return unfollowedModels == null ? 0 : unfollowedModels.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            final int _position = holder.getAdapterPosition();
            MyViewHolder viewHolder = (MyViewHolder) holder;
            UnfollowedCustomerModel model = unfollowedModels.get(_position);

            // The last row loses its divider and uses crm_platform_more_selector only while
            // dayFilter is below 4. For example, with five rows and dayFilter 2 the row at
            // position 4 has no divider, while with dayFilter 4 every row shows one. The else
            // branch restores both settings on recycled holders.
            if (position == unfollowedModels.size() - 1 && dayFilter < 4) {
                viewHolder.dividerView.setVisibility(View.GONE);
                viewHolder.itemView.setBackgroundResource(R.drawable.crm_platform_more_selector);
            } else {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
                viewHolder.itemView.setBackgroundResource(R.drawable.crm_platform_button_selector);
            }

            viewHolder.customerNameView.setText(model.name);
            // A dealStatus of 0 hides the approval state view; any other value shows it.
            viewHolder.approvalStateView.setVisibility(model.dealStatus == 0 ? View.GONE : View.VISIBLE);
            // followupAt 0 shows "-". Any other value is passed as a decimal string to
            // DateUtils.formatTime.
            viewHolder.lastUpdateTimeView.setText( model.followupAt == 0 ?
                    "-" :
                    DateUtils.formatTime(String.valueOf(model.followupAt)));
            // days is shown as its decimal string.
            viewHolder.unfollowDayCountView.setText(String.valueOf(model.days));
            // itemClickListener is read when the row is clicked, not when it is bound.
            viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, _position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_unfollow_customer, parent, false);
        return new MyViewHolder(view);
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView customerNameView;
        TextView approvalStateView;
        TextView lastUpdateTimeView;
        TextView unfollowDayCountView;
        View dividerView;

        public MyViewHolder(View itemView) {
            super(itemView);
            customerNameView = itemView.findViewById(R.id.tv_customer_name);
            approvalStateView = itemView.findViewById(R.id.tv_approval_state);
            lastUpdateTimeView = itemView.findViewById(R.id.tv_last_update_time);
            unfollowDayCountView = itemView.findViewById(R.id.tv_unfollow_day_count);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
