package com.pelvara.oa.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvara.oa.ScanImagesActivity;
import com.pelvara.oa.model.CrmModel.CrmCommentModel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Opens the comma-separated pictures of a comment in the image viewer at one picture.
 */
final class CommentPictures {

    private CommentPictures() {
    }

    static Intent viewerIntent(Context context, CrmCommentModel comment, int index) {
        ArrayList<String> urls = new ArrayList<String>(Arrays.asList(comment.getAttachment().split(",")));
        Intent intent = new Intent(context, ScanImagesActivity.class);
        intent.putExtra("image_url_list", urls);
        intent.putExtra("initPosition", index);
        return intent;
    }

    /** For follow-up records, whose screen reloads the record on request 4115. */
    static void open(Context context, CrmCommentModel comment, int index) {
        ((Activity) context).startActivityForResult(viewerIntent(context, comment, index), 4115);
    }

    static void show(Context context, CrmCommentModel comment, int index) {
        context.startActivity(viewerIntent(context, comment, index));
    }
}
