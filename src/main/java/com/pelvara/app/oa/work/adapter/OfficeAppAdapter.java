/*
 * Draws one WorkbenchSectionMeta's item list into a DragGridView, which reports drags through
 * onChange and hides through hideItem. onChange tells the listener first and then moves the item
 * inside the section's own list. hideItem only tells the listener and redraws, leaving removal to
 * a later setData with the new section. getMaxValidPosition gives the grid the last item index,
 * and a separate click listener turns a tap into opening the item's module.
 */
package com.pelvara.app.oa.work.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritor.module.FeatureDisableDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.sortablegridview.DragGridView;
import com.pelvara.app.oa.work.WorkbenchController;
import com.pelvara.app.oa.work.interfaces.OnWorkbenchGridPositionChangedListener;
import com.pelvara.app.oa.work.model.OfficeAppItem;
import com.pelvara.app.oa.work.view.WorkbenchSectionMeta;
import com.pelvara.design.OnSingleClickListener;

/**
 * Grid of one workbench section. A drag reorders the section's items and a tap on an item's
 * option icon hides it; both are reported to the listener with the section's group id.
 */
public class OfficeAppAdapter extends BaseAdapter implements DragGridView.OnItemPositionChangeListener {
    private Context context;
    /**
     * Source of the items; a null meta or a null item list counts as zero items.
     */
    private WorkbenchSectionMeta meta;
    /**
     * Whether the option icons show from the start, not only after a long press.
     */
    private boolean showOption;
    private OnWorkbenchGridPositionChangedListener listener;

    public OfficeAppAdapter(Context context, WorkbenchSectionMeta meta, boolean showOption) {
        this.context = context;
        this.meta = meta;
        this.showOption = showOption;
    }

    /**
     * Swaps in a new section and redraws, after which the old meta is no longer read.
     */
    public void setData(WorkbenchSectionMeta meta) {
        this.meta = meta;
        notifyDataSetChanged();
    }

    public void setOnGridItemPositionChangedListener(OnWorkbenchGridPositionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return meta == null || meta.getItems() == null ? 0 : meta.getItems().size();
    }

    @Override
    public OfficeAppItem getItem(int position) {
        // Assumes a non-null meta and a position below getCount.
        return meta.getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views and values, so every field below is set again on each
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.workbench_grid_item, parent, false);
        }
        OfficeAppItem item = getItem(position);
        WorkbenchController.loadIcon((SimpleDraweeView) convertView.findViewById(R.id.icon), item);
        ((TextView) convertView.findViewById(R.id.name)).setText(item.getDisplayTitle());
        convertView.findViewById(R.id.img_app_new).setVisibility(item.getIsNew() == 1 ? View.VISIBLE : View.INVISIBLE);
        View option = convertView.findViewById(R.id.option_icon);
        option.setVisibility(showOption ? View.VISIBLE : View.INVISIBLE);
        // The listener captures this call's position, and since each data change redraws the grid,
        // the position stays in step with the row.
        option.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                hideItem(position);
            }
        });
        // Made visible on every bind, whatever state the recycled view was in.
        convertView.setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public void onChange(int pos1, int pos2) {
        if (listener != null) {
            // The listener gets both positions before the list itself moves.
            listener.onGridPositionChanged(pos1, pos2, meta.getGroupId());
        }
        // For items [A,B,C,D] and onChange(0, 2), removing A gives [B,C,D] and adding at 2 gives
        // [B,C,A,D].
        OfficeAppItem item = meta.getItems().remove(pos1);
        meta.getItems().add(pos2, item);
        notifyDataSetChanged();
    }

    /**
     * A position of -1 comes at the end of a drag that moved items; the grid is redrawn then.
     */
    @Override
    public void hideItem(int position) {
        // The item is not removed from the list here, so the redraw still shows the same items.
        if (position >= 0 && listener != null) {
            listener.onGridItemChanged(position, meta.getGroupId());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getMaxValidPosition() {
        // An empty section gives -1.
        return getCount() - 1;
    }

    /**
     * Opens the tapped item's module, or tells that the module is disabled.
     */
    public static class OfficeAppItemClickListener implements AdapterView.OnItemClickListener {
        private Activity activity;

        public OfficeAppItemClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast holds when the grid's adapter is an OfficeAppAdapter, whose getItem returns
            // OfficeAppItem.
            OfficeAppItem item = (OfficeAppItem) parent.getItemAtPosition(position);
            // A disabled module gets the notice dialog and is not opened.
            if (WorkbenchController.isModuleDisabled(item.getCode())) {
                new FeatureDisableDialog(activity).show();
                return;
            }
            WorkbenchController.onItemClick(activity, item);
        }
    }
}
