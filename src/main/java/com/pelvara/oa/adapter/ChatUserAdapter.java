/*
 * Shows a grid of users followed by one extra cell that acts as an add button. getCount reserves
 * that extra cell. getView binds positions below the list size to users and the last position to
 * the add cell, giving each cell a click listener built from this adapter. The list is null until
 * setUserList is called, and until then the grid is empty.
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

import java.util.List;

// 显示所有的成员 带添加成员
public class ChatUserAdapter extends ImageListCacheAdapter {
    Activity mContext;
    List<User> userList;//要加载的数据
    protected LayoutInflater layoutInflater;

    public ChatUserAdapter(Activity context) {
        super(context);
        init(context);
    }

    private void init(Activity context) {
        mContext = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<User> getUserList() {
        return userList;
    }

    /**
     * Does not notify the view; the caller must call notifyDataSetChanged for the new list to
     * show.
     */
    public void setUserList(List<User> userList) {
        this.userList = userList;
    }

    @Override
    public int getCount() {
        // Three users give four cells, and position 3 becomes the add button.
        return userList != null ? userList.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself, not a User.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserViewHolder holder;

        if (convertView == null) {
            holder = new UserViewHolder(this);
            convertView = layoutInflater.inflate(R.layout.conversation_gird_item, parent, false);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.grid_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.grid_name);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
            // The add cell hides the name and sets its own image, so a reused view is put back to
            // the default look before binding.
            holder.nameView.setVisibility(View.VISIBLE);
            holder.avatarView.setBackgroundResource(R.drawable.photo_default);
            holder.avatarView.setImageDrawable(null);
        }

        if (userList.size() > position) { // 成员
            User user = userList.get(position);
            // A null entry keeps the reset default look and gets no name and no new listener.
            if (user != null) {
                // Without an avatar address, the default background from the reset stays visible.
                if (!TextUtils.isEmpty(user.getAvatar())) getBitmap(user.getAvatar() + "/small", holder.avatarView, "avatar");
                holder.nameView.setText(user.getFullname());
                convertView.setOnClickListener(new UserClickListener(this, user));
            }
        } else { // 添加 按钮
            holder.nameView.setVisibility(View.INVISIBLE);
            holder.avatarView.setImageResource(R.drawable.selector_add);
            convertView.setOnClickListener(new AddMemberClickListener(this));
        }

        return convertView;
    }
}
