/*
 * Shows a grid of approval form types and loads the general approval options. onCreate wires the
 * views, seeds two fixed names into the list backing the grid adapter, shows a loading dialog and
 * requests GetGeneralOptionsApi with "1". The response is handled by OptionsLoadCallback.
 * dismissLoadingDialog lets other classes in the package close the dialog.
 */
package com.pelvara.oa;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.model.ApprovalOptionsModel;
import com.pelvara.oa.net.GetGeneralOptionsApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.MyGridView;
import com.pelvara.uicomp.widget.dialog.LoadingDialog;
import com.pelvara.uicomp.widget.listview.AutoLineList.AutoLineListView;

import java.util.ArrayList;

public class ApprovalListActivity extends BaseActivity {
    Context context;
    AutoLineListView lineListView;
    private MyGridView gridView;
    private ApprovalOptionsAdapter adapter;
    /**
     * The adapter holds this same list, so changes appear only after notifyDataSetChanged is
     * called on the adapter.
     */
    private final ArrayList<String> flowNames   = new ArrayList<String>();
    private final ArrayList<ApprovalOptionsModel> optionList = new ArrayList<ApprovalOptionsModel>();
    private View backButton;
    private TextView titleView;
    ApprovalOptionsModel optionsModel;
    private ArrayList<ApprovalOptionsModel> selectedOptions =new ArrayList<ApprovalOptionsModel>();
    TextView hintView;

    LoadingDialog loadingDialog;

    /**
     * Does nothing if the dialog was never created or is already closed, so repeated calls are
     * harmless.
     */
    void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_list);
        context = this;

        gridView = findViewById(R.id.grid_view);

        lineListView = findViewById(R.id.line_list_view);
        adapter = new ApprovalOptionsAdapter(this, flowNames);
        gridView.setAdapter(adapter);
        backButton = findViewById(R.id.back);
        hintView = findViewById(R.id.title_hint);

        titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.approval_flow_list);
        backButton.setOnClickListener(new ApprovalListBackListener(this));

        loadingDialog = new LoadingDialog(this);

        adapter.itemListener = new AdapterItemListener(this);

        lineListView.setOnClickListener(new FlowListClickListener(this));
        flowNames.add("请假单");
        flowNames.add("报销单");
        // The two names are added after the adapter is attached, so the grid must be told to
        // refresh.
        adapter.notifyDataSetChanged();
        // The dialog is shown before the request is sent, so it covers the whole load.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        GetGeneralOptionsApi api = new GetGeneralOptionsApi("1");
        new PelvaraHttpResponseHandler(ApprovalListActivity.this, api, new OptionsLoadCallback(this));
        PelvaraRestClient.execute(api);
    }
}
