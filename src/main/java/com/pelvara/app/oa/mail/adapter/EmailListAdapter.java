package com.pelvara.app.oa.mail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.activity.EmailListActivity;
import com.pelvara.app.oa.mail.model.EmailAbstract;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：邮件列表适配器
 */

public class EmailListAdapter extends BaseRecyclerAdapter<EmailListAdapter.ViewHolder> {

    /**
     * The adapter keeps its own list. setEmails copies into it, so later changes to the caller's
     * list are not shown until setEmails is called again.
     */
    private List<EmailAbstract> emails = new ArrayList<>();
    private boolean editable = false;
    /**
     * This context is cast to EmailListActivity in binding and on long press, so it must be that
     * activity.
     */
    private Context context;

    public EmailListAdapter(Context context) {
        this.context = context;
    }

    public EmailAbstract getEmail(int position) {
        return emails.get(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The email is looked up by the holder's adapter position, not by the position argument.
        final EmailAbstract ea = emails.get(holder.getAdapterPosition());
        if (editable) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setFocusable(false);
            holder.checkBox.setFocusableInTouchMode(false);
            // The selection key is folder id and eid joined by "::". For example, folder 1 and eid
            // "a7" give "1::a7", so the same eid in two folders counts as two selections.
            holder.checkBox.setChecked(((EmailListActivity) context).isSelected(
                    ea.getFolderId() + "::" + ea.getEid()
            ));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        if (ea != null) {
            holder.jobTitleView.setText(ea.getSubject());
            String name;
            int folder = ea.getFolderId();
            //发件箱 草稿箱
            if (folder == 4 || folder == 2) {
                name = ea.getToName();
            } else {
                name = ea.getFromName();
            }
            holder.nameView.setText(name);
            holder.dateView.setText(DateUtils.formatDate(ea.getCreateTime()));
            // Any read status other than STATUS_READ_READED shows the unread dot.
            holder.pointView.setVisibility(ea.getReadStatus() == EmailAbstract.STATUS_READ_READED ? View.GONE : View.VISIBLE);
            holder.fileIcon.setVisibility(ea.getAttachNum() > 0 ? View.VISIBLE : View.GONE);
            // The star shows only when markFlag is exactly 1.
            holder.starIcon.setVisibility(ea.getMarkFlag() == 1 ? View.VISIBLE : View.GONE);
        }
        // Listeners are set again on every bind because a holder is reused for other rows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read again at click time. NO_POSITION means the row is gone or
                // not yet laid out, and the click is dropped.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((EmailListActivity) context).setEditable(true);
                // Returning false leaves the long press unconsumed after editing is switched on.
                return false;
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mail_list_item_layout, parent, false);
        return new ViewHolder(view);
    }

    public void setEmails(List<EmailAbstract> emails) {
        // A null list keeps the current rows. An empty list clears them.
        if (emails != null) {
            this.emails.clear();
            this.emails.addAll(emails);
            notifyDataSetChanged();
        }
    }

    /**
     * Only the flag is set here. Rows already on screen change only when they are bound again.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int getItemCount() {
        return emails.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public TextView nameView;
        public TextView jobTitleView;
        public TextView dateView;
        public CheckBox checkBox;
        public ImageView pointView;
        public ImageView fileIcon;
        public ImageView starIcon;

        public ViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.layout);
            nameView = view.findViewById(R.id.mNameView);
            jobTitleView = view.findViewById(R.id.mJobTitleView);
            dateView = view.findViewById(R.id.date);
            checkBox = view.findViewById(R.id.mCheckBox);
            pointView = view.findViewById(R.id.itemPoint);
            fileIcon = view.findViewById(R.id.fileIcon);
            starIcon = view.findViewById(R.id.starIcon);
        }
    }
}
