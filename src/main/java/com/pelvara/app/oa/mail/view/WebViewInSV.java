/*
 * WebView for use inside a scrolling parent. While a finger is down it stops the parent from
 * intercepting touches, so the page scrolls itself. When the page hits its top or bottom edge it
 * lets the parent take over the scroll. A second finger marks a multi-touch gesture, and during it
 * that hand-off at the edge is skipped, so pinch gestures stay with the page.
 */
package com.pelvara.app.oa.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.smtt.sdk.WebView;

public class WebViewInSV extends WebView {

    /**
     * Set by ACTION_POINTER_DOWN and cleared by pointer up, up and cancel.
     */
    private boolean isMultiPointer = false;

    public WebViewInSV(Context context) {
        super(context);
    }

    public WebViewInSV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewInSV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // 手指不是多点 才能像Scrollview那样
        if (!isMultiPointer && clampedY) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index bits, so the pointer down and up cases match for
        // any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                getParent().requestDisallowInterceptTouchEvent(true);// 手指按下
                break;
            }
            case MotionEvent.ACTION_UP: {
                isMultiPointer = false;
                getParent().requestDisallowInterceptTouchEvent(false); // 手指抬起
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                isMultiPointer = false;
                break;
            }
            case MotionEvent.ACTION_OUTSIDE: {
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: { // 多点手指落下
                isMultiPointer = true;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: { // 多点手指离开
                isMultiPointer = false;
                break;
            }

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

}
