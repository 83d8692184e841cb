/*
 * Shows image URLs in a ViewPager with a page counter, and optionally a delete button and an
 * original-image checkbox. Every entry point ends in the eleven-argument ActionStart, which writes
 * intent extras. onCreate reads these back, builds the ScanImageAdapter and moves to the start
 * page. The adapter's URL list is shared state: deleteCurrent edits it in place, and finish posts
 * it in a PreviewEvent when there is a key and either a delete happened or the checkbox is shown.
 * Saving goes through checkStoragePermission, which asks for write access when it is missing and
 * saves after a grant.
 */
package com.pelvara.app.oa.file.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.adapter.ScanImageAdapter;
import com.pelvara.app.oa.file.model.FileSource;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.AttachmentView.ImageInfo;
import com.lanritor.file.event.PreviewEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 图片预览：左右滑动查看，长按或右上角按钮弹出转发、保存等操作。
 * 删除模式下可删除图片，关闭时以 PreviewEvent 把剩下的图片交回 key 对应的界面。
 */
public class ScanImagesActivity extends BaseActivity {
    private static final String EXTRA_URLS = "image_url_list";
    private static final String EXTRA_POSITION = "initPosition";
    private static final String EXTRA_SOURCE = "file_source";
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_KEY = "key";
    private static final String EXTRA_DELETE = "show_delete";
    private static final String EXTRA_SHOW_ORIGIN = "show_origin";
    private static final String EXTRA_ORIGIN = "is_origin";
    /**
     * Base of the permission request code. The caller's requestCode is added to it, so requestCode
     * 3 gives 103, and any result code at or above 100 counts as a storage request.
     */
    private static final int RC_STORAGE = 100;

    private ScanImageAdapter adapter;
    private ViewPager viewPager;
    private TextView indexText;
    private CheckBox originCheck;
    /**
     * Never null after onCreate, because an absent extra becomes an empty list.
     */
    private ArrayList<String> urls;
    /**
     * Receiver of the PreviewEvent; without a key, finish posts nothing.
     */
    private String key;
    /**
     * Set by the first delete so that finish reports the changed list.
     */
    private boolean deleted;

    public static void ActionForPreview(Context context, String url) {
        ActionForPreview(context, Collections.singletonList(url), 0);
    }

    public static void ActionForPreview(Context context, List<String> urls) {
        ActionForPreview(context, urls, 0);
    }

    public static void ActionForPreview(Context context, List<String> urls, int position) {
        ActionForPreview(context, urls, position, FileSource.NORMAL);
    }

    public static void ActionForPreview(Context context, List<String> urls, int position, FileSource source) {
        ActionStart(context, urls, null, position, 1, null, source, false, false, false, false);
    }

    public static void ActionForPreviewWithFileSource(Context context, String url, FileSource source) {
        ActionForPreview(context, Collections.singletonList(url), 0, source);
    }

    public static void ActionForPreviewWithFileSource(Context context, List<String> urls, int position, FileSource source) {
        ActionForPreview(context, urls, position, source);
    }

    /**
     * 删除模式，key 为 PreviewEvent 的接收方；showOrigin 时显示"原图"选项，isOrigin 为其初始状态
     */
    public static void ActionForDelete(Context context, ArrayList<String> urls, int position, String key, boolean showOrigin, boolean isOrigin) {
        // Mode 2 disables the adapter's actions. The delete button is shown, and the source is
        // always NORMAL.
        ActionStart(context, urls, null, position, 2, key, FileSource.NORMAL, true, false, showOrigin, isOrigin);
    }

    public static void ActionStart(Context context, List<String> urls, List<ImageInfo> infoList, int currentIndex, int mode,
                                   String targetId, FileSource source, boolean showDelete, boolean canPrint) {
        ActionStart(context, urls, infoList, currentIndex, mode, targetId, source, showDelete, canPrint, false, false);
    }

