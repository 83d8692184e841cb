/*
 * Lists linked items by title from the fragment arguments, opens a report's detail screen on tap
 * and, in editable mode, lets rows be deleted. The arguments are copied into dataList when the
 * view is created. A delete first tells the host activity, which must implement
 * ItemDeleteListener, and then removes the row from dataList, so both lists stay in step.
 */
package com.pelvara.app.oa.report.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectResultFragment extends BaseFragment {
    /**
     * Read from the arguments; stays false when no arguments are set.
     */
    private boolean editable;
    /**
     * Own copy of the passed list; it is cleared before each refill, so a recreated view does not
     * duplicate rows.
     */
    private List<AssociateData> dataList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recycler_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.list);

        Bundle args = getArguments();
        if (args != null) {
            editable = args.getBoolean("argus.flag.editable");
            dataList.clear();
            List<AssociateData> data = (List<AssociateData>) args.getSerializable("argus.data");
            if (data != null) {
                dataList.addAll(data);
            }
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        BaseRecyclerAdapter adapter = new MAdapter(editable);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position comes from getAdapterPosition at tap time, so it indexes dataList
                // as it stands after any deletions.
                ReportDetailActivity.runActivity(getContext(),dataList.get(position).id);
            }
        });

        recyclerView.setAdapter(adapter);
        return view;
    }

    private class MViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view as the inherited itemView.
         */
        View itemView;
        TextView titleView;
        ImageView deleteIcon;

        public MViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.title);
            deleteIcon = itemView.findViewById(R.id.icon_delete);
        }
    }

    /**
     * Implemented by the host activity; it receives the id of each deleted row.
     */
    public interface ItemDeleteListener {
        void onItemDelete(String id);
    }

    private class MAdapter extends BaseRecyclerAdapter<MViewHolder> {
        private boolean editable;
        private ItemDeleteListener deleteListener;

        public MAdapter(boolean editable) {
            this.editable = editable;
            // A host that does not implement the interface makes this cast throw; a null activity
            // gives null, which the click handler checks for.
            deleteListener = (ItemDeleteListener) getActivity();
        }

        @Override
        public void onBindViewHolder(final MViewHolder holder, int position) {
            if (editable) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The position is read at click time, because earlier deletions shift the
                        // rows.
                        int position = holder.getAdapterPosition();
                        if (deleteListener != null && position != RecyclerView.NO_POSITION) {
                            // The id is read before removal, since removing shifts later entries
                            // into this index.
                            deleteListener.onItemDelete(dataList.get(position).id);
                            dataList.remove(position);
                            // A full refresh, so every row rebinds with its new position.
                            notifyDataSetChanged();
                        }
                    }
                });
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });

            holder.titleView.setText(dataList.get(position).title);
        }

        @Override
        public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_associate_list_item, parent, false);
            return new MViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }
}
