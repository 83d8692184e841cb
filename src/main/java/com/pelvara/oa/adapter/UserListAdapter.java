/*
 * Shows a list of users, each row with an avatar and full name, backed by an ArrayList set through
 * setUserList. getView reuses rows through a UserListViewHolder kept in the view's tag and loads
 * avatars through getBitmap from ImageListCacheAdapter. Each avatar gets a click listener tied to
 * its user, or an anonymous listener when the list entry is null.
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

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends ImageListCacheAdapter {

    protected LayoutInflater layoutInflater;

    /**
     * Must be set with setUserList before the list asks for a count, since getCount and getView
     * read it directly.
     */
    private ArrayList<User> userList;

    Activity mContext;
	
	public UserListAdapter(Activity activity) {
		super(activity);
        this.mContext = activity;
        init(mContext);
	}
	
	
    private void init(final Activity activity) {
        mContext = activity;
        this.layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	public List<User> getUserList() {
		return userList;
	}

	public void setUserList(ArrayList<User> userList) {
		this.userList = userList;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so they change whenever the list is reordered.
		return position;
	}

	/**
     * 显示用户头像和姓名
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserListViewHolder holder = null;

    	// 复用View
        if (convertView == null) {
        	holder = new UserListViewHolder();
        	convertView = layoutInflater.inflate(
            		R.layout.yx_userlist_item, parent, false);
            holder.avatar = (ImageView) convertView
                    .findViewById(R.id.user_head);
            holder.name = (TextView) convertView.findViewById(R.id.user_name);
            convertView.setTag(holder);
        } else {
        	holder = (UserListViewHolder) convertView.getTag();
    	}
        // 根据position获取相应的Item
        User user = userList.get(position);
		if (user != null) {
		    if (!TextUtils.isEmpty(user.getAvatar())) {
		        // The small variant is requested by appending "/small" to the stored avatar URL;
		        // an empty avatar falls back to the default photo.
		        getBitmap(user.getAvatar() + "/small", holder.avatar,
		                "avatar");
		    } else {
		        holder.avatar.setImageResource(R.drawable.yx_login_photo);
		    }
		    holder.name.setText(user.getFullname());
		    holder.avatar.setOnClickListener(new UserListAvatarClickListener(this, user));
		} else {
		    holder.avatar.setImageResource(R.drawable.yx_login_photo);
		    holder.name.setText("佚名");
		    holder.avatar.setOnClickListener(new AnonymousUserClickListener(this));
		}
		return convertView;
    }
}
