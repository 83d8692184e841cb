package com.pelvara.app.oa.expense;

import android.app.Activity;

import com.pelvara.lib.sdk.utils.StringUtils;

/**
 * The number range screen of the project filters, for the expense amount filter: no "empty"
 * option, and the bounds come back as numbers, 0 for an empty bound.
 */
public class NumberRangeActivity extends com.pelvara.app.oa.projects.NumberRangeActivity {

    public interface NumberRangeCallback {
        void onRangeSelected(double start, double end);
    }

    public static void start(Activity activity, String title, String start, String end, final NumberRangeCallback callback) {
        activity.startActivity(getIntent(activity, NumberRangeActivity.class, title, start, end, false,
                new com.pelvara.app.oa.projects.NumberRangeActivity.NumberRangeCallback() {
                    @Override
                    public void onRangeSelected(String start, String end, boolean isNull) {
                        callback.onRangeSelected(StringUtils.toDouble(start), StringUtils.toDouble(end));
                    }
                }));
    }
}
