/*
 * Renders a list of contract payment terms as inflated child rows and keeps that list (mData) as
 * shared editing state. setData copies the terms in and rebuilds the rows, and each rebuild
 * renumbers every term's clientId to its list index. onActivityResult uses that id to add, replace
 * or remove a term from an edit screen's result, then rebuilds again. mode and type are read only
 * while rows are built, so setMode and setType take effect only on a later setData or
 * refreshTermsView. Totals and percentages are computed from the amount strings against
 * totalAmount.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ContractTermsView extends LinearLayout{

    private Context mContext;
    /**
     * The backing list that getData returns as this same instance. add, update and setLex change
     * it without redrawing, so rows reflect those changes only on the next refreshTermsView.
     */
    private List<ContractSpec> mData = new ArrayList<>();

    public ContractTermsView(Context context) {
        this(context, null);
    }

    public ContractTermsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Builds one row. The title is the date string alone in mode 0, or is prefixed with the term's
     * order and "期" in any other mode. mContext is cast to Activity, so the view must be created
     * with an Activity context.
     */
    private View generateTermsView(ContractSpec contractSpec) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.contract_terms_layout, this, false);
        TextView tvTitle = view.findViewById(R.id.contract_terms_title);
        if (mode == 0) {
            tvTitle.setText(contractSpec.getDateStr((Activity) mContext, type));
        } else {
            tvTitle.setText(contractSpec.order + "期" + "  " + contractSpec.getDateStr((Activity) mContext, type));
        }

        TextView tvPercentage = view.findViewById(R.id.contract_percentage);
        String strPercent = ContractUtils.appendPercent(contractSpec.percent);
        tvPercentage.setText(strPercent);

        TextView tvAmount = view.findViewById(R.id.contract_amount);
        String strAmount = ContractUtils.formatAmount(StringUtils.toDouble(contractSpec.amount));
        tvAmount.setText(strAmount);

        TextView tvPayType = view.findViewById(R.id.contract_amount_type);
        tvPayType.setText(contractSpec.payType);

        TextView tvPayCondition = view.findViewById(R.id.contract_condition);
        if (TextUtils.isEmpty(contractSpec.payTerms)) {
            tvPayCondition.setVisibility(GONE);
        } else {
            tvPayCondition.setText(contractSpec.payTerms);
        }

        TextView tvStatus = view.findViewById(R.id.tv_status);
        // Mode 2 labels each row by its origin. No origin means a new term. An origin with order 0
        // means a removed term, whose title comes from the origin and whose value fields are
        // hidden. Any other origin means an edited term.
        if (mode == 2) {
            tvStatus.setVisibility(VISIBLE);
            if (contractSpec.origin != null) {
                if (contractSpec.order == 0) {
                    tvTitle.setText(contractSpec.origin.order + "期" + "  " + contractSpec.origin.getDateStr((Activity) mContext, type));
                    tvPercentage.setVisibility(GONE);
                    tvAmount.setVisibility(GONE);
                    tvPayType.setVisibility(GONE);
                    tvPayCondition.setVisibility(GONE);

                    tvStatus.setText("删除");
                } else {
                    tvStatus.setText("修改");
                }
            } else {
                tvStatus.setText("新增");
            }
        }

        // 显示origin数据
        if (contractSpec.origin != null) {
            String orgStrPercent = ContractUtils.appendPercent(contractSpec.origin.percent);
            String orgStrAmount = ContractUtils.formatAmount(StringUtils.toDouble(contractSpec.origin.amount));
            // Compares the formatted strings rather than the raw values, so amounts that differ
            // only in notation but format identically are not flagged. On any difference, all
            // original values are shown struck through in the origin_* views, and the local
            // variables are repointed at those views.
            if (!TextUtils.equals(strPercent, orgStrPercent)
                    || !TextUtils.equals(strAmount, orgStrAmount)
                    || !TextUtils.equals(contractSpec.payType, contractSpec.origin.payType)
                    || !TextUtils.equals(contractSpec.payTerms, contractSpec.origin.payTerms)) {
                tvPercentage = view.findViewById(R.id.origin_percentage);
                tvPercentage.setVisibility(VISIBLE);
                tvPercentage.getPaint().setFlags(tvPercentage.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvPercentage.setText(orgStrPercent);

                tvAmount = view.findViewById(R.id.origin_amount);
                tvAmount.setVisibility(VISIBLE);
                tvAmount.getPaint().setFlags(tvAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvAmount.setText(orgStrAmount);

                tvPayType = view.findViewById(R.id.origin_pay_type);
                tvPayType.setVisibility(VISIBLE);
                tvPayType.getPaint().setFlags(tvPayType.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvPayType.setText(contractSpec.origin.payType);

                tvPayCondition = view.findViewById(R.id.origin_condition);
                if (!TextUtils.isEmpty(contractSpec.origin.payTerms)) {
                    tvPayCondition.setVisibility(VISIBLE);
                    tvPayCondition.getPaint().setFlags(tvPayCondition.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    tvPayCondition.setText(contractSpec.origin.payTerms);
                } else {
                    tvPayCondition.setVisibility(GONE);
                }
            }
        }

        // 判断有无付款条件
        boolean hasPayCondition = false;
        // The condition block stays visible when either the current term or its original has pay
        // terms.
        if (!TextUtils.isEmpty(contractSpec.payTerms)
                || (contractSpec.origin != null && !TextUtils.isEmpty(contractSpec.origin.payTerms))) {
            hasPayCondition = true;
        }
        view.findViewById(R.id.contract_condition_layout).setVisibility(hasPayCondition ? VISIBLE : GONE);

        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mOnTermsClickListener != null) {
                    // otherPercent is the share of all terms minus this term's getPercent(). For
                    // example, terms summing 600 of a 1000 total give 60, and a clicked term worth
                    // 25 leaves 35. The listener is read at click time, so it may be set after the
                    // rows are built.
                    mOnTermsClickListener.onTermsClick(contractSpec, totalAmount, countPercent() - contractSpec.getPercent());
                }
            }
        });

        return view;
    }

    private String totalAmount;

    /**
     * An equal total returns early. A new total recomputes every term's percent but does not
     * rebuild the rows.
     */
    public void setTotalAmount(String totalAmount) {
        if (TextUtils.equals(totalAmount, this.totalAmount)) {
            return;
        }
        this.totalAmount = totalAmount;
        updateItems();
    }

    private int mode = 0;

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Replaces the list contents with a copy of data and rebuilds. data must be non-null, because
     * addAll throws on null.
     */
    public void setData(int type, String totalAmount, List<ContractSpec> data) {
        this.totalAmount = totalAmount;
        this.type = type;
        mData.clear();
        mData.addAll(data);
        refreshTermsView(mData);
    }

    public void add(ContractSpec spec) {
        if (spec == null) {
            return;
        }
        if (mData == null) {
            mData = new ArrayList<>();
        }

        // Only specs marked -1 are appended, and any other clientId is ignored here; existing
        // terms go through update instead.
        if (spec.clientId == -1) {// 判断是否是新增的
            mData.add(spec);
        }
    }

    public void update(ContractSpec spec, boolean isDelete) {
        if (spec == null) {
            return;
        }
        if (mData == null) {
            mData = new ArrayList<>();
        }
        refreshSpec(spec, isDelete);
    }

    /**
     * Finds the first term with the same clientId and removes it. Unless deleting, it inserts spec
     * at that same index so row order is kept. An unknown id leaves the list unchanged.
     */
    private void refreshSpec(ContractSpec spec, boolean isDelete) {
        if (mData == null) {
            return;
        }
        int position = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).clientId == spec.clientId) {
                position = i;
                break;
            }
        }

        if (position == -1) {
            return;
        }
        mData.remove(position);
        if (!isDelete) { // 更新
            mData.add(position, spec);
        }
    }

    private int type;

    public void setType(int type) {
        this.type = type;
    }

    private void updateItems() {
        if (CollectionUtils.isEmpty(mData)) {
            return;
        }
        for (ContractSpec spec : mData) {
            // Computes the percent of the total, e.g. amount 250 of total 1000 gives 250 * 100 /
            // 1000 = 25, which is stored after passing through formatAmount.
            double percent = StringUtils.toDouble(spec.amount) * 100 / StringUtils.toDouble(totalAmount);
            spec.percent = ContractUtils.formatAmount(percent);
        }
    }

    public void onActivityResult(Intent data) {
        if (data == null) {
            return;
        }
        // The result carries the edited term under "ContractSpec" and a "delete" flag. A clientId
        // of -1 marks a term created on the edit screen.
        ContractSpec spec = (ContractSpec) data.getSerializableExtra("ContractSpec");
        if (spec == null) {
            return;
        }

        if (spec.clientId == -1){// 新增
            add(spec);
        } else {// 更新
            boolean isDelete = data.getBooleanExtra("delete", false);
            update(spec, isDelete);
        }

        // Rebuilding also renumbers the clientIds, so a newly added -1 term receives its list
        // index as its id.
        refreshTermsView();
    }

    private void refreshTermsView(List<ContractSpec> data) {
        removeAllViews();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                ContractSpec contractTerms = data.get(i);
                // Ids are list positions, which is what refreshSpec matches on. They stay valid
                // only until a change to the list is followed by another rebuild.
                contractTerms.clientId = i;
                View view = generateTermsView(contractTerms);
                addView(view);
            }
        }
    }

    public void refreshTermsView() {
        refreshTermsView(mData);
    }

    public boolean checkValid() {
        // Compares the total against the BigDecimal sum, converted back to double, using exact
        // double equality.
        return StringUtils.toDouble(totalAmount) == countAmount();
    }

    public double countAmount() {
        // Sums the amount strings through BigDecimal, so no binary rounding occurs while adding. A
        // null or non-numeric amount makes the BigDecimal constructor throw.
        BigDecimal sum = new BigDecimal(0);
        if (mData != null) {
            for (ContractSpec spec : mData) {
                sum = sum.add(new BigDecimal(spec.amount));
            }
        }
        return sum.doubleValue();
    }

    public double countPercent() {
        StringUtils.toDouble(totalAmount);
        countAmount();
        // Returns the percent of the total taken by all terms, e.g. a sum of 600 against 1000
        // gives 60.
        return countAmount() * 100 /StringUtils.toDouble(totalAmount);
    }

    public List<ContractSpec> getData() {
        return mData;
    }

    public OnTermsClickListener mOnTermsClickListener;

    public void setmOnTermsClickListener(OnTermsClickListener mOnTermsClickListener) {
        this.mOnTermsClickListener = mOnTermsClickListener;
    }

    public interface OnTermsClickListener{
        void onTermsClick(ContractSpec spec, String totalAmount, double otherPercent);
    }

    /**
     * Adds lex to the last term's amount and writes it back via String.valueOf. An empty list is
     * left unchanged, and no row is redrawn.
     */
    public void setLex(double lex) {
        if (mData != null && mData.size() > 0) {
            ContractSpec spec = mData.get(mData.size() - 1);
            spec.amount = String.valueOf(StringUtils.toDouble(spec.amount) + lex);
        }
    }
}
