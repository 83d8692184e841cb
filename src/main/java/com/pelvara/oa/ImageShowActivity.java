/*
 * Shows the image from the "image_url" extra in a PhotoView through the shared ImageLoader and
 * displayOptions, then attaches an ImageAttacher with a tap listener.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;

import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.uicomp.widget.photoview.PhotoView;
import com.pelvara.uicomp.widget.photoview.ImageAttacher;

public class ImageShowActivity extends com.pelvara.oa.BaseActivity {

    private ImageAttacher photoViewAttacher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_image);
        PhotoView iv_image = findViewById(R.id.iv_image);
        Intent intent = getIntent();
        String bgImage = intent.getStringExtra("image_url");
        ImageLoader.getInstance().displayImage(bgImage, iv_image, displayOptions);
        // Kept in a field so the attacher stays referenced for the activity's lifetime.
        photoViewAttacher = new ImageAttacher(iv_image);
        // 设置单击事件监听器
        photoViewAttacher.setPhotoTapListener(new PhotoTapListener(this));
    }

}
