/*
 * Shows one contract term from a ContractSpec: its period and date, amount, payment way, percent,
 * condition, received and remaining sums, and a progress text. setData stores a type and refills
 * the views. Type 2 picks one set of labels and any other value picks the other, and the same type
 * also picks the status color and the record label. initCreateMode and initDetailMode then hide or
 * show sections. Several labels cast the context to Activity, so the view must be created from an
 * Activity.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;

public class ContractTermsDetailView extends LinearLayout {

    TextView title;
    TextView amountTxt;
    TextView amountValue;
    TextView wayTxt;
    TextView wayValue;
    TextView perentTxt;
    TextView perent;
    TextView conditionTxt;
    TextView conditionValue;
    TextView moneyInTxt;
    TextView moneyValue;
    TextView moneyOtherTxt;
    TextView moneyOtherValue;
    TextView completed;
    TextView recordTitle;
    TextView completeDegress;
    RelativeLayout line1_layout;
    TextView line1Txt;
    TextView line1Value;
    ImageView arrow_right;
    View line1;

    /**
     * Stored by setData and read by refreshTermsView and setRecordCount, so calling setRecordCount
     * before setData uses the default 0.
     */
    private int type;

    private Context mContext;

    public ContractTermsDetailView(Context context) {
        this(context, null);
    }

    public ContractTermsDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        addView(initTermsDetailView());
    }

    private View initTermsDetailView() {
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.contract_terms_detail_header, this, false);
        title = headerView.findViewById(R.id.title);
        amountTxt = headerView.findViewById(R.id.amount_txt);
        amountValue = headerView.findViewById(R.id.amount_value);
        wayTxt = headerView.findViewById(R.id.way_txt);
        wayValue = headerView.findViewById(R.id.way_value);
        perentTxt = headerView.findViewById(R.id.perent_txt);
        perent = headerView.findViewById(R.id.perent);
        conditionTxt = headerView.findViewById(R.id.condition_txt);
        conditionValue = headerView.findViewById(R.id.condition_value);
        moneyInTxt = headerView.findViewById(R.id.money_in_txt);
        moneyValue = headerView.findViewById(R.id.money_value);
        moneyOtherTxt = headerView.findViewById(R.id.money_other_txt);
        moneyOtherValue = headerView.findViewById(R.id.money_other_value);
        completed = headerView.findViewById(R.id.completed);
        recordTitle = headerView.findViewById(R.id.record_title);
        completeDegress = headerView.findViewById(R.id.complete_degress);
        line1_layout = headerView.findViewById(R.id.line1_layout);
        line1Txt = headerView.findViewById(R.id.line1_txt);
        line1Value = headerView.findViewById(R.id.line1_value);
        arrow_right = headerView.findViewById(R.id.arrow_right);
        line1 = headerView.findViewById(R.id.line1);
        return headerView;
    }

    /**
     * Fills every label and value from contractSpec; a null spec leaves the views unchanged.
     */
    private void refreshTermsView(ContractSpec contractSpec) {

        if(contractSpec != null){

            // The title and line1Value get the same text: the period string formatted with the
            // term's order, two spaces, then the date text for the type.
            title.setText(getResources().getString(R.string.contract_period,contractSpec.order)
                    + "  " + contractSpec.getDateStr((Activity) mContext,type));
            amountTxt.setText(ContractUtils.getAmountLabel((Activity) mContext, type));
            wayTxt.setText(ContractUtils.getWayTypeLabel((Activity) mContext, type, 3));
            // Type 2 uses the amount-condition, money-in and money-w strings; other types use
            // payment-condition, money-f and money-wf.
            conditionTxt.setText(type == 2 ? mContext.getString(R.string.contract_amount_condition)
                    : mContext.getString(R.string.contract_payment_condition));
            moneyInTxt.setText(type == 2 ? mContext.getString(R.string.contract_money_in)
                    : mContext.getString(R.string.contract_money_f));
            moneyOtherTxt.setText(type == 2 ? mContext.getString(R.string.contract_money_w)
                    : mContext.getString(R.string.contract_money_wf));

            amountValue.setText(ContractUtils.formatAmountText(contractSpec.amount));
            wayValue.setText(contractSpec.payType);
            perent.setText(ContractUtils.appendPercent(contractSpec.percent));
            // An empty or null payTerms shows the no-data text instead.
            conditionValue.setText(TextUtils.isEmpty(contractSpec.payTerms) ? getResources().getString(R.string.task_no_data)
                    : contractSpec.payTerms);
            moneyValue.setText(ContractUtils.formatAmountText(contractSpec.received));

            moneyOtherValue.setText(ContractUtils.formatAmountText(contractSpec.receivables));

            // The label and the value of the remaining sum both take the type's status color.
            moneyOtherValue.setTextColor(ContractUtils.getStatusTextColor(getResources(),type));
            moneyOtherTxt.setTextColor(ContractUtils.getStatusTextColor(getResources(), type));

            // ContractUtils writes the progress text into completeDegress, using the amount, the
            // received sum and the execute date.
            ContractUtils.setProgressText(getResources(), completeDegress, contractSpec.amount, contractSpec.received
                    ,contractSpec.executeDate);
            //金额达成,不显示尚需回款
            if(TextUtils.equals(contractSpec.received,contractSpec.amount)){
                moneyOtherTxt.setVisibility(View.GONE);
                moneyOtherValue.setVisibility(View.GONE);
                completeDegress.setVisibility(View.GONE);
                findViewById(R.id.completed).setVisibility(View.VISIBLE);
            } else {
                // These rows become visible again on every refresh, so a later setData undoes what
                // initDetailMode hid.
                moneyOtherTxt.setVisibility(View.VISIBLE);
                moneyOtherValue.setVisibility(View.VISIBLE);
                completeDegress.setVisibility(View.VISIBLE);
                findViewById(R.id.completed).setVisibility(View.GONE);
            }

            line1Txt.setText(getResources().getString(R.string.contract_terms));
            line1Value.setText(getResources().getString(R.string.contract_period,contractSpec.order)
                    + "  " + contractSpec.getDateStr((Activity) mContext,type));
        }
    }

    /**
     * 创建模式
     * */
    public void initCreateMode(){
        if(title != null){
            title.setVisibility(GONE);
        }
        if(recordTitle != null){
            recordTitle.setVisibility(GONE);
        }
        // The click listener is attached only if setOnClick ran before this call; a listener set
        // later is never applied to the row.
        if(line1_layout != null){
            line1_layout.setVisibility(VISIBLE);
            line1Txt.setTextColor(getResources().getColor(R.color.color_666666));
            line1Value.setTextColor(getResources().getColor(R.color.color_333333));
            if(onClickListener  != null){
                line1_layout.setOnClickListener(onClickListener);
            }
            arrow_right.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the title, record title, received and remaining rows, progress text and line1, and
     * shows the term row. The row hiding sits inside the recordTitle check, so it runs only when
     * that view exists. Because refreshTermsView shows the remaining rows again, call this after
     * setData.
     */
    public void initDetailMode(){
        if(title != null){
            title.setVisibility(GONE);
        }
        if(recordTitle != null){
            recordTitle.setVisibility(GONE);

            moneyInTxt.setVisibility(View.GONE);
            moneyValue.setVisibility(View.GONE);
            moneyOtherTxt.setVisibility(View.GONE);
            moneyOtherValue.setVisibility(View.GONE);
            completeDegress.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }
        if(line1_layout != null){
            line1_layout.setVisibility(VISIBLE);
        }
    }

    /**
     * The type is stored before refreshing because every label choice reads it.
     */
    public void setData(int type,ContractSpec contractSpec){
        this.type = type;
        refreshTermsView(contractSpec);
    }

    /**
     * Replaces the row label, which refreshTermsView sets to the terms string, so a later setData
     * overwrites this name.
     */
    public void setContractName(String contractName){
        if(line1Txt != null){
            line1Txt.setText(contractName);
        }
    }

    public void setRecordCount(String totalRecord){
        if(recordTitle != null){
            // The label is chosen by the stored type, followed by a space and the count as given.
            recordTitle.setText(ContractUtils.getRecordLabel(getResources(),type) + " " + totalRecord);
        }
    }

    private OnClickListener onClickListener;

    /**
     * Only stored here; initCreateMode reads it, so call this first.
     */
    public void setOnClick(OnClickListener onClick){
        onClickListener = onClick;
    }
}
