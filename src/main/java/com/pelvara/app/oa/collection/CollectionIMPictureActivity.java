/*
 * Shows the detail screen for a favorited chat picture. onCreate inflates the layout, finds the
 * views, reads the CollectionModel passed as a serializable intent extra, and then fills in the
 * creator's avatar, name, date and the picture. The picture is loaded through a Fresco controller.
 * Its listener widens the view to the screen's usable width and sets the aspect ratio from the
 * decoded image size. Tapping the picture passes its URL to ScanImagesActivity for a full-screen
 * preview. bindData and previewPicture both read collectionModel, so loadModel must run before
 * either of them.
 */
package com.pelvara.app.oa.collection;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.collection.model.CollectionModel;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.app.oa.file.model.FileSource;

import java.util.ArrayList;

public class CollectionIMPictureActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 收藏模块
     */
    public static final String INTENT_EXTRA_FLAG_COLLECTION_MODEL = "collection_model";

    private SimpleDraweeView avatarView;

    private TextView nameView;

    private TextView dateView;

    private SimpleDraweeView pictureView;

    /**
     * Null when the intent lacks the extra. bindData then only shows an error toast, and
     * previewPicture does nothing.
     */
    private CollectionModel collectionModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_layout_im_picture_detail);
        initToolbar();
        // initView must run before bindData, which writes into the views it looks up. loadModel
        // must also run before bindData, which reads the model.
        initView();
        loadModel();
        bindData();
    }

    private void loadModel() {
        collectionModel = (CollectionModel) getIntent().getSerializableExtra(INTENT_EXTRA_FLAG_COLLECTION_MODEL);
    }

    private void bindData() {
        if (collectionModel != null) {
            if (collectionModel.createdByIdInfo != null) {
                avatarView.setImageURI(ImageUtil.getImageUrl(collectionModel.createdByIdInfo.avatar,
                        ImageUtil.ImageType.IAMGAE_SMALL));
                nameView.setText(collectionModel.createdByIdInfo.fullname);
            } else {
                // Without creator info, a fixed bundled resource URI is shown as the avatar and
                // the name is cleared.
                avatarView.setImageURI(Uri.parse("res:///2131232536"));
                nameView.setText("");
            }
            // The date view is left untouched when createdAt is null or empty.
            if (!TextUtils.isEmpty(collectionModel.createdAt))
                dateView.setText(DateUtils.formatDate(collectionModel.createdAt));
            BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                          @Nullable Animatable anim) {
                if (imageInfo == null) {
                    return;
                }
                // The cast assumes the parent gives this view margin layout params. Any other
                // params type throws ClassCastException.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) pictureView.getLayoutParams();
                // Example: a 1080 px screen with 24 px margins on each side gives a width of 1032.
                // An 800×600 image gives a ratio of about 1.333, so the drawee's height follows as
                // about 774 px.
                int maxWidth = Utils.getScreenWidth(CollectionIMPictureActivity.this) - layoutParams.leftMargin - layoutParams.rightMargin;
                float ratio = ((float) imageInfo.getWidth()) / imageInfo.getHeight();
                layoutParams.width = maxWidth;
                pictureView.setAspectRatio(ratio);
                }
                @Override
                public void onFailure(String id, Throwable throwable) {
                }
                @Override
                public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                }
            };
            // Falls back to a bundled resource URI when msgObject is null or its url is empty, so
            // a controller is always built.
            String urlPic = !(collectionModel.msgObject != null && !TextUtils.isEmpty(collectionModel.msgObject.url)) ?
                    "res:///2131231719" : collectionModel.msgObject.url;
            // setAutoPlayAnimations makes animated images, such as GIFs, start playing as soon as
            // they load.
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(urlPic))
                    .setAutoPlayAnimations(true)
                    .setControllerListener(listener)
                    .build();
            pictureView.setController(draweeController);
        } else {
            Toast.makeText(this, "数据解析出错", Toast.LENGTH_SHORT).show();
        }
    }

    private void previewPicture() {
        // No preview opens when the model, its msgObject or its url is missing. The fallback image
        // that bindData shows is never previewed.
        if (collectionModel==null || collectionModel.msgObject == null)
            return;
        String url = collectionModel.msgObject.url;
        if (!TextUtils.isEmpty(url)) {
            ArrayList<String> listImg = new ArrayList<>();
            listImg.add(url);
            // The preview receives a one-item list with start index 0, tagged with the COLLECTION
            // file source.
            ScanImagesActivity.ActionForPreviewWithFileSource(this, listImg, 0, FileSource.COLLECTION);
        }
    }

    private void initView() {
        avatarView = findViewById(R.id.avatar_collection_detail);
        nameView = findViewById(R.id.createrName_collection_detail);
        dateView = findViewById(R.id.date_collection_detail);
        pictureView = findViewById(R.id.collection_picture);
        pictureView.setOnClickListener(this);
        setTitle("详情");
    }

    @Override
    public void onClick(View v) {
        // Only the picture view registers this listener, so any other id falls through and does
        // nothing.
        switch (v.getId()){
            case R.id.collection_picture:
                previewPicture();
                break;
        }
    }
}
