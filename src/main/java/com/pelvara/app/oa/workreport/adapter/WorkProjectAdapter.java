/*
 * A RecyclerView adapter listing WorkProjectEntity rows. Each row shows the project's name and its
 * normal and overtime totals exactly as the entity returns them, with no rounding here. A tap on
 * the row's detail container opens WorkReportProjectDetailActivity for that project, using the
 * Context given to the constructor. updateData either replaces the rows or appends to them.
 */
package com.pelvara.app.oa.workreport.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.workreport.Model.report.WorkProjectEntity;
import com.pelvara.app.oa.workreport.activity.WorkReportProjectDetailActivity;
import com.pelvara.design.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class WorkProjectAdapter extends RecyclerView.Adapter {

    private List<WorkProjectEntity> projects = new ArrayList<>();
    private Context context;

    public WorkProjectAdapter(Context context) {
        this.context = context;
    }

    /**
     * With isRefresh true the list is replaced; with false the new items are appended. A null list
     * only triggers the redraw.
     */
    public void updateData(List<WorkProjectEntity> list, boolean isRefresh) {
        if (isRefresh) {
            projects.clear();
        }
        if (list != null)
            projects.addAll(list);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder) createItemViewHolder(parent, viewType);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work_report_project_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Each bind captures its own project, so a recycled row's click always opens the entity now
     * shown in it.
     */
    public void bindItem(final ViewHolder holder, int position) {
        if (projects != null) {
            final WorkProjectEntity project = projects.get(position);

            holder.titleView.setText(project.getName());
            // Unlike SelectTaskAdapter, the totals are passed straight to setText without
            // keepTwoDecimalPlaces.
            holder.normalTotalView.setText(project.getNormalTotal());
            holder.overTimeTotalView.setText(project.getOverTimeTotal());

            holder.detailView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    WorkReportProjectDetailActivity.navApprovalDetailActivity(context, project);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The null check is only defensive, since the field is set when the adapter is created.
        return projects == null ? 0 : projects.size();
    }

    /**
     * Caches the four views used by bindItem, so lookups happen once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        TextView normalTotalView;
        TextView overTimeTotalView;

        View detailView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            normalTotalView = itemView.findViewById(R.id.tv_normal);
            overTimeTotalView = itemView.findViewById(R.id.tv_over_time);
            detailView = itemView.findViewById(R.id.container_red_line_layout);
        }
    }
}
