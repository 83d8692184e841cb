/*
 * Shows a swipeable full-screen preview of the items passed in the launching intent and lets the
 * user untick any of them before confirming. selectMap maps each page index to a selected flag,
 * and all flags start true. The toolbar button flips the flag for currentPosition, and countText
 * tracks how many items remain ticked. Confirming returns the still-ticked items as the RESULT_OK
 * extra "items". When an _intent_key extra was given, it also posts their paths on the EventBus as
 * an ImagePathsEvent.
 */
package com.pelvara.oa.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.BaseActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.adapter.PreviewAdapter;
import com.pelvara.oa.adapter.PreviewAdapter.PreviewItem;
import com.pelvara.oa.approval.element.event.ImagePathsEvent;
import com.pelvara.oa.sdk.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImPhotoScanActivity extends BaseActivity implements View.OnClickListener{
	private ViewPager viewPager;
	private View backView;
	private View confirmView;
	private int mode=0;
	private TextView countText;
	TextView indexText;
	PreviewAdapter previewAdapter;
	HashMap<Integer,Boolean> selectMap=new HashMap<Integer, Boolean>();
	ImageView selectImage;
	private int selectedCount;
	int currentPosition;
	private ArrayList<PreviewItem> items;
	private String intentKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imphoto_scan);
		backView = findViewById(R.id.btn_toolbar_back);
		backView.setOnClickListener(this);;
		selectImage=findViewById(R.id.btn_toolbar_rightbtn);
		selectImage.setImageResource(R.drawable.pic_select_yes);
		selectImage.setOnClickListener(this);
		selectImage.setVisibility(View.VISIBLE);
		indexText=findViewById(R.id.btn_toolbar_rightli);
		countText=findViewById(R.id.my_describe_pic_small);
		viewPager = findViewById(R.id.my_describe_pic_view);
		confirmView = findViewById(R.id.ensure_button);
		confirmView.setOnClickListener(this);
		
		viewPager.setOffscreenPageLimit(1);
		previewAdapter = new PreviewAdapter(this);
		Intent intent = getIntent();
		mode = intent.getIntExtra("mode",0);
		if(intent.hasExtra("_intent_key")){
			intentKey=intent.getStringExtra("_intent_key");
		}
		int position = intent.getIntExtra("position", 0);
		// The items extra must be present, because its size is read straight away for the count
		// and the selection map.
		items=intent.getParcelableArrayListExtra("items");
		
		selectedCount = items.size();
		countText.setText(selectedCount+"");
	    previewAdapter.setItems(items);
		viewPager.setAdapter(previewAdapter);
		for(int i=0;i<items.size();i++){
			selectMap.put(i, true);
		}
		
		// An out-of-range position leaves the pager on its first page with currentPosition 0.
		if (position >= 0 && position < previewAdapter.getCount()) {
			viewPager.setCurrentItem(position);
			currentPosition = position;
		}

		viewPager.setOnPageChangeListener(new PageChangeListener(this));
		
		// Mode 1 shows a 1-based page index: position 2 of 5 items shows 3/5. Other modes show the
		// drag_photo text.
		if(mode==1){
			indexText.setText((position+1)+"/"+(items!=null?items.size():0));
		}else{
			indexText.setText(R.string.drag_photo);
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_toolbar_back:
			finish();
			break;
		case R.id.ensure_button:
		     ArrayList<PreviewItem> fileItems=new ArrayList<PreviewAdapter.PreviewItem>();
		     List<String> dataList=new ArrayList<String>();
		     // Pages keep their original order. With three items and page 1 unticked, items 0 and
		     // 2 are returned.
		     for(int t=0;t<items.size();t++){
		    	 if(selectMap.get(t)){
		    		 fileItems.add(items.get(t));
		    		 dataList.add(items.get(t).path);
		    	 }
		     }
			Intent data = new Intent();
			data.putParcelableArrayListExtra("items", fileItems);
			if(intentKey!=null){
				ImagePathsEvent event=new ImagePathsEvent(intentKey, dataList);
				EventBus.getDefault().post(event);
			}
			data.putExtra("flag", 0);
			setResult(Activity.RESULT_OK, data);
			finish();
			
			break;
		case R.id.btn_toolbar_rightbtn:
			// Toggles the page at currentPosition and moves selectedCount with it, so the counter
			// matches the number of true entries.
			if(selectMap.get(currentPosition)){
				selectMap.put(currentPosition, false);
				selectedCount--;
				countText.setText(selectedCount+"");
				selectImage.setImageResource(R.drawable.pic_select_not);
			}else{
				selectMap.put(currentPosition, true);
				selectedCount++;
				countText.setText(selectedCount+"");
				selectImage.setImageResource(R.drawable.pic_select_yes);
			}
			break;
		default:
			break;
		}
	}
}
