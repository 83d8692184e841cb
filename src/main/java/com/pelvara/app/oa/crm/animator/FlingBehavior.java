/*
 * An AppBarLayout behavior that recomputes the consumed flag of each nested fling before handing
 * it to the stock behavior: when the fling target is a ScrollingView, the flag becomes true if
 * velocityY is positive or the list is scrolled away from its top. Targets of any other type pass
 * through with the flag they arrived with.
 */
package com.pelvara.app.oa.crm.animator;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可滚动列表上滑或未回到顶部时，视为 fling 已被消费
 */
public class FlingBehavior extends AppBarLayout.Behavior {

    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        if (target instanceof ScrollingView) {
            ScrollingView scrollingView = (ScrollingView) target;
            // Example: a fling with velocityY -800 on a list at offset 0 gives false; the same
            // fling at offset 120, or any fling with velocityY 500, gives true.
            consumed = velocityY > 0 || scrollingView.computeVerticalScrollOffset() > 0;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }
}
