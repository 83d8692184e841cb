/*
 * Lists sales opportunities as rows showing name, customer, a countdown to expiry and the expected
 * closing date. onBindViewHolder draws the countdown in two text sizes when days is zero or more,
 * and switches to an orange expired label otherwise. The last row's background and divider depend
 * on the total set through setTotalCount, and taps report the bound position to the registered
 * listener.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class CrmPlatformOpportunityAdapter extends RecyclerView.Adapter<CrmPlatformOpportunityAdapter.ViewHolder> {
    private List<OpportunityModel> opportunities;
    private RecyclerViewOnItemClickListener itemClickListener;
    private Context context;

    /**
     * Set by the caller and only compared with 4 to style the last row.
     */
    private int totalCount;

    public CrmPlatformOpportunityAdapter(Context context, List<OpportunityModel> opportunities) {
        this.context = context;
        this.opportunities = opportunities;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(opportunities);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int p) {
        final int position = p;
        final OpportunityModel opportunity = opportunities.get(position);

        holder.tvOpportunityName.setText(opportunity.getName());
        holder.tvCustomerName.setText(opportunity.getCustomerName());

        // The last row, when the total is under 4, gets the "more" background and an INVISIBLE
        // divider, which unlike GONE keeps its space in the layout.
        if (position == opportunities.size() - 1 && totalCount < 4) {
            holder.itemView.setBackgroundResource(R.drawable.crm_platform_more_selector);
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.crm_platform_button_selector);
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Zero days still counts as a countdown and gives "0天后到期".
        if (opportunity.days >= 0) {   //倒计时
            String expireDayString = opportunity.days + "天后到期";
            // The digit count marks where the number ends: 15 days gives "15天后到期", 6 chars long,
            // so chars 0–2 are drawn at 20dp and chars 2–6 at 10dp.
            int firstBlankIndex = String.valueOf(opportunity.days).length();
            holder.tvExpireDayCount.setTextColor(context.getResources().getColor(R.color.color_666666));
            SpannableString spannableString = new SpannableString(expireDayString);
            spannableString.setSpan(new AbsoluteSizeSpan(Utils.dp2px(20.0F)), 0, firstBlankIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(Utils.dp2px(10.0F)), firstBlankIndex, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.tvExpireDayCount.setText(spannableString);
            holder.tvExpireDate.setTextColor(context.getResources().getColor(R.color.color_999999));
        } else {
            // Negative days show a fixed expired label, and the expected-date line turns orange
            // with it.
            holder.tvExpireDayCount.setTextColor(context.getResources().getColor(R.color.crm_color_orange));
            holder.tvExpireDayCount.setText("已到期");
            holder.tvExpireDate.setTextColor(context.getResources().getColor(R.color.crm_color_orange));
        }
        // Runs in both branches; the expected time goes to DateUtils as a string and is wrapped in
        // the expected-closing text.
        holder.tvExpireDate.setText("预计" + DateUtils.formatDate(String.valueOf(opportunity.expectedTime)) + "成交");

        // Captures the bind-time position; taps do nothing until a listener is registered.
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_crm_platform_opportunity, parent, false);
        return new ViewHolder(itemView);
    }


    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_expire_day_count)
        TextView tvExpireDayCount;
        @BindView(R.id.tv_expire_date)
        TextView tvExpireDate;
        @BindView(R.id.tv_opportunity_name)
        TextView tvOpportunityName;
        @BindView(R.id.tv_customer_name)
        TextView tvCustomerName;
        @BindView(R.id.divider)
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the @BindView fields from the inflated item layout, so that layout
            // must hold all five ids.
            ButterKnife.bind(this, itemView);
        }
    }
}
