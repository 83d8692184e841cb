package com.pelvara.app.oa.projects.contract;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.SupplierCustomer;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.design.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Single pick of the customer or supplier a contract is signed with. The list switches between
 * customers (typeNum 1) and suppliers (typeNum 0). The pick returns under request code 103 with
 * the id, the name and the supplier type as description, the keys ProjectSingleActivity uses.
 */
public class ContractSelectSupplierActivity extends BaseActivity {

    public static final int REQUEST_CODE = 103;
    private static final String EXTRA_SELECTED_ID = "selected_supplier_id";

    private final List<SupplierCustomer> items = new ArrayList<>();
    private SupplierAdapter adapter;
    private TextView emptyView;
    private String selectedId;
    private int type = 1;

    public static void startAction(Activity activity, String selectedId) {
        Intent intent = new Intent(activity, ContractSelectSupplierActivity.class);
        intent.putExtra(EXTRA_SELECTED_ID, selectedId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_select_supplier_activity);
        initToolbar();
        setTitle("选择客户/供应商");
        selectedId = getIntent().getStringExtra(EXTRA_SELECTED_ID);

        ListView listView = findViewById(R.id.list_view);
        emptyView = findViewById(R.id.empty_text);
        adapter = new SupplierAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SupplierCustomer item = items.get(position);
                Intent data = new Intent();
                data.putExtra("single_select_id_key", item.id);
                data.putExtra("single_select_title_key", item.name);
                data.putExtra("single_select_desc_key", item.supplierType);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        RadioGroup typeGroup = findViewById(R.id.rg_type);
        typeGroup.check(R.id.rb_customer);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                type = checkedId == R.id.rb_supplier ? 0 : 1;
                items.clear();
                adapter.notifyDataSetChanged();
                load();
            }
        });
        load();
    }

    private void load() {
        final int requestedType = type;
        showDialog();
        ContractsNetController.fetchSuppliers(requestedType, new IResponseData<List<SupplierCustomer>>() {
            @Override
            public void onSuccess(List<SupplierCustomer> response) {
                // A reply for a tab the user has already left is dropped.
                if (requestedType != type) {
                    return;
                }
                items.clear();
                if (response != null) {
                    items.addAll(response);
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    private class SupplierAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public SupplierCustomer getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contract_select_supplier_item, parent, false);
            }
            SupplierCustomer item = getItem(position);
            TextView title = convertView.findViewById(R.id.title);
            TextView desc = convertView.findViewById(R.id.desc);
            View check = convertView.findViewById(R.id.check);
            title.setText(item.name);
            desc.setText(TextUtils.isEmpty(item.supplierType) ? "" : item.supplierType);
            desc.setVisibility(TextUtils.isEmpty(item.supplierType) ? View.GONE : View.VISIBLE);
            check.setVisibility(!TextUtils.isEmpty(selectedId) && TextUtils.equals(selectedId, item.id) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
