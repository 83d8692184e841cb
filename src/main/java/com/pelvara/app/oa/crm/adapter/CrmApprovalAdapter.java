/*
 * Binds CRM approval records into RecyclerView rows that show the submitter's name and avatar, the
 * customer, an approval type label, a time and a status. Pending rows (status 0) always show the
 * submit time, plus a two-colored "确认中" text when showPendingStatus is on. Decided rows show an
 * icon for status 1, 2 or 3, and either the submit time or the approval time depending on
 * showSubmitTime. Both flags are read at bind time, so a change takes effect on rows bound after
 * the call.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserMeta;

import java.util.List;

public class CrmApprovalAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<CrmApproval> approvals;
    private RecyclerViewOnItemClickListener itemClickListener;

    /**
     * This is false by default, so decided rows show approvedAt under "审批时间" unless it is turned
     * on.
     */
    private boolean showSubmitTime = false;
    /**
     * This is true by default, so pending rows show the colored status text.
     */
    private boolean showPendingStatus = true;
    public void setShowSubmitTime(boolean showSubmitTime) {
        this.showSubmitTime = showSubmitTime;
    }

    public void setShowPendingStatus(boolean showPendingStatus) {
        this.showPendingStatus = showPendingStatus;
    }

    public CrmApprovalAdapter(Context context, List<CrmApproval> approvals) {
        this.context = context;
        this.approvals = approvals;
    }

    @Override
    public int getItemCount() {
        return approvals == null ? 0 : approvals.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The bound position is read once here and reused later by the click listener.
        final int position = i;
        CrmApproval approval = approvals.get(position);
        MyViewHolder myHolder = (MyViewHolder)holder;
        UserMeta createdByIdInfo = approval.createdByIdInfo;
        // The name and avatar are set only when creator info exists. The avatar URL comes from
        // ImageUtil in its small size.
        if (createdByIdInfo != null) {
            myHolder.senderNameView.setText(createdByIdInfo.fullname);
            myHolder.avatarView.setImageURI(ImageUtil.getImageUrl(approval.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        }
        myHolder.customerNameView.setText(approval.customerName);
        // The type accepts either a word or a numeric code. "DEAL" or "1" maps to 成交记录, "REFUND"
        // or "2" maps to 合同退款, and anything else, null included, maps to 未知类型. TextUtils.equals
        // handles null on either side.
        if (TextUtils.equals(approval.approvalType, "DEAL") || TextUtils.equals(approval.approvalType, "1")){
            myHolder.typeView.setText("成交记录");
        } else if (TextUtils.equals(approval.approvalType, "REFUND") || TextUtils.equals(approval.approvalType, "2")){
            myHolder.typeView.setText("合同退款");
        } else {
            myHolder.typeView.setText("未知类型");
        }
        // Status 0 is the pending case, and it uses submittedAt whatever showSubmitTime says.
        if (approval.status == 0){
            myHolder.timeHintView.setText("提交时间");
            myHolder.timeView.setText(DateUtils.formatDateTime(approval.submittedAt));
            if (showPendingStatus){
                myHolder.stateIconView.setVisibility(View.GONE);
                myHolder.stateView.setVisibility(View.VISIBLE);
                // Html.fromHtml renders the label in gray and the state word in green inside one
                // TextView, while the icon stays hidden.
                myHolder.stateView.setText(Html.fromHtml("<font color=\"#999999\">审批状态-</font><font color=\"#20d152\">确认中</font>"));
            }
        } else {
            if (showSubmitTime){
                myHolder.timeHintView.setText("提交时间");
                myHolder.timeView.setText(DateUtils.formatDateTime(approval.submittedAt));
            } else {
                myHolder.timeHintView.setText("审批时间");
                myHolder.timeView.setText(DateUtils.formatDateTime(approval.approvedAt));
            }
            // Decided rows show the icon and hide the status text. Only status 3, 2 and 1 set an
            // image here.
            myHolder.stateIconView.setVisibility(View.VISIBLE);
            myHolder.stateView.setVisibility(View.GONE);
            if (approval.status == 3){
                myHolder.stateIconView.setImageResource(R.drawable.flag_repeal_crm_approval);
            } else if (approval.status == 2){
                myHolder.stateIconView.setImageResource(R.drawable.flag_reject_crm_approval);
            } else if(approval.status == 1){
                myHolder.stateIconView.setImageResource(R.drawable.flag_pass_crm_approval);
            }
        }

        // The click reports the position captured when the row was bound.
        myHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (itemClickListener != null){
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_crm_approval, viewGroup, false);
        return new MyViewHolder(view);
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener){
        itemClickListener = listener;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView avatarView;
        public TextView senderNameView;
        public TextView customerNameView;
        public TextView typeView;
        public TextView timeHintView;
        public TextView timeView;
        public ImageView stateIconView;
        public TextView stateView;

        public MyViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            senderNameView = itemView.findViewById(R.id.tv_approval_sender_name);
            customerNameView = itemView.findViewById(R.id.tv_customer_name);
            typeView = itemView.findViewById(R.id.tv_approval_type);
            timeHintView = itemView.findViewById(R.id.tv_time_hint);
            timeView = itemView.findViewById(R.id.tv_time);
            stateIconView = itemView.findViewById(R.id.img_approval_state);
            stateView = itemView.findViewById(R.id.tv_approval_state);
        }
    }
}
