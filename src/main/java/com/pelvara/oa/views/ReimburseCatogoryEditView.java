/*
 * Builds the editable variant of the reimbursement category list. Every child, whatever its type,
 * becomes a text row showing its date, name, raw amount and an attachment badge. Tapping a row
 * hands this view, the row position and a display flag to EditItemClickListener. Rows are appended
 * by the inherited setCatogory, which calls addItem once per child in order.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.ReimburseChildren;
import com.pelvara.oa.util.ScreenTextUtils;

/**
 * 报销流程编辑视图
 */
public class ReimburseCatogoryEditView extends ReimburseCatogoryView {
    public ReimburseCatogoryEditView(Context context) {
        super(context);
    }

    /**
     * Stores the caller's position for this category in mIndex; the constructors without an index
     * leave it at 0.
     */
    public ReimburseCatogoryEditView(Context context, int index) {
        super(context);
        mIndex= index;
    }

    public ReimburseCatogoryEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayFlag(int flag) {
        mDisplayFlag = flag;
    }

    /**
     * Replaces the parent's dispatch on type, so image and attachment children also become text
     * rows. A null item adds nothing.
     */
    @Override
    public void addItem(ReimburseChildren item, int index, boolean isLastElement) {
        if (item == null) {
            return;
        }
        //文字信息
        View child;
        if(isLastElement){
            child= getmInflater().inflate(R.layout.child_reimburse_item_entry, null);
        }else{
            child= getmInflater().inflate(R.layout.child_reimburse_item_entry_line_last, null);
        }
        TextView name = child.findViewById(R.id.txt_item_name);
        TextView amount = child.findViewById(R.id.txt_item_cost);
        final TextView explanation = child.findViewById(R.id.txt_item_explanation);
        View attachmentsView = child.findViewById(R.id.txt_btn_attachment);
        child.findViewById(R.id.txt_btn_pictures);
        TextView itemDayTx = child.findViewById(R.id.txt_item_day);
        TextView itemYearTx = child.findViewById(R.id.txt_item_year);

        String itemDateStr=  getChildrenItemDateStr(item);
        if(!TextUtils.isEmpty(itemDateStr)){
            String[] str= ScreenTextUtils.toMonthDay(itemDateStr).split("-");
            itemDayTx.setText(str[1]);
            itemYearTx.setText(ScreenTextUtils.formatMonth(str[0]));
        }else{
            itemDayTx.setText("");
            itemYearTx.setText("");
        }

        getChildrenDescription(item);
        explanation.setVisibility(View.GONE);

        name.setText(item.name);
        // Unlike the parent, the amount goes into the format string as it is, with no formatAmount
        // call and no check for an empty value.
        amount.setText(String.format(getResources().getString(R.string.rmb_dollar), item.amount));



        // Defaults to 3 when the child's properties hold no displayflag entry. A value that is
        // present must be an Integer, or the cast throws ClassCastException.
        Integer displayFlag=3;
        if (item.properties.get("displayflag")!=null){
            displayFlag  = (Integer) item.properties.get("displayflag");
        }
        child.setOnClickListener(new EditItemClickListener(this,index,displayFlag) );

        ReimburseChildren.Items attachmentJSON = null;
        int index1 = item.items.indexOf(new ReimburseChildren.Items("attachments"));
        if (index1 >= 0) {
            attachmentJSON=  item.items.get(index1);
        }

        if (attachmentJSON!=null && !"[]".equals(attachmentJSON.value)) {
            attachmentsView.setVisibility(View.VISIBLE);
        } else {
            attachmentsView.setVisibility(View.GONE);
        }
        addView(child);
    }

    int mIndex;
    private int mDisplayFlag = 0;


}
