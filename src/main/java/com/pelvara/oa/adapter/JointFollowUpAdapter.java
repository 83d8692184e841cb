/*
 * Binds a list of users to rows, each with avatar, name and a remove icon, and when isOwer is set
 * adds two action rows after the users: one to add a user and, if there are users, one to show
 * more. getCount sizes the rows from userList and isOwer, and getView picks a user row or an
 * action row by comparing the position with the list size. editStatus puts user rows into remove
 * mode by showing the remove icon. Clicks go to listener objects built with this adapter and, for
 * user rows, the bound user.
 */
package com.pelvara.oa.adapter;

import android.app.Activity;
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

import java.util.ArrayList;

public class JointFollowUpAdapter extends ImageListCacheAdapter {
	ArrayList<User> userList;
	private LayoutInflater layoutInflater;
	User mOwner;
	/**
	 * Set by callers; when true, getCount adds the add row and the more row after the users.
	 */
	public boolean isOwer;
	/**
	 * Read only at bind time, so rows show a change the next time they are drawn.
	 */
	public boolean editStatus;
	FollowUpListener listener;

	public void setListener(FollowUpListener listener) {
		this.listener = listener;
	}

	/**
	 * Resolves the owner id to a User through UserModel, passing it as a decimal string: 42
	 * becomes "42".
	 */
	public JointFollowUpAdapter(Activity activity, int owner) {
		super(activity);
		this.layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mOwner = UserModel.getInstance(activity).queryUserByUserId(
				Integer.toString(owner));
	}

	public ArrayList<User> getUserList() {
		return userList;
	}

	public void setUserList(ArrayList<User> userList) {
		this.userList = userList;
	}

	/**
	 * Returns 0 while no list is set, so getView is never asked to index a null userList. With
	 * isOwer and 3 users this gives 5 rows: users at 0 to 2, add at 3 and more at 4.
	 */
	@Override
	public int getCount() {
		if (userList != null)
			return (isOwer) ? userList.size() + 2 : userList.size();
		return 0;
	}

	/**
	 * Returns the position itself, not the User; callers that need the user must index
	 * getUserList.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView, so no visibility or listener state
		// from an earlier row carries over.
		UserViewHolder viewHolder = new UserViewHolder();
		convertView = layoutInflater.inflate(R.layout.item_user_modify, parent,
				false);
		viewHolder.avatarView = (ImageView) convertView
				.findViewById(2131428436);
		viewHolder.nameView = (TextView) convertView
				.findViewById(R.id.tv_user_name);
		viewHolder.removeView = (ImageView) convertView
				.findViewById(R.id.img_remove);
		convertView.setTag(viewHolder);

		/* configure view */
		if (userList.size() > position) {
			// Only positions below the list size are user rows; the rest exist only when isOwer
			// added them in getCount.
			final User user = userList.get(position);
			if (user != null) {
				if (editStatus)
					viewHolder.removeView.setVisibility(View.VISIBLE);
				else
					viewHolder.removeView.setVisibility(View.GONE);
				// An empty avatar shows the bundled default image; otherwise the "/small" variant
				// of the avatar address is loaded through the inherited getBitmap under the
				// "avatar" tag.
				if (!TextUtils.isEmpty(user.getAvatar())) {
					getBitmap(user.getAvatar() + "/small",
							viewHolder.avatarView, "avatar");
				} else {
					viewHolder.avatarView
							.setImageResource(R.drawable.image_default);
				}
				viewHolder.avatarView
						.setOnClickListener(new JointFollowUpAvatarClickListener(this, user));
				viewHolder.nameView.setText(user.getFullname());
				viewHolder.removeView
						.setOnClickListener(new RemoveClickListener(this, user));
			}
		} else {
			viewHolder.removeView.setVisibility(View.GONE);
			viewHolder.nameView.setVisibility(View.INVISIBLE);
			// In edit mode the action rows keep their click listeners, but their icon is
			// invisible.
			if (editStatus)
				viewHolder.avatarView.setVisibility(View.INVISIBLE);
			// With an empty list and isOwer, position 0 is the add row and position 1 matches
			// neither branch, so it gets no image and no click listener.
			if (position == userList.size()) {
				viewHolder.avatarView.setImageResource(R.drawable.icon_select);
				convertView.setOnClickListener(new JointFollowUpAddUserClickListener(this));
			} else if ((position == userList.size() + 1)
					&& !userList.isEmpty()) {
				viewHolder.avatarView
						.setImageResource(R.drawable.img_user_more);
				convertView.setOnClickListener(new MoreClickListener(this));
			}
		}
		return convertView;
	}

	private static class UserViewHolder {
		public ImageView avatarView;
		public TextView nameView;
		public ImageView removeView;
	}
}
