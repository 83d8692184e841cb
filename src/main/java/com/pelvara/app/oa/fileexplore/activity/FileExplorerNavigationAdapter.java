/*
 * Shows a breadcrumb row: a fixed root label at position 0, then one item per entry in the
 * supplied names list. Item clicks are forwarded, with their current adapter position, to an
 * OnItemClickListener.
 */
package com.pelvara.app.oa.fileexplore.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;

import java.util.List;

public class FileExplorerNavigationAdapter extends RecyclerView.Adapter<FileExplorerNavigationAdapter.NavigationViewHolder> {

    private List<String> names;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public FileExplorerNavigationAdapter(Context context, List<String> names) {
        // The list is kept by reference, so the owner's changes show after notifyDataSetChanged.
        this.names = names;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public NavigationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.file_explorer_navigation_item, parent, false);
        return new NavigationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavigationViewHolder holder, int position) {

        if (holder.getAdapterPosition() == 0) {
            holder.titleView.setText("本地文件");
        } else {
            // Item k shows names[k-1], because the leading slot holds the root label. With names
            // [a, b] the rows read root, a, b.
            holder.titleView.setText(names.get(holder.getAdapterPosition() - 1));
        }
        if (listener != null) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the item is clicked, not when it is bound, so it
                    // stays correct if items shift.
                    listener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // One more than the number of names, for the root item, so an empty list still shows the
        // root.
        return names.size() + 1;
    }

    class NavigationViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public NavigationViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int adapterPosition);
    }
}
