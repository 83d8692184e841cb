/*
 * Lists places as rows of title and detail text and marks one chosen row with a check icon.
 * selectPosition holds the chosen index and starts at the first row. getSelectPoi returns the
 * matching place, and getView shows the check on the row whose position equals it. The list is
 * supplied through setPoiInfoList and read back through getPoiDataList.
 */
package com.pelvara.oa.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.PoiData;

import java.util.List;

public class LocationAddressAdapter extends ArrayAdapter {
	protected LayoutInflater layoutInflater;
	private List<PoiData> poiDataList;
	
	/**
	 * Read only at bind time, so a change shows in rows as they are next drawn.
	 */
	public int selectPosition = 0;
	
	public LocationAddressAdapter(Activity context) {
		super(context, ViewGroup.LayoutParams.MATCH_PARENT);
		init(context);
	}
	
	private void init(Activity context) {
		layoutInflater = (LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<PoiData> getPoiDataList() {
		return poiDataList;
	}

	public void setPoiInfoList(List<PoiData> poiInfoList) {
		this.poiDataList = poiInfoList;
	}
	
	/**
	 * Returns null when no list is set or selectPosition is negative or past the end: with 3
	 * places, selectPosition 3 gives null and 2 gives the last place.
	 */
	public PoiData getSelectPoi() {
		PoiData selectPoi = null;
		if (selectPosition >= 0 && poiDataList != null && selectPosition < poiDataList.size()) {
			selectPoi = poiDataList.get(selectPosition);
		}
		return selectPoi;
	}

	@Override
	public int getCount() {
		// A null list gives no rows.
		return (poiDataList != null) ? poiDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return poiDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocationViewHolder viewHolder;
		PoiData item = poiDataList.get(position);
		
		if (convertView == null) {
			viewHolder = new LocationViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_location_address, parent, false);
			viewHolder.titleView = (TextView)convertView
					.findViewById(R.id.tv_address_title);
			viewHolder.detailView = (TextView)convertView
					.findViewById(R.id.tv_address_detail);
			viewHolder.checkView = (ImageView)convertView
					.findViewById(R.id.img_check);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row may have been the selected one, so its check is hidden first; only
			// the row whose position equals selectPosition shows it again.
			viewHolder = (LocationViewHolder)convertView.getTag();
			viewHolder.checkView.setVisibility(View.GONE);
		}
		
		if (position == selectPosition) {
			viewHolder.checkView.setVisibility(View.VISIBLE);
		}
		
		viewHolder.titleView.setText(item.addressTitle);
		viewHolder.detailView.setText(item.addressDetail);
		return convertView;
	}
	
	class LocationViewHolder {
		TextView titleView;
		TextView detailView;
		ImageView checkView;
	}
}
