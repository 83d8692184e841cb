/*
 * Shows a list of strings as a full-width dropdown popup and reports the row the user taps. The
 * constructor resolves the initial selection, builds the RecyclerView and adapter, and sizes the
 * popup. The shared mCurrentSelectPosition is read by the adapter to highlight one row and by the
 * scroll calls. It is written by setCurrentSelection and by row clicks.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

/**
 * 单联PopupWindow
 */

public class OneLinkagePopupWindow extends PopupWindow {

    private Context mContext;
    private List<String> mData;
    private OnSelectListener mListener;
    private RecyclerView mRecyclerView;
    private TextAdapter mAdapter;
    /**
     * Index into mData of the highlighted row. It starts at 0 until a matching string is found.
     */
    private int mCurrentSelectPosition;

    public OneLinkagePopupWindow(Context context, List<String> data, String selection, OnSelectListener listener) {
        super(context);
        mContext = context;
        mData = data;
        mListener = listener;
        // Resolved before the adapter exists, so the first bind already highlights the right row.
        mCurrentSelectPosition = getCurrentSelection(selection);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_one_linkage, null);
        mRecyclerView = view.findViewById(R.id.rv_one_linkage);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new TextAdapter();
        mRecyclerView.setAdapter(mAdapter);
        this.setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        Utils.measureView(view);
        // Caps tall lists: if the measured height, converted by px2dp, exceeds 370, the height is
        // fixed at dp2px(370) and the list scrolls. Otherwise the popup wraps its content.
        int measuredHeight = Utils.px2dp(view.getMeasuredHeight());
        if (measuredHeight > 370) {
            setHeight(Utils.dp2px(370.0F));
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setFocusable(true);
        // A fully transparent drawable gives the popup a background without painting anything
        // visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * Scans every entry without breaking, so with duplicates the last equal string wins. If
     * nothing matches, or selection is null, the previous index is kept. For ["A","B","B"] and "B"
     * the result is 2.
     */
    private int getCurrentSelection(String selection) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).equals(selection)) {
                mCurrentSelectPosition = i;
            }
        }
        return mCurrentSelectPosition;
    }

    /**
     * Updates the highlight after construction, scrolls it into view and rebinds all rows so the
     * old highlight is cleared.
     */
    public void setCurrentSelection(String selection) {
        mCurrentSelectPosition = getCurrentSelection(selection);
        mRecyclerView.scrollToPosition(mCurrentSelectPosition);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Scrolls to the selection on every show, since the list may have been scrolled away while
        // hidden.
        mRecyclerView.scrollToPosition(mCurrentSelectPosition);
        super.showAsDropDown(anchor);
    }

    private class TextAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            // The index is captured once here and reused by the click listener below.
            final int index = holder.getAdapterPosition();
            viewHolder.tvText.setText(mData.get(index));
            if (index == mCurrentSelectPosition) {
                viewHolder.tvText.setBackgroundColor(mContext.getResources().getColor(R.color.color_f5f5f5));
                viewHolder.tvText.setTextColor(mContext.getResources().getColor(R.color.crm_color_orange));
            } else {
                viewHolder.tvText.setBackgroundColor(Color.WHITE);
                viewHolder.tvText.setTextColor(mContext.getResources().getColor(R.color.coloe_3A414A));
            }
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Sets the selection before redrawing, so the tapped row turns orange. Only
                    // then is the listener told the index and its string.
                    mCurrentSelectPosition = index;
                    notifyDataSetChanged();
                    mListener.onSelect(index, mData.get(index));
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_one_link_popup, parent, false);
            return new MyViewHolder(view);
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvText;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvText = itemView.findViewById(R.id.tv_text);
            }
        }
    }

    /**
     * Receives the tapped row's index into the data list and its text.
     */
    public interface OnSelectListener {
        void onSelect(int item, String value);
    }
}
