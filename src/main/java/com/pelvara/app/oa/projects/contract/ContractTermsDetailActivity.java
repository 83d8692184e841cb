/*
 * Shows one contract term with its payment or receipt records in a list. ContractTermsDetailView
 * is the header, each RecordModel is a row, and one footer holds the add-record button, a
 * completed notice and an empty state. onCreate reads the extras, builds the header and footer,
 * then calls loadRecords; the footer must exist first because the record callback reads its views.
 * The add button and the empty state are alternatives: the empty state is shown only while the
 * button is hidden. The activity registers with EventBus, and matching contract events reload the
 * records.
 */
package com.pelvara.app.oa.projects.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.contract.view.ContractTermsDetailView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContractTermsDetailActivity extends BaseActivity {
    private int type; //1表示付款记录，2表示收款记录

    /**
     * Zero is treated as unknown and falls through to loadPermission; a nonzero value is tested
     * with ContractUtils.isType2A and may be replaced by the server's value.
     */
    private int permission;

    /**
     * When true, the add button is shown whatever the permission is, unless the term is already
     * completed.
     */
    private boolean isAddRecord;

    EmptyView emptyView;

    ListView listView;

    private DetailAdapter adapter;

    /**
     * Backs DetailAdapter directly; loadRecords clears and refills this same list so the adapter
     * keeps its reference.
     */
    private List<RecordModel> records = new ArrayList<>();

    private ContractTermsDetailView detailView;

    private ContractSpec contractSpec;

    /**
     * Footer button whose visibility loadRecords also reads to decide whether the empty state may
     * appear.
     */
    View createRecord;

    View emptyLayout;


    /**
     * The extra keys here must match those read in onCreate; type is 2 for receipts and 1 for
     * payments, per the field comment.
     */
    public static void startAction(Context context, ContractSpec contractSpec, int type, int permission, boolean isAddRecord) {
        Intent intent = new Intent(context, ContractTermsDetailActivity.class);
        intent.putExtra("CONTRACT_TERMS_MODEL_KEY", contractSpec);
        intent.putExtra("type", type);
        intent.putExtra("permission", permission);
        intent.putExtra("is_add_record", isAddRecord);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_terms_detail_layout);
        initToolbar();
        // Registered before the first load so that onEventMainThread can trigger reloads.
        EventBus.getDefault().register(this);
        setTitle(getString(R.string.contract_terms));
        contractSpec = (ContractSpec) getIntent().getSerializableExtra("CONTRACT_TERMS_MODEL_KEY");
        // Missing extras default to receipts (2), unknown permission (0) and no forced add button.
        type = getIntent().getIntExtra("type", 2);
        permission = getIntent().getIntExtra("permission", 0);
        isAddRecord = getIntent().getBooleanExtra("is_add_record", false);
        adapter = new DetailAdapter();
        listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(mOnItemClickListener);
        detailView = new ContractTermsDetailView(this);
        detailView.setData(type, contractSpec);
        // The header (and later the footer) is added without item data, so list positions include
        // it while DetailAdapter positions do not.
        listView.addHeaderView(detailView);
        ButterKnife.bind(this);
        // Must run before loadRecords, whose callback uses createRecord, emptyLayout and
        // emptyView.
        setupFooterView();
        loadRecords();
    }

    private void setupFooterView() {
        View footerView = LayoutInflater.from(this).inflate(R.layout.contract_terms_footer_layout, listView, false);
        TextView createTxt = footerView.findViewById(R.id.create_txt);
        TextView completed = footerView.findViewById(R.id.terms_completed);
        createTxt.setText(type == 2 ? "添加收款记录" : "添加付款记录");
        createRecord = footerView.findViewById(R.id.create_record);
        createRecord.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                RecordCreateActivity.startAction(ContractTermsDetailActivity.this, contractSpec, type);
            }
        });
        emptyLayout = footerView.findViewById(R.id.empty_layout);
        emptyView = footerView.findViewById(R.id.emptyView);
        emptyView.setTitle(getString(type == 2 ? R.string.contract_empty_record : R.string.contract_empty_pay_record));
        emptyView.setImage(type == 2 ? R.drawable.project_empty_rec_record : R.drawable.project_empty_pay_record);
        listView.addFooterView(footerView);

        // Completion is a string comparison via TextUtils.equals, so received and amount must
        // match character for character; a completed term shows the notice and never the add
        // button.
        if (contractSpec != null && TextUtils.equals(contractSpec.received, contractSpec.amount)) {
            completed.setVisibility(View.VISIBLE);
            completed.setText(getString(type == 2 ? R.string.contract_terms_rec_completed : R.string.contract_terms_pay_completed));
        } else {
            //判断是否有权限，有权限且未完成则显示添加记录
            if ((permission != 0 && ContractUtils.isType2A(permission)) || isAddRecord) {
                createRecord.setVisibility(View.VISIBLE);
            } else {
                loadPermission();
            }
        }

    }

    private void loadPermission() {
        if (contractSpec == null) {
            return;
        }
        // Only success is handled; on failure the button stays hidden and the empty state is left
        // to loadRecords.
        ContractsNetController.getContract(contractSpec.contractId, new IResponseData<ContractModel>() {

            @Override
            public void onSuccess(ContractModel model) {
                if (model != null) {
                    permission = model.permission;
                    // Same rule as in setupFooterView; the empty views are hidden because the
                    // button replaces them.
                    if ((permission != 0 && ContractUtils.isType2A(permission)) || isAddRecord) {
                        createRecord.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void loadRecords() {
        // The dialog is closed in onFinish, so it goes away whether the request succeeds or not.
        showDialog();
        ContractsNetController.listPayRecords(null, -1, contractSpec.id, 3, new IResponseData<List<RecordModel>>() {
            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(List<RecordModel> data) {
                // Null data keeps the previous rows, but the empty-state check below still runs.
                if (data != null) {
                    records.clear();
                    records.addAll(data);
                    adapter.notifyDataSetChanged();
                    detailView.setRecordCount(String.valueOf(records.size()));
                }
                // Example: zero records and no button shows the empty state; three records hide
                // it; with the button visible nothing here changes.
                if (createRecord.getVisibility() != View.VISIBLE) {
                    if (records.isEmpty()) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        });


    }


    /**
     * Header and footer were added with no data, so clicking them gives a null item, which the
     * check below ignores.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            RecordModel recordSpec = (RecordModel) parent.getItemAtPosition(position);
            if (recordSpec != null) {
                RecordDetailActivity.startAction(ContractTermsDetailActivity.this, contractSpec, recordSpec.id, type);
            }
        }
    };

    /**
     * Reads the activity's records list; positions here exclude the header view.
     */
    class DetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler holder;
            // Rows are recycled: a new row is inflated and given a ViewHodler tag only when no
            // convertView is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(ContractTermsDetailActivity.this).inflate(R.layout.contract_terms_list_item1, parent, false);
                holder = new ViewHodler(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHodler) convertView.getTag();
            }
            RecordModel model = records.get(position);
            if (model != null) {
                // The title is the label from ContractUtils, two spaces, then the formatted
                // amount; the labels depend on the activity's type.
                holder.titleTxt.setText(ContractUtils.getAmountTitle(ContractTermsDetailActivity.this, type, 3) + "  " + ContractUtils.formatAmountText(model.amount));
                holder.line1Txt.setText(ContractUtils.getDateLabel(ContractTermsDetailActivity.this, type, 3));
                holder.line2Txt.setText(ContractUtils.getWayTypeLabel(ContractTermsDetailActivity.this, type, 3));
                holder.line1Value.setText(ContractUtils.formatDate(model.payDate));
                holder.line2Value.setText(model.payType);
                holder.statusTxt.setVisibility(View.VISIBLE);
                holder.statusTxt.setText(ContractUtils.getStatusText(model.status));
                // Status text and colour both come from the record's status, and the row always
                // shows the status view.
                holder.statusTxt.setTextColor(getResources().getColor(ContractUtils.getStatusColorRes(model.status)));
            }
            return convertView;
        }
    }

    /**
     * Holds a row's text views so getView looks them up only once per inflated row.
     */
    static class ViewHodler {
        TextView titleTxt;
        TextView statusTxt;
        TextView line1Txt, line1Value;
        TextView line2Txt, line2Value;

        public ViewHodler(View view) {
            titleTxt = view.findViewById(R.id.title);
            statusTxt = view.findViewById(R.id.status_txt);
            line1Txt = view.findViewById(R.id.line1_txt);
            line1Value = view.findViewById(R.id.line1_value);
            line2Txt = view.findViewById(R.id.line2_txt);
            line2Value = view.findViewById(R.id.line2_value);
        }
    }


    /**
     * Delivered on the main thread by EventBus; a null event is ignored.
     */
    public void onEventMainThread(OnContractEvent event) {
        if (event == null) return;
        // This local type shadows the activity's type field; only event codes 7, 8, 9, 10 and 12
        // trigger a reload.
        int type = event.type;
        if (type == 7 || type == 8 || type == 9 || type == 12 || type == 10) {
            loadRecords();
        }
    }
}
