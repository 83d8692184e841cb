/*
 * Shows a full-width dialog anchored to the bottom of the screen, with one row for each string in
 * the hrm_approval array resource. Tapping a row passes its index to the OnSelect listener, if one
 * is set, and then closes the dialog. The index matches that entry's position in the array.
 */
package com.pelvara.app.oa.hrm.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class HrmApprovalSelector extends Dialog {
    private Context context;
    private HrmApprovalSelector.OnSelect listener;

    public HrmApprovalSelector(Context context) {
        super(context, R.style.Theme_at_her);
        this.context = context;
    }

    public void setOnSelectListener(HrmApprovalSelector.OnSelect listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_approval_select_layout);
        // The window attributes are changed after setContentView; MATCH_PARENT width with BOTTOM
        // gravity makes the dialog span the screen along its bottom edge.
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new ApprovalSelectorAdapter());
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

    }

    public interface OnSelect {
        void onApprovalTypeSelect(int idx);
    }

    class ApprovalSelectorAdapter extends RecyclerView.Adapter<ApprovalViewHolder> {

        @Override
        public void onBindViewHolder(final ApprovalViewHolder holder, int position) {
            // The title comes from the same array that getItemCount measures, so each position
            // from 0 to length-1 has an entry.
            holder.titleView.setText(context.getResources().getStringArray(R.array.hrm_approval)[holder.getAdapterPosition()]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read from the holder at click time rather than captured
                        // at bind time, so the reported index follows the row's current place in
                        // the list.
                        listener.onApprovalTypeSelect(holder.getAdapterPosition());
                    }
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });
        }

        @Override
        public ApprovalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ApprovalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hrm_approval_select_item_layout, parent, false));
        }

        @Override
        public int getItemCount() {
            // The array is loaded from resources on each call, and its length sets the row count.
            return context.getResources().getStringArray(R.array.hrm_approval).length;
        }
    }

    class ApprovalViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public ApprovalViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
        }
    }


}
