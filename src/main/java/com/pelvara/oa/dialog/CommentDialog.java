package com.pelvara.oa.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * The picture chooser of the comment and approval screens: a {@link PhotoChooseDialog} whose album
 * is always the app's multi-select album (request 3). (activity, picPath, count): count pictures
 * are already chosen ("selectednum"). (activity, picPath, type, key): the album posts its result
 * on the event bus under key ("_key") as well.
 */
public class CommentDialog extends PhotoChooseDialog {

    private final int selectedCount;
    private final String key;

    public CommentDialog(Activity activity, String picPath, int count) {
        super(activity, picPath, 1);
        this.selectedCount = count;
        this.key = null;
    }

    public CommentDialog(Activity activity, String picPath, int type, String key) {
        super(activity, picPath, 1);
        this.selectedCount = 0;
        this.key = key;
    }

    @Override
    protected Intent albumIntent() {
        Intent intent = super.albumIntent();
        intent.putExtra("selectednum", selectedCount);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("_key", key);
        }
        return intent;
    }
}
