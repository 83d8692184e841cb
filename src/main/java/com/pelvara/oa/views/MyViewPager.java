/*
 * Extends ViewPager to pass each scroll offset change to an optional CirclePagerIndicator and to
 * record where each touch goes down; the decisions on intercepting and on touch handling stay with
 * ViewPager.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager{

    private int lastX=0;
    private int lastY=0;
    private InterceptListener listener;
    private CirclePagerIndicator indicator;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(CirclePagerIndicator indicator) {
        this.indicator = indicator;
    }

    public void setInterceptListener(InterceptListener listener){
        this.listener=listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The indicator is optional and is told of the new offset before the superclass handles
        // the change.
        if(indicator!=null) {
            indicator.onScrolled(l,t,oldl,oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x= (int) ev.getX();
        int y= (int) ev.getY();
        if(ev.getAction()== MotionEvent.ACTION_DOWN){
            // The down position is kept so later moves can be measured against it.
            lastX=x;
            lastY=y;
        }else if(ev.getAction()==MotionEvent.ACTION_MOVE){
            int deltX=Math.abs(lastX-x);
            int deltY=Math.abs(lastY-y);
        }
        // Whether to intercept is always left to ViewPager.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
