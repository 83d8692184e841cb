/*
 * Lists the payment plans of one contract as cards showing stage, due date, receivable, paid and
 * pending amounts, and a coloured paid percentage. onCreateView inflates and caches the view,
 * builds the adapter over the shared plans list, reads the contractId argument and starts
 * loadPlans. The load callback replaces plans wholesale, refreshes the adapter and switches
 * between the list and the empty view. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy; any plan or receivable-record change event triggers a reload. Tapping
 * a card opens that plan's screen for a result through the host activity.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.ContractDetailActivity;
import com.pelvara.app.oa.crm.activity.CrmPayPlanActivity;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.recyclerview.RecyclerCommonAdapter;
import com.pelvara.design.widget.recyclerview.ViewHolder;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ContractPlanListFragment extends BaseFragment {

    /**
     * Single backing list for the adapter and getMaxPlanStage. Each successful load clears and
     * refills it in place, so the adapter keeps the same reference.
     */
    private List<ContractPlan> plans = new ArrayList<ContractPlan>();
    private RecyclerView planList;
    private RecyclerCommonAdapter planAdapter;
    private Activity activity;
    private long contractId;
    /**
     * The pattern plus the minimum of two fraction digits set in onCreate gives exactly two
     * decimals, so 5 prints as 5.00 and 1234.5 as 1234.50.
     */
    private DecimalFormat amountFormat = new DecimalFormat("##0.00");
    private View emptyView;
    private View rootView;
    /**
     * Affects only the empty-state hint. updateEmptyView reads it when it runs, so it must be set
     * before a load finishes to be shown.
     */
    private boolean canAdd;

    /**
     * The host must be a ContractDetailActivity, because the loading indicator is shown and
     * dismissed through that cast.
     */
    private void loadPlans() {
        ((ContractDetailActivity) activity).showLoading();
        ContractApiController.loadPlanFeed(activity, contractId, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object response) {
                ((ContractDetailActivity) activity).dismissLoading();
                plans.clear();
                plans.addAll((ArrayList<ContractPlan>) response);
                if (!plans.isEmpty()) {
                    planList.setVisibility(View.VISIBLE);
                    planAdapter.notifyDataSetChanged();
                } else {
                    planList.setVisibility(View.GONE);
                }
                updateEmptyView();
            }

            @Override
            public void onFail(String message) {
                // On failure the current plans stay on screen; only a toast appears and the
                // indicator is dismissed.
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                ((ContractDetailActivity) activity).dismissLoading();
            }
        });
    }

    /**
     * Highest stage number among the loaded plans, or 0 when the list is empty or no stage is
     * positive.
     */
    public int getMaxPlanStage() {
        int ret = 0;
        if (!plans.isEmpty()) {
            for (int i = 0; i < plans.size(); i++) {
                if (plans.get(i).stage > ret) {
                    ret = plans.get(i).stage;
                }
            }
            return ret;
        }
        return ret;
    }

    public void setCanAdd(boolean canAdd) {
        this.canAdd = canAdd;
    }

    /**
     * Uses views found in onCreateView, so it works only after the view has been created. The
     * title is the same either way; the hint asks the user to add a plan only when canAdd is set.
     */
    public void updateEmptyView() {
        if (plans.isEmpty()) {
            ImageView image = emptyView.findViewById(R.id.empty_image);
            TextView tvTitle = emptyView.findViewById(R.id.tv_empty_title);
            TextView tvHint = emptyView.findViewById(R.id.tv_empty_hint);
            emptyView.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.crm_empty_follow);
            if (canAdd) {
                tvTitle.setText("还没有计划哦");
                tvHint.setText("点击右下方的按钮添加计划吧");
            } else {
                tvTitle.setText("还没有计划哦");
                tvHint.setText("");
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        amountFormat.setMinimumFractionDigits(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. A cached view is returned as is,
        // without reloading, so later refreshes come only from the change events.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_contract_plan_list, null);
        planList = rootView.findViewById(R.id.contract_plan_listView);
        emptyView = rootView.findViewById(R.id.empty_view);
        planAdapter = new RecyclerCommonAdapter(plans, activity) {
            @Override
            public int getLayoutId(int position) {
                return R.layout.contract_plan_list_item;
            }

            @Override
            public void convert(ViewHolder holder, int position) {
                ContractPlan item = plans.get(position);
                TextView tvPlanStage = holder.getTextView(R.id.tv_contract_plan_stage);
                TextView tvPlanDate = holder.getTextView(R.id.tv_contract_plan_date);
                TextView tvReceivable = holder.getTextView(R.id.tv_receivable);
                TextView tvPaidAmount = holder.getTextView(R.id.tv_paid_amount);
                TextView tvPendingAmount = holder.getTextView(R.id.tv_pending_amount);
                TextView tvPaidProportion = holder.getTextView(R.id.tv_paidProportion);
                ImageView imgPayAll = holder.getImageView(R.id.img_pay_all);

                // Holders are recycled and may carry an old margin, so every bind resets it; only
                // the first card gets a 5dp top margin.
                if (position == 0) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getConvertView().getLayoutParams();
                    layoutParams.setMargins(0, Utils.dp2px(5), 0, 0);
                    holder.getConvertView().setLayoutParams(layoutParams);
                } else {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getConvertView().getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    holder.getConvertView().setLayoutParams(layoutParams);
                }
                tvPlanStage.setText(String.valueOf(item.stage) + "期");
                tvPlanDate.setText(DateUtils.formatDate(String.valueOf(item.paidDate)) + " 回款");
                double receivable = item.receivable;
                // Amounts below ten thousand print in full. Larger ones are scaled to 万 (ten
                // thousand) or 亿 (hundred million) units and cut, not rounded, to two decimals.
                // For example, 123456.78 / 100 = 1234.5678, the int cast gives 1234, and times
                // 0.01 that shows 12.34万; 250000000 / 1000000 = 250 shows 2.50亿.
                if (receivable < 10000) {//小于一万
                    tvReceivable.setText(amountFormat.format(item.receivable));
                } else if (receivable < 100000000) {//小于1个亿
                    double scaled = ((int) (item.receivable / 100)) * 0.01;
                    tvReceivable.setText(amountFormat.format(scaled) + "万");
                } else {//大于等于1个亿
                    double scaled = ((int) (item.receivable / 1000000)) * 0.01;
                    tvReceivable.setText(amountFormat.format(scaled) + "亿");
                }
                double paid = item.paidAmount;
                if (paid < 10000) {//小于一万
                    tvPaidAmount.setText(amountFormat.format(item.paidAmount));
                } else if (paid < 100000000) {//小于1个亿
                    double scaled = ((int) (item.paidAmount / 100)) * 0.01;
                    tvPaidAmount.setText(amountFormat.format(scaled) + "万");
                } else {//大于等于1个亿
                    double scaled = ((int) (item.paidAmount / 1000000)) * 0.01;
                    tvPaidAmount.setText(amountFormat.format(scaled) + "亿");
                }
                // Pending is what is still owed; overpayment makes it negative.
                double pending = item.receivable - item.paidAmount;
                if (pending >= 0) {
                    if (pending < 10000) {//小于一万
                        tvPendingAmount.setText(amountFormat.format(pending));
                    } else if (pending < 100000000) {//小于1个亿
                        double scaled = ((int) (pending / 100)) * 0.01;
                        tvPendingAmount.setText(amountFormat.format(scaled) + "万");
                    } else {//大于等于1个亿
                        double scaled = ((int) (pending / 1000000)) * 0.01;
                        tvPendingAmount.setText(amountFormat.format(scaled) + "亿");
                    }

                } else {
                    // The negative branch mirrors the thresholds. The int cast truncates toward
                    // zero, so -23456 gives (int) -234.56 = -234 and shows -2.34万.
                    if (pending > -10000) {
                        tvPendingAmount.setText(amountFormat.format(pending));
                    } else if (pending > -100000000) {
                        double scaled = ((int) (pending / 100)) * 0.01;
                        tvPendingAmount.setText(amountFormat.format(scaled) + "万");
                    } else {
                        double scaled = ((int) (pending / 1000000)) * 0.01;
                        tvPendingAmount.setText(amountFormat.format(scaled) + "亿");
                    }

                }
                // Colour bands are below 33.33 red, below 66.66 yellow, otherwise green; paying
                // 1000 of 3000 gives 33.333…, which is yellow. With a zero receivable this double
                // division yields infinity or NaN, and both fall through to green, so the text and
                // icon below test receivable == 0 directly.
                double paidPercent = item.paidAmount / item.receivable * 100;
                if (paidPercent < 33.33) {
                    tvPaidProportion.setTextColor(activity.getResources().getColor(R.color.crm_color_red));
                } else if (paidPercent < 66.66) {
                    tvPaidProportion.setTextColor(activity.getResources().getColor(R.color.crm_color_yellow));
                } else {
                    tvPaidProportion.setTextColor(activity.getResources().getColor(R.color.crm_color_green));
                }
                // The shown percentage is computed with BigDecimal and truncated to two places, so
                // 1000 * 100 / 3000 shows 33.33%. Above 100%, or with a zero receivable (where the
                // BigDecimal divide would throw), the fixed over-100% label is used instead.
                String result = (paidPercent > 100 || item.receivable == 0) ? "超100%" : amountFormat.format(BigDecimal.valueOf(item.paidAmount).multiply(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(item.receivable), 2, RoundingMode.DOWN)) + "%";

                // The fully-paid icon shows from 100% up. When paidPercent is exactly 100, the
                // label still reads 100.00%.
                if (paidPercent >= 100 || item.receivable == 0) {
                    imgPayAll.setVisibility(View.VISIBLE);
                } else {
                    imgPayAll.setVisibility(View.INVISIBLE);
                }

                tvPaidProportion.setText(result);
            }
        };
        planAdapter.setOnItemClickListener(new RecyclerCommonAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, String position) {
                // The adapter reports the position as a string, which is parsed back into an index
                // into plans.
                int pos = StringUtils.toInt(position);
                Intent intent = CrmPayPlanActivity.buildIntent(activity, plans.get(pos).id);
                // The screen is started through the host activity, so its result goes to the
                // activity's onActivityResult, not to this fragment.
                activity.startActivityForResult(intent, 4129);

            }
        });
        final int offset = Utils.dp2px(10f);
        // Every card except the first gets a 10dp gap above it; the first relies on the 5dp margin
        // set in convert.
        planList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                if (pos != 0) {
                    outRect.top = offset;
                }
            }
        });
        planList.setLayoutManager(new LinearLayoutManager(activity));
        planList.setAdapter(planAdapter);
        // Read before loadPlans, which sends this id with the request.
        contractId = getArguments().getLong("contractId");
        loadPlans();
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Under EventBus's onEvent naming, this handler runs on the thread that posted the event.
     */
    public void onEvent(OnContractPlanChangedEvent event) {
        //计划有变动，需要重新拉数据
        loadPlans();
    }

    /**
     * A change to receivable records reloads the plans too, so the paid and pending figures are
     * fetched again.
     */
    public void onEvent(OnReceivableRecordListChangedEvent event) {
        loadPlans();
    }
}
