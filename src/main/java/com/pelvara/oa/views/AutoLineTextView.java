/*
 * Vertical pair of white, horizontally centered TextViews that fits a title by its length.
 * setTitleText chooses one of three layouts from the character count. Short titles get one large
 * line and slightly longer ones a smaller line. Longer titles are split across both lines in the
 * multi-line size. An empty title or one over the upper limit changes nothing, leaving the
 * previous text shown.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AutoLineTextView extends LinearLayout{
	
	private Context mContext;
	private TextView mTopTextView;
	private TextView mBottomTextView;

	/**
	 * Length limits: up to 8 characters uses the large single line, 9 to 10 the small single line,
	 * 11 to 18 the split.
	 */
	private static final int TEXT_SINGLE_LINE_NORMAL = 8;
	private static final int TEXT_SINGLE_LINE_SMALL = 10;
	private static final int TEXT_MULTI_LINE = 18;
	
	/**
	 * Text sizes in sp for those three layouts.
	 */
	private static final int TEXT_SIZE_NORMAL = 21;
	private static final int TEXT_SIZE_SMALL = 15;
	private static final int TEXT_SIZE_MULTI = 15;
	
	public AutoLineTextView(Context context){
		super(context);
		initView(context);
	}
	
	public AutoLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context){
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mTopTextView = new TextView(context);
		mBottomTextView = new TextView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
		mTopTextView.setLayoutParams(layoutParams);
		mTopTextView.setTextColor(Color.WHITE);
		mBottomTextView.setLayoutParams(layoutParams2);
		mBottomTextView.setTextColor(Color.WHITE);
		addView(mTopTextView);
		addView(mBottomTextView);
	}
	
	public void setTitleText(String text){
		// A null text throws here; an empty text or one longer than 18 characters matches no
		// branch.
		int length = text.length();
		if(length > 0 && length <= TEXT_SINGLE_LINE_NORMAL){
			setTextSingleLineNormal(text);
		}else if(length > TEXT_SINGLE_LINE_NORMAL && length <= TEXT_SINGLE_LINE_SMALL){
			setTextSingleLineSmall(text);
		}else if(length > TEXT_SINGLE_LINE_SMALL && length <= TEXT_MULTI_LINE){
			setTextMultiLine(text);
		}
	}
	
	private void setTextSingleLineNormal(String text){
		mTopTextView.setSingleLine(true);
		mTopTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_NORMAL);
		mTopTextView.setText(text);
		// Hiding the bottom view clears any second line left from an earlier multi-line title.
		mBottomTextView.setVisibility(View.GONE);
	}
	
	private void setTextSingleLineSmall(String text){
		mTopTextView.setSingleLine(true);
		mTopTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SMALL);
		mTopTextView.setText(text);
		mBottomTextView.setVisibility(View.GONE);
	}
	
	private void setTextMultiLine(String text){//文字长度大于10且不超过18，末尾10个字放在第二行
		// Example: 15 characters give index 5, so the top line holds characters 0 to 4 and the
		// bottom line the last 10.
		int index = text.length() - TEXT_SINGLE_LINE_SMALL;
		// The top view's single-line flag is left as an earlier call set it.
		mTopTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_MULTI);
		mBottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_MULTI);
		mTopTextView.setText(text.substring(0, index));
		mBottomTextView.setText(text.substring(index, text.length()));
		mBottomTextView.setVisibility(View.VISIBLE);
	}
	
	
}
