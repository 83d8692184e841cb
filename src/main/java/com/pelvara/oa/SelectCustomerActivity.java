/*
 * Shows customers for a single pick, filtering them by name substring or pinyin prefix as the
 * search text changes. onCreate reads the preselected customer, the title and an int flag from the
 * Intent, and passes the preselected customer to the adapter. It then calls showLoading() and
 * starts a CustomerLoader on a background thread. Leaving through the back view returns result
 * code 20, with whatever customer the adapter reports as ticked.
 */
package com.pelvara.oa;

import android.content.Intent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvara.oa.adapter.SelectCustomerAdapter;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.views.crm.CharacterParser;
import com.pelvara.oa.views.crm.ClearEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择客户
 */
public class SelectCustomerActivity extends RootActivity implements View.OnClickListener, SectionIndexer {
    SelectCustomerAdapter adapter;
    LinearLayout searchLayout;
    TextView emptyView;
    CharacterParser characterParser;
    /**
     * Replaced by a new list in onCreate before the adapter is built, so the adapter receives that
     * later instance.
     */
    List<CustomerModel> customers = new ArrayList<CustomerModel>();
    private CustomerModel selectedCustomer;
    /**
     * Read from the "flag" extra, 0 when absent.
     */
    int flag;
    private String title;

    /**
     * 按名称或拼音过滤客户列表
     */
    static void filterData(SelectCustomerActivity activity, String filterStr) {
        // filterStr must be non-null, because equals is called before the TextUtils check. An
        // exactly empty query hides the search layout; a non-empty one leaves its visibility
        // unchanged.
        if (filterStr.equals("")) {
            activity.searchLayout.setVisibility(View.GONE);
        }
        List<CustomerModel> filterList = new ArrayList<CustomerModel>();
        if (TextUtils.isEmpty(filterStr)) {
            // An empty query shows the full customers list itself.
            filterList = activity.customers;
            activity.emptyView.setVisibility(View.GONE);
        } else {
            filterList.clear();
            for (CustomerModel customer : activity.customers) {
                // getName() must not return null. The pinyin check uses the lowercased query.
                String name = customer.getName().toLowerCase();
                // A substring match on the lowercased name skips the pinyin conversion; only when
                // it fails is the pinyin tested as a prefix.
                if (!name.contains(filterStr.toLowerCase())
                        && !activity.characterParser.toPinyin(name).startsWith(filterStr.toLowerCase())) {
                    continue;
                }
                filterList.add(customer);
            }
        }
        activity.adapter.updatelistview(filterList);
        // Unlike the contact picker, the empty hint shows whenever the result is empty, including
        // an empty query over an empty customer list.
        if (filterList.size() == 0) {
            activity.emptyView.setVisibility(View.VISIBLE);
        } else {
            activity.emptyView.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_customer);
        customers = new ArrayList<CustomerModel>();
        // 获取传递过来的参数
        selectedCustomer = (CustomerModel) getIntent().getSerializableExtra("selectedCustomer");
        title = getIntent().getStringExtra("title");
        flag = getIntent().getIntExtra("flag", 0);
        
        // 标题
        TextView titleView = findViewById(R.id.title_tv);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        TextView backView = findViewById(R.id.back_view);
        backView.setOnClickListener(this);
        
        // 搜索栏
        View searchView = findViewById(R.id.filter_ll);
        searchView.setOnClickListener(new CustomerSelectClickListener(this));
        searchLayout = findViewById(R.id.sidebar_search);
        emptyView = findViewById(R.id.no_customer_tv);
        characterParser = CharacterParser.getInstance();
        // listView
        ListView listView = findViewById(R.id.contact_lv);
        // The customer passed in as "selectedCustomer" goes to the adapter, which later reports
        // the current pick through getSelectCustomer().
        adapter = new SelectCustomerAdapter(customers, this, selectedCustomer);
        // 加载数据
        showLoading();
        // The loader thread starts before the adapter is attached to the ListView.
        new Thread(new CustomerLoader(this)).start();
        listView.setAdapter(adapter);
        
        // 模糊匹配客户名
        ClearEditText mClearEditText = findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new CustomerSearchWatcher(this));
    }
    
    @Override
    public Object[] getSections() {
        return null;
    }
    
    @Override
    public int getSectionForPosition(int position) {
        // The section is the numeric code of the first sort letter, e.g. "C..." gives 67.
        return customers.get(position).getSortLetters().charAt(0);
    }
    
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns the first position whose upper-cased first sort letter equals sectionIndex, or
        // -1.
        for(int i = 0; i < customers.size(); i++) {
            String sortStr = customers.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if(firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_view:
            // The callers read result code 20 with the ticked customer (if any) as
            // "selectedCustomer".
            Intent data = new Intent();
            // With no pick, the result Intent is still returned, only without the extra.
            if (adapter.getSelectCustomer() != null) {
                data.putExtra("selectedCustomer", adapter.getSelectCustomer());
            }
            setResult(20, data);
            finish();
            break;
        
        default:
            break;
        }
    }
}
