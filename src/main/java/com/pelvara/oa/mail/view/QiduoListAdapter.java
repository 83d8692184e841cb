/*
 * Feeds QiduoListView rows and draws its sticky section headers; consecutive rows whose tag
 * strings hash alike share one header. The list view registers itself through setListView, and
 * each header reads its expand mode, so that link must exist before headers are drawn.
 */
package com.pelvara.oa.mail.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.view.QiduoListView.QiduoListItem;

public class QiduoListAdapter<T> extends ArrayAdapter<QiduoListItem<T>> implements StickyListHeadersAdapter {
	private QiduoListView<T> mQiduoListView;
	
	public QiduoListAdapter(Context context) {
		super(context, 0);
	}
	
	public void setListView(QiduoListView<T> listView) {
		this.mQiduoListView = listView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView tag ;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		
		// The label is cached as the view's tag so a recycled header skips the lookup.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_head, parent, false);
			tag = convertView.findViewById(R.id.tv_head);
			convertView.setTag(tag);
		} else {
			tag = (TextView) convertView.getTag();
		}
		View line = convertView.findViewById(R.id.v_line);
		// The divider drawable is reapplied on every bind, so a theme change through
		// GlobalField.themeMode reaches recycled headers too.
		line.setBackgroundDrawable(PelvaraOAApplication.getInstance().getResources().getDrawable(GlobalField.themeMode.getId(R.drawable.line)));
		tag.setText(getItem(position).tag);
		
		if(mQiduoListView.isExpandModeEnabled()) {
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Equal tags give one header; distinct tags with equal hashes would also merge.
		return getItem(position).tag.hashCode();
	}

}
