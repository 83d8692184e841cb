/*
 * Base ViewPager adapter that builds one image option set in its constructor (default shape, no
 * animation, memory and disc caching, RGB_565 bitmaps) and shares it with subclasses through
 * loadImage. loadImage passes the URL, target view and these options to the ImageLoader singleton,
 * together with an ImageLoadCallback bound to this adapter. isViewFromObject compares by identity,
 * so instantiateItem in a subclass must return the page view itself as the page key.
 */
package com.pelvara.oa.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;

/**
 * @description 通用adapter，加入图片加载和缓存
 */
public class BasePagerAdapter extends PagerAdapter{

	protected Activity activity;
	protected LayoutInflater layoutInflater;
	protected DisplayImageOptions displayOptions;

	public BasePagerAdapter(Activity context) {
		this.activity = context;
		layoutInflater = context.getLayoutInflater();
		BitmapDisplayerImpl displayer = new BitmapDisplayerImpl(DisplayShape.DEFAULT, DisplayAnim.NONE, 400);
		// RGB_565 stores two bytes per pixel and no alpha, half of ARGB_8888, which cuts memory
		// for cached images.
		displayOptions = new DisplayImageOptions.Builder()
		.displayer(displayer)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	protected final void loadImage(final String url, final ImageView imageView){
		ImageLoader.getInstance().displayImage(url, imageView, displayOptions, new ImageLoadCallback(this, url, imageView));
		
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		// Reports no pages, so a pager using this class without an override shows nothing.
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
}
