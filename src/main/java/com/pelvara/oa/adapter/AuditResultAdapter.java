/*
 * List adapter for register-audit entries: each row shows a full name, an optional job title and a
 * formatted approval time. The list is held by reference, and setData replaces it and refreshes
 * the view. A null list yields zero rows. Rows are recycled through an AuditHolder stored in the
 * view's tag.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.RegisterAuditItemModel;
import com.pelvara.oa.util.TimeFormatter;

import java.util.List;

public class AuditResultAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<RegisterAuditItemModel> mAuditList;
	private LayoutInflater mInflater;
	
	public AuditResultAdapter(Context context, List<RegisterAuditItemModel> list) {
		mContext = context;
		mAuditList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows and getView is never
		// reached.
		return mAuditList == null ? 0 : mAuditList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAuditList == null ? null : mAuditList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stores the given list reference directly and calls notifyDataSetChanged so the ListView
	 * redraws with it.
	 */
	public void setData(List<RegisterAuditItemModel> list) {
		mAuditList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AuditHolder holder = null;
		if (convertView == null) {
			holder = new AuditHolder();
			// The inflater is created on the first getView call and then reused for every later
			// row.
			if (mInflater == null) {
				mInflater = LayoutInflater.from(mContext);
			}
			convertView = mInflater.inflate(R.layout.activity_audit_result_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.audit_item_name);
			holder.jobTitleView = (TextView) convertView.findViewById(R.id.audit_item_jobtitle);
			holder.timeView = (TextView) convertView.findViewById(R.id.audit_item_time);
			convertView.setTag(holder);
		} else {
			holder = (AuditHolder) convertView.getTag();
		}
		
		RegisterAuditItemModel item = mAuditList.get(position);
		holder.nameView.setText(item.getFullName());
		// Visibility is set in both branches because a recycled row may still be hidden from an
		// item that had no job title.
		if (TextUtils.isEmpty(item.getJobTitle())) {
			holder.jobTitleView.setVisibility(View.GONE);
		} else {
			holder.jobTitleView.setVisibility(View.VISIBLE);
			holder.jobTitleView.setText(item.getJobTitle());
		}
		
		String time = TimeFormatter.format(item.getApprovalTime());
		// When the formatted approval time is empty, the row shows "无" instead of leaving the time
		// blank.
		if (TextUtils.isEmpty(time)) {
			holder.timeView.setText("无");
		} else {
			holder.timeView.setText(time);
		}
		return convertView;
	}

}
