/*
 * Shows the workbench's "more" app list and lets the user move an app from it to the main list.
 * The constructor loads the workbench, lets WorkbenchController.filterUnsupported fill moreItems
 * from the more list, and requires the context to be an OnDataChangeListener. That listener
 * receives the more list at start and again after every move. The adapter reads and edits the
 * workbench's more list directly and marks itself changed on a move. buildWorkbench returns a deep
 * copy with moreItems appended to its more list.
 */
package com.pelvara.app.oa.work.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.work.WorkbenchController;
import com.pelvara.app.oa.work.model.OfficeAppItem;
import com.pelvara.app.oa.work.model.Workbench;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.module.FeatureDisableDialog;

import java.util.ArrayList;
import java.util.List;

public class MoreAppAdapter extends BaseRecyclerAdapter<MoreAppAdapter.ViewHolder> {
    private Context context;
    private Workbench workbench;
    private List<OfficeAppItem> moreItems;
    private boolean changed = false;
    private OnDataChangeListener dataChangeListener;

    public MoreAppAdapter(Context context) {
        this.context = context;
        moreItems = new ArrayList<>();
        workbench = WorkbenchController.loadWorkbench(this.context);
        WorkbenchController.filterUnsupported(workbench.getMoreConsoleComponentList(), moreItems);
        try {
            // The cast is the check. A context that is not an OnDataChangeListener makes the
            // constructor throw a ClassCastException naming its class, and on success the listener
            // receives the initial more list right away.
            this.dataChangeListener = (OnDataChangeListener) context;
            this.dataChangeListener.onDataChange(workbench.getMoreConsoleComponentList());
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.getClass().getSimpleName() + " must implement OnDataChangeListener");
        }
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    private void moveToMain(OfficeAppItem item) {
        // The index is taken before removal so notifyItemRemoved names the row that disappears.
        // For example, with the more list [A,B,C], moving B removes index 1 and leaves [A,C],
        // while the main list gains B at its end.
        int position = workbench.getMoreConsoleComponentList().indexOf(item);
        workbench.getMainConsoleComponentList().add(item);
        workbench.getMoreConsoleComponentList().remove(item);
        // Sets the flag that isChanged reports. Within this adapter only setChanged can reset it.
        setChanged(true);
        notifyItemRemoved(position);
        this.dataChangeListener.onDataChange(workbench.getMoreConsoleComponentList());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.more_app_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OfficeAppItem item = workbench.getMoreConsoleComponentList().get(position);
        // A null entry is logged and the holder's texts and click handlers are cleared.
        if (null != item) {
            WorkbenchController.loadIcon(holder.icon, item);
            holder.name.setText(item.getDisplayTitle());
            holder.brief.setText(item.getBrief());
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // A disabled module shows FeatureDisableDialog and never reaches
                    // WorkbenchController.onItemClick.
                    if (WorkbenchController.isModuleDisabled(item.getCode())) {
                        new FeatureDisableDialog(context).show();
                        return;
                    }

                    WorkbenchController.onItemClick(context, item);
                }
            });

            holder.addButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The captured item is moved, not the bound position, so the right entry
                    // leaves even if rows shifted after this bind.
                    moveToMain(item);
                    Toast.makeText(context, R.string.in_workbench_text, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            PelvaraLog.log("work", "null object in Collection: " + position);
            holder.name.setText("");
            holder.brief.setText("");
            holder.itemView.setOnClickListener(null);
            holder.addButton.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the live more list, which moveToMain shrinks, so it stays in step
        // with notifyItemRemoved.
        return ArrayUtils.sizeOf(workbench.getMoreConsoleComponentList());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView icon;
        public TextView name;
        public TextView brief;
        public TextView addButton;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            brief = itemView.findViewById(R.id.brief);
            addButton = itemView.findViewById(R.id.add);
        }
    }

    public Workbench buildWorkbench(){
        // Appends moreItems to the more list of the deepClone result and returns that result.
        // moreItems itself is never cleared, so each call appends the full set to its own result.
        Workbench workbench = this.workbench.deepClone();
        workbench.getMoreConsoleComponentList().addAll(moreItems);
        return workbench;
    }

    /**
     * Receives the workbench's more list itself, not a copy, at construction and after each move.
     */
    public interface OnDataChangeListener {
        void onDataChange(List<OfficeAppItem> items);
    }
}
