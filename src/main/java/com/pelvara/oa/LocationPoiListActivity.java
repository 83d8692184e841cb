/*
 * Lists the POI entries passed in the intent's poi_list extra, gives the adapter the poi_position
 * index as its selected position, and closes the screen from the back button.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.oa.adapter.LocationAddressAdapter;
import com.pelvara.oa.model.PoiData;

import java.util.ArrayList;

/**地理位置详细列表
 *
 */
public class LocationPoiListActivity extends BaseActivity implements View.OnClickListener{

	private View backButton;
	private TextView titleView;
	
	protected LocationAddressAdapter addressAdapter;//详细地址信息适配器
	private ListView poiListView;//显示详细地址信息的列表
	
	ArrayList<PoiData> poiList;//全部poi数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_location_list);

        //////////////////// Title　////////////////////
		backButton = findViewById(R.id.titlebar_back_btn);
		titleView = findViewById(R.id.activity_title);
		titleView.setText(R.string.title_location_list);
		backButton.setOnClickListener(this);
		
		//////////////////// POI　////////////////////
		poiListView = findViewById(R.id.loc_pio_list);
		// Any failure here, such as a missing poi_list that leaves poiList null, is swallowed and
		// the list is left without an adapter.
		try {
			addressAdapter = new LocationAddressAdapter(this);
			poiList = (ArrayList<PoiData>) getIntent().getSerializableExtra("poi_list");
			// Defaults to the first entry when the extra is absent.
			int selectPosition = getIntent().getIntExtra("poi_position", 0);
			// An empty list gets no adapter and no item click listener.
			if(poiList.size() >0){
				addressAdapter.setPoiInfoList(poiList);
				addressAdapter.selectPosition = selectPosition;
				poiListView.setAdapter(addressAdapter);
				poiListView.setOnItemClickListener(new PoiItemClickListener(this));
			}
		} catch (Exception e) {
		}
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
}
