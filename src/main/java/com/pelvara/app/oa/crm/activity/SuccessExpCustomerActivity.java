/*
 * Shows the shared stories carried in a serialized customer model as a vertical list, with the
 * company name as the title. Tapping a row opens the comment screen for that story. The customer
 * travels in the "customer" extra, so buildIntent and onCreate must agree on that key.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.SuccessExpCommentAdapter;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.SharedInfoModel;
import com.pelvara.app.oa.crm.model.SuccessExpCustomerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The success stories shared about one company; a story opens in full.
 */
public class SuccessExpCustomerActivity extends RootActivity {

    /**
     * Packs the customer under the key that onCreate reads back with getSerializableExtra.
     */
    public static Intent buildIntent(Context context, SuccessExpCustomerModel customer) {
        Intent intent = new Intent(context, SuccessExpCustomerActivity.class);
        intent.putExtra("customer", customer);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_exp_customer);
        initToolbar();
        // The cast assumes the activity was started through buildIntent. Without that extra,
        // customer is null and the next line throws.
        SuccessExpCustomerModel customer = (SuccessExpCustomerModel) getIntent().getSerializableExtra("customer");
        setTitle(customer.companyName);
        // A null sharedInfo becomes an empty list, so the adapter and the click handler work on
        // one non-null list and adapter positions index straight into it.
        final List<SharedInfoModel> sharedInfos = customer.sharedInfo == null ? new ArrayList<SharedInfoModel>() : customer.sharedInfo;
        SuccessExpCommentAdapter adapter = new SuccessExpCommentAdapter(this, sharedInfos);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position comes from the adapter built on this same list, so get(position)
                // returns the tapped story.
                startActivity(SuccessExpCommentActivity.buildIntent(SuccessExpCustomerActivity.this, sharedInfos.get(position)));
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }
}
