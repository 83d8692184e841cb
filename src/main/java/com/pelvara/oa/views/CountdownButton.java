/*
 * A Button whose startCountDown posts FLAG_START_COUNTDOWN to a CountdownHandler built around this
 * button. The counts start at 60, and actionButton starts at 0, which is the value getButtonStatus
 * returns.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

public class CountdownButton extends Button {

	private final int FLAG_START_COUNTDOWN = 0;
	int actionButton=0;
	int mMaxCounts = 60;
	int mDefaultCounts = mMaxCounts;
	/**
	 * Field initialisers run before any constructor body, so the handler exists for every
	 * constructor.
	 */
	private Handler mHandler = new CountdownHandler(this);
	
	public CountdownButton(Context context) {
		super(context);
	}

	public CountdownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountdownButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 开始计数
	 */
	public void startCountDown() {
		mHandler.sendEmptyMessage(FLAG_START_COUNTDOWN);
	}

	public int getButtonStatus(){
		return actionButton;
	}
}
