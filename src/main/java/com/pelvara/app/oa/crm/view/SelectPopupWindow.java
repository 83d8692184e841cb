/*
 * Shows a single-choice list as a full-width popup. The constructor builds a RecyclerView over the
 * caller's strings, measures the content to pick the popup height, and remembers the selected
 * index. Opening with showAsDropDown scrolls that index into view. Tapping a row moves the
 * highlight, dismisses the popup and reports the position and text to OnSelectListener.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class SelectPopupWindow extends PopupWindow {

    private Context mContext;
    private List<String> mData;
    private RecyclerView mRecyclerView;
    /**
     * Index of the highlighted row. It is updated on each tap, so reopening the same instance
     * highlights the last choice.
     */
    private int mCurrentSelectPosition;
    private OnSelectListener mListener;

    public SelectPopupWindow(Context context, List<String> data, int currentSelectPosition, OnSelectListener listener){
        super(context);
        mContext = context;
        mData = data;
        mListener = listener;
        mCurrentSelectPosition = currentSelectPosition;

        View view = LayoutInflater.from(mContext).inflate(R.layout.view_one_linkage, null);
        mRecyclerView = view.findViewById(R.id.rv_one_linkage);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(new TextAdapter());

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The view is measured before it is attached so its natural height can be compared with
        // the cap.
        Utils.measureView(view);
        // Long lists are capped at Utils.dp2px(370) so the list scrolls inside the popup. Shorter ones
        // wrap their content.
        if (Utils.px2dp(view.getMeasuredHeight()) > 370){
            setHeight(Utils.dp2px(370));
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Scrolling before showing brings the selected row into view even when the list is capped
        // and scrolls.
        mRecyclerView.scrollToPosition(mCurrentSelectPosition);
        super.showAsDropDown(anchor);
    }

    private class TextAdapter extends RecyclerView.Adapter{

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final MyViewHolder myHolder = (MyViewHolder)holder;
            myHolder.tvText.setText(mData.get(position));
            // The selected row gets the orange colour and the check icon. Every other row is set
            // back to the other colour with no icon, because holders are recycled.
            if (position == mCurrentSelectPosition){
                myHolder.tvText.setTextColor(mContext.getResources().getColor(R.color.crm_color_orange));
                myHolder.ivSelected.setVisibility(View.VISIBLE);
            } else {
                myHolder.tvText.setTextColor(mContext.getResources().getColor(R.color.color_666666));
                myHolder.ivSelected.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The listener is called without a null check, so one must be supplied; it
                    // runs after the popup is dismissed.
                    mCurrentSelectPosition = position;
                    notifyDataSetChanged();
                    dismiss();
                    mListener.onSelect(position, mData.get(position));
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_single, parent, false);
            return new MyViewHolder(view);
        }

        private class MyViewHolder extends RecyclerView.ViewHolder{

            TextView tvText;
            ImageView ivSelected;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvText = itemView.findViewById(R.id.tv_text);
                ivSelected = itemView.findViewById(R.id.iv_selected);
            }
        }

    }

    public interface OnSelectListener{
        void onSelect(int selectPosition, String selectText);
    }

}
