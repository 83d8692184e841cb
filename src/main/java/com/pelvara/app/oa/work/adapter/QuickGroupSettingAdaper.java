/*
 * Shows the groups of a shared LinkedHashMap, skipping any group whose app list is null or empty.
 * Each row shows the group name over a five-column grid that a nested QuickSettingAdaper fills.
 * The filtered list is rebuilt on every count and bind call, so positions follow the map's
 * insertion order. The owner must call notifyDataSetChanged after changing the map.
 */
package com.pelvara.app.oa.work.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.model.QuickGroupEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The apps catalogue: one row per group that has apps, with the group's name over a grid of its
 * apps; a tap on an app opens it.
 */
public class QuickGroupSettingAdaper extends RecyclerView.Adapter<QuickGroupSettingAdaper.GroupHolder> {
    private Context context;
    /**
     * Held by reference, so the owner's changes show after notifyDataSetChanged.
     */
    private LinkedHashMap<String, QuickGroupEntity> groups;

    public QuickGroupSettingAdaper(Context context, LinkedHashMap<String, QuickGroupEntity> groups) {
        this.context = context;
        this.groups = groups;
    }

    /**
     * Builds a new list on each call, so a count and a later bind agree only if the map has not
     * changed between them; each call walks every group.
     */
    private List<QuickGroupEntity> shownGroups() {
        List<QuickGroupEntity> result = new ArrayList<>();
        for (QuickGroupEntity group : groups.values()) {
            if (group.getWorkbenchApps() != null && !group.getWorkbenchApps().isEmpty()) {
                result.add(group);
            }
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return shownGroups().size();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(context).inflate(R.layout.adapter_app_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        // The position indexes the filtered list, not the map: with groups A (3 apps), B (no apps)
        // and C (2 apps), the count is 2 and position 1 binds C.
        QuickGroupEntity group = shownGroups().get(position);
        holder.tvTitle.setText(group.getGroupName());
        // The holder's grid adapter is reused as rows are recycled, so every bind must replace its
        // entities.
        holder.adapter.setEntities(group.getWorkbenchApps());
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        QuickSettingAdaper adapter;

        GroupHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            RecyclerView recycler = itemView.findViewById(R.id.recycler);
            // Turning nested scrolling off keeps the inner grid from taking part in the outer
            // list's scrolling.
            recycler.setLayoutManager(new GridLayoutManager(context, 5));
            recycler.setNestedScrollingEnabled(false);
            // Each holder creates one inner adapter and keeps it for its whole life.
            adapter = new QuickSettingAdaper(context, 0);
            recycler.setAdapter(adapter);
        }
    }
}
