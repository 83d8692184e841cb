package com.pelvara.oa.mail.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.pelvara.oa.mail.view.GlobalEvent;
import com.pelvara.oa.sdk.log.AppLogger;

/**
 * Scroll view that calls the render listener after every layout pass and every draw pass.
 */
public class SensitiveScrollView extends ScrollView {
	private MessageRender renderListener;

	public SensitiveScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SensitiveScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SensitiveScrollView(Context context) {
		super(context);
		init();
	}

	private void init() {
		ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * Passes events to this view's own onTouchEvent so it still scrolls, but always returns false
	 * so children keep getting the gesture. While GlobalEvent reports a web view touch, the event
	 * stored there is used instead of ev.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (GlobalEvent.isWebViewTouch()) {
			MotionEvent event = GlobalEvent.getEvent();
			if (event != null) {
				onTouchEvent(event);
			}
		} else {
			onTouchEvent(ev);
		}

		return false;

	}

	/**
	 * afterRender runs on every layout and again on every draw, so it must be cheap and cope with
	 * repeated calls.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(renderListener != null) {
			renderListener.afterRender();
		} else {
			AppLogger.logMessage(
					"MicroMailSingleMessageView", "render Listener is null!!");
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(renderListener != null) {
			renderListener.afterRender();
		} else {
			AppLogger.logMessage(
					"MicroMailSingleMessageView", "render Listener is null!!");
		}
	}

	public interface SensitiveScrollListener {
		void scroll(int w, int h, int oldx, int oldy);
	}

	public interface ScrollBottomListener {
		void doTask();
	}

	public interface MessageRender {
		void afterRender();
	}

	/**
	 * With a null listener, each layout and draw only writes a log message.
	 */
	public void setRenderListener(MessageRender renderListener) {
		this.renderListener = renderListener;
	}

}
