/*
 * Fills in the count, item and id parts of BaseAdapter from one list. getView is left to
 * subclasses, which use the protected context, inflater and list.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a plain list; subclasses build the rows with mInflater.
 */
public abstract class BaseArrayListAdapter extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<?> mDatas;

    public BaseArrayListAdapter(Context context, List<?> datas) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem has no such guard and relies on positions below
        // getCount.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the list shifts.
        return position;
    }
}
