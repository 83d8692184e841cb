/*
 * Shows a grid of image paths passed in through the launching intent, lets the user pick some, and
 * returns the choice to the caller. initData reads the intent extras and builds a ChildAdapter,
 * which owns the selection and updates picNumText. The send button, the menu item and the preview
 * round trip each end the screen with RESULT_OK and a "pathList" extra. Send and the menu item
 * also post a PhotoAlbumEvent tagged with key, and back returns any selection under code 200 as
 * "backData".
 */
package com.pelvara.app.oa.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.PhotoAlbumEvent;
import com.pelvara.app.oa.photo.adapter.ChildAdapter;
import com.pelvara.app.oa.photo.adapter.PreviewAdapter.PreviewItem;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumImagesActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * These are extra names the caller uses; the value under INTENT_KEY goes back in each
     * PhotoAlbumEvent so subscribers can tell which request a result belongs to.
     */
    public static final String INTENT_KEY = "_key";
    public static final String FLAG_ISNETWORKDISK = "isNetworkDisk";
    private GridView childGrid;
    private View scanButton;
    private View sendButton;
    private TextView picNumText;
    private String key;
    private ArrayList<String> dataList = new ArrayList<>();

    private boolean isNetworkDisk;//是否是从网络磁盘选取照片
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_album_images_layout);
        initToolbar();
        initViews();
        initData();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        // Reuses the shared menu but relabels its next_step item, so here that action closes the
        // picker instead of moving forward.
        menu.findItem(R.id.next_step).setTitle("取消");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {

            // The list stays empty, so this action reports no selection through both the result
            // intent and the event, whatever was ticked in the grid.
            ArrayList<String> selectPhotoPaths = new ArrayList<String>();
            Intent intent = new Intent();
            intent.putStringArrayListExtra("pathList", selectPhotoPaths);
            setResult(Activity.RESULT_OK, intent);

            EventBus.getDefault().post(new PhotoAlbumEvent(key, selectPhotoPaths));

            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        childGrid = findViewById(R.id.child_grid);
        picNumText = findViewById(R.id.pic_num);
        sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        scanButton = findViewById(R.id.btn_scan);
        scanButton.setOnClickListener(this);
    }

    /**
     * Stays null when the intent brings no paths, so every handler below checks it before asking
     * for the selection.
     */
    private ChildAdapter childAdapter;

    private void initData() {
        // key and isNetworkDisk are assigned only when their extras exist; otherwise key stays
        // null and isNetworkDisk stays false.
        if (getIntent().hasExtra(INTENT_KEY)) {
            key = getIntent().getStringExtra(INTENT_KEY);
        }
        if (getIntent().hasExtra(FLAG_ISNETWORKDISK)) {
            isNetworkDisk = getIntent().getBooleanExtra(FLAG_ISNETWORKDISK,true);
        }
        // Replaces the field's initial empty list with the extra, which may be null; the check
        // below then skips building the adapter.
        dataList = getIntent().getStringArrayListExtra("data");
        ArrayList<String> selectPicPathStrings = getIntent().getStringArrayListExtra("selectData");
        int selectednum = getIntent().getIntExtra("selectednum", 0);
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        if (dataList != null && dataList.size() > 0) {
            childAdapter = new ChildAdapter(this, dataList, selectednum,
                    picNumText);
            childAdapter.setIsNetworkDisk(isNetworkDisk);
            // Earlier picks are restored into the adapter only when there are some; selectednum is
            // passed separately as the starting count.
            if (selectPicPathStrings != null && selectPicPathStrings.size() > 0) {
                childAdapter.setSelectPicPathStrings(selectPicPathStrings);
                childAdapter.initSelectMap(selectPicPathStrings);
            }
            childGrid.setAdapter(childAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        // A result is set only when something is selected: two ticked paths give code 200 with
        // both in "backData". With none, the caller gets Android's default canceled result.
        ArrayList<String> selectPhotoPaths = childAdapter != null ? childAdapter.getSelectPhotoPaths() : null;
        if (selectPhotoPaths != null && selectPhotoPaths.size() > 0) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("backData", selectPhotoPaths);
            setResult(200, intent);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                ArrayList<String> selectPhotoPaths = childAdapter != null ? childAdapter.getSelectPhotoPaths() : new ArrayList<String>();
                // Walks from the end so that removing an entry never shifts paths that have not
                // been checked yet. Paths failing Utils.isValidPath are dropped before
                // returning.
                for (int i = selectPhotoPaths.size(); i > 0; i--) {
                    if (!Utils.isValidPath(selectPhotoPaths.get(i-1))) {
                        selectPhotoPaths.remove(i-1);
                    }
                }
                // The filtered list goes out twice: as the activity result for a
                // startActivityForResult caller and as an event for subscribers matching key.
                Intent intent = new Intent();

                intent.putStringArrayListExtra("pathList", selectPhotoPaths);
                setResult(Activity.RESULT_OK, intent);

                EventBus.getDefault().post(new PhotoAlbumEvent(key, selectPhotoPaths));

                finish();
                break;
            case R.id.btn_scan:
                List<String> path = childAdapter != null ? childAdapter.getSelectPhotoPaths() : null;
                if (path != null && path.size() > 0) {
                    // Each selected path is wrapped as a PreviewItem that carries only originPath,
                    // and the preview opens on the first one under request code 1003.
                    List<PreviewItem> items = new ArrayList<>();
                    for (String p : path
                            ) {
                        PreviewItem item = new PreviewItem();
                        item.originPath = p;
                        items.add(item);
                    }
                    Intent i = new Intent(this, ImPhotoScanActivity.class);
                    i.putExtra("mode", 1);
                    i.putExtra("items", (ArrayList) items);
                    i.putExtra("position", 0);
                    i.putExtra("_intent_key", this.key);
                    startActivityForResult(i, 1003);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            // Only the preview request is handled, and only on RESULT_OK; any other outcome leaves
            // this screen open with its selection unchanged.
            if (1003 == requestCode) {
                ArrayList<PreviewItem> items = data.getParcelableArrayListExtra("items");
                ArrayList<String> selectPhotoPaths = new ArrayList<String>();
                if (items != null && !items.isEmpty()) {
                    for (PreviewItem item : items
                            ) {
                        // Unticked items are dropped. A ticked item gives its filterPath when set,
                        // else its originPath, so an item with an empty filterPath and origin
                        // a.jpg yields a.jpg.
                        if (item.selected) {
                            String filterPath = item.filterPath;
                            selectPhotoPaths.add(TextUtils.isEmpty(filterPath) ? item.originPath : filterPath);
                        }
                    }
                }
                // The edited list closes this screen too, with RESULT_OK, but unlike the send
                // button no PhotoAlbumEvent is posted.
                Intent intent = new Intent();
                intent.putStringArrayListExtra("pathList", selectPhotoPaths);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }
}
