/*
 * Shows report entries from the report manager in rows of the my_received_item layout, with title,
 * formatted time, content, type name and creator. The adapter keeps its own list: the constructor
 * and addItems append to it and clear empties it, each followed by a full notify, which lets pages
 * be appended one after another. Each bound row opens the report detail screen for its id. The
 * avatar opens the creator's contact page or, without creator info, shows a dialog, and only the
 * first row shows its top gap.
 */
package com.pelvara.app.oa.report.adapter;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.ReportUtils;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class ReportManagerAdapter extends BaseRecyclerAdapter<ReportManagerAdapter.RecycleViewViewHolder> {
    private Activity activity;
    /**
     * Owned list; callers' lists are copied in by addItems, so later changes to them do not reach
     * the adapter.
     */
    private List<ReportManagerModel.ReportListEntity.ItemsEntity> items = new ArrayList<>();

    public ReportManagerAdapter(Activity activity, List<ReportManagerModel.ReportListEntity.ItemsEntity> items) {
        this.activity = activity;
        addItems(items);
    }

    public void addItems(List<ReportManagerModel.ReportListEntity.ItemsEntity> newItems) {
        // A null page is ignored, but the notify below still runs.
        if (newItems != null)
            items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecycleViewViewHolder holder, int position) {
        // Logs every bind with its position under the report tag.
        PelvaraLog.log("report", "onBindViewHolder: " + position);
        final ReportManagerModel.ReportListEntity.ItemsEntity entity = items.get(position);
        holder.titleText.setText(entity.title);
        String time = String.valueOf(entity.createdAt);
        holder.timeText.setText(DateUtils.formatTime(time));
        holder.contentText.setText(entity.content);
        // Unlike ReportAdapter, no template name is consulted; the label comes only from
        // entity.type through ReportUtils.
        holder.typeText.setText(ReportUtils.getReportTypeName(activity, entity.type));

        final UserMeta creator = entity.createdByIdInfo;
        if (creator != null) {
            holder.createrName.setText(creator.fullname);
            holder.avatar.setImageURI(ImageUtil.getImageUrl(creator.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserContactDetailActivity.runActivity(activity, creator.id);
                }
            });
        } else {
            // Missing creator info gets a fixed placeholder name, an empty image URI and a dialog
            // with a fixed message and one dismiss button instead of a contact page.
            holder.createrName.setText("佚名");
            holder.avatar.setImageURI("");
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(activity).setMessage("该用户已被删除").setNegativeButton("我知道了", null).show();
                }
            });
        }
        // Set on every bind, so a view recycled from position 0 hides the gap again at any other
        // position.
        holder.setGapVisible(position == 0);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the entity captured at bind time rather than looking up the position at
                // click time.
                ReportDetailActivity.runActivity(activity, entity.id);
            }
        });

    }

    @Override
    public RecycleViewViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        View v = LayoutInflater.from(activity).inflate(R.layout.my_received_item, viewGroup, false);
        return new RecycleViewViewHolder(v);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class RecycleViewViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView typeText;
        public TextView titleText;
        public TextView timeText;
        public TextView createrName;
        public TextView contentText;
        /**
         * The same object as itemView, kept for setGapVisible and for the row click listener.
         */
        private View rootView;

        public RecycleViewViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatar = itemView.findViewById(R.id.avatar);
            createrName = itemView.findViewById(R.id.createrName);
            typeText = itemView.findViewById(R.id.reportType);
            titleText = itemView.findViewById(R.id.title);
            timeText = itemView.findViewById(R.id.creatTime);
            contentText = itemView.findViewById(R.id.content);
        }

        public void setGapVisible(boolean visible) {
            // Looked up on each call and null-checked, so nothing happens on a layout without
            // item_gap.
            View gap = rootView.findViewById(R.id.item_gap);
            if (gap != null) {
                gap.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

}
