/*
 * Lists notifications, each with an avatar, title, description, time, an unread badge and an
 * at-marker. Like-type items are drawn as one fixed summary entry, while other items show their
 * own data. getView first resets a recycled row to a base state, then binds the item by type, and
 * applies the unread rules last so they can override what the type branch set. init builds
 * circular avatar options with the same settings as the like list.
 */
package com.pelvara.oa.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.NotificationData;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.util.ScreenTextUtils;

import java.util.List;

public class NotificationListAdapter extends ImageListCacheAdapter {
	
	protected LayoutInflater layoutInflater;
	private List<NotificationData> notificationList;
	private Activity mContext;
	
	public NotificationListAdapter(Activity context, List<NotificationData> dataList) {
		super(context);
		this.notificationList = dataList;
		this.init(context);
	}
	
	private void init(Activity context) {
		mContext = context;
		layoutInflater = (LayoutInflater)(((Context)context).getSystemService
				(Context.LAYOUT_INFLATER_SERVICE));
		BitmapDisplayerImpl displayer = new BitmapDisplayerImpl(
				DisplayShape.CIRCLE, DisplayAnim.NONE, 500);
		displayer.setRoundPixels(90);
		mAvatarDisplayOptions = new DisplayImageOptions.Builder()
				.displayer(displayer)
				.showImageForEmptyUri(R.drawable.image_default).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list gives no rows.
		return (notificationList != null ? notificationList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationViewHolder viewHolder;
		NotificationData dataItem = notificationList.get(position);
		if (convertView == null) {
			viewHolder = new NotificationViewHolder(this);
			convertView = layoutInflater.inflate(R.layout.item_notification_list, parent, false);
			viewHolder.avatarView = (ImageView)convertView.findViewById(R.id.img_avtar);
			viewHolder.unreadView = (TextView)convertView.findViewById(R.id.tv_unread);
			viewHolder.titleView = (TextView)convertView.findViewById(R.id.tv_title_name);
			viewHolder.timeView = (TextView)convertView.findViewById(R.id.tv_time_date);
			viewHolder.descView = (TextView)convertView.findViewById(R.id.tv_desc_name);
			viewHolder.atView = (TextView)convertView.findViewById(R.id.tv_at);
			viewHolder.dividerView = convertView.findViewById(R.id.divider_line);
			convertView.setTag(viewHolder);
		} else {
			// Recycled rows are reset: badge and divider hidden, default avatar, base colors,
			// empty title and description, and title and time shown. Later steps set only what
			// differs, so anything changed below must also be put back here.
			viewHolder = (NotificationViewHolder)convertView.getTag();
			viewHolder.unreadView.setVisibility(View.GONE);
			viewHolder.avatarView.setImageResource(R.drawable.image_default);
			viewHolder.titleView.setTextColor(0xff8b9097);
			viewHolder.timeView.setTextColor(0xff8b9097);
			viewHolder.descView.setTextColor(0xff1d1d1d);
			viewHolder.dividerView.setVisibility(View.GONE);
			viewHolder.titleView.setText("");
			viewHolder.descView.setText("");
			viewHolder.timeView.setVisibility(View.VISIBLE);
			viewHolder.titleView.setVisibility(View.VISIBLE);
		}
		
		// Like-type rows show a fixed image and text and hide the title, time and at-marker. The
		// divider shows only when nothing is unread.
		if (dataItem.isLikeType) {
			viewHolder.avatarView.setImageResource(R.drawable.image_old_notification);
			if ("0".equals(dataItem.unread)) {
				viewHolder.dividerView.setVisibility(View.VISIBLE);
			}
			viewHolder.titleView.setVisibility(View.GONE);
			viewHolder.descView.setText(R.string.notice_like_title_name);
			viewHolder.timeView.setVisibility(View.GONE);
			viewHolder.atView.setVisibility(View.GONE);
		} else {
			// With no avatar, the default image set during the reset stays.
			if (!TextUtils.isEmpty(dataItem.avatar)) {
				getBitmap(dataItem.avatar, viewHolder.avatarView, "avatar");
			}
			viewHolder.timeView.setText(ScreenTextUtils.formatTime(dataItem.createAt));
			// An empty title or description keeps the text cleared during the reset.
			if (!TextUtils.isEmpty(dataItem.title)) {
				viewHolder.titleView.setText(dataItem.title);
			}
			if (!TextUtils.isEmpty(dataItem.desc)) {
				viewHolder.descView.setText(dataItem.desc);
			}
			if (dataItem.atFlag) {
				viewHolder.atView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.atView.setVisibility(View.GONE);
			}
		}
		
		// Any unread value other than "0" shows the badge, with counts above 99 capped: "120"
		// shows "99+" and "5" shows "5".
		if (!"0".equals(dataItem.unread)) {
			if (ScreenTextUtils.parseInt(dataItem.unread) > 99) {
				viewHolder.unreadView.setText("99+");
			} else {
				viewHolder.unreadView.setText(dataItem.unread);
			}
			viewHolder.unreadView.setVisibility(View.VISIBLE);
		} else {
			// Read rows lose the badge and the at-marker, even when atFlag showed the marker
			// above. Non-like rows also get their three texts recolored.
			viewHolder.unreadView.setVisibility(View.GONE);
			viewHolder.atView.setVisibility(View.GONE);
			if (!dataItem.isLikeType) {
				viewHolder.titleView.setTextColor(0xffb9c1cd);
				viewHolder.descView.setTextColor(0xffb9c1cd);
				viewHolder.timeView.setTextColor(0xffb9c1cd);
			}
		}
		return convertView;
	}
}
