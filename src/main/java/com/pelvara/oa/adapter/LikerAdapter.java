/*
 * Lists the users who liked something, each as an avatar and a name. A liker carries only a
 * creator id, which getView resolves to a User through UserModel on every bind. When no user is
 * found, the row falls back to an empty avatar address, an empty name and a click listener given a
 * null user. Rows are recycled through a holder stored in the view tag.
 */
package com.pelvara.oa.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.BasicDetailModel$Liker;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.util.ImageNameHelper;
import com.pelvara.oa.util.ImageNameHelper.ImageType;

import java.util.List;

public class LikerAdapter extends ImageListCacheAdapter {
	
	Activity mContext;
	List<BasicDetailModel$Liker> mLikers;

	public LikerAdapter(Activity context) {
		super(context);
		mContext = context;
	}

	/**
	 * setLikers must have been called with a non-null list before the list asks for a count.
	 */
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

	public void setLikers(List<BasicDetailModel$Liker> likers) {
		mLikers = likers;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LikerViewHolder holder = null;
		BasicDetailModel$Liker liker = mLikers.get(position);
		// New rows inflate the layout and store their holder in the tag; recycled rows reuse that
		// holder.
		if (convertView == null) {
			holder = new LikerViewHolder();
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.notification_like_info_item, null);
			holder.avatarView = (ImageView) convertView.findViewById(2131428540);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (LikerViewHolder)convertView.getTag();
		}
		// The lookup runs on every bind, recycled rows included, so a changed user record shows on
		// the next redraw.
		User user = UserModel.getInstance(mContext).queryUserByUserId(liker.createdById);
		if (user != null) {
			// A known user gets the small size of their avatar, drawn with the inherited avatar
			// options.
			ImageLoader.getInstance().displayImage(
					ImageNameHelper.appendSizeSuffix(user.getAvatar(), ImageType.IAMGAE_SMALL), holder.avatarView,
					mAvatarDisplayOptions);
			holder.nameView.setText(user.getFullname());
			holder.avatarView.setOnClickListener(new LikerAvatarClickListener(this, user));
		} else {
			// The empty address goes through the same size suffixing, but it uses the inherited
			// general image options instead of the avatar ones.
			ImageLoader.getInstance().displayImage(
					ImageNameHelper.appendSizeSuffix("", ImageType.IAMGAE_SMALL), holder.avatarView,
					mImageDisplayOptions);
			holder.nameView.setText(R.string.empty_text);
			holder.avatarView.setOnClickListener(new LikerDefaultClickListener(this, user));
		}
		return convertView;
	}
}
