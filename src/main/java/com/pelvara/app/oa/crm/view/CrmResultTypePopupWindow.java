/*
 * Shows a full-width drop-down with four time-unit choices (quarter, month, week, day), colors the
 * current one orange, and reports a tap through OnSelectCallback before closing itself. The
 * constructor inflates the layout, looks up the four TextViews and only then calls
 * setCurrentSelection, which depends on those views and on mContext. Each choice is an integer
 * code: 1 month, 2 week, 3 day, 4 quarter. setCurrentSelection first resets all four labels to
 * their default color and text, then colors the one that matches the code.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;

public class CrmResultTypePopupWindow extends PopupWindow {
    private TextView mTvQuarter;
    private TextView mTvMonth;
    private TextView mTvWeek;
    private TextView mTvDay;

    /**
     * Integer code of the chosen unit. Only 1 to 4 light up a view; any other value leaves all
     * four in the default color.
     */
    private int mSelectedTimeUnit;
    private Context mContext;
    private OnSelectCallback mCallback;

    public CrmResultTypePopupWindow(final Context context, int currentTimeUnit, OnSelectCallback callback) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        this.mContext = context;
        this.mCallback = callback;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.crm_pop_statistic_timeunit, null);
        setContentView(view);

        mTvQuarter = view.findViewById(R.id.tv_quarter_timeunit);
        mTvMonth = view.findViewById(R.id.tv_month_timeunit);
        mTvWeek = view.findViewById(R.id.tv_week_timeunit);
        mTvDay = view.findViewById(R.id.tv_day_timeunit);

        // Must come after the four findViewById calls and after mContext is assigned, since
        // setCurrentSelection dereferences both.
        setCurrentSelection(currentTimeUnit);

        mTvQuarter.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Each listener records its code first, so the callback receives the updated
                // mSelectedTimeUnit. The callback is optional, and the popup dismisses whether or
                // not a callback was given.
                setCurrentSelection(4);
                if (mCallback != null) {
                    mCallback.onSelect(mSelectedTimeUnit);
                }
                dismiss();
            }
        });
        mTvMonth.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setCurrentSelection(1);
                if (mCallback != null) {
                    mCallback.onSelect(mSelectedTimeUnit);
                }
                dismiss();
            }
        });
        mTvWeek.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setCurrentSelection(2);
                if (mCallback != null) {
                    mCallback.onSelect(mSelectedTimeUnit);
                }
                dismiss();
            }
        });
        mTvDay.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setCurrentSelection(3);
                if (mCallback != null) {
                    mCallback.onSelect(mSelectedTimeUnit);
                }
                dismiss();
            }
        });
    }

    /**
     * Sets every label back to its default color and text, so that after setCurrentSelection at
     * most one view is highlighted. Any label text changed elsewhere is overwritten here.
     */
    private void reset() {
        mTvQuarter.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        mTvMonth.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        mTvWeek.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        mTvDay.setTextColor(mContext.getResources().getColor(R.color.color_333333));

        mTvQuarter.setText(mContext.getResources().getString(R.string.crm_text_quarter));
        mTvMonth.setText(mContext.getResources().getString(R.string.crm_text_month));
        mTvWeek.setText(mContext.getResources().getString(R.string.crm_text_week));
        mTvDay.setText(mContext.getResources().getString(R.string.crm_text_day));
    }

    /**
     * Public, so callers can move the highlight without a tap. For example, setCurrentSelection(2)
     * resets all four labels and then colors the week view orange. It does not fire the callback.
     */
    public void setCurrentSelection(int timeUnit) {
        mSelectedTimeUnit = timeUnit;

        reset();
        if (mSelectedTimeUnit == 1) {
            mTvMonth.setTextColor(mContext.getResources().getColor(R.color.crm_color_orange));
        } else if (mSelectedTimeUnit == 2) {
            mTvWeek.setTextColor(mContext.getResources().getColor(R.color.crm_color_orange));
        } else if (mSelectedTimeUnit == 3) {
            mTvDay.setTextColor(mContext.getResources().getColor(R.color.crm_color_orange));
        } else if (mSelectedTimeUnit == 4) {
            mTvQuarter.setTextColor(mContext.getResources().getColor(R.color.crm_color_orange));
        }
    }

    /**
     * Receives the code of the tapped choice (1 month, 2 week, 3 day, 4 quarter) just before the
     * popup dismisses.
     */
    public interface OnSelectCallback {
        void onSelect(int timeUnit);
    }
}
