/*
 * Hosts customer list fragments chosen by the "type" intent extra. Type 0 shows a mode 1
 * CustomerFragment with a title dropdown of three options and an add button; any other type shows
 * a mode 4 fragment under a fixed title. onActivityResult forwards contact and dictionary picks as
 * EventBus events, and the cover overlay is shown or hidden through the CanCoverLayout methods.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.crm.controller.SelectedContactsEvent;
import com.pelvara.oa.crm.controller.SelectionResultEvent;
import com.pelvara.oa.crm.fragment.CustomerFragment;
import com.pelvara.oa.crm.view.CanCoverLayout;
import com.pelvara.oa.model.CrmModel.DictItem;
import com.pelvara.oa.net.CrmNet.CustomerRetentionApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.MenuItem;
import com.pelvara.oa.views.OptionMenu;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;

import java.util.ArrayList;
import java.util.List;

public class CustomerListActivity extends RootActivity implements CanCoverLayout {

    private View coverLayout;
    private ImageView addButton;
    private TextView titleView;
    private TextView backButton;
    /**
     * Read from the intent, defaulting to 0.
     */
    private int type;
    /**
     * Set in onCreate to the mode of the fragment that is added, 1 or 4.
     */
    int listMode;

    /**
     * Shows loading and then runs the retention request, whose callback gets this activity.
     */
    void requestCustomerRetention() {
        showLoading();
        CustomerRetentionApi api = new CustomerRetentionApi();
        new PelvaraHttpResponseHandler(api, new RetentionCallback(this));
        PelvaraRestClient.execute(api);
    }

    public static Intent newIntent(Context context, int type) {
        Intent intent = new Intent(context, CustomerListActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list);

        backButton = findViewById(R.id.left_back_view);
        titleView = findViewById(R.id.title);
        addButton = findViewById(R.id.right_add_view);

        coverLayout = findViewById(R.id.cover_layout);

        // A missing extra gives 0, which selects the dropdown layout.
        type = getIntent().getIntExtra("type", 0);

        backButton.setOnClickListener(new CustomerListBackClickListener(this));

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        if (type == 0) {
            IconCompoundText titleText = findViewById(R.id.titlebar_text);
            titleText.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.title_pulldown_normal_img), null);
            List<MenuItem> menuItems = new ArrayList<MenuItem>();
            menuItems.add(new MenuItem(0, "我的客户"));
            menuItems.add(new MenuItem(1, "我负责的客户"));
            menuItems.add(new MenuItem(2, "我联合跟进的客户"));

            CustomerFragment customerFragment = new CustomerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("mode", 1);
            customerFragment.setArguments(bundle);
            // Only the mode 1 fragment is added in this transaction, and it is the one handed to
            // the option listener.
            transaction.add(R.id.customer_list_Layout, customerFragment);

            CustomerFragment sharedCustomerFragment = new CustomerFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putInt("mode", 2);
            sharedCustomerFragment.setArguments(bundle1);

            CustomerFragment followerFragment = new CustomerFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putInt("mode", 3);
            followerFragment.setArguments(bundle2);

            // The menu is attached to the title text with the three items, and its listener gets
            // the title and the mode 1 fragment.
            final OptionMenu optionMenu = new OptionMenu(
                    this,
                    titleText,
                    menuItems,
                    new OptionSelectListener(this, titleText, customerFragment)
            );

            // The title is taken from the menu's selected item after the commit.
            transaction.commit();
            titleText.setText(optionMenu.getSelectedTitle());
            titleText.setDrawableMode(1);
            addButton.setImageResource(R.drawable.add_btn);
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(new AddCustomerClickListener(this));
            listMode = 1;
        } else {
            CustomerFragment customerFragment = new CustomerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("mode", 4);// 默认显示我下属的客户
            customerFragment.setArguments(bundle);
            titleView.setText("我下属的客户");
            titleView.setVisibility(View.VISIBLE);
            transaction.add(R.id.customer_list_Layout, customerFragment);
            transaction.commit();
            listMode = 4;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Contact picks come back under code 2000 and are posted as an event; a null intent is
        // ignored.
        if (requestCode == 2000 && data != null) {
            ArrayList selectedContacts = (ArrayList) data.getSerializableExtra("selectedContacts");
            EventBus.getDefault().post(new SelectedContactsEvent(selectedContacts));
        } else if (requestCode == 4103 ||
                requestCode == 4105 ||
                requestCode == 4106 ||
                requestCode == 4104) {
            if (data != null) {
                // Dictionary picks use the "selected" key; the request code goes into the event so
                // subscribers can tell which of the four picks returned.
                ArrayList<DictItem> selectedItems = data.getParcelableArrayListExtra("selected");
                EventBus.getDefault().post(new SelectionResultEvent(requestCode, selectedItems));
            }
        }

        // super runs for every result, after the forwarding.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void showCoverLayout() {
        // isShown also checks the ancestors' visibility; the null check covers a layout without
        // the cover view.
        if (coverLayout != null && !coverLayout.isShown()) {
            coverLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideCoverLayout() {
        if (coverLayout != null && coverLayout.isShown()) {
            coverLayout.setVisibility(View.GONE);
        }
    }
}
