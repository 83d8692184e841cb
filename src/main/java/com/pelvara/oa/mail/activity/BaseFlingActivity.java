/*
 * Turns horizontal swipes into left or right callbacks for activities built on this class.
 * onCreate stores a QiduoGesture in mGestureDetector with the activity itself as the gesture
 * listener. onFling then checks each fling's distance, speed and direction and notifies the
 * listener set through setFlingListener, if there is one. The other gesture callbacks do nothing
 * and return false.
 */
package com.pelvara.oa.mail.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelvara.oa.mail.global.GlobalField;

public class BaseFlingActivity extends BaseActivity implements GestureDetector.OnGestureListener{

	
	/**
	 * Gesture detector that hands every touch event unchanged to the base GestureDetector.
	 */
	class QiduoGesture extends GestureDetector
	{
	    public float oldY;
		public QiduoGesture(Context context, OnGestureListener gestureListener) {
			super(context, gestureListener);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent ev)
		{
		    return super.onTouchEvent(ev);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing this activity as the listener is what routes detected flings into onFling below.
		mGestureDetector = new QiduoGesture(this, this);
	}
	
	/**
	 * Null until setFlingListener is called; onFling checks for null before each call.
	 */
	QiduoFlingListener flingListener;
	
	public void setFlingListener(QiduoFlingListener listener)
	{
		flingListener = listener;
	}
	
	public static interface QiduoFlingListener
	{
		public void leftFling();
		public void rightFling();
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Despite the names, ey is the horizontal travel and hx is the vertical travel.
		float ey=Math.abs(e1.getX()-e2.getX());
		float hx=Math.abs(e1.getY()-e2.getY());
		// A fling counts only if it is mostly horizontal. For example, x going from 100 to 400
		// while y goes from 300 to 350 gives 300 against 50. If 300 exceeds FLING_LENGTH and the x
		// velocity exceeds FLING_SPEED, this is a rightward fling.
		if(e2.getX()-e1.getX()>GlobalField.FLING_LENGTH && Math.abs(velocityX)>GlobalField.FLING_SPEED && Math.abs(ey)>Math.abs(hx)*1.0f){
			if(flingListener != null)
				flingListener.rightFling();
		}else if(e1.getX()-e2.getX()>GlobalField.FLING_LENGTH && Math.abs(velocityX)>GlobalField.FLING_SPEED && Math.abs(ey)>Math.abs(hx)*1.0f){
			if(flingListener != null)
			flingListener.leftFling();
		}
		// Returns false in every case, so the fling is never reported as consumed.
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	
}
