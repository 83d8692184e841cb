/*
 * Shows a pop-up list of strings and reports which row the user taps by its index. The constructor
 * stores the list, the starting selection and the callback in fields, then builds a RecyclerView
 * and sizes the window. The inner adapter reads those same fields for each row. On a tap it
 * rewrites the selected index, redraws every row and calls back, so the window and its adapter
 * share one selection state.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class SimpleSelectPopupWindow extends PopupWindow {

    private Context mContext;
    private List<String> mList;
    private Callback<Integer> callback;
    /**
     * Holds the position of the row drawn in orange. A value of -1 matches no position, so no row
     * is highlighted; the constructor replaces it with the caller's index.
     */
    private int mSelectIndex = -1;

    public SimpleSelectPopupWindow(Context context, List<String> list, int selectIndex, Callback<Integer> call) {
        mContext = context;
        mList = list;
        mSelectIndex = selectIndex;
        callback = call;

        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_simple_select, null);
        RecyclerView rvList = view.findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(mContext));
        rvList.setAdapter(new SimpleSelectAdapter());

        setContentView(view);

        // 设置弹出窗体的宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 内容过高时限制弹窗的最大高度
        Utils.measureView(view);
        // Limits the window height: the measured content height is converted to dp, and anything
        // over 370 dp is fixed at 370 dp so the list scrolls inside it. For example, content
        // measuring 500 dp gives a 370 dp window, while 200 dp stays wrap-content.
        if (Utils.px2dp(view.getMeasuredHeight()) > 370) {
            this.setHeight(Utils.dp2px(370.0F));
        } else {
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupFromTop);
    }

    public class SimpleSelectAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return CollectionUtils.size(mList);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ViewHolder) {
                ViewHolder vh = (ViewHolder) holder;
                vh.tvText.setText(mList.get(position));
                // Only the row whose position equals mSelectIndex is drawn orange; every other row
                // is grey.
                vh.tvText.setTextColor(mSelectIndex == position ? mContext.getResources().getColor(R.color.crm_color_orange) : mContext.getResources().getColor(R.color.color_666666));
                vh.itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Uses the position captured when the row was bound. notifyDataSetChanged
                        // then rebinds all rows so the previously orange row turns grey. The
                        // callback gets the new index, and this listener does not dismiss the
                        // window.
                        mSelectIndex = position;
                        notifyDataSetChanged();
                        if (callback != null) {
                            callback.call(mSelectIndex);
                        }
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_simple_select, parent, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_text)
            TextView tvText;

            public ViewHolder(View itemView) {
                super(itemView);
                // Fills tvText from the item layout; onBindViewHolder needs this binding to run
                // before it sets the text.
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
