/*
 * Base ArrayAdapter that builds two image-loader option sets, a plain one and a circular one for
 * avatars, and offers getBitmap helpers that choose between them. Every constructor takes or casts
 * an Activity and runs init, which stores it with its LayoutInflater. The list-taking constructors
 * also keep the list as mItems, so clear empties that same list.
 */
package com.pelvara.oa.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.pelvara.oa.R;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;

import java.util.List;

public abstract class ImageListCacheAdapter<T> extends ArrayAdapter<T> {

	protected static final int     INVALID_ID = -1;
	/**
	 * Null when the Activity-only constructor is used, and clear then does nothing.
	 */
	protected              List<?> mItems;

	protected Gson mGson = new Gson();

	protected Activity              mContext;
	protected LayoutInflater        inflater;
	protected DisplayImageOptions   mImageDisplayOptions;
	protected DisplayImageOptions   mAvatarDisplayOptions;
	private   PicLoadTimeListener   mPicLoadTimeListener;

	public PicLoadTimeListener getPicLoadTimeListener() {
		return mPicLoadTimeListener;
	}

	public void setPicLoadTimeListener(PicLoadTimeListener mPicLoadTimeListener) {
		this.mPicLoadTimeListener = mPicLoadTimeListener;
	}

	public ImageListCacheAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		// context has to be an Activity, or this cast throws ClassCastException.
		init((Activity) context);
		mItems = objects;
	}

	public ImageListCacheAdapter(Context context, int resource, List<T> objects, boolean filterRole) {
		super(context, resource, objects);
		init((Activity) context);
		mItems = objects;
	}

	public ImageListCacheAdapter(Activity context) {
		// INVALID_ID is passed as the layout resource, so subclasses using this constructor have
		// to supply their own getView.
		super(context, INVALID_ID);
		init(context);
	}

	private void init(Activity context) {
		mContext = context;
		inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		BitmapDisplayerImpl roundDisplayer = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE);
		BitmapDisplayerImpl defaultDisplayer = new BitmapDisplayerImpl(DisplayShape.DEFAULT, DisplayAnim.NONE);
		roundDisplayer.setRoundPixels(10);
		// The plain options use the same numeric value for the stub image and the empty-URI image,
		// and both option sets cache in memory and on disc with RGB_565 bitmaps.
		mImageDisplayOptions = new DisplayImageOptions.Builder().displayer(defaultDisplayer).showStubImage(2130837767)
				.showImageForEmptyUri(2130837767).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		mAvatarDisplayOptions = new DisplayImageOptions.Builder().displayer(roundDisplayer).showImageOnFail(R.drawable.default_avatar_icon)
				.showImageForEmptyUri(R.drawable.default_avatar_icon)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void getBitmap(String url, ImageView iv) {
		this.getBitmap(url, iv, INVALID_ID);
	}

	/**
	 * position is ignored; every call uses the plain options.
	 */
	public void getBitmap(String url, ImageView iv, int position) {
		ImageLoader.getInstance().displayImage(url, iv, mImageDisplayOptions);
	}

	public void getBitmap(String url, ImageView iv, String image_type) {
		// Only the exact string "avatar" selects the circular options, and any other value uses
		// the plain ones. A null image_type throws.
		if (image_type.equals("avatar")) {
			ImageLoader.getInstance().displayImage(url, iv, mAvatarDisplayOptions);
		} else {
			ImageLoader.getInstance().displayImage(url, iv, mImageDisplayOptions);
		}
	}

	@Override
	public void clear() {
		// Empties mItems, which is the same list that was handed to ArrayAdapter in the
		// list-taking constructors, then redraws. When no list is held, nothing happens, not even
		// a redraw.
		if (mItems != null) {
			mItems.clear();
			notifyDataSetChanged();
		}
	}
}
