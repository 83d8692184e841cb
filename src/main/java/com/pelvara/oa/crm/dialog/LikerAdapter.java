/*
 * Feeds a grid of users, each with an avatar and full name, for LikesDialog, using the avatar and
 * image display options it inherits. setLikers must run before the grid asks for its count, since
 * the list is read without a null check; LikesDialog.showLikers does this before setting the
 * adapter. A null entry in the list becomes a placeholder cell with a no-likers label.
 */
package com.pelvara.oa.crm.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.adapter.ImageListCacheAdapter;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.util.ImageNameHelper;

import java.util.List;

public class LikerAdapter extends ImageListCacheAdapter {

    final LikesDialog likesDialog;

    Activity mContext;

    List<User> mLikers;

    public LikerAdapter(LikesDialog likesDialog, Activity context) {
        super(context);
        this.likesDialog = likesDialog;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mLikers.size();
    }

    @Override
    public Object getItem(int position) {
        return mLikers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setLikers(List<User> likers) {
        // Keeps the caller's list as given, with no copy and no change notification.
        mLikers = likers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LikerViewHolder holder;
        if (convertView == null) {
            holder = new LikerViewHolder(likesDialog);
            convertView = mContext.getLayoutInflater().inflate(R.layout.item_user_avatar, null);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.item_user_avatar_view);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_user_avatar_name_view);
            convertView.setTag(holder);
        } else {
            holder = (LikerViewHolder) convertView.getTag();
        }

        User user = mLikers.get(position);
        if (user != null) {
            // The avatar address gets the small-size suffix before loading.
            ImageLoader.getInstance().displayImage(ImageNameHelper.appendSizeSuffix(user.getAvatar(), ImageNameHelper.ImageType.IAMGAE_SMALL), holder.avatarView, mAvatarDisplayOptions);

            holder.nameView.setText(user.getFullname());

            holder.avatarView.setOnClickListener(new AvatarClickListener(this, user));
        } else {
            // A null user gets an image built from an empty name with the plain image options, and
            // its tap goes to a listener that holds no user.
            ImageLoader.getInstance().displayImage(ImageNameHelper.appendSizeSuffix("", ImageNameHelper.ImageType.IAMGAE_SMALL), holder.avatarView, mImageDisplayOptions);

            holder.nameView.setText(R.string.crm_customer_dialog_no_likers);

            holder.avatarView.setOnClickListener(new EmptyAvatarClickListener(this));
        }

        return convertView;
    }
}
