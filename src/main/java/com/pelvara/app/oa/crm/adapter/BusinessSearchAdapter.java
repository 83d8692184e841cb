/*
 * Shows company search results. Each row renders the highlighted company name as HTML, the legal
 * person (or "未知" when that is empty) and an operating state reduced to a short label by
 * formatOperatingState. Row clicks go to an optional RecyclerViewOnItemClickListener set through
 * setOnItemClickListener, and they are ignored while none is set. The listener can be set or
 * replaced at any time, because each click reads the field when it fires.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.BusinessModel;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

/**
 * 搜索关联企业显示的adapter
 */
public class BusinessSearchAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<BusinessModel> businesses;
    private RecyclerViewOnItemClickListener itemClickListener;

    public BusinessSearchAdapter(Context context, List<BusinessModel> businesses) {
        this.context = context;
        this.businesses = businesses;
    }

    /**
     * Maps a raw state text onto a short label by substring tests in a fixed order, so the first
     * matching branch wins. For example, "存续（在营、开业）" hits the 存续 test and becomes "续存（在营）" before
     * the 在营 test is reached. Null, or text that matches no keyword, yields "未知".
     */
    private String formatOperatingState(String systemState) {
        String userState = "未知";
        if (systemState == null) return userState;

        // Revocation is tested first, so it takes precedence over any other keyword in the same
        // text.
        if (systemState.contains("吊销")) {
            userState = "吊销";
        } else if (systemState.contains("停业") || systemState.contains("注销") || systemState.contains("撤销")) {
            userState = "注销";
        } else if (systemState.contains("准迁") || systemState.contains("迁出") || systemState.contains("迁移") || systemState.contains("迁往")) {
            userState = "迁出";
        } else if (systemState.contains("续存") || systemState.contains("存续")) {
            userState = "续存（在营）";
        } else if (systemState.contains("在业") || systemState.contains("在营") || systemState.contains("存活") || systemState.contains("成立")
                || systemState.contains("迁入")) {
            userState = "在营";
        }
        return userState;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before results arrive.
        return businesses == null ? 0 : businesses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Uses the position argument; the click below reports the value read here at bind time.
        final int adapterPosition = position;
        BusinessModel business = businesses.get(adapterPosition);
        MyViewHolder businessHolder = (MyViewHolder) holder;
        // hlCompanyName carries markup, so it is passed through Html.fromHtml instead of being
        // shown as raw text.
        businessHolder.companyNameView.setText(Html.fromHtml(business.hlCompanyName));
        businessHolder.legalPersonView.setText(TextUtils.isEmpty(business.legalPerson) ? "未知" : business.legalPerson);
        businessHolder.operatingStateView.setText(formatOperatingState(business.operatingState));
        businessHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, adapterPosition);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_business_search, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Can be called after binding, since the click handlers read this field only when a click
     * happens.
     */
    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView companyNameView;
        TextView legalPersonView;
        TextView operatingStateView;

        public MyViewHolder(View itemView) {
            super(itemView);
            companyNameView = itemView.findViewById(R.id.tv_company_name);
            legalPersonView = itemView.findViewById(R.id.tv_legal_person);
            operatingStateView = itemView.findViewById(R.id.tv_operating_state);
        }
    }
}
