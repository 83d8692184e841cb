/*
 * Lists PoiData address results in location_address_item rows and tracks one selected row.
 * selectedPosition starts at -1, meaning none, unless a constructor supplies it. A tap stores the
 * tapped adapter position, reports it to the inherited onItemClickListener, then redraws every
 * row, so only the selected one shows its icon. showSelectIcon, when false, hides the icon on all
 * rows.
 */
package com.pelvara.app.oa.outdoor.other.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * 地址搜索Poi适配器
 */

public class PoiListAdapter extends BaseRecyclerAdapter<PoiListAdapter.ViewHolder> {
    private Context context;
    private List<PoiData> dataList;

    /**
     * The default of -1 matches no row, so no icon shows until a tap or a setter picks one.
     */
    private int selectedPosition = -1;
    private boolean showSelectIcon = true;

    public PoiListAdapter(Context context, List<PoiData> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public PoiListAdapter(Context context, List<PoiData> dataList, int selectedPosition) {
        this.context = context;
        this.dataList = dataList;
        this.selectedPosition = selectedPosition;
    }

    public PoiListAdapter(Context context, List<PoiData> dataList, boolean showSelectIcon) {
        this.context = context;
        this.dataList = dataList;
        this.showSelectIcon = showSelectIcon;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Goes straight to List.get, so an out-of-range position throws.
     */
    public PoiData getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Positions past the end of dataList and null items return early and leave the row's views
        // untouched.
        if (position >= CollectionUtils.size(dataList)) {
            return;
        }
        PoiData item = dataList.get(position);
        if (item == null) {
            return;
        }
        // The fixed current-location prefix is added only when the item is the current location
        // and has a non-empty title; otherwise the title is shown as it is.
        if (item.isLocation) {
            if (!TextUtils.isEmpty(item.addressTitle)) {
                holder.title.setText("当前位置:" + item.addressTitle);
            } else {
                holder.title.setText(item.addressTitle);
            }
        } else {
            holder.title.setText(item.addressTitle);
        }
        holder.address.setText(item.addressDetail);
        // INVISIBLE rather than GONE keeps the icon's space, so the rows stay aligned whether or
        // not they are selected.
        holder.selectIcon.setVisibility(View.INVISIBLE);

        if(position == selectedPosition && showSelectIcon){
            holder.selectIcon.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the listener runs so the listener can read it through
                // getSelectedPosition; notifyDataSetChanged then rebinds every row, which clears
                // the icon on the previously selected row.
                selectedPosition = holder.getAdapterPosition();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.location_address_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Unlike setShowSelectIcon this does not redraw; the icon moves on the next bind or refresh.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setShowSelectIcon(boolean showSelectIcon) {
        this.showSelectIcon = showSelectIcon;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView address;
        ImageView selectIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text_location_title);
            address = itemView.findViewById(R.id.text_location_address);
            selectIcon = itemView.findViewById(R.id.image_location_select);
        }
    }
}
