/*
 * An ImageView that reports its measured width and height to an optional listener after each
 * measure pass.
 */
package com.pelvara.oa.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

	private OnMeasureListener onMeasureListener;
	
	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/**
		 * 获得此ImageView的宽以及高
		 */
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size is read only after super.onMeasure has set it. With no listener set, measuring
		// behaves as in a plain ImageView.
		if (onMeasureListener != null) {
			onMeasureListener.onMeasure(getMeasuredWidth(), getMeasuredHeight());
		}
	}
	

}
