/*
 * Subclasses give the cursor column names for time and author, since these differ between centres,
 * while title and content come from fixed columns. The adapter starts with no cursor. Each bind
 * looks the author up in the local user store by id.
 */
package com.pelvara.oa.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.adapter.AdapterCursor;
import com.pelvara.oa.sdk.adapter.PageCursorAdapter;
import com.pelvara.oa.util.ScreenTextUtils;

/**
 * Rows of the announcement, approval, report and task centres: the author's avatar, the title,
 * the content and the time, read from the named columns of the centre's cursor.
 */
abstract class CenterListAdapter extends PageCursorAdapter {

    private final LayoutInflater inflater;
    private final String timeColumn;
    private final String authorColumn;

    CenterListAdapter(Context context, String timeColumn, String authorColumn) {
        super(context, null, false);
        this.inflater = LayoutInflater.from(context);
        this.timeColumn = timeColumn;
        this.authorColumn = authorColumn;
    }

    @Override
    public View newView(Context context, AdapterCursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_notification_center, parent, false);
        // The shared row layout has a count badge these lists do not use, so it is hidden once,
        // when the row is created.
        view.findViewById(R.id.tv_count).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void bindView(View view, Context context, AdapterCursor cursor) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(column(cursor, "title"));
        ((TextView) view.findViewById(R.id.tv_content)).setText(column(cursor, "content"));
        ((TextView) view.findViewById(R.id.tv_date)).setText(ScreenTextUtils.formatTime(column(cursor, timeColumn)));
        ImageView icon = view.findViewById(R.id.iv_icon);
        String authorId = column(cursor, authorColumn);
        User author = TextUtils.isEmpty(authorId) ? null : UserModel.getInstance(context).queryUserByUserId(authorId);
        if (author != null && !TextUtils.isEmpty(author.getAvatar())) {
            // "/small" is appended to the avatar address to load a smaller image. An empty author
            // id, an unknown user or a user without an avatar gets the default avatar.
            com.pelvara.oa.sdk.image.loader.ImageLoader.getInstance().displayImage(author.getAvatar() + "/small", icon);
        } else {
            icon.setImageResource(R.drawable.default_avatar);
        }
    }

    /**
     * Returns null instead of failing when the cursor lacks the column.
     */
    static String column(AdapterCursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 ? null : cursor.getString(index);
    }
}
