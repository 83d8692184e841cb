/*
 * Shows chat conversations as rows with an avatar or initial and a name, using a holder kept in
 * each row view's tag. Fixed targetType values 3 to 7 get built-in icons. Every other entry loads
 * its avatar from the "/small" URL, or shows the first character of fullname on a coloured
 * background when it has no avatar. Each bind sets a GroupItemClickListener for the current
 * entity.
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
import com.pelvara.oa.model.ChatData;

import java.util.List;

public class ChatGroupListAdapter extends ImageListCacheAdapter {

	Activity mContext;
	protected LayoutInflater layoutInflater;
	private List<ChatData> chatList;

	public ChatGroupListAdapter(Activity context, List<ChatData> chatAdapterList) {
		super(context);
		chatList = chatAdapterList;
		init(context);
	}

	private void init(Activity context) {
		mContext = context;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return chatList != null ? chatList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GroupItemHolder holder;
		final ChatData entity = chatList.get(position);
		if (convertView == null) {
			holder = new GroupItemHolder(this);
			convertView = layoutInflater.inflate(R.layout.chat_group_selector_group_item, parent, false);
			holder.avatarView = (ImageView)convertView.findViewById(R.id.avatar_img);
			holder.initialView = (TextView)convertView.findViewById(R.id.initial_text);
			holder.nameView = (TextView)convertView.findViewById(R.id.group_name);
			convertView.setTag(holder);
		}
		else {
			// The fallback branch below hides the avatar and shows the initial, so a recycled row
			// is put back to a visible default avatar with the initial hidden.
			holder = (GroupItemHolder)convertView.getTag();
			holder.initialView.setVisibility(View.GONE);
			holder.avatarView.setVisibility(View.VISIBLE);
			holder.avatarView.setImageResource(R.drawable.default_portrait_square);
		}
		
		if ("7".equals(entity.targetType)) {
			holder.avatarView.setImageResource(R.drawable.icon_weimi_required);
		} else if ("3".equals(entity.targetType)) {
			holder.avatarView.setImageResource(R.drawable.icon_system_message);
		} else if("4".equals(entity.targetType)){
			holder.avatarView.setImageResource(R.drawable.icon_attendance);
		} else if("5".equals(entity.targetType)){
			holder.avatarView.setImageResource(R.drawable.icon_approval);
		} else if("6".equals(entity.targetType)){
			holder.avatarView.setImageResource(R.drawable.icon_task_manage);
		} else {
			if (!TextUtils.isEmpty(entity.avatar)) {
				getBitmap(entity.avatar+"/small", holder.avatarView, "avatar");
			} else {
				// Cleared first so that a missing or empty fullname does not leave the initial of
				// the row's previous entry.
				holder.initialView.setText("");
				if (entity.fullname != null && entity.fullname.length() > 0) {
					// substring(0, 1) takes the first UTF-16 char, so a character outside the
					// Basic Multilingual Plane would show only half of its surrogate pair.
					holder.initialView.setText(entity.fullname.substring(0, 1));
				}
				holder.initialView.setBackgroundResource(R.drawable.background_avatar_1);
				holder.initialView.setVisibility(View.VISIBLE);
				holder.avatarView.setVisibility(View.GONE);
			}
		}
		holder.nameView.setText(entity.fullname);
		// The listener is rebound on every call so a recycled row opens its current entry.
		convertView.setOnClickListener(new GroupItemClickListener(this, entity));
		return convertView;
	}
	
}
