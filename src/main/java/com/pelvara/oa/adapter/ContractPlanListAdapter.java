/*
 * Binds each contract payment plan to a list row showing its stage, date, receivable and paid
 * amounts, and the paid share of the receivable. Rows are recycled through a view holder stored as
 * the view's tag, so getView only inflates and looks up child views when no convertView is passed
 * in. Amounts of at least 10000 are shown scaled with a unit suffix, and the rate text is colored
 * by threshold.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.CrmModel.ContractPlan;
import com.pelvara.oa.util.ScreenTextUtils;

import java.text.DecimalFormat;
import java.util.List;

public class ContractPlanListAdapter extends BaseAdapter {
	private List<ContractPlan> list;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * The pattern plus the minimum set in the constructor always gives two decimals, so 5 is shown
	 * as "5.00".
	 */
	private DecimalFormat format = new DecimalFormat("##0.00");

	public ContractPlanListAdapter(Context context, List<ContractPlan> list)
	{
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		format.setMinimumFractionDigits(2);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int p) {
		return list.get(p);
	}

	@Override
	public long getItemId(int p) {
		return p;
	}

	@Override
	public View getView(int p, View v, ViewGroup vg) {
		ContractPlanViewHolder h;
		if (v == null) {
			h = new ContractPlanViewHolder();
			v = inflater.inflate(R.layout.crm_contract_plan_list_item, null);
			h.stageText = (TextView)v.findViewById(R.id.crm_plan_stage_text_view);
			h.paidDateText = (TextView)v.findViewById(R.id.crm_plan_paid_date_text_view);
			h.receivableText = (TextView)v.findViewById(R.id.crm_plan_receivable_text_view);
			h.paidAmountText = (TextView)v.findViewById(R.id.crm_plan_paid_amount_text_view);
			h.rateText = (TextView)v.findViewById(R.id.crm_plan_rate_text_view);
			v.setTag(h);
		}
		else {
			h = (ContractPlanViewHolder)v.getTag();
		}
		ContractPlan s = list.get(p);
		h.stageText.setText(String.valueOf(s.stage));
		h.paidDateText.setText("期    " + ScreenTextUtils.formatDate(String.valueOf(s.paidDate)));
		// The same three-way scaling is applied to the paid amount below, and scaled values are
		// truncated rather than rounded: 123456 becomes int 1234, shown as 12.34 with the 万
		// suffix, while 250000000 becomes 250, shown as 2.50 with the 亿 suffix.
		if (s.receivable < 10000)
		{
			h.receivableText.setText(format.format(s.receivable));
		}
		else if (s.receivable < 100000000) {
			int receivable = (int) (s.receivable/ 100.0);
			h.receivableText.setText(format.format(receivable * 0.01) + "万");
		}
		else {
			int receivable =(int) (s.receivable/ 1000000.0);
			h.receivableText.setText(format.format(receivable * 0.01) + "亿");
		}
		if (s.paidAmount < 10000)
		{
			h.paidAmountText.setText(format.format(s.paidAmount));
		}
		else if (s.paidAmount < 100000000) {
			int paidAmount = (int) (s.paidAmount / 100.0);
			h.paidAmountText.setText(format.format(paidAmount * 0.01) + "万");
		}
		else {
			int paidAmount =(int) (s.paidAmount/ 1000000.0);
			h.paidAmountText.setText(format.format(paidAmount * 0.01) + "亿");
		}

		// The color tiers are below 33.33 red, below 66.66 yellow and otherwise green, which
		// includes rates over 100.
		double rate = s.paidAmount / s.receivable * 100;
		if (rate < 33.33) {
			h.rateText.setTextColor(mContext.getResources().getColor(R.color.item_text_red));
		}
		else if (rate < 66.66) {
			h.rateText.setTextColor(mContext.getResources().getColor(R.color.item_text_yellow));
		}
		else {
			h.rateText.setTextColor(mContext.getResources().getColor(R.color.item_text_green));
		}
		String rateStr;
		// A zero receivable or a rate above 100 shows the fixed capped label instead of the
		// computed value.
		if (rate > 100 || s.receivable == 0) {
			rateStr = "100%+";
		}
		else {
			// The rate is truncated to two decimals, so 45.678 becomes 4567, shown as "45.67%".
			int rateInt = (int) (rate * 100);
			rateStr = format.format(rateInt * 0.01) + "%";
		}
		h.rateText.setText(rateStr);

		return v;
	}

}
