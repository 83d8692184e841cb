/*
 * Reply screen for follow-up record comments, reusing CommentActivity's screen and replacing only
 * the submit step. getIntent builds the parent intent with the fixed flag 407 and retargets it at
 * this class. getApi builds a Comment from inherited fields and sends it through
 * FollowupApiController. On success it posts OnCrmCommentChangeEvent, sets RESULT_OK and finishes,
 * while an error only dismisses the dialog and shows a toast.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.crm.controller.FollowupApiController;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.lib.sdk.net.http.RequestBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CreateFollowRecordCommentActivity extends CommentActivity {
    public static Intent getIntent(Context context, Comment comment, String who) {
        Intent intent = getIntent(context, comment, who, 407);
        intent.setClass(context, CreateFollowRecordCommentActivity.class);
        return intent;
    }

    @Override
    protected RequestBuilder getApi() {
        Comment content = new Comment();
        content.objectId = objectId;
        content.objectType = String.valueOf(commentFlag);
        // comment is the comment being replied to; when it is null, no reply target or addressee
        // is set.
        if (comment != null) {
            content.replyToIdInfo = comment.createdByIdInfo;
            content.commentToId = comment.id;
        }
        content.content = commentEditText.getText().toString();
        content.attachments = (ArrayList) delegate.getAttachments();
        content.newAttachments = (ArrayList) delegate.getNewAttachments();

        showDialog();
        FollowupApiController.createComment(this, content, new CrmApiCallback() {
            @Override
            public void onError(String error) {
                dismissDialog();
                Toast.makeText(CreateFollowRecordCommentActivity.this, error,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... result) {
                dismissDialog();
                Toast.makeText(CreateFollowRecordCommentActivity.this, "回复成功",
                        Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new OnCrmCommentChangeEvent());
                setResult(RESULT_OK, null);
                finish();
            }
        });
        return null;
    }
}
