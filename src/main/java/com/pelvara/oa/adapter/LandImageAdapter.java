/*
 * Pages through a fixed array of drawable resources, one image per page. instantiateItem inflates
 * a page, tags it with a holder that carries its position, and adds it to the container.
 * destroyItem later finds the pages to remove by that tagged position rather than by the object
 * passed in.
 */
package com.pelvara.oa.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvara.oa.R;

public class LandImageAdapter extends BasePagerAdapter {

	private int[] imageResIds;

	@Override
	public void destroyItem(ViewGroup container, int position, Object objects) {
		// Scans every child, because pages are matched by the position stored in their tag, not by
		// view identity.
		for (int i = 0; i < container.getChildCount(); i++) {
			View itemView = container.getChildAt(i);
			if (itemView.getTag() != null
					&& itemView.getTag() instanceof ImageViewHolder) {
				ImageViewHolder holder = (ImageViewHolder) itemView.getTag();
				if (holder.position == position) {
					container.removeViewAt(i);
				}
			}
		}
	}

	/**
	 * Returns the inflated view as the page key; position must be within imageResIds.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int imgId = imageResIds[position];
		ImageViewHolder vh = new ImageViewHolder(this);
		View view = layoutInflater.inflate(R.layout.item_land_image, null);
		vh.position = position;
		vh.imageView = (ImageView) view.findViewById(R.id.iv_photo);
		vh.imageView.setImageResource(imgId);
		view.setTag(vh);
		container.addView(view);
		return view;
	}

	@Override
	public int getCount() {
		return imageResIds.length;
	}

	/**
	 * imageResIds is kept as given and must not be null, since getCount reads its length.
	 */
	protected LandImageAdapter(Activity activity, int[] imageResIds) {
		super(activity);
		this.imageResIds = imageResIds;
	}
}
