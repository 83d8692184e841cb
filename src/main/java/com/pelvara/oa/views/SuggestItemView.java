/*
 * Renders 96 quarter-hour slots as 24 stacked rows, one per hour, each with four colored cells.
 * setData splits slot keys 0 to 95 into hourly groups with getGroup, then either inflates fresh
 * rows or recolors the existing ones through drawChildColor. A cell gets main_blue when its slot's
 * list is non-empty and qd_color otherwise, so only list size matters, never its contents.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SuggestItemView extends LinearLayout {

	/**
	 * Holds the map from the last setData call; getGroup reads only keys 0 to 95 of it.
	 */
	private HashMap<Integer, List<Integer>> mData;
	private Context mContext;
	private int mChildHeight=0;
	private LayoutInflater mInflater;
	public SuggestItemView(Context context) {
		super(context);
		initView(context);
	}
	
	public SuggestItemView(Context context,AttributeSet attrs){
		super(context,attrs);
		initView(context);
	}
	
	private void initView(Context context){
		mContext=context;
		mInflater=(LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Vertical so each hour row stacks below the previous one.
		this.setOrientation(VERTICAL);
	}
	
	public void setData(HashMap<Integer, List<Integer>> data){
		View childView;
		mData=data;
		List<HashMap<Integer,List<Integer>>> groups=getGroup(data);
		// Rows are inflated again only when there are fewer children than map entries; otherwise
		// the existing rows are kept and just recolored.
		if(getChildCount()<data.size()){
			this.removeAllViews();
			for (int i = 0; i < groups.size(); i++) {
				childView=mInflater.inflate(R.layout.layout_suggest_item, null);
				((TextView)childView.findViewById(R.id.tv_hour)).setText(i+":00");
				LayoutParams params=new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				childView.setLayoutParams(params);
				drawChildColor(childView, groups.get(i));
				addView(childView);
			}
		}else{
			for (int i = 0; i < getChildCount(); i++) {
				childView=getChildAt(i);
				// groups always has 24 entries, one per hour.
				drawChildColor(childView, groups.get(i));
			}
		}
	}
	
	private List<HashMap<Integer,List<Integer>>> getGroup(HashMap<Integer, List<Integer>> data){
		List<HashMap<Integer,List<Integer>>>  list=new ArrayList<HashMap<Integer,List<Integer>>>();
		HashMap<Integer, List<Integer>> temp=new HashMap<Integer, List<Integer>>();
		// Slots missing from the map get an empty list, so all 96 slots are drawn, in the
		// unselected color.
		for (int i = 0; i < 96; i++) {
			List<Integer> integers=data.get(i);
			if(integers==null){
				integers=new ArrayList<Integer>();
			}
			// A new group starts at each multiple of four, so group k holds slots 4k to 4k+3; slot
			// 37 lands in group 9.
			if(i%4==0&&i!=0){
				list.add(temp);
				temp=new HashMap<Integer, List<Integer>>();
			}
			temp.put(i, integers);
			// The final group is only added here, once the last of the 96 slots is reached.
			if(i==95){//最后一组
				list.add(temp);
			}
		}
		return list;
	}
	
	private void drawChildColor(View view,HashMap<Integer, List<Integer>> childData){
		Set<Integer> childsets=childData.keySet();
		for(Integer childKey:childsets){
			List<Integer> colligations=childData.get(childKey);
			// The remainder picks the quarter cell within the row: slot 37 gives 1, which colors
			// ll_min_30 in the 9:00 row.
			switch (childKey%4) {
			case 0:
				if(colligations.size()>0){
					view.findViewById(R.id.ll_min_15).setBackgroundColor(getResources().getColor(R.color.main_blue));
				}else{
					view.findViewById(R.id.ll_min_15).setBackgroundColor(getResources().getColor(R.color.qd_color));
				}
				break;
			case 1:
				if(colligations.size()>0){
					view.findViewById(R.id.ll_min_30).setBackgroundColor(getResources().getColor(R.color.main_blue));
				}else{
					view.findViewById(R.id.ll_min_30).setBackgroundColor(getResources().getColor(R.color.qd_color));
				}
				break;
			case 2:
				if(colligations.size()>0){
					view.findViewById(R.id.ll_min_45).setBackgroundColor(getResources().getColor(R.color.main_blue));
				}else{
					view.findViewById(R.id.ll_min_45).setBackgroundColor(getResources().getColor(R.color.qd_color));
				}
				break;
			case 3:
				if(colligations.size()>0){
					view.findViewById(R.id.ll_min_60).setBackgroundColor(getResources().getColor(R.color.main_blue));
				}else{
					view.findViewById(R.id.ll_min_60).setBackgroundColor(getResources().getColor(R.color.qd_color));
				}
				break;
			}
		}
	}
}
