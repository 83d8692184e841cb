/*
 * Binds approval list items into RecyclerView rows inflated from the inbox item layout.
 * onCreateViewHolder inflates a row and caches its child views in ApprovalViewHolder.
 * onBindViewHolder reads the item at a position and hands those views to ApprovalListStatusUtil,
 * which fills the text, avatar, status badge and completed mark. The item list is the caller's own
 * reference, so changes to it show up after the caller notifies the adapter. Row clicks go to the
 * listener held by BaseRecyclerAdapter.
 */
package com.pelvara.app.oa.approval.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.approval.util.ApprovalListStatusUtil;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.account.model.Account;
import com.lanritor.contact.UserMeta;

import java.util.List;

public class ApprovalListAdapter extends BaseRecyclerAdapter<ApprovalListAdapter.ApprovalViewHolder> {

    private final LayoutInflater inflater;
    private Context context;

    /**
     * Looks up each child view once per inflated row, so rebinding a recycled row needs no further
     * findViewById calls.
     */
    public static class ApprovalViewHolder extends RecyclerView.ViewHolder {

        public TextView dateCreate;
        public TextView dateUpdate;
        public TextView title;
        public ImageView statusBg;
        public TextView statusText;
        public SimpleDraweeView avatar;
        public TextView ownerName;
        public TextView userDepartment;
        public TextView approvalBrief;
        public ImageView approvalCompletedMark;

        public ApprovalViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.avatar);
            ownerName = itemView.findViewById(R.id.ownerName);
            dateUpdate = itemView.findViewById(R.id.date_update);
            dateCreate = itemView.findViewById(R.id.date_create);
            title = itemView.findViewById(R.id.title);
            statusText = itemView.findViewById(R.id.status_text);
            userDepartment = itemView.findViewById(R.id.user_department);
            approvalBrief = itemView.findViewById(R.id.approval_brief);
            statusBg = itemView.findViewById(R.id.status_bg);
            approvalCompletedMark = itemView.findViewById(R.id.approval_completed_mark);
        }
    }

    /**
     * Shared with the caller, not copied; null is allowed and counts as an empty list in
     * getItemCount.
     */
    private List<ApprovalListItem> approvalItems;

    public ApprovalListAdapter(Context context, List<ApprovalListItem> users) {
        this.context = context;
        this.approvalItems = users;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(final ApprovalViewHolder viewHolder, int position) {
        // The item is read at the position argument, which is valid even before layout settles.
        final ApprovalListItem model = this.approvalItems.get(position);

        // A null entry returns early, so a recycled row keeps the content and click listener from
        // its previous bind.
        if (model == null)
            return;

        final UserMeta userMeta = model.approverInfo;
        // With no approver the id falls back to an empty string, so the account check below always
        // receives a non-null id.
        final String userId = userMeta == null ? "" : userMeta.id;
        boolean isCurrentUser = Account.getInstance().isCurrentUserId(userId);

        //标题、审批人，部门，时间
        ApprovalListStatusUtil.bindListItem(model, viewHolder.itemView, viewHolder.dateCreate, viewHolder.dateUpdate,
                viewHolder.title, viewHolder.avatar, viewHolder.ownerName,
                viewHolder.userDepartment, viewHolder.approvalBrief);

        //处理列表状态
        ApprovalListStatusUtil.bindStatus(context, model, viewHolder.statusText, viewHolder.statusBg, userId,
                model.status, model.bePushed, isCurrentUser, model.approverInfo, model.approvalListInfo, true);

        //处理抄送的是否处理状态
        ApprovalListStatusUtil.showCompletedIcon(viewHolder.approvalCompletedMark, model.dealingMark, model.status);

        // The listener is replaced on every bind. It reads getAdapterPosition at click time, so a
        // row that moved after binding reports its current position rather than the one it was
        // bound at.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(viewHolder.itemView, viewHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public ApprovalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the layout's own params while leaving the
        // attaching to RecyclerView.
        View view = inflater.inflate(R.layout.my_approval_item_inbox, parent, false);
        return new ApprovalViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return approvalItems == null ? 0 : approvalItems.size();
    }
}
