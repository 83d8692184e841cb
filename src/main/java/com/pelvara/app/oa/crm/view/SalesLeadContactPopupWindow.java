/*
 * Popup that lists a sales lead's contacts. The constructor builds a vertical RecyclerView backed
 * by ClueContactAdapter and wires the close icon to dismiss. It then caps the list's height so
 * that a long list scrolls inside the window instead of growing past 300dp.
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

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.adapter.ClueContactAdapter;
import com.pelvara.app.oa.crm.model.SalesLeadContactModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

/**
 * 线索联系人
 */

public class SalesLeadContactPopupWindow extends PopupWindow {
    private Context mContext;
    private RecyclerView mRecyclerView;
    private ImageView mIvClose;

    public SalesLeadContactPopupWindow(Context context, List<SalesLeadContactModel> list) {
        super(context);
        mContext = context;
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_saleslead_contact, null);
        mRecyclerView = popupView.findViewById(R.id.rv_list);
        mIvClose = popupView.findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        ClueContactAdapter adapter = new ClueContactAdapter(mContext, list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(adapter);
        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The list is measured up front because no layout pass has run yet, and its measured
        // height in dp decides the cap. Example: a list measuring 480dp exceeds 300, so its height
        // is fixed at dp2px(300) and the rest scrolls. A 200dp list keeps its wrap-content height.
        Utils.measureView(mRecyclerView);
        // 列表高度不超过 300dp
        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
        if (Utils.px2dp(mRecyclerView.getMeasuredHeight()) > 300) {
            params.height = Utils.dp2px(300.0F);
            mRecyclerView.setLayoutParams(params);
        }

        setFocusable(true);
        setAnimationStyle(R.style.popupAnimation);
        // Fully transparent background, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
