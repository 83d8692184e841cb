/*
 * Shows each OpportunityModel as a row with its name, a "progress name(percent%)" label and a
 * progress bar on a 0–100 scale, reusing rows through a holder stored in the view's tag.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.CrmModel.OpportunityModel;
import com.pelvara.oa.views.crm.OpportunityProgressView;

import java.util.List;

/**
 * 机会列表适配器
 */
public class OpportunityListAdapter extends BaseAdapter {

    private Context mContext;
    private List<OpportunityModel> list;

    public OpportunityListAdapter(List<OpportunityModel> list,
                                  Context context) {
        this.list = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // The list is used without a null check, so it must be non-null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position and is not tied to the opportunity itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OpportunityViewHolder holder;
        if (convertView == null) {
            holder = new OpportunityViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_opportunity, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.opportunity_name);
            holder.progressText = (TextView) convertView.findViewById(R.id.opportunity_progress_text);
            holder.progressView = (OpportunityProgressView) convertView.findViewById(R.id.opportunity_progress_view);
            convertView.setTag(holder);
        } else {
            holder = (OpportunityViewHolder) convertView.getTag();
        }
        final OpportunityModel data = list.get(position);

        // 机会名称
        holder.nameText.setText(data.getName());
        // 进度名称(机会百分比)
        holder.progressText.setText(data.getProgressName() + "(" + data.getPercentage() + "%)");
        // 设置最大值
        holder.progressView.setMaxCount(100.0f);
        // 设置当前进度
        holder.progressView.setCurrentCount(data.getPercentage());

        return convertView;
    }
}
