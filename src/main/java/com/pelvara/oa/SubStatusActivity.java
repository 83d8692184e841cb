/*
 * Opens a titled list of customers: createIntent packs a title and the customer models as extras,
 * and onCreate hands the same extras to a CustomerListFragment as its arguments. Through
 * CanCoverLayout the activity shows or hides its own cover view when asked, and the back button
 * finishes it.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.crm.fragment.CustomerListFragment;
import com.pelvara.oa.crm.view.CanCoverLayout;
import com.pelvara.oa.model.CrmModel.CustomerModel;

import java.util.ArrayList;

public class SubStatusActivity extends RootActivity implements View.OnClickListener, CanCoverLayout {

    private FragmentManager fragmentManager;
    private View coverView;

    /**
     * The list goes in as a Serializable extra under "models", next to "title".
     */
    public static Intent createIntent(Context context, String title, ArrayList<CustomerModel> allCustomers) {
        Intent intent = new Intent(context, SubStatusActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("models", allCustomers);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_substatus);
        fragmentManager = getSupportFragmentManager();
        coverView = findViewById(R.id.view_cover);
        TextView title = findViewById(R.id.tv_sub_title);
        title.setText(getIntent().getStringExtra("title"));
        title.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        CustomerListFragment fragment = new CustomerListFragment();
        // The whole extras bundle is passed, so the fragment finds "title" and "models" under the
        // same keys.
        fragment.setArguments(getIntent().getExtras());
        ft.replace(R.id.customer_main, fragment);
        ft.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }

    }

    @Override
    public void showCoverLayout() {
        // The view is switched only when its shown state differs; isShown is false while any
        // parent is hidden.
        if (coverView != null && !coverView.isShown()) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideCoverLayout() {
        if (coverView != null && coverView.isShown()) {
            coverView.setVisibility(View.GONE);
        }
    }
}
