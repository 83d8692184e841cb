/*
 * Binds report summaries to rows of the my_received_item layout, filling type, title, time,
 * creator, content, an attachment marker and labels. The list is held by reference, so the
 * caller's later edits show up once the adapter is notified. Tapping the avatar opens the
 * creator's contact page, and tapping the row passes the current adapter position to the click
 * listener inherited from BaseRecyclerAdapter.
 */
package com.pelvara.app.oa.report.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.report.model.ReportListItem;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.List;

public class ReportAdapter extends BaseRecyclerAdapter<ReportAdapter.ViewHolder> {

    /**
     * Held by reference from the constructor and may be null; getItemCount counts null as empty.
     */
    private List<ReportListItem> reportList;
    private Context context;

    public ReportAdapter(Context context, List<ReportListItem> reportList) {
        this.context = context;
        this.reportList = reportList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView reportType;
        public TextView title;
        public TextView createTime;
        public TextView createrName;
        public TextView content;
        public ImageView attachments;

        public LabelView labelView;

        public ViewHolder(View v) {
            super(v);
            avatar = v.findViewById(R.id.avatar);
            reportType = v.findViewById(R.id.reportType);
            title = v.findViewById(R.id.title);
            createTime = v.findViewById(R.id.creatTime);
            createrName = v.findViewById(R.id.createrName);
            content = v.findViewById(R.id.content);
            attachments = v.findViewById(R.id.attachments);

            labelView = v.findViewById(R.id.label_view);
        }

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ReportListItem item = reportList.get(position);
        final ReportListItem item1 = item;
        String type;
        // A template name takes priority over the numeric type; the type picks a built-in label
        // only when the template name is empty.
        if (!TextUtils.isEmpty(item.templateName)) {
            type = item.templateName;
            holder.reportType.setText(type);
        } else {
            // The type is cast to int, and 0 to 3 map to the common, daily, weekly and monthly
            // strings; any other value leaves the label text as it was.
            switch ((int) item.type) {
                case 0:
                    holder.reportType.setText(R.string.common);
                    break;
                case 1:
                    holder.reportType.setText(R.string.daily);
                    break;
                case 2:
                    holder.reportType.setText(R.string.weekly);
                    break;
                case 3:
                    holder.reportType.setText(R.string.monthly);
                    break;
                default:
                    break;
            }
        }

        // The timestamp is turned into its decimal string before formatting, so a createdAt of
        // 1500 is passed as "1500".
        String time = String.valueOf(item.createdAt);
        holder.createTime.setText(DateUtils.formatTime(time));
        holder.title.setText(item.title);

        final UserMeta creator = item.createdByIdInfo;
        if (creator != null) {
            holder.createrName.setText(creator.fullname);
            holder.avatar.setImageURI(ImageUtil.getImageUrl(creator.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            holder.createrName.setText("");
            // Cleared explicitly so a recycled row does not keep the previous creator's picture.
            holder.avatar.setImageURI((Uri) null);
        }

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Falls back to the raw createdById when creator info is missing, so the avatar
                // click opens a contact page in both branches.
                UserContactDetailActivity.runActivity(context,
                 creator == null ? String.valueOf(item1.createdById) : creator.id);
            }
        });

        holder.content.setText(item.content);
        // The icon only marks that attachments exist; a null or empty list hides it.
        if (item.newAttachments != null && !item.newAttachments.isEmpty())
            holder.attachments.setVisibility(View.VISIBLE);
        else
            holder.attachments.setVisibility(View.GONE);


        List<LabelModel> localTagList = item.tagList;
        // Labels show only for a non-empty tagList, and the label view is made non-clickable.
        if (localTagList != null && !localTagList.isEmpty()) {
            holder.labelView.setDataList(item.tagList);
            holder.labelView.setClickable(false);
            holder.labelView.setVisibility(View.VISIBLE);
        } else {
            holder.labelView.setVisibility(View.GONE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time rather than the bound one, so it follows moves
                // since binding; NO_POSITION means the row is no longer in the adapter, and the
                // click is dropped.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION)
                    onItemClickListener.onItemClick(holder.itemView, position);

            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        // Every view type inflates the same layout; the second parameter is the view type despite
        // its name.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.my_received_item, viewGroup, false);
        return new ViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return null == reportList ? 0 : reportList.size();
    }


}
