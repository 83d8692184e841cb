/*
 * Main CRM screen. It shows counts of the user's own customers, subordinates' customers and
 * contacts, and opens the CRM sub-screens. ensureCoverLayout reads the counts on a worker thread
 * and posts them back to the views. It runs on create and again whenever a my-customer or
 * sub-customer change event arrives. Activity results go to CrmController first and reach the
 * superclass only if the controller does not handle them. The event bus registration made in
 * onCreate is released in onDestroy.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.oa.crm.controller.CrmController;
import com.pelvara.oa.crm.event.FetchCrmDataEvent;
import com.pelvara.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.oa.crm.event.OnSubCustomerChangedEvent;
import com.pelvara.oa.dao.ContactDao;
import com.pelvara.oa.dao.CustomerDao;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.event.EventBus;

public class CRMActvity extends RootActivity implements View.OnClickListener {
    private RelativeLayout myCustomerLayout, subCustomerLayout, contactLayout, statisticsLayout,
            contractLayout, salesLeadsLayout, crmStatisticsLayout;
    private ImageView settingsButton;
    private RelativeLayout resourceLayout;
    private TextView backButton;
    TextView myCustomerCountView, subCustomerCountView, contactCountView;
    String userId;
    private CrmController crmController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_crm);

        // Registration here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new FetchCrmDataEvent());

        YXUser user = YXUser.currentUser(this);
        // getId is called without a null check, so a logged-in user must exist when this screen
        // opens.
        userId = user.getId();
        crmController = new CrmController(this);

        myCustomerLayout = findViewById(R.id.myCustomer);
        subCustomerLayout = findViewById(R.id.subCustomer);
        contactLayout = findViewById(R.id.contact);
        statisticsLayout = findViewById(R.id.statistics);
        contractLayout = findViewById(R.id.contract);
        salesLeadsLayout = findViewById(R.id.salesleads);
        settingsButton = findViewById(R.id.settingsButton);
        resourceLayout = findViewById(R.id.resource);
        crmStatisticsLayout = findViewById(R.id.crmStatisticsView);
        backButton = findViewById(R.id.backButton);
        TextView titleView = findViewById(R.id.navTitleView);
        titleView.setText("客户管理");
        titleView.setVisibility(View.VISIBLE);

        settingsButton.setImageResource(R.drawable.icon_settings_s);
        settingsButton.setVisibility(View.VISIBLE);

        myCustomerCountView = findViewById(R.id.numOfMyCustomer);
        subCustomerCountView = findViewById(R.id.numOfSubCustomer);
        contactCountView = findViewById(R.id.numOfContact);

        // Counts fill in asynchronously; the count views keep their layout text until the worker
        // thread posts back.
        ensureCoverLayout();

        myCustomerLayout.setOnClickListener(this);
        subCustomerLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        statisticsLayout.setOnClickListener(this);
        contractLayout.setOnClickListener(this);
        salesLeadsLayout.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        resourceLayout.setOnClickListener(this);
        crmStatisticsLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * The three DAO queries run on a new thread, off the main thread. Their results are then
     * posted through a view so the TextViews are updated on the UI thread. Each call starts a
     * separate thread, so repeated events can run overlapping queries.
     */
    private void ensureCoverLayout() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int res1 = CustomerDao.getMyCustomerSize(userId);
                int res2 = CustomerDao.getSubCustomerSize(userId);
                int res3 = ContactDao.getContactSize();
                myCustomerCountView.post(new Runnable() {
                    @Override
                    public void run() {
                        myCustomerCountView.setText(String.valueOf(res1));
                        subCustomerCountView.setText(String.valueOf(res2));
                        contactCountView.setText(String.valueOf(res3));

                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                this.finish();
                break;
            case R.id.settingsButton:
                CrmSetupActivity.start(this);
                break;
            case R.id.myCustomer:
                // Index 0 opens the user's own customers, index 1 the subordinates' customers.
                startActivity(CustomerListActivity.newIntent(CRMActvity.this, 0));
                break;
            case R.id.subCustomer:
                startActivity(CustomerListActivity.newIntent(CRMActvity.this, 1));
                break;
            case R.id.contact:
                CrmFragmentActivity.start(CRMActvity.this, "fragment_contact");
                break;
            case R.id.statistics:
                crmController.showStatistics();
                break;
            case R.id.contract:
                CrmFragmentActivity.start(CRMActvity.this, "fragment_contract");
                break;
            case R.id.salesleads:
                CrmFragmentActivity.start(CRMActvity.this, "fragment_salesleads");
                break;
            case R.id.resource:
                startActivity(CustomerResourceActivity.createIntent(this));
                break;
            case R.id.crmStatisticsView:
                startActivity(CrmStatisticsActivity.createIntent(this));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the controller consumed the result; only
        // unhandled results reach the superclass.
        if (!crmController.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Any change to the user's customers re-runs the count query so the tiles stay current.
     */
    public void onEventMainThread(OnMyCustomerChangedEvent event) {
        ensureCoverLayout();
    }

    /**
     * Subordinate customer changes refresh the same three counts, not only the subordinate one.
     */
    public void onEventMainThread(OnSubCustomerChangedEvent event) {
        ensureCoverLayout();
    }
}
