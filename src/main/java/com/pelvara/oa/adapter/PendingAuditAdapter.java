/*
 * Lists pending registration requests, showing each applicant's name, an optional job title, and
 * reject and approve buttons. The adapter is the click listener for both buttons and forwards each
 * click to the AuditCallBack. Each button is tagged with its row position so the callback can find
 * the item. A null list shows as empty, and clicks are ignored until setAuditCallBack has been
 * called.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.RegisterAuditItemModel;

import java.util.List;

/**
 * 注册审核列表适配器.
 */
public class PendingAuditAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;

    private AuditCallBack mAuditCallBack;

    private List<RegisterAuditItemModel> mPendingAuditList;

    public PendingAuditAdapter(Context context, List<RegisterAuditItemModel> list) {
        mContext = context;
        mPendingAuditList = list;
    }

    /**
     * Replaces the list reference rather than copying it, then refreshes the rows.
     */
    public void setData(List<RegisterAuditItemModel> list) {
        mPendingAuditList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for an item.
        return (mPendingAuditList == null) ? 0 : mPendingAuditList.size();
    }

    @Override
    public Object getItem(int position) {
        return (mPendingAuditList == null) ? null : mPendingAuditList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PendingAuditViewHolder holder;
        if (convertView == null) {
            holder = new PendingAuditViewHolder();
            // The inflater is created lazily on the first inflation and reused afterwards.
            if (mInflater == null) {
                mInflater = LayoutInflater.from(mContext);
            }
            convertView = mInflater.inflate(R.layout.list_item_pending_audit, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_username);
            holder.jobText = (TextView) convertView.findViewById(R.id.tv_job);
            holder.rejectButton = (Button) convertView.findViewById(R.id.bt_pending_reject);
            holder.approveButton = (Button) convertView.findViewById(R.id.bt_pending_approve);
            convertView.setTag(holder);
        } else {
            holder = (PendingAuditViewHolder) convertView.getTag();
        }

        RegisterAuditItemModel auditItemModel = mPendingAuditList.get(position);
        holder.nameText.setText(auditItemModel.getFullName());

        String jobTitle = auditItemModel.getJobTitle();
        // A null or empty job title hides the field. Recycled rows get it shown again when there
        // is a title.
        if (TextUtils.isEmpty(jobTitle)) {
            holder.jobText.setVisibility(View.GONE);
        } else {
            holder.jobText.setVisibility(View.VISIBLE);
            holder.jobText.setText(jobTitle);
        }

        holder.approveButton.setOnClickListener(this);
        // The tag is reset on every bind because a recycled button would otherwise carry the
        // position of its previous row.
        holder.approveButton.setTag(position);

        holder.rejectButton.setOnClickListener(this);
        holder.rejectButton.setTag(position);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by button id. Other ids, or a missing callback, do nothing. The callback
        // receives the button itself and can read the position from its tag.
        switch (view.getId()) {
            case R.id.bt_pending_reject:// 拒审
                if (mAuditCallBack != null) {
                    mAuditCallBack.rejectClick(view );
                }
                break;
            case R.id.bt_pending_approve:// 通过
                if (mAuditCallBack != null) {
                    mAuditCallBack.approveClick(view);
                }
                break;
        }
    }
    public void setAuditCallBack(AuditCallBack auditCallBack ) {
        mAuditCallBack = auditCallBack;
    }

}
