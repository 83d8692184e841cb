/*
 * Lets the user pick one approval flow, or manage the list of flows. createIntent packs the
 * selected id, the flows and a type. onCreate unpacks them, defaults the selection to the first
 * flow and adds one item view per flow. The manage button toggles edit mode, which flips every
 * item view; deleteFlow sends DeleteApprovalFlowApi with the intent's type. finishWithSelected
 * returns RESULT_OK with the chosen id, while the back key returns RESULT_CANCELED. Both results
 * carry the current flows. The activity is registered on the EventBus from onCreate to onDestroy,
 * and an ApprovalCloseEvent finishes it.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.approval.element.event.ApprovalCloseEvent;
import com.pelvara.oa.model.ApprovalFlow;
import com.pelvara.oa.net.DeleteApprovalFlowApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.utils.DensityUtils;
import com.pelvara.oa.views.ApprovalFlowItemView;

import java.io.Serializable;
import java.util.ArrayList;

public class ApprovalSelectActivity extends BaseActivity {
    LinearLayout flowContainer;

    /**
     * Every result sends this list back, so flows added here through onActivityResult reach the
     * caller even on cancel.
     */
    ArrayList<ApprovalFlow> flows = new ArrayList<ApprovalFlow>();
    String selectedId;
    boolean editMode;
    TextView actionButton;

    void deleteFlow(ApprovalFlow flow) {
        DeleteApprovalFlowApi api = new DeleteApprovalFlowApi(getIntent().getStringExtra("type"), flow.getId());
        new PelvaraHttpResponseHandler(this, api, new DeleteFlowCallback(this));
        PelvaraRestClient.execute(api);
    }

    void finishWithSelected(String processId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("processId", processId);
        bundle.putSerializable("process_flows", flows);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    // Switches between managing (editing) the flows and selecting one
    void toggleEditMode() {
        int childCount = flowContainer.getChildCount();
        // XOR with true flips the flag on each call.
        editMode ^= true;
        if (!editMode) {
            actionButton.setText("管理");
            findViewById(R.id.ll_add_approval).setVisibility(View.VISIBLE);
            // The add hint is hidden if any flow has type "1" and shown otherwise. For example,
            // flows of type "2" then "1" first show the hint, then hide it and stop. With no flows
            // the loop does not run and the hint keeps its current visibility.
            for (ApprovalFlow flow : flows) {
                if ("1".equals(flow.getType())) {
                    findViewById(R.id.tv_add_approval_hint).setVisibility(View.GONE);
                    break;
                }
                findViewById(R.id.tv_add_approval_hint).setVisibility(View.VISIBLE);
            }
        } else {
            actionButton.setText("保存");
            findViewById(R.id.ll_add_approval).setVisibility(View.GONE);
        }
        // Every item view is toggled, so each view's own state stays in step with editMode.
        for (int i = 0; i < childCount; i++) {
            View child = flowContainer.getChildAt(i);
            if (child instanceof ApprovalFlowItemView) {
                ((ApprovalFlowItemView) child).toggle();
            }
        }
    }

    void selectFlow(ApprovalFlow flow) {
        selectedId = flow.getId();
        int childCount = flowContainer.getChildCount();
        // Compares with ApprovalFlow.equals. The matching view is checked and every other item
        // view is unchecked.
        for (int i = 0; i < childCount; i++) {
            View child = flowContainer.getChildAt(i);
            if (child instanceof ApprovalFlowItemView) {
                ((ApprovalFlowItemView) child)
                        .setChecked(flow.equals(((ApprovalFlowItemView) child).getApprovalFlow()));
            }
        }
    }

    public static Intent createIntent(Context context, String id, ArrayList<ApprovalFlow> flows, String type) {
        Intent intent = new Intent(context, ApprovalSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("processId", id);
        bundle.putSerializable("process_flows", flows);
        bundle.putString("type", type);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_select);

        findViewById(R.id.back).setOnClickListener(new BackPressListener(this));
        ((TextView) findViewById(R.id.tv_title_bar)).setText(R.string.select_approval_flow);
        actionButton = findViewById(R.id.tv_right_bar);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText("管理");
        actionButton.setOnClickListener(new ManageClickListener(this));

        Serializable obj = getIntent().getSerializableExtra("process_flows");
        // The extra is checked at run time and each element is filtered, so entries that are not
        // ApprovalFlow are dropped instead of failing a cast.
        if (obj instanceof ArrayList) {
            ArrayList list = (ArrayList) obj;
            for (Object item : list) {
                if (item instanceof ApprovalFlow) {
                    flows.add((ApprovalFlow) item);
                }
            }
        }
        selectedId = getIntent().getStringExtra("processId");
        // Without a passed id, the first flow becomes the selection. If the list is empty,
        // selectedId stays empty.
        if (TextUtils.isEmpty(selectedId) && !flows.isEmpty()) {
            selectedId = flows.get(0).getId();
        }

        flowContainer = findViewById(R.id.flow_list);
        for (ApprovalFlow flow : flows) {
            addFlowView(flow);
        }
        findViewById(R.id.tv_add_approval).setOnClickListener(new AddFlowClickListener(this));

        // Registration comes after the views are built; unregistering in onDestroy stops events
        // reaching a finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(ApprovalCloseEvent e) {
        finish();
    }

    private void addFlowView(ApprovalFlow flow) {
        // A flow of type "1" hides the add hint, matching the check in toggleEditMode.
        if ("1".equals(flow.getType())) {
            findViewById(R.id.tv_add_approval_hint).setVisibility(View.GONE);
        }

        ApprovalFlowItemView itemView = new ApprovalFlowItemView(this);
        itemView.setApprovalFlow(flow);
        itemView.setOnItemStatusListener(new FlowStatusListener(this));
        flowContainer.addView(itemView);
        // The layout params are read after addView, because LinearLayout assigns its own
        // LayoutParams type when adding a child without params. This makes the cast valid.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();
        // Converts a 10dp top gap into pixels for the current screen density.
        params.topMargin = DensityUtils.dip2px(this, 10.0F);
        itemView.setLayoutParams(params);
        if (TextUtils.equals(flow.getId(), selectedId)) {
            itemView.setChecked(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 1 and RESULT_OK carries a new flow under "approval_flow". The
        // flow is added to both the list and the container.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ApprovalFlow flow = (ApprovalFlow) data.getSerializableExtra("approval_flow");
            flows.add(flow);
            addFlowView(flow);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the flows are returned through finishWithResult instead of the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    final void finishWithResult() {
        final Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("process_flows", flows);
        intent.putExtras(bundle);
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
