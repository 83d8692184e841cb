/*
 * Crops one image. The file path from the "path" extra is loaded into an ImageCropView built on
 * the first child of the ViewFlipper and sized to the screen. The toolbar item calls applyCrop,
 * the right button saves the cropped bitmap through ImageSaver and returns its path under "path"
 * with RESULT_OK, and the left button and Back return RESULT_CANCELED. Every handler switches on
 * state, which loadIntentData sets to 0, and only case 0 does anything.
 */
package com.pelvara.app.oa.photo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.photo.ImageSaver;
import com.pelvara.app.oa.photo.view.ImageCropView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.Utils;

public class ImageFactoryActivity extends BaseActivity {

    public static final String TYPE = "type";
    public static final String CROP = "crop";

    private ViewFlipper viewFlipper;
    private Button leftButton;
    private Button rightButton;
    private ImageCropView cropView;
    private String sourcePath;
    private String resultPath;
    /**
     * Set to 0 in loadIntentData; the buttons, Back and updateCropView act only when it is 0.
     */
    private int state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagefactory);
        initToolbar();
        initViews();
        initListeners();
        loadIntentData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        menu.findItem(R.id.next_step).setIcon(R.drawable.ic_rotation);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ignored until the crop view exists, and loadIntentData creates it during onCreate.
        if (item.getItemId() == R.id.next_step && cropView != null) {
            cropView.applyCrop();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {

        setTitle(getResources().getString(R.string.crop));
        viewFlipper = findViewById(R.id.imagefactory_vf_viewflipper);
        leftButton = findViewById(R.id.imagefactory_btn_left);
        rightButton = findViewById(R.id.imagefactory_btn_right);
    }

    private void initListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case 0:
                        setResult(RESULT_CANCELED);
                        finish();
                        break;
                    default:
                        break;
                }

            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case 0:
                        // Saves the cropped bitmap and replaces resultPath with the path returned
                        // by ImageSaver.save.
                        resultPath = ImageSaver.save(cropView.getCroppedBitmap());
                        Intent intent = new Intent();
                        intent.putExtra("path", resultPath);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back does nothing for any state other than 0.
        switch (state) {
            case 0:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    private void loadIntentData() {
        sourcePath = getIntent().getStringExtra("path");
        // Until a crop is confirmed, resultPath is the source path.
        resultPath = sourcePath;
        state = 0;
        updateCropView();
    }

    private void updateCropView() {
        switch (state) {
            case 0:
                // Created once and reused, so later calls only reload the image and reset the
                // button labels.
                if (cropView == null) cropView = new ImageCropView(this, viewFlipper
                        .getChildAt(0));
                // Screen width and height are cast to int to bound the loaded image.
                cropView.setImage(sourcePath, (int) Utils.getScreenWidth((Context) this),
                        (int) Utils.getScreenHeight((Context) this));
                leftButton.setText(getResources().getString(R.string.crop_cancel));
                rightButton.setText(getResources().getString(R.string.crop_okey));
                break;
        }
    }

}
