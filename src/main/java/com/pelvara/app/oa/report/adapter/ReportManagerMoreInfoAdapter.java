/*
 * Lists the users behind a report manager model, either those who have not committed or those who
 * have, chosen once by listType. A listType of 1000 reads uncommittedUsersInfo and hides the late
 * flag; any other value reads committedUsers and shows the flag for delayed entries. Counts and
 * rows are read live from the model's lists, and row taps go to an optional listener.
 */
package com.pelvara.app.oa.report.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserMeta;

public class ReportManagerMoreInfoAdapter extends RecyclerView.Adapter<ReportManagerMoreInfoAdapter.ViewHolder> {

    private Context context;
    private ReportManagerModel model;
    private int listType;

    public ReportManagerMoreInfoAdapter(Context context, ReportManagerModel model, int listType) {
        this.context = context;
        this.model = model;
        this.listType = listType;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        TextView nameText;
        TextView flagText;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_photo);
            nameText = itemView.findViewById(R.id.user_name);
            flagText = itemView.findViewById(R.id.tv_flag);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        UserMeta meta;

        // Here and in getItemCount, 1000 selects the uncommitted list, so both always read the
        // same list.
        if (listType == 1000) {
            meta = model.uncommittedUsersInfo.get(position);
            holder.flagText.setVisibility(View.GONE);
        } else {
            meta = model.committedUsers.get(position).userIdInfo;
            int visibly = model.committedUsers.get(position).delayed
             ? View.VISIBLE : View.GONE;
            holder.flagText.setVisibility(visibly);
        }

        // Without user info, avatar and name are not set on this bind.
        if (meta != null) {
            holder.avatar.setImageURI(ImageUtil.getImageUrl(meta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            holder.nameText.setText(meta.fullname);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(view, holder.getAdapterPosition());
            }
        });


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.report_manager_reporter_item, viewGroup, false);
        return new ViewHolder(view);

    }


    @Override
    public int getItemCount() {
        // The list chosen by listType must be non-null, since its size is read directly.
        return listType == 1000 ? model.uncommittedUsersInfo.size() : model.committedUsers.size();
    }

    private onItemClickListener itemClickListener;

    public void setOnItemClickListener(onItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface onItemClickListener {
        public void onItemClick(View view, int position);
    }
}
