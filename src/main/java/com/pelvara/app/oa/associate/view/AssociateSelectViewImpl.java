/*
 * Shows a dialog anchored to the bottom at full width, with a four-column grid of associate types
 * to choose from. showSelectTypes copies the map's values into the shared types list, which the
 * inner adapter reads for its count and for each bound cell. Tapping a cell forwards to that
 * type's onClick and then closes the dialog. onCreate builds the layout, window settings and
 * adapter, and the first show() triggers it, so the list is already filled before the adapter
 * exists.
 */
package com.pelvara.app.oa.associate.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.AssociateType;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AssociateSelectViewImpl extends Dialog implements IAssociateSelectView {

    private Context context;
    /**
     * Backing list for the adapter; its order follows the map's value iteration order.
     */
    private List<AssociateType> types = new LinkedList<>();
    /**
     * Null until onCreate runs on the first show.
     */
    private SelectGridAdapter adapter;

    public AssociateSelectViewImpl(Context context) {
        super(context, R.style.Theme_at_her);
        this.context = context;
    }

    @Override
    public void showSelectTypes(Map<String, AssociateType> typeMap) {
        // Calls made while the dialog is visible are ignored, so the list is not replaced while it
        // is displayed.
        if (!isShowing()) {
            types.clear();
            types.addAll(typeMap.values());
            // On the first call the adapter does not exist yet; onCreate creates it later and it
            // reads the already filled list, so no notify is needed then.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.associate_default_select_layout);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams windowAttributes = window.getAttributes();
        windowAttributes.gravity = Gravity.BOTTOM;
        windowAttributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowAttributes);
        // Touching outside the dialog or tapping the dismiss button closes it; both leave types
        // unchanged for the next show.
        setCanceledOnTouchOutside(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new SelectGridAdapter();
        recyclerView.setAdapter(adapter);
        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    private class SelectGridAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.associate_default_select_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            AssociateType associateType = types.get(position);
            holder.bindData(associateType);
        }

        @Override
        public int getItemCount() {
            return types.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }

        public void bindData(final AssociateType type) {
            icon.setImageResource(type.getSelectResId());
            title.setText(type.getSelectTitle());
            // Relative compound drawables need API 17; on older versions no required marker is
            // shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Cells are recycled, so the marker is cleared before it may be set again;
                // otherwise a reused cell could keep the marker of an earlier type.
                title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                // control type 1 marks a required item
                if (type.getControlType() == 1) {
                    title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_required, 0);
                }
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type itself receives the context and handles the selection; the dialog
                    // closes afterwards.
                    type.onClick(context, type, true);
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });
        }
    }
}
