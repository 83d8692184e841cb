/*
 * A ScrollView that behaves like its base class but logs each accessibility action and each
 * scrollTo call under the tag "test".
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.pelvara.lib.sdk.log.PelvaraLog;

public class MyScrollerView extends ScrollView {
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
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        PelvaraLog.log("test", "performAccessibilityAction(action, arguments) ");
        return super.performAccessibilityAction(action, arguments);
    }


    @Override
    public void scrollTo(int x, int y) {
        // Logs after the base scroll has been applied, whereas performAccessibilityAction logs
        // before delegating.
        super.scrollTo(x, y);
        PelvaraLog.log("test", " scrollTo(int x, int y) ");
    }
}
