/*
 * Binds announcement list entries to the rows of a RecyclerView. onCreateViewHolder inflates a
 * row, and the ViewHolder constructor looks up the row's views and adds an attachment grid to the
 * content area. onBindViewHolder then fills every view from the item at the holder's position. It
 * also installs click handlers that open the creator's contact page or the announcement detail
 * screen. The adapter stores the caller's list reference and reads from it on every call.
 */
package com.pelvara.app.oa.announce.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.app.oa.announce.model.AnnounceListItem;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.design.widget.AttachmentView.NineGridView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.view.AttachmentContainer;

import java.util.List;

/**
 * 公告列表 适配器
 */
public class AnnouncementListAdapter extends BaseRecyclerAdapter<AnnouncementListAdapter.ViewHolder> {
    /**
     * Shared with the caller. getItemCount treats null as an empty list, but onBindViewHolder
     * indexes it directly.
     */
    private List<AnnounceListItem> items;
    /**
     * Used to inflate rows, start activities and build holders. onCreateViewHolder casts it to
     * Activity, so it must be one.
     */
    private Context context;

    public AnnouncementListAdapter(Context context, List<AnnounceListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Reads the holder's current adapter position rather than the position argument.
        // announcementId is stored on the holder so the row click handler can read it at tap time.
        final AnnounceListItem item = items.get(holder.getAdapterPosition());
        holder.announcementId = item.id;
        holder.createTimeView.setText(DateUtils.formatTime(item.createdAt));

        // When creator info is absent, the name and avatar are cleared; otherwise a recycled
        // holder would keep the previous row's values. In that case the avatar click falls back to
        // createdById.
        final UserMeta creator = item.createdByIdInfo;
        if (creator != null) {
            holder.usernameView.setText(creator.fullname);
            holder.avatarView.setImageURI(ImageUtil.getImageUrl(creator.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            holder.usernameView.setText("");
            holder.avatarView.setImageURI((Uri) null);
        }
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserContactDetailActivity.runActivity(context, creator == null ? item.createdById : creator.id);
            }
        });

        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
        // between items with and without new attachments.
        List<CommonFileModel> newAttachments = item.newAttachments;
        if (newAttachments != null && newAttachments.size() > 0) {
            holder.attachmentIcon.setVisibility(View.VISIBLE);
        } else {
            holder.attachmentIcon.setVisibility(View.INVISIBLE);
        }

        holder.reportToView.setText(UserMetaUtils.joinNames(item.scopeInfo));

        holder.titleView.setText(item.title);

        // Shows at most the first 300 characters. A 450-character body is cut to indices 0 to 299,
        // while a 120-character body is passed whole; null or empty text clears the view.
        String content = item.content;
        if (!TextUtils.isEmpty(content)) {
            content = content.substring(0, content.length() > 300 ? 300 : content.length());
            holder.contentView.setText(content);
        } else {
            holder.contentView.setText("");
        }
        holder.attachmentContainer.setAttachmentPaths(item.attachments);
        // Unlike the attachment icon, the label view is removed from layout with GONE when there
        // are no tags, and setDataList is only called when there are some.
        List<LabelModel> tagList = item.tagList;
        if (null != tagList && !tagList.isEmpty()) {
            holder.labelView.setDataList(item.tagList);
            holder.labelView.setVisibility(View.VISIBLE);
        } else {
            holder.labelView.setVisibility(View.GONE);
        }
        // The handler reads announcementId and the adapter position from the holder when tapped,
        // so it sends the values of the row's current binding, not those captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AnnouncementDetailActivity.class);
                intent.putExtra("announcementId", holder.announcementId);
                intent.putExtra("position", holder.getAdapterPosition());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public AnnouncementListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.announcement_list_item, parent, false);
        // The Activity cast means a non-Activity context given to the constructor throws
        // ClassCastException here, on the first row created.
        return new AnnouncementListAdapter.ViewHolder(view, (Activity) context);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the row's views. The attachment container is created per holder rather than found in
     * the inflated layout, and its nine-grid view is appended to contentContainer.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public String announcementId;
        public SimpleDraweeView avatarView;
        public TextView usernameView;
        public TextView createTimeView;
        public TextView titleView;
        public TextView reportToView;
        public TextView contentView;
        public AttachmentContainer attachmentContainer;
        public LinearLayout contentContainer;
        public ImageView attachmentIcon;
        public LabelView labelView;

        public ViewHolder(View itemView, Activity activity) {
            super(itemView);

            attachmentContainer = new AttachmentContainer(activity, false);

            avatarView = itemView.findViewById(R.id.avatar);
            usernameView = itemView.findViewById(R.id.username);
            createTimeView = itemView.findViewById(R.id.create_time);
            titleView = itemView.findViewById(R.id.title);
            reportToView = itemView.findViewById(R.id.tv_report_to);
            contentView =  itemView.findViewById(R.id.content);
            attachmentIcon = itemView.findViewById(R.id.attachment_icon);
            contentContainer =  itemView.findViewById(R.id.content_container);
            NineGridView nineGridView = attachmentContainer.getNineGridView();
            // Sets a maximum size of 4 on the grid before it is attached to the row.
            nineGridView.setMaxSize(4);
            contentContainer.addView(nineGridView);

            labelView = itemView.findViewById(R.id.label_view);
        }
    }
}
