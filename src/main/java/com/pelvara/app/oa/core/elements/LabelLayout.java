/*
 * Shows a list of LabelModel entries as a row of small text chips inside a SingleLineLayout.
 * setDataList copies the given list into dataList, rebuilds one TextView per entry and then
 * notifies the registered LabelView.OnDataChangeListener. getDataList hands out a copy, so callers
 * cannot change the stored list through it. The static padding values are shared with LabelView.
 */
package com.pelvara.app.oa.core.elements;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.design.view.SingleLineLayout;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LabelLayout extends SingleLineLayout {
    /**
     * Top and bottom padding of each chip; LabelView also applies it to the top and bottom of its
     * title.
     */
    public static int padding = Utils.dp2px(3);
    public static int padding2 = Utils.dp2px(5);
    public static int padding3 = Utils.dp2px(10);
    private List<LabelModel> dataList = new ArrayList<>();
    private LabelView.OnDataChangeListener mListener;
    public LabelLayout(Context context) {
        super(context);
    }


    public LabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public List<LabelModel> getDataList() {
        return new ArrayList<>(dataList);
    }

    /**
     * The stored list is cleared first and removeAllViews runs in both branches, so a null or
     * empty argument leaves no chips and new chips never stack on old ones. The listener gets the
     * argument as passed, which can be null, not the stored copy.
     */
    public void setDataList(List<LabelModel> dataList) {
        this.dataList.clear();
        if (dataList != null) {
            this.dataList.addAll(dataList);
        }
        if (this.dataList.isEmpty()){
            setEmptyView();
        } else {
            removeAllViews();
            for (LabelModel tag: this.dataList){
                addItemView(tag);
            }
        }
        if (mListener != null) mListener.onDataChanged(dataList);
    }

    public void setOnDataChangeListener(LabelView.OnDataChangeListener onDataChangeListener){
        mListener = onDataChangeListener;
    }

    private void setEmptyView(){
        removeAllViews();
    }

    /**
     * Each chip is one line, capped at 8 ems and ellipsized at the end, with a dot drawable from
     * the model's colour on its left, spaced from the text by padding2.
     */
    private void addItemView(LabelModel model){
        TextView itemView = new TextView(getContext());
        itemView.setText(model.getName());
        itemView.setTextColor(getContext().getResources().getColor(R.color.color_999999));
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        itemView.setMaxLines(1);
        itemView.setMaxEms(8);
        itemView.setEllipsize(TextUtils.TruncateAt.END);
        itemView.setBackgroundResource(R.drawable.label_item_bg);
        itemView.setPadding(padding3, padding, padding3, padding);
        itemView.setCompoundDrawablePadding(padding2);
        Drawable drawable = Utils.createColorDotDrawable(4, model.getColorInt());
        itemView.setCompoundDrawables(drawable, null, null, null);
        addView(itemView);
    }
}
