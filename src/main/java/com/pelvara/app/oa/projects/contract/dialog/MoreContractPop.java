/*
 * Shows a dropdown of three contract actions (change, refund and abolish), with each row's
 * visibility fixed when the popup is built. A tap on a row dismisses the popup and then forwards
 * the click to that row's listener. Listeners are read only at tap time, so they can be set or
 * replaced any time before the tap. The content height is measured once, at the end of the
 * constructor.
 */
package com.pelvara.app.oa.projects.contract.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;

/**
 * 合同管理-》更多
 */
public class MoreContractPop extends PopupWindow{

    private View.OnClickListener changeListener,refundListener,abolishListener;
    private int contentHeight;

    /**
     * menus must hold at least three View visibility values, in the order change, refund, abolish.
     * The refund and abolish values also set the visibility of dividers view01 and view02, so
     * hiding a row hides its divider too.
     */
    public MoreContractPop(Context context,int width,int[] menus){
        super(context);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_contract_more, null);

        setContentView(view);
        setBackgroundDrawable(new BitmapDrawable());

        View changeView = view.findViewById(R.id.tv_change);
        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(changeListener != null)
                    changeListener.onClick(v);
            }
        });
        view.findViewById(R.id.tv_refund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(refundListener != null)
                    refundListener.onClick(v);
            }
        });
        view.findViewById(R.id.tv_abolish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(abolishListener != null)
                    abolishListener.onClick(v);
            }
        });

        view.findViewById(R.id.tv_change).setVisibility(menus[0]);

        view.findViewById(R.id.tv_refund).setVisibility(menus[1]);
        view.findViewById(R.id.tv_abolish).setVisibility(menus[2]);

        view.findViewById(R.id.view01).setVisibility(menus[1]);
        view.findViewById(R.id.view02).setVisibility(menus[2]);

        // Measure specs of 0 mean unspecified mode, so the height is the natural height of the
        // rows left visible. It is not recomputed later.
        view.measure(0, 0);
        contentHeight = view.getMeasuredHeight();
    }

    public void setChangeListener(View.OnClickListener l){
        changeListener = l;
    }

    public void setRefundListener(View.OnClickListener l){
        refundListener = l;
    }

    public void setAbolishListener(View.OnClickListener l){
        abolishListener = l;
    }

    public int getContentHeight(){
        return contentHeight;
    }
}
