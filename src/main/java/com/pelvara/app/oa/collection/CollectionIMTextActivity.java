/*
 * Shows the detail screen for a favorited chat text message. onCreate inflates the layout, looks
 * up the views, reads the CollectionModel from the "collection_model" intent extra, and binds the
 * creator's avatar, name, date and the message text, with links made clickable through
 * CommonFunc.linkify.
 */
package com.pelvara.app.oa.collection;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.collection.model.CollectionModel;
import com.pelvara.app.oa.core.util.CommonFunc;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.emoticon.EmoticonsTextView;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

public class CollectionIMTextActivity extends BaseActivity {

    private SimpleDraweeView avatarView;

    private TextView nameView;

    private TextView dateView;

    private EmoticonsTextView textView;

    /**
     * Null when the extra is missing. bindData then shows only an error toast and leaves the views
     * empty.
     */
    private CollectionModel collectionModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_layout_imtext_detail);
        initToolbar();
        // Views must be found and the model loaded before bindData, which uses both.
        initView();
        loadModel();
        bindData();
    }

    private void loadModel() {
        // Uses the same key as CollectionIMPictureActivity.INTENT_EXTRA_FLAG_COLLECTION_MODEL, but
        // written here as a literal.
        collectionModel = (CollectionModel) getIntent().getSerializableExtra("collection_model");
    }

    private void bindData() {
        if (collectionModel != null) {
            if (collectionModel.createdByIdInfo != null) {
                avatarView.setImageURI(ImageUtil.getImageUrl(collectionModel.createdByIdInfo.avatar,
                        ImageUtil.ImageType.IAMGAE_SMALL));
                nameView.setText(collectionModel.createdByIdInfo.fullname);
            } else {
                // A fixed bundled resource URI stands in for the avatar when there is no creator
                // info.
                avatarView.setImageURI(Uri.parse("res:///2131232536"));
                nameView.setText("");
            }
            // An empty or null createdAt leaves the date view as the layout defines it.
            if (!TextUtils.isEmpty(collectionModel.createdAt))
                dateView.setText(DateUtils.formatDate(collectionModel.createdAt));

            // The text view is left unset when msgObject is missing or its text is empty. linkify
            // is called after setText, so it sees the message just bound.
            if (collectionModel.msgObject != null && !TextUtils.isEmpty(collectionModel.msgObject.text)) {
                textView.setText(collectionModel.msgObject.text);
                CommonFunc.linkify(textView,this);
            }
        } else {
            Toast.makeText(this, "数据解析出错", Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        avatarView = findViewById(R.id.avatar_collection_detail);
        nameView = findViewById(R.id.createrName_collection_detail);
        dateView = findViewById(R.id.date_collection_detail);
        textView =findViewById(R.id.message_collection_detail);
        setTitle("详情");
    }

}
