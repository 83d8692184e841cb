/*
 * Binds a list of ProjectDiskFolder objects into RecyclerView rows showing the folder name, its
 * creator's full name and its formatted create or update time. Taps on a row's right button go to
 * the IAdapterClickCallback as the row's index, so the receiver looks the folder up in its own
 * list. A null list yields zero rows.
 */
package com.pelvara.app.oa.projects.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.ProjectDiskFolder;
import com.pelvara.app.oa.projects.presenter.IAdapterClickCallback;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

public class ProjectDiskFolderAdapter extends RecyclerView.Adapter<ProjectDiskFolderAdapter.ViewHolder> {

    private List<ProjectDiskFolder> folders;
    private IAdapterClickCallback clickCallback;


    public ProjectDiskFolderAdapter(List<ProjectDiskFolder> folders, IAdapterClickCallback callbacl) {
        this.folders = folders;
        clickCallback = callbacl;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Matches getItemCount, which reports zero rows when the list is null.
        if (folders == null) return;
        holder.name.setText(folders.get(position).name);
        // Reads the creator's full name through creatorIdInfo, so each folder is expected to carry
        // that object.
        holder.source.setText(folders.get(position).creatorIdInfo.fullname);
        holder.createTime.setText(DateUtils.formatTime(folders.get(position).createdOrUpdatedAt));
        // The listener is replaced on each bind and captures the position the row had when it was
        // bound.
        holder.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the index is passed; the callback resolves which folder it refers to.
                clickCallback.clickPositionItem(position);
            }
        });
    }

    @Override
    public ProjectDiskFolderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.project_diskfolder_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        if (folders == null) {
            return 0;
        } else {
            return folders.size();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView source;
        TextView createTime;
        TextView rightButton;

        /**
         * Looks up the row's views once per inflated layout, so binding only sets their content.
         */
        public ViewHolder(View view) {
            super(view);
            ImageView core = view.findViewById(R.id.folder_icon);
            name = view.findViewById(R.id.folder_name);
            source = view.findViewById(R.id.from);
            createTime = view.findViewById(R.id.folder_createtime);
            rightButton = view.findViewById(R.id.right_button);
        }
    }

}
