/*
 * Lists the device's image folders as albums, hands the chosen album's image paths to
 * PhotoAlbumImagesActivity, and forwards that screen's result to its own caller. Once the storage
 * read permission is held, initAlbumData reads the caller's extras and checks that external
 * storage is mounted. It then queries up to 100 recent images, opening them straight away if there
 * are any, and starts a worker thread that builds one PhotoGroup per folder. The worker fills
 * albums and posts message 1 to handler, which binds GroupAdapter on the main thread. Both
 * launches use request code 100, so onActivityResult handles them the same way.
 */
package com.pelvara.app.oa.photo.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.photo.PhotoGroup;
import com.pelvara.app.oa.photo.adapter.GroupAdapter;
import com.pelvara.design.app.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumActivity extends BaseActivity {

    /**
     * DATA supplies the file path read from every cursor in this class.
     */
    private static final String[] PROJECTION = new String[]{ImageColumns.DISPLAY_NAME,
            ImageColumns.LATITUDE, ImageColumns.LONGITUDE, ImageColumns._ID, ImageColumns.BUCKET_ID,
            ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATA};
    private ListView albumListView;
    /**
     * Filled on the worker thread in loadAlbums, and read by handler and the item listener only
     * after message 1 is sent.
     */
    private List<PhotoGroup> albums = new ArrayList<PhotoGroup>();// 相册列表
    /**
     * Up to 100 paths, newest first; the same list also becomes the paths of the recent group at
     * the top of albums.
     */
    private ArrayList<String> recentImages = new ArrayList<String>();// 最新图片列表
    /**
     * Replaced by a non-empty "backData" list returned with BACKSELECTRESULT, and passed on as
     * "selectData" when an album is opened.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();// 选中的图片列表

    public static final String INTENT_KEY = "_key";

    /**
     * Result code from the images screen that makes this screen store the returned selection
     * instead of finishing.
     */
    public static final int BACKSELECTRESULT = 200;
    private String albumKey;
    public static final int PERMISSION_REQUEST_CODE = 300;
    private boolean isNetworkDisk;
    /**
     * Read from the caller and passed unchanged to each images screen.
     */
    private int selectedNum = 0;// 选中的图片的数量


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_album_layout);
        initToolbar();
        initViews();
        // Without the permission, album loading waits for onRequestPermissionsResult.
        if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            initAlbumData();
        } else {
            requestStoragePermission();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first result is checked, since a single permission is requested.
            if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initAlbumData();
            } else {
                Toast.makeText(this, "访问相册的权限被拒绝, 您无法从相册选择图片", Toast.LENGTH_SHORT).show();
                finish();
                // Returning here skips the super call after finishing.
                return;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initAlbumData() {
        if (getIntent().hasExtra(INTENT_KEY)) {
            albumKey = getIntent().getStringExtra(INTENT_KEY);
        }

        if (getIntent().hasExtra("isNetworkDisk")) {
            // The flag stays false unless the extra is present, and it is forwarded only as true.
            isNetworkDisk = getIntent().getBooleanExtra("isNetworkDisk", true);
        }
        selectedNum = getIntent().getIntExtra("selectednum", 0);

        // Without mounted storage only a message shows and the list stays empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "没有存储卡", Toast.LENGTH_SHORT).show();
        } else {
            // Must run before loadAlbums, because the worker thread reads recentImages to build
            // the recent group.
            getRecentImage();
            loadAlbums();
            albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // When recent images exist, position 0 is the recent group that loadAlbums
                    // inserts at index 0.
                    PhotoGroup group = albums.get(position);
                    if (group != null) {
                        ArrayList<String> list = group.paths;
                        Intent intent = new Intent(PhotoAlbumActivity.this, PhotoAlbumImagesActivity.class);
                        if (albumKey != null && !TextUtils.isEmpty(albumKey)) {
                            intent.putExtra(INTENT_KEY, albumKey);
                        }
                        if (isNetworkDisk) {
                            intent.putExtra("isNetworkDisk", true);
                        }
                        intent.putStringArrayListExtra("data", list);
                        if (selectedPaths != null && selectedPaths.size() > 0) {
                            intent.putStringArrayListExtra("selectData", selectedPaths);
                        }
                        intent.putExtra("selectednum", selectedNum);
                        intent.putExtra("title", group.name);
                        startActivityForResult(intent, 100);
                    }
                }
            });
        }
    }


    /**
     * description： 最近照片
     */
    public void getRecentImage() {
        // On any failure, including a null cursor, a message shows. No screen opens and
        // recentImages may be partly filled.
        try {
        Cursor cursor = queryRecentImages();
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(ImageColumns.DATA));
            recentImages.add(path);
        }
        cursor.close();
            // With any recent image found, the images screen opens at once on this list, without
            // waiting for the albums.
            if (recentImages.size() > 0) {
                ArrayList<String> imagesList = recentImages;
                Intent intent = new Intent(PhotoAlbumActivity.this, PhotoAlbumImagesActivity.class);
                if (albumKey != null && !TextUtils.isEmpty(albumKey)) {
                    intent.putExtra(INTENT_KEY, albumKey);
                }
                if (isNetworkDisk) {
                    intent.putExtra("isNetworkDisk", true);
                }
                intent.putStringArrayListExtra("data", imagesList);
                intent.putExtra("title", getResources().getString(R.string.recent_photo_images));
                intent.putExtra("selectednum", selectedNum);
                startActivityForResult(intent, 100);
            }
        } catch (Exception e) {
            Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews() {
        albumListView = findViewById(R.id.main_grid);
        setTitle(R.string.photo_album_title);
    }

    private void loadAlbums() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null cursor leaves albums empty, and handler is never notified.
                Cursor cursor = queryAlbumCursor(getApplication());
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(ImageColumns.DATA));
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        PhotoGroup photoGroup = new PhotoGroup();
                        File file = new File(path);
                        // 相册名取图片所在文件夹的名称
                        String folderName = file.getParentFile().getName();
                        long album_id = cursor.getLong(cursor.getColumnIndex(ImageColumns.BUCKET_ID));
                        // Runs a separate count query for each album; for example, a folder
                        // holding 12 images gives the count "12".
                        int album_size = getPhotoCount(album_id);
                        photoGroup.count = "" + album_size;
                        photoGroup.name = folderName;
                        photoGroup.coverPath = path;
                        photoGroup.bucketId = album_id;
                        photoGroup.paths = new ArrayList<String>();

                        // A null cursor here stops the loop; the albums already built, the recent
                        // group and the message still go ahead.
                        Cursor c = queryBucketImages(album_id);
                        if (c == null) {
                            break;
                        }
                        while (c.moveToNext()) {
                            String item_path = c.getString(c.getColumnIndex(ImageColumns.DATA));
                            photoGroup.paths.add(item_path);
                        }
                        c.close();
                        albums.add(photoGroup);
                    }
                    if (recentImages != null && recentImages.size() > 0) {
                        PhotoGroup photoGroup = new PhotoGroup();
                        photoGroup.count = "" + recentImages.size();
                        photoGroup.name = getResources().getString(R.string.recent_photo_images);
                        photoGroup.coverPath = recentImages.get(0);
                        // Uses the recentImages list itself, so the group and the field refer to
                        // the same list.
                        photoGroup.paths = recentImages;
                        albums.add(0, photoGroup);

                    }
                    cursor.close();
                    // Message 1 tells handler to bind the adapter on the main thread.
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * description： 获取对应相册下的照片数量
     *
     * @param bucketId 对应相册的ID
     */
    public int getPhotoCount(long bucketId) {
        // 根据Id，查询相应的相册
        String where = ImageColumns.BUCKET_ID + " =  " + bucketId;
        // Counts the rows for the bucket with no projection; a null cursor gives 0.
        Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    // 查询手机里的所有照片的按照文件夹的形式
    private Cursor queryAlbumCursor(Context context) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // The selection closes the WHERE parentheses the provider wraps around it and appends a
        // GROUP BY on the bucket display name, so the cursor yields one row per folder name,
        // newest modified first.
        Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(), uri,
                PROJECTION, " 1=1 ) group by ( "
                        + ImageColumns.BUCKET_DISPLAY_NAME, null, "date_modified DESC");
        return cursor;
    }

    /**
     * description：获取对应相册的照片
     *
     * @param bucket_id 对应相册的ID
     */
    private Cursor queryBucketImages(long bucket_id) {
        // All images of one bucket, newest added first, used as that album's paths.
        String where = ImageColumns.BUCKET_ID + " = " + bucket_id;
        return MediaStore.Images.Media.query(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, where,
                "date_added DESC");
    }

    private Cursor queryRecentImages() {
        // The LIMIT is appended to the sort order, capping the result at 100 rows.
        return MediaStore.Images.Media.query(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null,
                "date_modified" + " DESC LIMIT 100");
    }

    /**
     * Created without a Looper, so it handles messages on the thread that built the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    GroupAdapter adapter = new GroupAdapter(PhotoAlbumActivity.this, albums);
                    albumListView.setAdapter(adapter);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Forwards the chosen paths to this screen's caller and closes it.
            ArrayList<String> listPaths = data.getStringArrayListExtra("pathList");
            Intent intent = new Intent();
            intent.putStringArrayListExtra("pathList", listPaths);
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == 100 && resultCode == BACKSELECTRESULT) {
            ArrayList<String> selects = data.getStringArrayListExtra("backData");
            // An empty or missing list keeps the earlier selection.
            if (selects != null && selects.size() > 0) {
                selectedPaths = selects;
            }
        }
    }
}
