/*
 * An IListItem row model holding a title, optional subtitle and image URL, a drawable resource, a
 * colour, a clickable flag and a ball-tip flag. Each constructor sets a different subset, and
 * anything not passed keeps its field default.
 */
package com.pelvara.oa.model;

public class BasicItem implements IListItem {
	private String mImageUrl;
	private String mTitle;
	private String mSubtitle;
	/**
	 * Rows are clickable unless a constructor or setClickable says otherwise.
	 */
	private boolean mClickable = true;
	/**
	 * Drawable and colour stay -1 unless a constructor or setter supplies a value.
	 */
	private int mDrawable = -1;
	private int mColor = -1;
	private boolean isBalltip = false;

	public BasicItem(String title) {
		mTitle = title;
	}

	public BasicItem(String title, String subtitle) {
		mTitle = title;
		mSubtitle = subtitle;
	}

	public BasicItem(String title, String subtitle, boolean clickable) {
		mTitle = title;
		mSubtitle = subtitle;
		mClickable = clickable;
	}

	/**
	 * The leading int drawable parameter is what sets these two forms apart from the colour-only
	 * constructor.
	 */
	public BasicItem(int drawable, String title, String subtitle, int color) {
		mDrawable = drawable;
		mTitle = title;
		mSubtitle = subtitle;
		mColor = color;
	}

	public BasicItem(int drawable, String title, String subtitle) {
		mDrawable = drawable;
		mTitle = title;
		mSubtitle = subtitle;
	}

	/**
	 * The only constructor that sets an image URL; title and subtitle are set as in the two-string
	 * form.
	 */
	public BasicItem(String title, String subtitle, String imageUrl) {
		mTitle = title;
		mSubtitle = subtitle;
		setImageUrl(imageUrl);
	}

	/**
	 * Overload choice depends on the third argument's type: an int picks this colour form, a
	 * boolean the clickable form, a String the image-URL form.
	 */
	public BasicItem(String title, String subtitle, int color) {
		mTitle = title;
		mSubtitle = subtitle;
		mColor = color;
	}

	public int getDrawable() {
		return mDrawable;
	}

	public void setDrawable(int drawable) {
		mDrawable = drawable;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public void setSubtitle(String subtitle) {
		mSubtitle = subtitle;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	@Override
	public boolean isClickable() {
		return mClickable;
	}

	@Override
	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String url) {
		mImageUrl = url;
	}

	public boolean isBalltip() {
		return isBalltip;
	}

	public void setBalltip(boolean isBalltip) {
		this.isBalltip = isBalltip;
	}

}
