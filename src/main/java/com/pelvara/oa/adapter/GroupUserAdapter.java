/*
 * Adapter for group members whose items are positions, not User objects: getItem returns the index
 * and getView reads userList directly. When isOwer is set, two extra cells follow the members, one
 * for adding and one for inviting. editStatus shows a remove icon on every member except the
 * current user. Click listeners hold either the User or the adapter, so handlers know which member
 * or which extra cell was tapped.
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
import com.pelvara.oa.model.YXUser;

import java.util.ArrayList;
import java.util.List;

public class GroupUserAdapter extends ImageListCacheAdapter {
	protected LayoutInflater     layoutInflater;
	public boolean               editStatus;
	public boolean               isCreate;
	public boolean               isOwer;
	ArrayList<User> userList;

	private boolean showRole = true;
	private boolean isClickable =true;
	Activity mContext;

	public boolean isCreate() {
		return isCreate;
	}

	public void setCreate(boolean isCreate) {
		this.isCreate = isCreate;
	}

	GroupMemberRemoveListener listener;

	public GroupMemberRemoveListener getListener() {
		return listener;
	}

	public void setListener(GroupMemberRemoveListener listener) {
		this.listener = listener;
	}
	
	public void setShowRole(boolean showRole) {
		this.showRole = showRole;
	}
	public void setClickable(boolean isClickable) {
		this.isClickable = isClickable;
	}

	private User deleteUser;

	public GroupUserAdapter(Activity context) {
		super(context);
		init(context);
	}

	/**
	 * The Activity and inflater are stored in this class's own fields, which getView uses, besides
	 * the copies the superclass keeps.
	 */
	private void init(Activity context) {
		mContext = context;
		layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	public List<User> getUserList() {
		return userList;
	}

	/**
	 * Keeps the caller's list, not a copy, and does not notify, so a new list shows only after
	 * notifyDataSetChanged.
	 */
	public void setUserList(ArrayList<User> userList) {
		this.userList = userList;
	}

	@Override
	public int getCount() {
		// Returning 0 for a null list means getView, which reads userList without a null check, is
		// never asked for a row.
		if (userList == null) {
			return 0;
		} else {
			// 群主额外显示添加和邀请两项
			return isOwer ? userList.size() + 2 : userList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; callers get the User objects through getUserList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No convertView reuse: every call inflates a new row, so layout defaults apply each time
		// and nothing carries over between rows.
		convertView = layoutInflater.inflate(R.layout.view_group_member_list_item, parent, false);
		GroupUserViewHolder holder = new GroupUserViewHolder(this);
		holder.avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
		holder.nameText = (TextView) convertView.findViewById(R.id.user_name);
		holder.removeIcon = (ImageView) convertView.findViewById(R.id.remove_icon);
		holder.roleView = convertView.findViewById(R.id.tv_role);
		convertView.setTag(holder);
		// Positions below the list size are members, position size is the add cell and size + 1 is
		// the invite cell. For example, 3 members with isOwer gives a count of 5, with positions 3
		// and 4 as the extra cells.
		if (userList.size() > position) {
			// The role label is shown only at position 0, so it marks whichever member the list
			// holds first.
			if(showRole && position == 0){
				holder.roleView.setVisibility(View.VISIBLE);
			}
			User userBean = userList.get(position);
			if (userBean != null) {
				if (editStatus) {
					// For the current user the remove icon stays at the layout's default
					// visibility even in edit mode.
					if (!YXUser.isCurrentUserId(mContext, userBean.getUserId())) {
						holder.removeIcon.setVisibility(View.VISIBLE);
					}
				} else {
					holder.removeIcon.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(userBean.getAvatar())) {
					String url = userBean.getAvatar() + "/small";
					getBitmap(url, holder.avatar, "avatar");
				} else {
					holder.avatar.setImageResource(R.drawable.default_avatar_icon);
				}
				
				if(isClickable){
					holder.avatar.setOnClickListener(new GroupMemberAvatarClickListener(this, userBean));
				}

				holder.nameText.setText(userBean.getFullname());
				holder.removeIcon.setOnClickListener(new RemoveUserClickListener(this, userBean));
			}

		} else {
			holder.removeIcon.setVisibility(View.GONE);
			holder.nameText.setVisibility(View.INVISIBLE);
			if (editStatus) {
				// In edit mode the extra cells' avatar is INVISIBLE, so the add and invite images
				// are hidden while their space is kept.
				holder.avatar.setVisibility(View.INVISIBLE);
			}
			if (position == userList.size()) {
				holder.avatar.setImageResource(R.drawable.add_member_icon);
				convertView.setOnClickListener(new GroupAddUserClickListener(this));
			} else if (position == userList.size() + 1) {
				holder.avatar.setImageResource(R.drawable.invite_add_icon);
				convertView.setOnClickListener(new InviteUserClickListener(this));
			}
		}
		return convertView;
	}

}
