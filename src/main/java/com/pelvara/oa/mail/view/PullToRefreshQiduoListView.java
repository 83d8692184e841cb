package com.pelvara.oa.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.utils.AnimationStyle;
import com.handmark.pulltorefresh.library.utils.Mode;

/**
 * A QiduoListView that refreshes when pulled down at its top or up at its end.
 */
public class PullToRefreshQiduoListView<T> extends PullToRefreshBase<QiduoListView<T>> {

    public PullToRefreshQiduoListView(Context context) {
        super(context);
    }

    public PullToRefreshQiduoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshQiduoListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshQiduoListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    protected QiduoListView<T> createRefreshableView(Context context, AttributeSet attrs) {
        QiduoListView<T> listView = new QiduoListView<T>(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    /**
     * The text shown at the end of the list while it refreshes from there.
     */
    public void setFooterRefreshingLable(String label) {
        setRefreshingLabel(label, Mode.PULL_FROM_END);
    }

    /**
     * The colour of the header and footer texts.
     */
    public void resetTextColor(int color) {
        setTextColor(color);
    }
}
