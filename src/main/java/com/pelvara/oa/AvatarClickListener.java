/*
 * One listener class serves three screens. The constructor used decides which activity field is
 * set, and onClick checks those fields in a fixed order, so at most one branch runs per tap.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.util.PhotoEditorView;

/**
 * A tap on an avatar: on UserContactDetailActivity the picture is shown large; on
 * PostDetailActivity the author's card opens (nothing when unknown); on MeDetailAcitvity the user
 * chooses a new picture.
 */
class AvatarClickListener implements View.OnClickListener {
    private UserContactDetailActivity contactActivity;
    private PostDetailActivity postActivity;
    private User author;
    private MeDetailAcitvity meActivity;
    private PhotoEditorView photoEditor;

    AvatarClickListener(UserContactDetailActivity activity) {
        this.contactActivity = activity;
    }

    AvatarClickListener(PostDetailActivity activity, User author) {
        this.postActivity = activity;
        this.author = author;
    }

    AvatarClickListener(MeDetailAcitvity activity, PhotoEditorView photoEditor) {
        this.meActivity = activity;
        this.photoEditor = photoEditor;
    }

    @Override
    public void onClick(View v) {
        if (contactActivity != null) {
            // The contact is read from the activity at click time; with no user or an empty avatar
            // url, nothing opens.
            User user = contactActivity.user;
            if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
                Intent intent = new Intent(contactActivity, ImageShowActivity.class);
                intent.putExtra("image_url", user.getAvatar());
                contactActivity.startActivity(intent);
            }
        } else if (postActivity != null) {
            if (author != null) {
                // The author object itself goes into the intent, so User must be a type an Intent
                // extra can carry.
                Intent intent = new Intent(postActivity, UserContactDetailActivity.class);
                intent.putExtra("user", author);
                postActivity.startActivity(intent);
            }
        } else if (meActivity != null && photoEditor != null) {
            photoEditor.showEditor();
        }
    }
}
