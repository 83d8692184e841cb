/*
 * Wraps a row view and caches views looked up by id, so repeated binds skip findViewById.
 */
package com.pelvara.design.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of RecyclerCommonAdapter; views looked up by id are cached.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * A null lookup result is stored but searched for again next time, because the check is on
     * null.
     */
    private SparseArray<View> mViews = new SparseArray<>();
    private View mConvertView;

    public ViewHolder(View itemView) {
        super(itemView);
        mConvertView = itemView;
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: a wrong type fails with ClassCastException where the caller assigns the
        // result.
        return (T) view;
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }
}
