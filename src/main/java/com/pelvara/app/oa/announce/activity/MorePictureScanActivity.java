/*
 * Shows a read-only list of images passed as ImageInfo objects in the "info" extra, labels it with
 * the image count, and opens the image preview at the tapped position. The thumbnail URLs
 * collected in initData feed both the list and the preview.
 */
package com.pelvara.app.oa.announce.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.AttachmentView.ImageInfo;
import com.pelvara.design.widget.DeleteableListView.DeleteableListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MorePictureScanActivity extends BaseActivity {
    private List<String> imagePaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_pic);
        initToolbar();
        setTitle("图片");
        initData();
        initView();
    }

    private void initData() {
        Serializable object = getIntent().getSerializableExtra("info");
        // An extra that is not a List, and any entry that is not ImageInfo, are skipped, so the
        // screen can show zero images.
        if (object instanceof List) {
            for (Object temp : (List)object) {
                if (temp instanceof ImageInfo) {
                    imagePaths.add(((ImageInfo) temp).getThumbnailUrl());
                }
            }
        }
    }

    private void initView() {
        TextView imageNum = findViewById(R.id.image_num);
        int size = imagePaths.size();
        imageNum.setText(String.format("共%s张",size));
        DeleteableListView listView = findViewById(R.id.image_list);
        // With the add tile removed and add and delete modes off, the list only displays images,
        // and Integer.MAX_VALUE means no image count hits the limit.
        listView.removeAddImage();
        listView.setAddMode(false);
        listView.setDeleteMode(false);
        listView.setShowPicBorder(true);
        listView.setMaxImageNum(Integer.MAX_VALUE);
        listView.addImageView(imagePaths,null);
        listView.setImageListener(new DeleteableListView.ImageListener() {
            @Override
            public void onImageClick(View v, int position) {
                // position indexes imagePaths, which holds the same items in the same order as the
                // list was given.
                ScanImagesActivity.ActionForPreview(MorePictureScanActivity.this, imagePaths, position);
            }
        });
    }
}
