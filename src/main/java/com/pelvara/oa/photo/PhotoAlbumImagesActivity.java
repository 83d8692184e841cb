/*
 * Grid screen that shows the paths passed in "data" and lets the user pick some through
 * ChildAdapter. Confirm and cancel both finish with RESULT_OK and a "pathList" (the selection or
 * an empty list), and also post an ImagePathsEvent carrying the "_key" extra, so event-bus
 * listeners get the same list. The back button returns result code 200 with "backData" so the
 * album screen can remember the pick. Preview hands the selection to ImPhotoScanActivity and, when
 * that returns OK, finishes with the paths it reports.
 */
package com.pelvara.oa.photo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvara.oa.BaseActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.adapter.PreviewAdapter.PreviewItem;
import com.pelvara.oa.approval.element.event.ImagePathsEvent;
import com.pelvara.oa.sdk.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumImagesActivity extends BaseActivity implements View.OnClickListener{
	private TextView backButton;
	private TextView cancelButton;
	private TextView titleView;
	private GridView gridView;
	private TextView countView;
	private View confirmView;
	private ChildAdapter adapter;
	private ArrayList<String> imagePaths = new ArrayList<String>();

	private String intentKey;
	private View previewView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_list);
		gridView = findViewById(R.id.gridview_photo);
		backButton = findViewById(R.id.btn_left);
		backButton.setText(R.string.photo_album);
		backButton.setOnClickListener(this);
		cancelButton = findViewById(R.id.btn_right);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setText("取消");
		cancelButton.setTextColor(getResources().getColor(R.color.app_main_color));
		cancelButton.setOnClickListener(this);
		titleView = findViewById(R.id.tv_title);
		countView = findViewById(R.id.tv_selected_num);
		confirmView = findViewById(R.id.btn_confirm);
		confirmView.setOnClickListener(this);
		previewView = findViewById(R.id.btn_preview);
		previewView.setOnClickListener(this);

		if (getIntent().hasExtra("_key")) {
			intentKey = getIntent().getStringExtra("_key");
		}
		// When "data" is missing or empty no adapter is created, which is why every button handler
		// checks adapter for null.
		imagePaths = getIntent().getStringArrayListExtra("data");
		ArrayList<String> selecteds = getIntent().getStringArrayListExtra("selectData");
		int selectedNum = getIntent().getIntExtra("selectednum", 0);
		String titleString = getIntent().getStringExtra("title");
		titleView.setText(titleString);

		if (imagePaths != null && imagePaths.size() > 0) {
			// 设置gridAdapter
			adapter = new ChildAdapter(this, imagePaths, selectedNum, gridView, countView);
			// Paths chosen on an earlier visit are restored into the adapter before it is attached
			// to the grid.
			if (selecteds != null && selecteds.size() > 0) {
				// 已经选择的
				adapter.setSelectPicPathStrings(selecteds);
				adapter.initSelectMap(selecteds);
			}
			gridView.setAdapter(adapter);		  
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left: {
			// Code 200 is set only when something is selected; otherwise the caller gets the
			// default RESULT_CANCELED.
			ArrayList<String> selectedpath = adapter != null ? adapter.getSelectPhotoPaths() : null;
			if (selectedpath != null && selectedpath.size() > 0) {
				Intent backIntent = new Intent();
				backIntent.putStringArrayListExtra("backData", selectedpath);
				setResult(200, backIntent);
			}
			finish();
			break;
		}
		case R.id.btn_right:
			// Cancel reports an empty list as success, so PhotoAlbumActivity relays it and closes
			// as well.
			ArrayList<String> emptyPaths = new ArrayList<String>();
			Intent backIntent = new Intent();
			backIntent.putStringArrayListExtra("pathList", emptyPaths);
			setResult(RESULT_OK, backIntent);
			EventBus.getDefault().post(new ImagePathsEvent(intentKey, emptyPaths));
			finish();
			break;
		case R.id.btn_confirm: {//确定
				ArrayList<String> strList = adapter != null ? adapter.getSelectPhotoPaths() : new ArrayList<String>();
				Intent intent = new Intent();
				intent.putStringArrayListExtra("pathList", strList);
				setResult(RESULT_OK, intent);
				EventBus.getDefault().post(new ImagePathsEvent(intentKey, strList));
				finish();
			break;
		}
		case R.id.btn_preview: {

			List<String> paths = adapter != null ? adapter.getSelectPhotoPaths() : null;

			// With nothing selected the tap does nothing.
			if (paths != null && paths.size() > 0) {
				// Each selected path becomes a PreviewItem with only path set, and the preview
				// opens at the first one.
				ArrayList<PreviewItem> items = new ArrayList<>();
				for (String path : paths) {
					PreviewItem item = new PreviewItem();
					item.path = path;
					items.add(item);
				}

				Intent previewIntent = new Intent(PhotoAlbumImagesActivity.this, ImPhotoScanActivity.class);
				previewIntent.putExtra("mode", 1);
				previewIntent.putExtra("items", items);
				previewIntent.putExtra("position", 0);
				previewIntent.putExtra("_intent_key", intentKey);
				startActivityForResult(previewIntent, 1003);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK reply to request 1003 is handled; any other reply leaves this grid open.
		if (RESULT_OK == resultCode && 1003 == requestCode) {

			ArrayList<PreviewItem> result = data.getParcelableArrayListExtra("items");
			ArrayList<String> backPathArray = new ArrayList<String>();
			if (result != null && !result.isEmpty()) {
				for (PreviewItem item : result) {
					// Only items still marked selected are kept, preferring an edited newPath:
					// items a (selected, newPath null), b (not selected) and c (selected, newPath
					// c2) yield [a, c2].
					if (item.selected) {
						String path = item.newPath;
						if (TextUtils.isEmpty(path)) {
							path = item.path;
						}

						backPathArray.add(path);
					}
				}
			}

			// The list is returned even when empty, and on this path no ImagePathsEvent is posted.
			Intent intent = new Intent();
			intent.putStringArrayListExtra("pathList", backPathArray);
			setResult(RESULT_OK, intent);

			finish();
		}
	}
}
