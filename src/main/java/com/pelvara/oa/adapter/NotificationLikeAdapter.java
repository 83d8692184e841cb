/*
 * Lists like notifications, each as a circular avatar, a title, a description and a formatted
 * time. The constructor takes the data list and, through init, replaces the inherited avatar
 * display options with circle-shaped ones. getView recycles rows through a holder stored in the
 * view tag and resets their text colors before binding.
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
import com.pelvara.oa.model.LikeData;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.util.ScreenTextUtils;

import java.util.List;

public class NotificationLikeAdapter extends ImageListCacheAdapter {
	
	protected LayoutInflater layoutInflater;
	private List<LikeData> likeDataList;
	private Activity mContext;
	
	public NotificationLikeAdapter(Activity context, List<LikeData> dataList) {
		super(context);
		this.likeDataList = dataList;
		this.init(context);
	}
	
	/**
	 * Called only from the constructor; it must run before any row is bound, because getView uses
	 * layoutInflater.
	 */
	private void init(Activity context) {
		mContext = context;
		layoutInflater = (LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		// Circle shape, no display animation, round pixels set to 90. Empty addresses show the
		// default image, images are cached in memory and on disc, and bitmaps are decoded as
		// RGB_565, which uses two bytes per pixel instead of four.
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
		return (likeDataList != null ? likeDataList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the LikeData.
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LikeViewHolder viewHolder;
		LikeData likeData = likeDataList.get(position);
		if (convertView == null) {
			viewHolder = new LikeViewHolder(this);
			convertView = layoutInflater.inflate(2130903360, parent, false);
			viewHolder.avatarView = (ImageView)convertView.findViewById(R.id.img_avtar);
			viewHolder.titleView = (TextView)convertView.findViewById(R.id.tv_title_name);
			viewHolder.timeView = (TextView)convertView.findViewById(R.id.tv_time_date);
			viewHolder.descView = (TextView)convertView.findViewById(R.id.tv_desc_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (LikeViewHolder)convertView.getTag();
			// Recycled rows get their three text colors set back before binding; new rows keep the
			// colors of the inflated layout.
			viewHolder.titleView.setTextColor(0xff8b9097);
			viewHolder.timeView.setTextColor(0xff8b9097);
			viewHolder.descView.setTextColor(0xff1d1d1d);
		}
		// Title and description are written when non-empty, otherwise cleared. An empty avatar
		// goes to the loader too, which shows the default image and drops a load still running
		// for this view. The time is always written.
		getBitmap(likeData.avatar, viewHolder.avatarView, "avatar");
		if (!TextUtils.isEmpty(likeData.title)) {
			viewHolder.titleView.setText(likeData.title);
		} else {
			viewHolder.titleView.setText("");
		}
		if (!TextUtils.isEmpty(likeData.desc)) {
			viewHolder.descView.setText(likeData.desc);
		} else {
			viewHolder.descView.setText("");
		}
		// createdAt is formatted through ScreenTextUtils.formatDateTime whatever the other fields
		// hold.
		viewHolder.timeView.setText(ScreenTextUtils.formatDateTime(likeData.createdAt));
		return convertView;
	}
}
