/*
 * Shows a ViewPager of the images passed in the "items" extra and lets the user toggle which ones
 * are selected, returning the selected ones when the send button is pressed. selectedMap holds one
 * flag per page position, all set at start, and selectedCount, shown in the counter text, moves
 * with each toggle. The next_step toolbar item toggles the flag of currentPosition, and menuState
 * records which icon to show. Each change is followed by invalidateOptionsMenu so that
 * onPrepareOptionsMenu applies it. finishWithResult walks the items in order, keeps the flagged
 * ones and also posts their original paths on EventBus when an album key was passed.
 */
package com.pelvara.app.oa.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.PhotoAlbumEvent;
import com.pelvara.app.oa.photo.adapter.PreviewAdapter;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 预览图片
 */
public class ImPhotoScanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts at the number of items and moves by one on each toggle.
     */
    private int selectedCount;
    private String albumKey;
    private int currentPosition;
    /**
     * 0 hides the next_step item, 1 shows the selected icon and 2 the unselected icon.
     */
    private int menuState = 0;

    public static final String INTENT_KEY = "_intent_key";
    public static final int FLAG_OK = 0;
    public static final int MODE_SELECT = 0;
    public static final int MODE_DEL = 1;
    private int mode = 0;
    private TextView picNumText;
    private ArrayList<PreviewAdapter.PreviewItem> photoItems;
    private View sendButton;
    /**
     * Missing keys read as false, so a position that was never put counts as unselected.
     */
    private SparseBooleanArray selectedMap = new SparseBooleanArray();
    private ViewPager viewPager;
    private PreviewAdapter previewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_photoscan_layout);
        initToolbar();
        initViews();
        initData();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menuState == 1) {
            menu.findItem(R.id.next_step).setIcon(R.drawable.contacts_icon_select_pressed);
        } else if (menuState == 2) {
            menu.findItem(R.id.next_step).setIcon(R.drawable.contacts_icon_select_normal);
        } else if (menuState == 0) {
            menu.findItem(R.id.next_step).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            // Example: with 5 items all selected, toggling on page 2 sets its flag to false, the
            // count to 4 and menuState to 2; toggling again restores all three.
            if (selectedMap.get(currentPosition)) {
                selectedMap.put(currentPosition, false);
                --selectedCount;
                picNumText.setText("" + selectedCount);
                menuState = 2;
            } else {
                selectedMap.put(currentPosition, true);
                ++selectedCount;
                picNumText.setText("" + selectedCount);
                menuState = 1;
            }
            invalidateOptionsMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        picNumText = findViewById(R.id.pic_num);
        viewPager = findViewById(R.id.vPager);
        sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
    }

    private void initData() {
        viewPager.setOffscreenPageLimit(1);
        previewAdapter = new PreviewAdapter(this);
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);
        if (intent.hasExtra(INTENT_KEY)) {
            albumKey = intent.getStringExtra(INTENT_KEY);
        }
        int position = intent.getIntExtra("position", 0);
        // May be null; every later use checks for that and treats it as zero items.
        photoItems = intent.getParcelableArrayListExtra("items");

        selectedCount = photoItems == null? 0 : photoItems.size();
        picNumText.setText(photoItems == null ? "0" : photoItems.size() + "");
        previewAdapter.setItems(photoItems);
        viewPager.setAdapter(previewAdapter);
        if (photoItems != null) { // 设置默认全选
            for (int i = 0; i < photoItems.size(); i++) {
                selectedMap.put(i, true);
            }
        }
        // A position outside the pages is ignored, which leaves the pager and currentPosition at
        // 0.
        if (position >= 0 && position < previewAdapter.getCount()) {
            viewPager.setCurrentItem(position);
            currentPosition = position;
        }
        // Registered after the first setCurrentItem, so it does not fire for the starting page;
        // the title and menuState for that page are set below instead. On each later page change
        // it sets menuState to 1 or 2 from that page's flag, whatever the mode.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                setTitle((position + 1) + "/" + (previewAdapter.getItems() != null? previewAdapter.getItems().size() : 0));
                if (selectedMap.get(position)) {
                    menuState = 1;
                } else {
                    menuState = 2;
                }
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (mode == MODE_DEL) {
            // Example: starting at position 2 of 5 items gives the title "3/5".
            setTitle((viewPager.getCurrentItem() + 1) + "/" + (photoItems != null ? photoItems.size() : 0));
            menuState = 1;
        } else {
            setTitle(R.string.preview_title);
            menuState = 0;
        }
        invalidateOptionsMenu();
    }

    private void finishWithResult(int flag) {
        // selected and paths are built in page order, so they line up index for index.
        ArrayList<PreviewAdapter.PreviewItem> selected = new ArrayList<PreviewAdapter.PreviewItem>();
        List<String> paths = new ArrayList<String>();
        if (photoItems != null) {
            int size = photoItems.size();
            for (int i = 0; i < size; i++) {
                if (selectedMap.get(i)) {
                    selected.add(photoItems.get(i));
                    paths.add(photoItems.get(i).originPath);
                }
            }
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("items", selected);
        // The event is posted only when the caller passed an album key under INTENT_KEY.
        if (albumKey != null) {
            EventBus.getDefault().post(new PhotoAlbumEvent(albumKey, paths));
        }
        intent.putExtra("flag", flag); // 0表示Ok
        // The result is always RESULT_OK; an empty selection gives an empty "items" list.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                finishWithResult(FLAG_OK);
                break;

            default:
                break;
        }

    }

}
