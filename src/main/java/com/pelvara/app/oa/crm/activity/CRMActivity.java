/*
 * Keeps both the dashboard and the reminder fragment added to one container and switches tabs by
 * hiding one and showing the other, so neither is rebuilt on a tab change. The tab shown first
 * comes from the intent extra or from the layout's default. tabChosen makes the first explicit
 * choice win over any later layout delivery. Each delivery hands each layout item to the fragment
 * whose id matches it.
 */
package com.pelvara.app.oa.crm.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.fragment.CrmNotificationFragment;
import com.pelvara.app.oa.crm.fragment.DashboardFragment;
import com.pelvara.app.oa.crm.event.FetchCrmDataEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CrmPlatformLayoutApi;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseLazyFragment;

import de.greenrobot.event.EventBus;

/**
 * CRM home: the dashboard (layout 1) and the reminders (layout 2), one shown at a time. The
 * platform layout decides the cards of each and which one opens first; the extra
 * isNotification=true (from the to-do list) opens the reminders. Opening it fetches the CRM
 * dictionaries; its menu opens the CRM setup.
 */
public class CRMActivity extends RootActivity {
    private static final int LAYOUT_DASHBOARD = 1;
    private static final int LAYOUT_NOTIFICATION = 2;

    private DashboardFragment dashboardFragment;
    private CrmNotificationFragment notificationFragment;
    private TextView dashboardTab;
    private TextView notificationTab;
    /**
     * Set by a tab click or by the isNotification extra; once true, defaultCheck no longer
     * switches tabs.
     */
    private boolean tabChosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm);
        initToolbar();
        setTitle("客户管理");
        dashboardTab = findViewById(R.id.tv_tab_dashboard);
        notificationTab = findViewById(R.id.tv_tab_notification);
        dashboardTab.setOnClickListener(tabListener);
        notificationTab.setOnClickListener(tabListener);

        FragmentManager manager = getSupportFragmentManager();
        dashboardFragment = new DashboardFragment();
        notificationFragment = new CrmNotificationFragment();
        // Both fragments are added once with the reminders hidden, so showTab only has to toggle
        // visibility.
        manager.beginTransaction()
                .add(R.id.fragment_container, dashboardFragment)
                .add(R.id.fragment_container, notificationFragment)
                .hide(notificationFragment)
                .commit();
        // Runs the add at once, so isHidden in showTab already reflects it when the extra or the
        // layout switches tabs right away.
        manager.executePendingTransactions();
        // Marks the dashboard as the visible fragment and the reminders as not, matching the hide
        // above.
        dashboardFragment.setUserVisibleHint(true);
        notificationFragment.setUserVisibleHint(false);
        updateTabs(true);
        // The extra is compared as the string "true"; a boolean extra does not match.
        if ("true".equals(getIntent().getStringExtra("isNotification"))) {
            showTab(false);
            tabChosen = true;
        }
        loadLayout();
        // Posted right after the layout request is started, each time the activity is created.
        EventBus.getDefault().post(new FetchCrmDataEvent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        menu.findItem(R.id.tv_right).setTitle("设置");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            startActivity(CrmSetupActivity.buildIntent(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private final View.OnClickListener tabListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            tabChosen = true;
            showTab(v == dashboardTab);
        }
    };

    private void showTab(boolean dashboard) {
        BaseLazyFragment shown = dashboard ? dashboardFragment : notificationFragment;
        BaseLazyFragment hidden = dashboard ? notificationFragment : dashboardFragment;
        // Nothing happens when the wanted fragment is already showing, so repeated clicks or a
        // second layout delivery commit no transaction.
        if (!shown.isHidden()) {
            return;
        }
        getSupportFragmentManager().beginTransaction().hide(hidden).show(shown).commit();
        updateTabs(dashboard);
    }

    private void updateTabs(boolean dashboard) {
        dashboardTab.setSelected(dashboard);
        notificationTab.setSelected(!dashboard);
    }

    /**
     * The layout may arrive twice, first from the cache and then from the server; each delivery
     * rebuilds and reloads the cards.
     */
    private void loadLayout() {
        CrmPlatformApiController.getLayoutConfig(this, new CrmApiCallback() {
            @Override
            public void onResult(Object... objects) {
                // The layout is read from the second callback argument; a null layout or item list
                // leaves both fragments unchanged.
                CrmPlatformLayoutApi layoutApi = (CrmPlatformLayoutApi) objects[1];
                if (layoutApi == null || layoutApi.items == null) {
                    return;
                }
                for (CrmPlatformLayoutApi.CrmPlatformLayoutModel model : layoutApi.items) {
                    if (model.id == LAYOUT_DASHBOARD) {
                        dashboardFragment.setLayoutModel(model, true, false);
                    } else if (model.id == LAYOUT_NOTIFICATION) {
                        notificationFragment.setLayoutModel(model, true, false);
                    }
                    // The default tab applies only while no tab has been chosen. An item with
                    // defaultCheck 1 and any id other than 1 selects the reminders, since the test
                    // is only against LAYOUT_DASHBOARD.
                    if (model.defaultCheck == 1 && !tabChosen) {
                        showTab(model.id == LAYOUT_DASHBOARD);
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Errors are only toasted; no fragment is touched.
                Toast.makeText(CRMActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
