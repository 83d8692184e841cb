/*
 * Entry screen of the image picker. When external storage is mounted, it reads the paths of the
 * most recently modified images and at once opens PhotoAlbumImagesActivity with them under request
 * code 100. It then starts AlbumLoadRunnable on a new thread and wires album list clicks. The
 * child replies either with RESULT_OK and a final "pathList", which is relayed to this activity's
 * caller, or with result code 200 and "backData", which is kept in selectedPaths.
 */
package com.pelvara.oa.photo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.BaseActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.model.PhotoAlbum;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener{

	private View backButton;
	private TextView cancelButton;
	private TextView titleView;
	
	List<PhotoAlbum> albums = new ArrayList<PhotoAlbum>();
	GroupAdapter adapter;
	// 相册数据
	ArrayList<String> imagePaths = new ArrayList<String>();
	ListView listView;
	// 已选择数据的path
	ArrayList<String> selectedPaths = new ArrayList<String>();
	int selectedNum = 0;
	// projection
	static final String[] projection = new String[] { // 
	ImageColumns.DISPLAY_NAME, // 
			ImageColumns.LATITUDE, //  
			ImageColumns.LONGITUDE, // 
			ImageColumns._ID, // 
			ImageColumns.BUCKET_ID, //
			ImageColumns.BUCKET_DISPLAY_NAME, // 
			ImageColumns.DATA //
	};

	//通过key值确认 唯一的接收者
	String intentKey = null;

	Handler handler = new PhotoAlbumHandler(this);

	// 按相册分组查询图片，selection 中提前闭合括号以拼接 group by
	static Cursor queryAlbums(Context context) {
		// The early ')' and trailing '(' make the clause read (1=1) group by
		// (bucket_display_name), so the cursor holds one row per album name, newest modified
		// first.
		return MediaStore.Images.Media.query(context.getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, " 1=1 ) group by ( bucket_display_name", null, "date_modified DESC");
	}

	// 查询指定相册中的图片
	static Cursor queryBucketImages(PhotoAlbumActivity activity, long bucketId) {
		// bucketId is a long, so plain concatenation gives a numeric literal such as bucket_id =
		// 42 with no quoting; rows come newest added first.
		String selection = "bucket_id = " + bucketId;
		return MediaStore.Images.Media.query(activity.getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, "date_added DESC");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_main);
		listView = findViewById(R.id.listview_photo);
		backButton = findViewById(R.id.btn_left);
		backButton.setOnClickListener(this);
		cancelButton = findViewById(R.id.btn_right);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setText("取消");
		cancelButton.setTextColor(getResources().getColor(R.color.app_main_color));
		cancelButton.setOnClickListener(this);
		titleView = findViewById(R.id.tv_title);
		titleView.setText(R.string.choose_photos);
		if (getIntent().hasExtra("_key")) {
			intentKey = getIntent().getStringExtra("_key");
		}
		// Count the caller already holds, 0 when absent; it is only forwarded to the grid screen.
		selectedNum = getIntent().getIntExtra("selectednum", 0);
		// 获取全部图片
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "没有存储卡", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// The sort string carries LIMIT 100, so at most the 100 most recently modified
				// images are read; the null selection matches every image on external storage.
				Cursor cursor = MediaStore.Images.Media.query(getApplication()
						.getContentResolver(),
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, null, ImageColumns.DATE_MODIFIED
						+ " DESC LIMIT 100");
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor
							.getColumnIndex(ImageColumns.DATA));
					imagePaths.add(path);

				}
				cursor.close();
				// With no images the grid is not opened and this album list stays on screen.
				if(imagePaths.size() > 0){
					// subList is the same list object, not a slice, so every path read above is
					// sent under request code 100.
					ArrayList<String> subList = imagePaths;
					Intent intent = new Intent(PhotoAlbumActivity.this, PhotoAlbumImagesActivity.class);
					if (intentKey != null && !TextUtils.isEmpty(intentKey)) {
						intent.putExtra("_key" , intentKey);
					}
					intent.putStringArrayListExtra("data", subList);
					intent.putExtra("title", getResources().getString(R.string.application_pircture));
					intent.putExtra("selectednum", selectedNum);
					startActivityForResult(intent, 100);
				}
			} catch (Exception e) {
				Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			}
			// The catch above only shows a message on failure, so this thread starts whenever
			// storage is mounted, even if no image was read.
			new Thread(new AlbumLoadRunnable(this)).start();

			listView.setOnItemClickListener(new AlbumItemClickListener(this));
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons finish without calling setResult, so the caller receives the default
		// RESULT_CANCELED.
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			finish();
			break;
		default:
			break;
		}
	}
	
	// 返回选择的图片数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 全部图片返回的数据。
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// The grid's final selection is relayed unchanged, and this screen closes so the whole
			// picker exits in one step.
			ArrayList<String> strList = data.getStringArrayListExtra("pathList");
			Intent backIntent = new Intent();
			backIntent.putStringArrayListExtra("pathList", strList);
			setResult(RESULT_OK, backIntent);
			finish();
			return;
		} else if (requestCode == 100 && resultCode == 200) {
			// Code 200 means the user backed out of the grid with a selection; a missing or empty
			// list leaves selectedPaths as it was.
			ArrayList<String> strList = data.getStringArrayListExtra("backData");
			if (strList != null && strList.size() > 0) {
				selectedPaths = strList;
			}
		}
	}
}
