/*
 * Displays a list of ClueModel entries in a RecyclerView, one row per model inflated from
 * item_similar_company. onCreateViewHolder builds a MyViewHolder that caches the four text views.
 * onBindViewHolder fills them from the model at the holder's adapter position and styles the
 * contact button from the called flag. Row clicks go, with that position, to the listener set
 * through setOnItemClickListener.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

public class SimilarCompanyAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ClueModel> clueModels;
    private RecyclerViewOnItemClickListener itemClickListener;

    public SimilarCompanyAdapter(Context context, List<ClueModel> clueModels) {
        this.context = context;
        this.clueModels = clueModels;
    }

    /**
     * Maps null, empty and the literal text "null" to an empty string and returns anything else
     * unchanged, so "Acme" stays "Acme" while "null" shows as nothing.
     */
    private String filterNullText(String text) {
        return TextUtils.isEmpty(text) || TextUtils.equals(text, "null") ? "" : text;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are requested.
        return clueModels == null ? 0 : clueModels.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int _position = holder.getAdapterPosition();
        ClueModel clueModel = clueModels.get(_position);
        // The unchecked cast holds because onCreateViewHolder only ever creates MyViewHolder.
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.companyNameView.setText(filterNullText(clueModel.companyName));
        // contactNum goes straight into the label without filterNullText, so it shows as its value
        // followed by the fixed suffix.
        viewHolder.contactNumView.setText(clueModel.contactNum + "条联系信息");
        viewHolder.foundTimeView.setText("成立于 " + filterNullText(clueModel.foundTime));

        // Both branches set text colour, background and text because holders are recycled. A row
        // last bound with called 0 would otherwise keep the solid button style.
        if (clueModel.called == 0) {
            viewHolder.contactButton.setTextColor(context.getResources().getColor(R.color.color_white));
            viewHolder.contactButton.setBackgroundResource(R.drawable.orange_solid_2_radius);
            viewHolder.contactButton.setText("联系企业");
        } else {
            viewHolder.contactButton.setTextColor(context.getResources().getColor(R.color.crm_color_orange));
            viewHolder.contactButton.setBackgroundResource(R.drawable.orange_hollow_2_radius);
            viewHolder.contactButton.setText("继续联系");
        }

        // Each bind attaches a new listener that captures this bind's position. It reads
        // itemClickListener only when the row is clicked, so a listener set after binding still
        // receives the click.
        viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, _position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_similar_company, parent, false);
        return new MyViewHolder(view);
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView companyNameView;
        TextView contactNumView;
        TextView foundTimeView;
        TextView contactButton;

        public MyViewHolder(View itemView) {
            super(itemView);
            companyNameView = itemView.findViewById(R.id.tv_company_name);
            contactNumView = itemView.findViewById(R.id.tv_contact_num);
            foundTimeView = itemView.findViewById(R.id.tv_found_time);
            contactButton = itemView.findViewById(R.id.btn_contact_company);
        }
    }
}
