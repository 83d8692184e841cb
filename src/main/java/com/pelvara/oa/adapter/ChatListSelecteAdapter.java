/*
 * Binds a list of ChatData into selectable rows that show an icon, avatar or first-letter badge, a
 * name and a check box. getView reuses each row's views through a holder kept in the view tag. On
 * reuse it resets the badge and avatar, then picks the avatar by targetType and sets the check
 * state from whether the item is in mSelectedGroups. That selection list is state shared with
 * callers through its accessors. It is also shared with the check and click listeners, which are
 * built with this adapter on every bind.
 */
package com.pelvara.oa.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.ChatData;

import java.util.ArrayList;
import java.util.List;

public class ChatListSelecteAdapter extends ImageListCacheAdapter {

    private Activity mContext;
    List<ChatData> chatList;//要加载的数据
    ArrayList<ChatData> mSelectedGroups = new ArrayList<ChatData>(); // 所有的选中的对象集合
    protected LayoutInflater layoutInflater;

    /**
     * Returns the live list, not a copy, so changes made through it show as check states on the
     * next bind.
     */
    public ArrayList<ChatData> getmSelectedGroups() {
        return mSelectedGroups;
    }

    public void setmSelectedGroups(ArrayList<ChatData> mSelectedGroups) {
        // ArrayList.clone is shallow: the adapter gets its own list, but the ChatData elements are
        // shared with the caller's list.
        this.mSelectedGroups = (ArrayList<ChatData>) mSelectedGroups.clone();
    }

    public ChatListSelecteAdapter(Activity context, List<ChatData> data) {
        super(context);
        chatList = data;
        init(context);
    }

    private void init(Activity context) {
        mContext = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows; getItem and getView assume it is non-null.
        return chatList != null ? chatList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    CheckBoxStatusListener mCheckBoxStatusListener;

    public CheckBoxStatusListener getmCheckBoxStatusListener() {
        return mCheckBoxStatusListener;
    }

    public void setmCheckBoxStatusListener(CheckBoxStatusListener mCheckBoxStatusListener) {
        this.mCheckBoxStatusListener = mCheckBoxStatusListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatData mData = chatList.get(position);
        ChatSelectViewHolder holder;
        if (convertView == null) {
            holder = new ChatSelectViewHolder(this);
            convertView = layoutInflater.inflate(R.layout.chat_select_listitem, parent, false);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.chat_avatar);
            holder.initialView = (TextView) convertView.findViewById(R.id.chat_initial);
            holder.nameView = (TextView) convertView.findViewById(R.id.chat_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.chat_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ChatSelectViewHolder) convertView.getTag();
            // A recycled row may still show the previous item's initial badge or avatar, and the
            // icon branches below only set the image, so both are reset first.
            holder.initialView.setVisibility(View.GONE);
            holder.avatarView.setImageResource(R.drawable.icon_female);
        }

        // Only these fixed type codes get a fixed drawable; every other value falls through to the
        // avatar address or the initial badge.
        if ("7".equals(mData.targetType)) {
            holder.avatarView.setImageResource(R.drawable.msg_system_copy);
        } else if ("3".equals(mData.targetType)) {
            holder.avatarView.setImageResource(R.drawable.nm_email);
        } else if ("4".equals(mData.targetType)) {
            holder.avatarView.setImageResource(R.drawable.chat_calendar);
        } else if ("5".equals(mData.targetType)) {
            holder.avatarView.setImageResource(R.drawable.chat_approval);
        } else if ("6".equals(mData.targetType)) {
            holder.avatarView.setImageResource(R.drawable.msg_approval_record);
        } else {
            if (!TextUtils.isEmpty(mData.avatar)) {
                // The avatar address gets "/small" appended before it is handed to getBitmap with
                // the target view and the "avatar" key.
                getBitmap(mData.avatar + "/small", holder.avatarView, "avatar");
            } else {
                // Cleared first so a null or empty fullname shows a blank badge; a fullname of
                // "abc" shows "a".
                holder.initialView.setText("");
                if (mData.fullname != null && mData.fullname.length() > 0)
                    holder.initialView.setText(mData.fullname.substring(0, 1));
                holder.initialView.setBackgroundResource(R.drawable.group_init);
                holder.initialView.setVisibility(View.VISIBLE);
            }
        }

        // The tag is set on every bind because recycled check boxes move between positions.
        holder.checkBox.setTag(position);
        // contains compares with ChatData.equals, so equality decides which rows show as checked;
        // the new listener is attached after this call, so the restored state is not reported
        // through it.
        holder.checkBox.setChecked(mSelectedGroups.contains(mData));
        holder.checkBox.setOnCheckedChangeListener(new ChatSelectCheckedListener(this));

        holder.nameView.setText(mData.fullname);

        // A new listener is created on each bind so it carries this row's current holder.
        convertView.setOnClickListener(new ChatSelectClickListener(this, holder));

        return convertView;
    }
}
