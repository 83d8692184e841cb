/*
 * Full-width focusable popup that lists strings and highlights the selected one. TextAdapter reads
 * mData, mContext and mCurrentSelectPosition directly, so these package-private fields are the
 * state the two classes share. A row click stores the position, redraws the rows so the highlight
 * moves, and passes the position and string to the listener.
 */
package com.pelvara.oa.crm.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelvara.oa.R;

import java.util.List;

public class OneLinkagePopupWindow extends PopupWindow {

    private ListView mListView;
    private TextAdapter mAdapter;
    Context mContext;
    List<String> mData;

    /**
     * Stays 0 when the initial selectData matches no item.
     */
    int mCurrentSelectPosition = 0;

    OnSelectListener mListener;

    public OneLinkagePopupWindow(Context context, List<String> data, String selectData, OnSelectListener listener) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mContext = context;
        mData = data;
        mListener = listener;

        View mView = LayoutInflater.from(mContext).inflate(R.layout.view_dropdownlist, null);
        this.setContentView(mView);
        // Runs before mListView is assigned; this is fine because the lookup only reads mData,
        // which is set above.
        mCurrentSelectPosition = getCurrentSelection(selectData);
        mListView = mView.findViewById(R.id.list_view);
        mAdapter = new TextAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setSelection(mCurrentSelectPosition);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCurrentSelectPosition = position;
                mListView.invalidateViews();
                // The listener is called without a null check, so a non-null one must be passed to
                // the constructor.
                mListener.onSelect(position, mData.get(position));
            }
        });
    }



    /**
     * Scans every item and keeps the last match, so for data [A, B, A] and "A" the result is 2.
     * With no match it returns the current position unchanged rather than resetting it. Items must
     * be non-null because equals is called on them.
     */
    private int getCurrentSelection(String selectData) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).equals(selectData)) {
                mCurrentSelectPosition = i;
            }
        }
        return mCurrentSelectPosition;
    }

    /**
     * Invalidating moves the highlight, and setSelection scrolls the chosen row into view.
     */
    public void setCurrentSelection(String selectData) {
        mCurrentSelectPosition = getCurrentSelection(selectData);
        mListView.invalidateViews();
        mListView.setSelection(mCurrentSelectPosition);
    }

    public interface OnSelectListener {
        void onSelect(int position, String data);
    }

}
