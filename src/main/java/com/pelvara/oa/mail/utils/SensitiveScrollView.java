/*
 * A scroll view whose touch scrolling can be switched off and which reports its layout and drawing
 * to listeners. Intercepted touches go to its own onTouchEvent, but interception returns false, so
 * children still receive them. A RenderListener is told around super.onLayout only when the first
 * child's measured height differs from the last recorded height. A MessageRender is called after
 * every layout and draw.
 */
package com.pelvara.oa.mail.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.pelvara.oa.mail.view.GlobalEvent;
import com.pelvara.oa.sdk.log.AppLogger;

public class SensitiveScrollView extends ScrollView {
	private MessageRender renderListener;
	private RenderListener mRenderStateListener;
	private boolean mCanScrollY = true;
	private int mLaidOutHeight = -1;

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

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mCanScrollY) {
			return false;
		}

		// While GlobalEvent reports a web view touch, the event stored there scrolls the view
		// instead of ev; a null stored event is skipped.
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

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int contentHeight = getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
		// mLaidOutHeight starts at -1, so the first layout after a listener is set always counts
		// as new: even a height of 0 differs from -1.
		boolean newContent = mRenderStateListener != null && contentHeight != mLaidOutHeight;
		if (newContent) {
			mRenderStateListener.onStart();
		}
		super.onLayout(changed, l, t, r, b);
		if (newContent) {
			mLaidOutHeight = contentHeight;
			mRenderStateListener.onAfterLaidOut();
		}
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
	 * Hears the layout of new content: onStart before it is laid out, onAfterLaidOut after.
	 */
	public interface RenderListener {
		void onStart();

		void onChecked(boolean checked);

		void onAfterLaidOut();
	}

	public void setRenderListener(RenderListener renderListener) {
		mRenderStateListener = renderListener;
		// Resetting to -1 makes the next layout report onStart and onAfterLaidOut to the new
		// listener.
		mLaidOutHeight = -1;
	}

	/**
	 * While false, touches do not scroll the view.
	 */
	public void setCanScrollY(boolean canScrollY) {
		mCanScrollY = canScrollY;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The && short-circuit keeps the event from reaching super while scrolling is off.
		return mCanScrollY && super.onTouchEvent(ev);
	}

	public void setRenderListener(MessageRender renderListener) {
		this.renderListener = renderListener;
	}

}
