package com.pelvara.oa.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvara.oa.ScanImagesActivity;
import com.pelvara.oa.model.CrmModel.CrmCommentModel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Opens the comma-separated pictures of a follow-up record in the image viewer (request 4115).
 */
final class CommentPictures {

    private CommentPictures() {
    }

    static void open(Context context, CrmCommentModel comment, int index) {
        ArrayList<String> urls = new ArrayList<String>(Arrays.asList(comment.getAttachment().split(",")));
        Intent intent = new Intent(context, ScanImagesActivity.class);
        intent.putExtra("image_url_list", urls);
        intent.putExtra("initPosition", index);
        ((Activity) context).startActivityForResult(intent, 4115);
    }
}
