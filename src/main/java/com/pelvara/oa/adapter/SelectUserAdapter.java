/*
 * Binds a list of User records to rows that show an avatar, a full name and a check icon, with the
 * icon shown only on the row at selectPosition. The caller supplies the list through setUserList
 * and moves the mark by writing selectPosition, and getView reads both on every bind. Each row
 * gets a new SelectUserClickListener built from this adapter and its position, and avatars are
 * fetched through the inherited getBitmap.
 */
package com.pelvara.oa.adapter;

import android.app.Activity;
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

public class SelectUserAdapter extends ImageListCacheAdapter {

	protected LayoutInflater layoutInflater;

	/**
	 * Index of the row whose check icon is shown; starting at 0 marks the first row until a caller
	 * changes it.
	 */
	public int selectPosition = 0;

	private ArrayList<User> userList;
	
	private Activity mContext;
	
	

	public SelectUserAdapter(Activity context) {
		super(context);
		init(context);
	}
	
	
	private void init(Activity context) {
		mContext = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);	
	}
	
	public List<User> getUserList(){
		return userList;
	}
	
	/**
	 * Keeps the given list itself, not a copy, so later changes to that list show on the next
	 * bind.
	 */
	public void setUserList(ArrayList<User> list){
		userList = list;
	}
	
	

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested before setUserList is called.
		return userList != null ? userList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the User; callers look the User up through
		// getUserList().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectUserViewHolder selectUserViewHolder;
		if (convertView == null) {
			selectUserViewHolder = new SelectUserViewHolder(this);
			convertView = layoutInflater.inflate(R.layout.layout_select_user, parent, false);
			selectUserViewHolder.avatarView = (ImageView) convertView.findViewById(R.id.select_user_icon);
			selectUserViewHolder.nameView = (TextView) convertView.findViewById(R.id.select_user_name);
			selectUserViewHolder.checkView=(ImageView)convertView.findViewById(R.id.select_user_check_icon);
			convertView.setTag(selectUserViewHolder);
		} else {
			// A recycled row is made visible again and its avatar reset to a fixed image, so a
			// user without an avatar does not keep the picture of the row's previous user.
			selectUserViewHolder=(SelectUserViewHolder) convertView.getTag();
			selectUserViewHolder.nameView.setVisibility(View.VISIBLE);
			selectUserViewHolder.avatarView.setVisibility(View.VISIBLE);
			selectUserViewHolder.avatarView.setImageResource(2130837540);
		}
		if (position==selectPosition) {
			selectUserViewHolder.checkView.setVisibility(View.VISIBLE);
		}else {
			selectUserViewHolder.checkView.setVisibility(View.INVISIBLE);
		}
		
		User user = userList.get(position);
		
		String avatar="";
		String selectName="";
		
		if(user!=null){
			if (!TextUtils.isEmpty(user.getAvatar())) {
				// The avatar path gets "/small" appended, e.g. "u7" becomes "u7/small", before it
				// goes to getBitmap tagged "avatar".
				avatar=user.getAvatar() + "/small";
				getBitmap(avatar,selectUserViewHolder.avatarView,"avatar");
			}
		}
		
		if (user!=null) {
			selectName=user.getFullname();
			selectUserViewHolder.nameView.setText(selectName);
		}
		
		// A fresh listener replaces the old one on every bind, so a recycled row reports its
		// current position.
		convertView.setOnClickListener(new SelectUserClickListener(this,position));
		return convertView;
	}

}
