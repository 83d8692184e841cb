/*
 * Shows outdoor records as rows with title, formatted creation time, optional place and a type
 * icon, plus a checkbox that is ticked when the record's id matches an entry in a separate
 * selected list. Both lists come from the caller and are held directly rather than copied, so the
 * caller's later changes to the selected list appear on the next bind. The adapter never changes
 * the selection itself. Row taps are passed to the registered listener with the row position, and
 * the caller is left to update the selection and refresh.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ODAssociateOutdoorAdapter extends RecyclerView.Adapter<ODAssociateOutdoorAdapter.ViewHolder> {

    private List<OutdoorListItem> items = new ArrayList<>();
    private List<OutdoorListItem> selectedItems = new ArrayList<>();
    private Context context;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ODAssociateOutdoorAdapter(Context context, List<OutdoorListItem> items, List<OutdoorListItem> selectedItems) {
        this.context = context;
        this.items = items;
        this.selectedItems = selectedItems;
    }

    private OutdoorListItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Matches by id rather than by object identity, so a selected list built from separate copies
     * still ticks the right rows. A null on either side never matches. The list is scanned once
     * per bind.
     */
    private boolean isSelected(OutdoorListItem pStr) {
        for (OutdoorListItem item : selectedItems) {
            if (item != null && pStr != null && item.id == pStr.id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The position read from the holder is kept in a final local so the click callback below
        // can report it.
        final int pos = holder.getAdapterPosition();
        final OutdoorListItem item = getItem(pos);
        holder.mTitleTv.setText(item.title);
        holder.mTimeTv.setText(DateUtils.formatDateTime(item.createdAt));
        // A null or empty place sets empty text, so a recycled row does not keep the previous
        // record's location.
        if (!TextUtils.isEmpty(item.place)) {
            holder.mLocationTv.setText(String.format("签到位置：%s", item.place));
        } else {
            holder.mLocationTv.setText("");
        }

        // outdoorType is compared as the strings "1" and "2". Any other value sets no background
        // here.
        if (String.valueOf(1).equals(item.outdoorType)) {
            holder.mTypeIv.setBackgroundResource(R.drawable.icon_outdoor_type_1);
        } else if (String.valueOf(2).equals(item.outdoorType)) {
            holder.mTypeIv.setBackgroundResource(R.drawable.icon_outdoor_type_2);
        }
        holder.mView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    // Reports the position captured when the row was bound, not one looked up at
                    // click time.
                    listener.onItemClick(v, pos);
                }
            }
        });
        // The checkbox state comes only from selectedItems. Clicks on the checkbox itself are not
        // handled in this class.
        holder.mCheckbox.setChecked(isSelected(item));
    }

    @Override
    public ODAssociateOutdoorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.od_associate_item, parent, false);
        return new ViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.outdoor_item)
        View mView;
        @BindView(R.id.outdoor_type )
        ImageView mTypeIv;
        @BindView(R.id.outdoor_title)
        TextView mTitleTv;
        @BindView(R.id.outdoor_time)
        TextView mTimeTv;
        @BindView(R.id.outdoor_location)
        TextView mLocationTv;
        @BindView(R.id.select_outdoor_btn)
        CheckBox mCheckbox;

        /**
         * Styling that is the same for every row is applied once when the holder is created, not
         * on each bind. The class is inner, not static, so it can reach the adapter's context.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mTypeIv.setVisibility(View.VISIBLE);
            mTimeTv.setVisibility(View.VISIBLE);
            mTimeTv.setTextColor(context.getResources().getColor(R.color.color_999999));
            mTimeTv.setTextSize(10);
        }
    }
}
