/*
 * Shows announcement items as rows with a title, a date and a badge for recent items, and expands
 * the first row to also show its content on a white background. setData replaces the list and
 * redraws every row. getItemCount treats a null list as empty, so rows are only bound after data
 * is set. The recency cut-off is fixed when the adapter is built. Tapping a row opens the detail
 * screen with the announcement id and the row's current position.
 */
package com.pelvara.app.oa.work.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.app.oa.announce.model.AnnounceListItem;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

public class AnnouncementsAdaper extends RecyclerView.Adapter<AnnouncementsAdaper.AnnouncementsHolder> {
    private Context context;
    private List<AnnounceListItem> items;
    private long newThreshold;  //最近 3 天算新增

    public AnnouncementsAdaper(Context context) {
        this.context = context;
        // 3 * 24 * 3600 * 1000L is 259,200,000 ms. An adapter built at time T therefore badges
        // items whose createdAt is later than T minus three days, and the cut-off is never
        // recomputed while the adapter lives.
        newThreshold = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
    }

    @Override
    public void onBindViewHolder(@NonNull AnnouncementsHolder holder, int position) {
        final AnnounceListItem item = items.get(position);
        holder.tvName.setText(item.title);
        // createdAt is converted with StringUtils.toLong and compared with a value derived from
        // currentTimeMillis, so it is treated as milliseconds.
        if (StringUtils.toLong(item.createdAt) > newThreshold) {
            holder.tvNew.setVisibility(View.VISIBLE);
        } else {
            holder.tvNew.setVisibility(View.GONE);
        }
        holder.tvDate.setText(DateUtils.formatDate(item.createdAt));
        // The background is reset and the content hidden on every bind because holders are
        // recycled. Without this, a holder that last showed row 0 would keep its white background
        // and visible text.
        holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.shape_f5f5f5_radius_10));
        holder.tvContent.setVisibility(View.GONE);
        if (position == 0) {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setText(item.content);
            holder.itemView.setBackgroundResource(R.color.color_white);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AnnouncementDetailActivity.class);
                intent.putExtra("announcementId", item.id);
                // The position is read when the tap happens, not when the row is bound, so later
                // moves are reflected. It can be -1 (NO_POSITION) while the row is being removed.
                intent.putExtra("position", holder.getAdapterPosition());
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public AnnouncementsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AnnouncementsHolder(LayoutInflater.from(context).inflate(R.layout.adapter_announcements, parent, false));
    }

    public void setData(List<AnnounceListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class AnnouncementsHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.tvNew)
        TextView tvNew;
        @BindView(R.id.tvDate)
        TextView tvDate;
        @BindView(R.id.tvContent)
        TextView tvContent;

        public AnnouncementsHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OperationListener {
    }

}
