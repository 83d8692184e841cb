/*
 * Renders one reimbursement category as a vertical list. init inflates a header row for the
 * category name and total, and setCatogory fills it and then passes each child to addItem with its
 * position and a flag marking the final child. addItem picks the row kind from the child's type:
 * image and file lists are parsed from JSON with Gson into their own item views, and everything
 * else becomes a text row built by addTextElement. Two helpers pull the date and the description
 * out of a child's item list, and subclasses reuse them.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvara.oa.R;
import com.pelvara.oa.model.ReimburseCategory;
import com.pelvara.oa.model.ReimburseChildren;
import com.pelvara.oa.util.ScreenTextUtils;

import java.util.List;

public class ReimburseCatogoryView extends LinearLayout {
    private Context mContext;
    private LayoutInflater mInflater;
    private View mCatogoryLayout;
    private TextView mCatogoryNameTx;
    private TextView mCatogoryAmountTx;
    private ReimburseCategory mReimburseCategory;
    /**
     * Shared parser for the JSON lists held in image and attachment children.
     */
    private Gson gson;

    public LayoutInflater getmInflater() {
        return mInflater;
    }

    public void setmInflater(LayoutInflater mInflater) {
        this.mInflater = mInflater;
    }

    public ReimburseCategory getmReimburseCategory() {
        return mReimburseCategory;
    }

    public void setmReimburseCategory(ReimburseCategory mReimburseCategory) {
        this.mReimburseCategory = mReimburseCategory;
    }

    public ReimburseCatogoryView(Context context) {
        super(context);
        init(context);
    }

    public ReimburseCatogoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        setmInflater(LayoutInflater.from(context));
        // The header is inflated without a parent and added as the first child, so item rows added
        // later appear below it.
        mCatogoryLayout= getmInflater().inflate(R.layout.child_reimburse_item_category,  null);
        gson= new Gson();
        mContext= context;
        addView(mCatogoryLayout);

        mCatogoryNameTx= mCatogoryLayout.findViewById(R.id.item_catogory_name);
        mCatogoryAmountTx = mCatogoryLayout.findViewById(R.id.txt_item_catogory_cost);
    }

    /**
     * Each call appends child rows after any that are already present; nothing is removed first. A
     * null category throws when its name is read.
     */
    public void setCatogory(ReimburseCategory category){
        setmReimburseCategory(category);

        mCatogoryNameTx.setText(category.getName());
        String catogoryCountString = ScreenTextUtils.formatAmount(category.getAmount() );
        mCatogoryAmountTx.setText(String.format(getResources().getString(R.string.rmb_dollar), catogoryCountString));

        //Add Children
        if(category.getChildren()!=null){
            for (int i=0;i<category.getChildren().size();i++){
                // Only the final child gets true. For three children the flags are false, false,
                // true.
                if(i==category.getChildren().size()-1){
                    addItem( (ReimburseChildren) category.getChildren().get(i), i,true);
                }else{
                    addItem( (ReimburseChildren) category.getChildren().get(i), i,false);
                }
            }
        }


    }

    public void addItem (ReimburseChildren item, int index, boolean isLastElement) {
        // Children of type "img" and "attachment" carry a JSON array in value. Any other type,
        // including null, falls through to a text row.
        if ("img".equals(item.type)) {
            String imagesJson = item.value;
            // Gson returns null for a null or empty value string, and that null is then passed on
            // to addImageView.
            List imageItemList = (List) gson.fromJson(imagesJson, new ImageListTypeToken(this).getType());
            ApprovalImageItemView imageItemView = new ApprovalImageItemView(mContext);
            imageItemView.getImageLayout().addImageView(imageItemList);
            imageItemView.getTitleView().setText("图片");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            imageItemView.setLayoutParams(layoutParams);
            addView(imageItemView);
            return;
        } else if ("attachment".equals(item.type)) {
            String fileJson = item.value;
            List fileList = (List) gson.fromJson(fileJson, new FileListTypeToken(this).getType());
            ApprovalFileItemView fileItemView = new ApprovalFileItemView(mContext);
            fileItemView.getFileView().addFileView(fileList);
            fileItemView.getTitleView().setText("附件");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            fileItemView.setLayoutParams(layoutParams);
            addView(fileItemView);

        } else {
            addTextElement(item, index, isLastElement);
        }
    }

    /**
     * Fills a text row with the day and month from the child's date item, its name, its formatted
     * amount and an attachment badge, then adds it below the earlier rows. Tapping the row hands
     * its index to TextItemClickListener.
     */
    private void addTextElement(ReimburseChildren item, int index,boolean isLastElement){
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
            // The converted date is split on "-". With "03-15", the day view gets "15" and
            // formatMonth receives "03". A result without a hyphen makes str[1] throw
            // ArrayIndexOutOfBoundsException.
            String[] str= ScreenTextUtils.toMonthDay(itemDateStr).split("-");
            itemDayTx.setText(str[1]);
            itemYearTx.setText(ScreenTextUtils.formatMonth(str[0]));
        }else{
            itemDayTx.setText("");
            itemYearTx.setText("");
        }

        explanation.setVisibility(View.GONE);

        name.setText(item.name);
        // With an empty or null amount, the cost view keeps the text from the layout.
        if(!TextUtils.isEmpty(item.amount)){
            String amountFormatStr=ScreenTextUtils.formatAmount(item.amount);
            amount.setText(String.format(getResources().getString(R.string.rmb_dollar), amountFormatStr));
        }

        child.setOnClickListener(new TextItemClickListener( this,index));

        ReimburseChildren.Items attachmentJSON = null;
        // indexOf gives the first entry equal to the probe Items built from "attachments", or -1
        // when none matches, which leaves attachmentJSON null.
        int index1 = item.items.indexOf(new ReimburseChildren.Items("attachments"));
        if (index1 >= 0) {
            attachmentJSON=  item.items.get(index1);
        }


        // The badge is hidden only for a missing entry or a value of exactly "[]". A null, empty
        // or padded value still shows it.
        if (attachmentJSON!=null && !"[]".equals(attachmentJSON.value)) {
            attachmentsView.setVisibility(View.VISIBLE);
        } else {
            attachmentsView.setVisibility(View.GONE);
        }
        addView(child);
    }

    /**
     * Returns the value of the first item whose type is "date", or an empty string when there is
     * none. An item with a null type throws NullPointerException.
     */
    protected String getChildrenItemDateStr(ReimburseChildren item){
        for(int i=0;i<item.items.size();i++){
            if(item.items.get(i).type.equals("date")){
                return item.items.get(i).value;
            }
        }

        return "";
    }

    /**
     * Same first-match scan, but keyed on the item name 报销说明 (reimbursement description) instead
     * of the type.
     */
    public String getChildrenDescription(ReimburseChildren item){
        for(int i=0;i<item.items.size();i++){
            if(item.items.get(i).name.equals("报销说明")){
                return item.items.get(i).value;
            }
        }


        return "";
    }

}
