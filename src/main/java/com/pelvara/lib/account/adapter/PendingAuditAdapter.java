/*
 * Supplies list rows for pending registration requests, each with a name, an optional job title,
 * and reject and approve buttons. The adapter is the click listener for both buttons. Each
 * button's tag holds its row position, so the AuditCallBack registered with setAuditCallBack gets
 * the clicked button and can read the row from its tag. A null list counts as empty, and setData
 * swaps the list and redraws.
 */
package com.pelvara.lib.account.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.RegisterAuditItemModel;

import java.util.List;

/**
 * 审核申请列表
 */
public class PendingAuditAdapter extends BaseAdapter implements View.OnClickListener {
    private List<RegisterAuditItemModel> mPendingAuditList;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * May be null: button taps are ignored until setAuditCallBack is called.
     */
    private AuditCallBack mAuditCallBack;

    public PendingAuditAdapter(Context context, List<RegisterAuditItemModel> pendingAuditList) {
        this.mContext = context;
        this.mPendingAuditList = pendingAuditList;
    }

    @Override
    public int getCount() {
        return mPendingAuditList == null ? 0 : mPendingAuditList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPendingAuditList == null ? null : mPendingAuditList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (mInflater == null) {
                mInflater = LayoutInflater.from(mContext);
            }
            convertView = mInflater.inflate(R.layout.pending_audit_listview_item_layout, parent, false);
            viewHolder.nameText = convertView.findViewById(R.id.user_name_tv);
            viewHolder.positionText = convertView.findViewById(R.id.user_position_tv);
            viewHolder.refuseButton = convertView.findViewById(R.id.refuse_btn);
            viewHolder.agreeButton = convertView.findViewById(R.id.agree_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RegisterAuditItemModel item = mPendingAuditList.get(position);
        viewHolder.nameText.setText(item.getFullName());
        String position_name = item.getJobTitle();
        // Visibility is reset in both branches because a recycled row may still be hidden from an
        // earlier item.
        if (TextUtils.isEmpty(position_name)) {
            viewHolder.positionText.setVisibility(View.GONE);
        } else {
            viewHolder.positionText.setVisibility(View.VISIBLE);
            viewHolder.positionText.setText(position_name);
        }
        // Listener and tag are set on every bind, not only at inflation, so a recycled button
        // carries the current row. For example, a view first used for row 0 and reused for row 5
        // gets the Integer 5 as its tag.
        viewHolder.agreeButton.setOnClickListener(this);
        viewHolder.agreeButton.setTag(position);
        viewHolder.refuseButton.setOnClickListener(this);
        viewHolder.refuseButton.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the action is chosen by view id; any other id does
        // nothing.
        int id = v.getId();
        if (id == R.id.refuse_btn) {
            if (mAuditCallBack != null) {
                mAuditCallBack.rejectClick(v);
            }
        } else if (id == R.id.agree_btn) {
            if (mAuditCallBack != null) {
                mAuditCallBack.approveClick(v);
            }
        }
    }

    static class ViewHolder {
        private TextView nameText, positionText;
        private Button refuseButton, agreeButton;
    }

    public void setAuditCallBack(AuditCallBack callBack) {
        this.mAuditCallBack = callBack;
    }

    /**
     * Receives the clicked button itself; the row position is available as the Integer stored in
     * its tag.
     */
    public interface AuditCallBack {
        void approveClick(View view);

        void rejectClick(View view);
    }

    /**
     * Replaces the list reference without copying it and triggers a redraw.
     */
    public void setData(List<RegisterAuditItemModel> auditList) {
        this.mPendingAuditList = auditList;
        this.notifyDataSetChanged();
    }
}
