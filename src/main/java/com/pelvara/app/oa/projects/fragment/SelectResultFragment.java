/*
 * Shows a list of associated items passed in through the "argus.data" argument, and opens
 * TaskDetailActivity with the item's id when a row is tapped. When "argus.flag.editable" is true,
 * each row gets a delete icon, except rows whose item is marked isFromControl. A delete first
 * reports the item's id to the host activity through ItemDeleteListener, then removes the item
 * from the fragment's own list. The fragment and its inner adapter share the data list, so
 * positions reported by the adapter index straight into it.
 */
package com.pelvara.app.oa.projects.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.pelvara.app.oa.projects.TaskDetailActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示关联项目选择结果
 */

public class SelectResultFragment extends BaseFragment {

    /**
     * Holds a copy of the argument list; deletions change only this list, and the adapter's count
     * and bindings read from it.
     */
    private List<AssociateData> data = new ArrayList<>();
    private boolean editable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recycler_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        Bundle bundle = getArguments();
        if (bundle != null) {
            editable = bundle.getBoolean("argus.flag.editable");
            // Cleared first because the fragment's fields outlive its view, so a second
            // onCreateView would otherwise append the items again.
            data.clear();
            // An unchecked cast; the argument must be a serializable List of AssociateData.
            List<AssociateData> original = (List<AssociateData>) bundle.getSerializable("argus.data");
            if (original != null) {
                data.addAll(original);
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        MAdapter adapter = new MAdapter(editable);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
                // The position comes from the adapter's click handler at click time, so it indexes
                // the current list even after earlier deletions.
                intent.putExtra("id", data.get(position).id);
                getActivity().startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }

    private class MAdapter extends BaseRecyclerAdapter<MViewHolder> {

        /**
         * Shadows the fragment's field of the same name; the constructor takes the value the
         * fragment read from its arguments.
         */
        private boolean editable;

        private ItemDeleteListener deleteListener;

        public MAdapter(boolean editable) {
            super();
            this.editable = editable;
            // The host activity must implement ItemDeleteListener, otherwise this cast throws
            // ClassCastException when the adapter is built.
            this.deleteListener = (ItemDeleteListener) getActivity();
        }

        @Override
        public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = inflater.inflate(R.layout.layout_associate_list_item, parent, false);
            return new MViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(final MViewHolder holder, int position) {
            if (editable) {
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.deleteView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        // The position is read at click time rather than captured at bind time,
                        // because deletions shift indices; -1 means the holder is no longer bound.
                        // Example: deleting index 1 of 3 items leaves 2, and the row that showed
                        // index 2 now resolves to 1.
                        int position = holder.getAdapterPosition();
                        if (deleteListener != null && position != -1) {
                            // The listener gets the id before the item is removed from the list;
                            // notifyDataSetChanged then rebinds every row to the shorter list.
                            deleteListener.onItemDelete(data.get(position).id);
                            data.remove(position);
                            MAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
            // Overrides the editable branch: such items never show a delete icon, even in editable
            // mode.
            if (data.get(position).isFromControl) {
                holder.deleteView.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    int position = holder.getAdapterPosition();
                    // The click listener is the one the fragment set on the base adapter; without
                    // it, row taps do nothing.
                    if (MAdapter.this.onItemClickListener != null && position != -1) {
                        MAdapter.this.onItemClickListener.onItemClick(view, position);
                    }
                }
            });

            holder.titleView.setText(data.get(position).title);

        }


        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    private class MViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView deleteView;
        /**
         * Shadows ViewHolder's own itemView field and is assigned the same view in the
         * constructor.
         */
        View itemView;

        public MViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            titleView = itemView.findViewById(R.id.title);
            deleteView = itemView.findViewById(R.id.icon_delete);

        }
    }

    /**
     * Implemented by the host activity; called with the id of each item deleted in editable mode.
     */
    public interface ItemDeleteListener {
        public void onItemDelete(String id);
    }
}
