/*
 * Shows the opportunities of one customer in a list and lets the customer's owner add or delete
 * them. onCreate reads the customer from the intent and decides ownership by comparing the current
 * user's id with the customer's owner id. It then starts a background load task and asks the
 * server for the first page. Returning from the create screen asks the server again, while an
 * OnOpportunityChangedEvent from the event bus reruns the background load. Long-pressing a row
 * opens a confirm dialog with a delete listener, and deleteOpportunity and deleteLocalOpportunity
 * run the server and local sides of a delete by id.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.adapter.OpportunityListAdapter;
import com.pelvara.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.OpportunityModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CrmNet.OpportunityDeleteApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.crm.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class OpportunityActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private TextView backButton;
    private ImageView addButton;

    private ListView opportunityList;
    /**
     * Built in onCreate around the opportunities list, after that list object has been created.
     */
    OpportunityListAdapter opportunityAdapter;

    /**
     * Created empty in onCreate before the adapter and passed to it; click and long-click
     * positions index into this list directly.
     */
    List<OpportunityModel> opportunities;

    CustomerModel customer;

    /**
     * Computed once in onCreate and never updated; it gates both the add button and the long-press
     * delete dialog.
     */
    private boolean isOwner;

    /**
     * Runs the local delete task on a new thread so the UI thread is not blocked; it takes the
     * opportunity id, not a list position.
     */
    void deleteLocalOpportunity(long opportunityId) {
        new Thread(new OpportunityLocalDeleteTask(this, opportunityId)).start();
    }

    /**
     * Builds a delete request for the id, attaches a response handler whose callback also carries
     * the id, then sends the request through the rest client.
     */
    void deleteOpportunity(long opportunityId) {
        OpportunityDeleteApi api = new OpportunityDeleteApi(opportunityId);
        new PelvaraHttpResponseHandler(this, api, new OpportunityDeleteCallback(this, opportunityId));
        PelvaraRestClient.execute(api);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportunity);
        EventBus.getDefault().register(this);
        // The intent must carry a CustomerModel under "customerModel", because the next line and
        // later loads read from it.
        customer = (CustomerModel) getIntent().getSerializableExtra("customerModel");
        // The owner is an int and the user id a string, so the owner is turned into its decimal
        // text first; for example owner 42 matches only the user id "42".
        isOwner = TextUtils.equals(YXUser.currentUser(this).getId(), Integer.toString(customer.getOwner()));

        backButton = findViewById(R.id.addcustomer_back_btn);
        TextView title = findViewById(R.id.opportunity_title_txt);
        TextView customerNameText = findViewById(R.id.opportunity_customer_name_txt);


        addButton = findViewById(R.id.opportunity_add_iv);
        opportunityList = findViewById(R.id.opportunity_list);
        // The empty view is inflated detached, hidden, and added to the list's parent so it is in
        // the layout; setEmptyView then shows it or the list depending on whether the adapter has
        // rows.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null, false);
        ImageView emptyViewImage = emptyView.findViewById(R.id.empty_view_image);
        TextView emptyViewText = emptyView.findViewById(R.id.empty_view_text);
        emptyViewImage.setImageResource(R.drawable.opportunity_empty);
        emptyViewText.setText("空空如也，还没有内容哦～");
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) opportunityList.getParent()).addView(emptyView);
        opportunityList.setEmptyView(emptyView);

        title.setText("机会");
        addButton.setImageResource(R.drawable.add_big);
        customerNameText.setText(customer.getName());

        title.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);

        // The list object must exist before the background load starts and before the adapter is
        // built around it.
        opportunities = new ArrayList<OpportunityModel>();
        reloadOpportunities();

        opportunityAdapter = new OpportunityListAdapter(opportunities, this);
        opportunityList.setAdapter(opportunityAdapter);

        // Asks the server for the first page: offset 0, at most 10 items.
        loadOpportunities();

        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        opportunityList.setOnItemClickListener(this);
        opportunityList.setOnItemLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addcustomer_back_btn:
                finish();
                break;
            case R.id.opportunity_add_iv:
                // Only the owner may open the create screen, in type 0 mode with the customer
                // attached; others get a permission toast instead.
                if (isOwner){
                    Intent intent = new Intent(this, CreateOpportunityActivity.class);
                    intent.putExtra("type", 0);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("customer", customer);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0x1015);
                }else {
                    Toast.makeText(this, R.string.opportunity_permission_insufficient, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for this request code, including a cancelled one, triggers a reload, because
        // resultCode is not checked.
        if (requestCode == 0x1015) {
            loadOpportunities();
        }
    }

    final void loadOpportunities() {
        // The request object is attached to this activity before fetching, and the customer id
        // scopes the list.
        new OpportunityListRequest(this).attach(this).fetchOpportunities(customer.getId(), 0, 10);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows with a negative id are ignored; otherwise the position indexes opportunities
        // directly, as no header views are added here.
        if (id >= 0){
            Intent intent = new Intent(this, OpportunityDetailActivity.class);
            intent.putExtra("opportunityId", opportunities.get(position).getId());
            Bundle bundle = new Bundle();
            bundle.putSerializable("customer", customer);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    void reloadOpportunities() {
        new Thread(new OpportunityLoadTask(this)).start();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (isOwner){
            // The listener receives the row position rather than the opportunity id; the dialog
            // shows the opportunity's name.
            ConfirmDialog dialog = new ConfirmDialog(this, opportunities.get(position).getName(), new OpportunityDeleteListener(this, position));
            dialog.show();
            dialog.setConfirmText("删除该机会");
        }
        // Returns true in every case, so the long press is consumed and never also counts as a
        // click that opens the detail screen.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so the bus stops delivering events to this activity, pairing
        // with the register in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(OnOpportunityChangedEvent event){
        // An opportunity change reruns the background load task rather than a server request.
        reloadOpportunities();
    }

}
