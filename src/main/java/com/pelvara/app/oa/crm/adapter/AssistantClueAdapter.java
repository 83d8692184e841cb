/*
 * Lists recommended clues in a RecyclerView, one row per ClueModel showing its company name and
 * recommendation reason. Tapping a row builds an intent with ClueDetailActivity.getIntent from the
 * row's clueId and starts it from the adapter's context, which is also used to inflate the rows.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.ClueDetailActivity;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

/**
 * 只展示企业名称、推荐原因
 */
public class AssistantClueAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference as passed in, and the row count comes from ArrayUtils.sizeOf on this list.
     */
    private List<ClueModel> clues;

    public AssistantClueAdapter(Context context, List<ClueModel> clues) {
        this.context = context;
        this.clues = clues;
    }

    @Override
    public int getItemCount() {
        return ArrayUtils.sizeOf(clues);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            // The clue is captured as final so the click listener opens the clue bound at this
            // moment. Rebinding a recycled holder replaces the listener with one for the new clue.
            final ClueModel clue = clues.get(position);
            MyViewHolder myHolder = (MyViewHolder) holder;
            myHolder.companyNameView.setText(clue.companyName);
            myHolder.recommendReasonView.setText(clue.recommendReason);
            myHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    Intent intent = ClueDetailActivity.getIntent(AssistantClueAdapter.this.context, clue.clueId, 0);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so RecyclerView adds the row itself, while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_assistant_clue, parent, false);
        return new MyViewHolder(view);
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView companyNameView;
        TextView recommendReasonView;

        public MyViewHolder(View itemView) {
            super(itemView);
            companyNameView = itemView.findViewById(R.id.tv_company_name);
            recommendReasonView = itemView.findViewById(R.id.tv_recommend_reason);
        }
    }
}
