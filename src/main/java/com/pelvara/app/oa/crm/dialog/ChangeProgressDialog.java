/*
 * Shows an opportunity's progress stages as a bottom sheet list and checks the stage whose id
 * equals the opportunity's current stage id. The constructor keeps the opportunity and an
 * inflater. onCreate lays out the window, binds views and fills the inner adapter from the
 * opportunity's stage list. Tapping a row passes that stage's id to the registered listener and
 * changes nothing itself, so the caller updates the opportunity and then calls refreshAdapter to
 * move the check.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.model.ProgressStage;
import com.pelvara.app.oa.crm.model.ProgressStageItem;

import java.util.List;

/**
 * 修改商机阶段弹窗
 */

public class ChangeProgressDialog extends Dialog {

    /**
     * Comes from the constructor's context and is used both to inflate rows and as the context of
     * the list's layout manager.
     */
    private LayoutInflater inflater;

    private ChangeProgressAdapter adapter;

    @BindView(R.id.recyclerViewChange)
    RecyclerView recyclerViewChange;

    private OnItemClickListener itemClickListener;

    /**
     * Read on every bind, so a change the caller makes to its current stage shows after
     * refreshAdapter.
     */
    private Opportunity opportunity;

    @OnClick(R.id.close)
    public void close(View view) {
        this.dismiss();
    }

    public interface OnItemClickListener {
        void onItemClick(int stageId);
    }

    /**
     * Works only after onCreate has created the adapter, so call it once the dialog has been
     * shown.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClick) {
        this.itemClickListener = itemClick;
    }

    public ChangeProgressDialog(@NonNull Context context, Opportunity opportunity) {
        super(context, R.style.Theme_Agora_Dialog);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.opportunity = opportunity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_change);

        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.Theme_animation);

        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(wl);

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // Must follow setContentView, because the bound recycler view is looked up in the layout
        // just set.
        ButterKnife.bind(this);

        adapter = new ChangeProgressAdapter();
        // opportunity.progressStage must be non-null, since setStageItems reads its item list
        // directly. A null item list instead gives an empty list through getItemCount.
        adapter.setStageItems(opportunity.progressStage);
        recyclerViewChange.setLayoutManager(new LinearLayoutManager(inflater.getContext(),
                LinearLayoutManager.VERTICAL,
                false));
        recyclerViewChange.setAdapter(adapter);
    }

    public class ChangeViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cb_progress)
        CheckBox cbProgress;
        @BindView(R.id.content)
        TextView content;
        @BindView(R.id.dividerLine)
        View dividerLine;

        public ChangeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private class ChangeProgressAdapter extends RecyclerView.Adapter<ChangeViewHolder> {

        private List<ProgressStageItem> stageItems;

        @Override
        public ChangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.opportunity_progress_change, parent, false);

            return new ChangeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ChangeViewHolder holder, int position) {
            final ProgressStageItem item = stageItems.get(position);
            holder.content.setText(item.stageName);
            // Compares ids, not positions: with stages 3, 5 and 8 and a current stage id of 5,
            // only the second row is checked.
            holder.cbProgress.setChecked(opportunity.item.stageId == item.id);
            // Hides the divider under the last row only: with four stages, rows 0 to 2 keep it and
            // row 3 drops it. Both branches set visibility because recycled holders keep their old
            // value.
            if (position == getItemCount() - 1) {
                holder.dividerLine.setVisibility(View.GONE);
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }
            // Reports the stage id captured for this position. With no listener set, the tap does
            // nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item.id);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            if (stageItems == null) {
                return 0;
            } else {
                return stageItems.size();
            }
        }

        public void setStageItems(ProgressStage stage) {
            this.stageItems = stage.progressStageItem;
        }
    }

}
