/*
 * Shows insight reasons in two row styles, chosen by each model's type. Type 0 gets a title-only
 * layout, and any other type gets a layout with a title, content and an optional operation line.
 * Only rows of the second style handle taps; they send the position captured at bind time to an
 * optional listener.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerInsightReasonModel;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

public class CustomerInsightReasonAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CustomerInsightReasonModel> reasons;
    private RecyclerViewOnItemClickListener itemClickListener;

    public CustomerInsightReasonAdapter(Context context, List<CustomerInsightReasonModel> reasons) {
        this.context = context;
        this.reasons = reasons;
    }

    @Override
    public int getItemCount() {
        return reasons == null ? 0 : reasons.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-zero type, such as 2 or -1, maps to view type 1, so the list uses only two
        // layouts.
        int type = reasons.get(position).type;
        return type == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        final int position = holder.getAdapterPosition();
        CustomerInsightReasonModel reason =  reasons.get(position);
        // The code branches on the holder's class, which always matches the view type given to
        // onCreateViewHolder.
        if(holder instanceof UpReasonViewHolder){
            UpReasonViewHolder upHolder = (UpReasonViewHolder)holder;
            // Title-only rows get no click listener, so tapping them reports nothing.
            upHolder.a.setText(reason.title);
        }else if(holder instanceof DownReasonViewHolder){
            DownReasonViewHolder downHolder = (DownReasonViewHolder)holder;
            downHolder.a.setText(reason.title);
            downHolder.b.setText(reason.content);
            // A null or empty operation hides the whole container with GONE, so it takes up no
            // space, and the operation text is set only when it is shown.
            if(TextUtils.isEmpty(reason.operation)){
                downHolder.d.setVisibility(View.GONE);
            }else{
                downHolder.d.setVisibility(View.VISIBLE);
                downHolder.c.setText(reason.operation);
            }
            // The tap reports the position captured at the start of this bind.
            downHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // View type 0 inflates the title-only layout, and any other value inflates the detailed
        // layout.
        if(viewType == 0){
            View view = LayoutInflater.from(context).inflate(R.layout.item_customer_insight_up_reason, viewGroup, false);
            return new UpReasonViewHolder(view);
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.item_customer_insight_down_reason, viewGroup, false);
            return new DownReasonViewHolder(view);
        }
    }

    /**
     * Holds the title view of a title-only row.
     */
    public static class UpReasonViewHolder extends RecyclerView.ViewHolder{

        public TextView a;

        public UpReasonViewHolder(View itemView) {
            super(itemView);
            a = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Holds the title, content and operation text views, plus the container that is hidden when a
     * reason has no operation.
     */
    public static class DownReasonViewHolder extends RecyclerView.ViewHolder{

        public TextView a;
        public TextView b;
        public TextView c;
        public LinearLayout d;

        public DownReasonViewHolder(View itemView) {
            super(itemView);
            a = itemView.findViewById(R.id.tv_title);
            b = itemView.findViewById(R.id.tv_content);
            c = itemView.findViewById(R.id.tv_operation);
            d = itemView.findViewById(R.id.ll_operation);
        }
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