    /**
     * mode 2 为编辑中的图片（尚未发送），不提供转发、保存等操作；infoList 为缩略图位置，
     * canPrint 为打印入口，此页面均未使用
     */
    public static void ActionStart(Context context, List<String> urls, List<ImageInfo> infoList, int currentIndex, int mode,
                                   String targetId, FileSource source, boolean showDelete, boolean canPrint,
                                   boolean showOrigin, boolean isOrigin) {
        // A null or empty list starts no activity at all.
        if (urls == null || urls.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ScanImagesActivity.class);
        // Copied into an ArrayList because the extra needs that type; a singletonList would not
        // fit.
        intent.putStringArrayListExtra(EXTRA_URLS, new ArrayList<>(urls));
        intent.putExtra(EXTRA_POSITION, Math.max(0, currentIndex));
        // Stored by enum name, and onCreate rebuilds it with valueOf. A null source is stored as
        // NORMAL.
        intent.putExtra(EXTRA_SOURCE, (source == null ? FileSource.NORMAL : source).name());
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_KEY, targetId);
        intent.putExtra(EXTRA_DELETE, showDelete);
        intent.putExtra(EXTRA_SHOW_ORIGIN, showOrigin);
        intent.putExtra(EXTRA_ORIGIN, isOrigin);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_images);
        Intent intent = getIntent();
        urls = intent.getStringArrayListExtra(EXTRA_URLS);
        if (urls == null) {
            urls = new ArrayList<>();
        }
        key = intent.getStringExtra(EXTRA_KEY);
        FileSource source = FileSource.valueOf(intent.getStringExtra(EXTRA_SOURCE));

        viewPager = findViewById(R.id.viewPager);
        indexText = findViewById(R.id.indexText);
        originCheck = findViewById(R.id.origin_check);
        originCheck.setVisibility(intent.getBooleanExtra(EXTRA_SHOW_ORIGIN, false) ? View.VISIBLE : View.GONE);
        originCheck.setChecked(intent.getBooleanExtra(EXTRA_ORIGIN, false));

        View deleteView = findViewById(R.id.image_delete);
        deleteView.setVisibility(intent.getBooleanExtra(EXTRA_DELETE, false) ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });

        adapter = new ScanImageAdapter(this, urls, source);
        adapter.setSourceType(source);
        adapter.setDisabled(intent.getIntExtra(EXTRA_MODE, 1) == 2);
        adapter.setImageClickListener(new ScanImageAdapter.ImageClickListener() {
            @Override
            public void onImageTapped() {
                finish();
            }
        });
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.setCurrentPosition(position);
                updateIndex();
            }
        });
        int position = Math.min(intent.getIntExtra(EXTRA_POSITION, 0), Math.max(0, adapter.getCount() - 1));
        adapter.setCurrentPosition(position);
        viewPager.setCurrentItem(position);
        updateIndex();
    }

    private void updateIndex() {
        int count = adapter.getCount();
        // For a single image the counter is hidden but keeps its space, because it uses INVISIBLE
        // rather than GONE. Example: the second of four images shows 2/4.
        indexText.setVisibility(count > 1 ? View.VISIBLE : View.INVISIBLE);
        indexText.setText((viewPager.getCurrentItem() + 1) + "/" + count);
    }

    /**
     * Removes the visible image from the adapter's list. Removing the last image closes the
     * screen; otherwise the pager stays on the same index, or moves to the new last one.
     */
    private void deleteCurrent() {
        List<String> images = adapter.getImageUrls();
        int position = viewPager.getCurrentItem();
        if (position < 0 || position >= images.size()) {
            return;
        }
        images.remove(position);
        // Set before the empty check, so that the finish below still reports the now-empty list.
        deleted = true;
        if (images.isEmpty()) {
            finish();
            return;
        }
        adapter.notifyDataSetChanged();
        // Example: deleting index 2 of 3 images leaves 2, so the pager moves to index 1. Deleting
        // index 0 stays at 0.
        int current = Math.min(position, images.size() - 1);
        adapter.setCurrentPosition(current);
        viewPager.setCurrentItem(current, false);
        updateIndex();
    }

    /**
     * Saves at once when write access is already held. Otherwise it asks for access with
     * RC_STORAGE plus requestCode, and onRequestPermissionsResult saves after a grant.
     */
    public void checkStoragePermission(int requestCode) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            adapter.saveToLocal();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_STORAGE + requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any code from RC_STORAGE upward is taken as a storage request. Only the first result is
        // checked, which matches the single permission asked for. A denial does nothing.
        if (requestCode >= RC_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            adapter.saveToLocal();
        }
    }

    @Override
    public void finish() {
        // Posts only when there is a receiver and something to report: a deletion, or an
        // original-image choice the user could change. The receiver gets a copy of the list.
        if (!TextUtils.isEmpty(key) && (deleted || originCheck.getVisibility() == View.VISIBLE)) {
            EventBus.getDefault().post(new PreviewEvent(key, new ArrayList<>(adapter.getImageUrls()), originCheck.isChecked()));
        }
        super.finish();
    }
}
