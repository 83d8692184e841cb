/*
 * Extends ScrollView to log every scrollTo call and every accessibility action through LogUtil,
 * otherwise keeping the default behavior.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.pelvara.oa.sdk.log.LogUtil;

public class MyScrollerView extends ScrollView{

    public MyScrollerView(Context context) {
        super(context);
    }

    public MyScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        // Logged after the scroll has been applied.
        LogUtil.gifDebugLog("test"," scrollTo(int x, int y) ");
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        LogUtil.gifDebugLog("test","performAccessibilityAction(action, arguments) ");
        // The action is logged first, and the superclass result is returned unchanged.
        return super.performAccessibilityAction(action, arguments);
    }
}
