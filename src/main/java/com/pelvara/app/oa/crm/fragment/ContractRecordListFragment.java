/*
 * Lists the received-payment records of one contract, each showing stage, payment date, paid
 * amount, payment type and invoice status. onCreateView builds the adapter over the records list
 * and calls loadRecords, which fetches the feed for the contractId argument and replaces the list
 * wholesale. EventBus registration follows the view: it happens on every onCreateView and is
 * undone in onDestroyView. A record-list change event reloads the data on the main thread. Tapping
 * a record opens its detail screen.
 */
package com.pelvara.app.oa.crm.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.ReceivableMoneyRecordActivity;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.app.oa.crm.utils.PayUtils;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.recyclerview.RecyclerCommonAdapter;
import com.pelvara.design.widget.recyclerview.ViewHolder;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ContractRecordListFragment extends BaseFragment {

    /**
     * Holds ContractPlan objects; only stage, paidDate, paidAmount, payType, isInvoice and id are
     * read from them here.
     */
    private List<ContractPlan> records = new ArrayList<ContractPlan>();
    private RecyclerCommonAdapter recordAdapter;
    private DecimalFormat amountFormat = new DecimalFormat("##0.00");
    private View rootView;
    private View emptyView;
    private boolean canAdd;

    /**
     * The loading indicator is shown only if the host is a RootActivity; other hosts still load,
     * just without it. The contract id is read from the arguments on every call.
     */
    private void loadRecords() {
        if (getActivity() instanceof RootActivity) {
            ((RootActivity) getActivity()).showLoading();
        }
        ContractApiController.loadRecordFeed(getActivity(), getArguments().getLong("contractId"), new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object object) {
                if (getActivity() instanceof RootActivity) {
                    ((RootActivity) getActivity()).dismissLoading();
                }
                records.clear();
                records.addAll((ArrayList<ContractPlan>) object);
                recordAdapter.notifyDataSetChanged();
                updateEmptyView();
            }

            @Override
            public void onFail(String message) {
                // Failure keeps the current records and only shows the message as a toast.
                if (getActivity() instanceof RootActivity) {
                    ((RootActivity) getActivity()).dismissLoading();
                }
                App.showToast(message);
            }
        });
    }

    /**
     * Highest stage among the loaded records, or 0 when there are none or no stage is positive.
     */
    public int getMaxRecordStage() {
        int ret = 0;
        for (ContractPlan record : records) {
            if (record.stage > ret) {
                ret = record.stage;
            }
        }
        return ret;
    }

    public void setCanAdd(boolean canAdd) {
        this.canAdd = canAdd;
    }

    /**
     * Needs emptyView from onCreateView. The title is fixed; the hint asks the user to add a
     * record only when canAdd is true.
     */
    public void updateEmptyView() {
        if (records.isEmpty()) {
            ImageView image = emptyView.findViewById(R.id.empty_image);
            TextView tvTitle = emptyView.findViewById(R.id.tv_empty_title);
            TextView tvHint = emptyView.findViewById(R.id.tv_empty_hint);
            emptyView.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.crm_empty_follow);
            if (canAdd) {
                tvTitle.setText("还没有记录哦");
                tvHint.setText("点击右下方的按钮添加记录吧");
            } else {
                tvTitle.setText("还没有记录哦");
                tvHint.setText("");
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached. A later call returns it without re-inflating, reloading or repeating
        // the setup below, but registers with the event bus again.
        if (rootView != null) {
            EventBus.getDefault().register(this);
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_contract_plan_list, null);
        // The minimum of two fraction digits plus the pattern makes every amount print with
        // exactly two decimals, so 7 shows as 7.00.
        amountFormat.setMinimumFractionDigits(2);
        RecyclerView planList = rootView.findViewById(R.id.contract_plan_listView);
        emptyView = rootView.findViewById(R.id.empty_view);
        recordAdapter = new RecyclerCommonAdapter(records, getActivity()) {

            @Override
            public void convert(ViewHolder holder, int position) {
                TextView stage = holder.getTextView(R.id.tv_stage);
                TextView time = holder.getTextView(R.id.tv_time);
                TextView amount = holder.getTextView(R.id.tv_amount);
                TextView invoice = holder.getTextView(R.id.tv_invoice);
                TextView payType = holder.getTextView(R.id.tv_payType);

                ContractPlan plan = records.get(position);
                // Margins are reset on every bind because holders are recycled; only the first row
                // gets the 5dp top margin.
                if (position == 0) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getConvertView().getLayoutParams();
                    layoutParams.setMargins(0, Utils.dp2px(5f), 0, 0);
                    holder.getConvertView().setLayoutParams(layoutParams);
                } else {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getConvertView().getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    holder.getConvertView().setLayoutParams(layoutParams);
                }
                stage.setText(Integer.toString(plan.stage) + "期");
                time.setText(DateUtils.formatDate(Long.toString(plan.paidDate)) + " 回款");
                double temp2 = plan.paidAmount;
                // Under ten thousand the amount prints in full. Otherwise it is truncated to two
                // decimals in 万 or 亿 units, so 56789 becomes (int) 567.89 = 567, which shows
                // 5.67万.
                if (temp2 < 10000) {//小于一万
                    amount.setText(amountFormat.format(plan.paidAmount));
                } else if (temp2 < 100000000) {//小于1个亿
                    double m2 = ((int) (plan.paidAmount / 100)) * 0.01;
                    amount.setText(amountFormat.format(m2) + "万");
                } else {//大于等于1个亿
                    double m2 = ((int) (plan.paidAmount / 1000000)) * 0.01;
                    amount.setText(amountFormat.format(m2) + "亿");
                }
                payType.setText(PayUtils.getPayTypeName(plan.payType));
                // An isInvoice of 0 means not invoiced; any other value counts as invoiced, and
                // the text colour follows the same test.
                invoice.setText(plan.isInvoice == 0 ? "未开票" : "已开票");
                invoice.setTextColor(Color.parseColor(plan.isInvoice == 0 ? "#FF746C" : "#40A276"));
            }

            @Override
            public int getLayoutId(int position) {
                return R.layout.fragment_list_receivable_record;
            }
        };
        recordAdapter.setOnItemClickListener(new RecyclerCommonAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, String position) {
                int pos = StringUtils.toInt(position);
                // Opened with plain startActivity, so no result comes back; refreshes rely on the
                // change event.
                Intent intent = ReceivableMoneyRecordActivity.getIntent(getActivity(), records.get(pos).id);
                getActivity().startActivity(intent);

            }
        });
        // Adds a 10dp gap above every row except the first.
        final int offset = Utils.dp2px(10f);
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
        planList.setLayoutManager(new LinearLayoutManager(getContext()));
        planList.setAdapter(recordAdapter);
        loadRecords();
        // Registration comes after the first load starts. The cached path above registers again on
        // each recreated view, and the unregister in onDestroyView balances it.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters here rather than in onDestroy, to match the registration done for each view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    //回款记录有变动时需要重新拉取最新数据
    public void onEventMainThread(OnReceivableRecordListChangedEvent event) {
        // onEventMainThread makes EventBus deliver on the main thread, so the reload can touch the
        // loading indicator and the adapter directly.
        loadRecords();
    }
}
