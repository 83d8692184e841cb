/*
 * Lists a set of DictItems passed in by intent so that one of them can be picked, under a given
 * title. newIntent packs the items, the title and the current index into a Bundle under the same
 * keys that onCreate reads back.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.oa.model.CrmModel.DictItem;

import java.util.ArrayList;
import java.util.List;

public class CrmCustomerSelectActivity extends BaseActivity {
    /**
     * Read by SelectItemAdapter, which is built with this activity, so the list must be set before
     * the adapter is created.
     */
    List<DictItem> items;
    private ListView listView;
    private TextView backButton;
    private TextView titleView;
    private String title;
    /**
     * Index of the item that is currently chosen, read from "currentItem"; it defaults to 0 when
     * the extra is absent.
     */
    int currentIndex;

    public static Intent newIntent(Context context, String title, int currentIndex, ArrayList<DictItem> items) {
        Intent intent = new Intent(context, CrmCustomerSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("items", items);
        bundle.putString("title", title);
        bundle.putInt("currentItem", currentIndex);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_crm);
        // Items, title and index must come from newIntent's keys. A different key leaves items
        // null and the title empty.
        this.items = this.getIntent().getParcelableArrayListExtra("items");
        this.title = this.getIntent().getStringExtra("title");
        this.currentIndex = this.getIntent().getIntExtra("currentItem", 0);
        this.listView = this.findViewById(R.id.select_crm_list);
        this.backButton = this.findViewById(R.id.back_button);
        this.titleView = this.findViewById(R.id.select_crm_title);
        this.titleView.setText(this.title);
        SelectItemAdapter adapter = new SelectItemAdapter(this, (byte)0);
        this.listView.setAdapter(adapter);
        this.backButton.setOnClickListener(new SelectBackClickListener(this));
    }


}
