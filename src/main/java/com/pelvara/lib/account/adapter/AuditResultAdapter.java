/*
 * Supplies list rows for audited registration entries, each showing a name, an optional job title
 * and an approval date. getCount and getItem treat a null list as empty. getView reuses row views
 * through a ViewHolder kept in the view's tag, and it passes the date through DateUtils.formatDate
 * before display. setData replaces the list reference and asks the list to redraw.
 */
package com.pelvara.lib.account.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.RegisterAuditItemModel;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

/**
 * 审核结果列表的适配器
 */
public class AuditResultAdapter extends BaseAdapter {
    /**
     * Stored by reference, not copied, in both the constructor and setData, so later changes to
     * the caller's list show up after notifyDataSetChanged.
     */
    private List<RegisterAuditItemModel> mAuditList;
    private LayoutInflater mInflater;
    private Context mContext;

    public AuditResultAdapter(Context context, List<RegisterAuditItemModel> auditList) {
        this.mContext = context;
        this.mAuditList = auditList;
    }

    @Override
    public int getCount() {
        return mAuditList == null ? 0 : mAuditList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAuditList == null ? null : mAuditList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with an item when the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Created lazily from the stored context on the first row that has to be inflated.
            if (mInflater == null) {
                mInflater = LayoutInflater.from(mContext);
            }
            // attachToRoot is false because the ListView adds the row itself; passing parent still
            // lets the row's layout params apply.
            convertView = mInflater.inflate(R.layout.audit_result_listview_item_layout, parent, false);
            viewHolder.nameText = convertView.findViewById(R.id.user_name_tv);
            viewHolder.positionText = convertView.findViewById(R.id.user_position_tv);
            viewHolder.dateText = convertView.findViewById(R.id.audit_date_value_tv);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already holds its views in the tag, so findViewById is skipped.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Assumes a non-null list; ListView only asks for rows while getCount is above zero.
        RegisterAuditItemModel item = mAuditList.get(position);
        viewHolder.nameText.setText(item.getFullName());
        // Visibility is set in both branches because a recycled row may still be hidden from a
        // previous item that had no title.
        if (TextUtils.isEmpty(item.getJobTitle())) {
            viewHolder.positionText.setVisibility(View.GONE);
        } else {
            viewHolder.positionText.setVisibility(View.VISIBLE);
            viewHolder.positionText.setText(item.getJobTitle());
        }
        String time = item.getApprovalTime();
        time = DateUtils.formatDate(time);
        // An empty result from formatDate, including a missing approval time, shows "无" instead.
        if (TextUtils.isEmpty(time)) {
            viewHolder.dateText.setText("无");
        } else {
            viewHolder.dateText.setText(time);
        }
        return convertView;
    }

    public void setData(List<RegisterAuditItemModel> auditList) {
        this.mAuditList = auditList;
        this.notifyDataSetChanged();
    }

    static class ViewHolder {
        private TextView nameText, positionText, dateText;
    }
}
