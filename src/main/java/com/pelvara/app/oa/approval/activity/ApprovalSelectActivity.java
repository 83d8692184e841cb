/*
 * Lets the user pick one approval flow from a list passed in the starting intent, delete flows, or
 * open AddApprovalFlowActivity to add one. onCreate rebuilds the flows list and the preselected
 * flow from the extras, then adds one ApprovalFlowItemView per flow. selectedFlow must be read
 * before the views are added so the matching one starts checked. Checking a different flow posts
 * an ApprovalFlowEvent carrying the current flows and the selection, then closes the screen. This
 * activity also closes on any ApprovalFlowEvent it receives.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.ApprovalFlowEvent;
import com.pelvara.app.oa.approval.model.ApprovalFlow;
import com.pelvara.app.oa.approval.view.ApprovalFlowItemView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.DeleteRequest;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 审批流程选择界面
 */

public class ApprovalSelectActivity extends BaseActivity {
    /**
     * Intent extra keys for the preselected flow and the full flow list.
     */
    public static final String PROCESS_SELECTED = "processId";
    public static final String PROCESS_FLOW = "process_flows";
    private ApprovalFlow selectedFlow;
    private ArrayList<ApprovalFlow> flows = new ArrayList<>();
    private LinearLayout flowContainer;
    private boolean editMode;

    private void addFlowView(ApprovalFlow flow) {
        ApprovalFlowItemView itemView = new ApprovalFlowItemView(this);
        itemView.setApprovalFlow(flow);
        itemView.setOnItemStatusListener(new ApprovalFlowItemView.OnItemStatusListener() {
            @Override
            public void onItemChecked(ApprovalFlowItemView view, ApprovalFlow flow, boolean checked) {
                // Re-checking the flow that is already selected does nothing; flows are compared
                // by id here.
                if (checked && (selectedFlow == null || !flow.id.equals(selectedFlow.id))) {
                    selectFlow(flow);
                    confirmSelection();
                }
            }

            @Override
            public void onItemRemoved(ApprovalFlowItemView view, ApprovalFlow flow, boolean checked) {
                // The flow is dropped locally before the server delete is sent; if it was the
                // checked one, the first remaining flow becomes selected without closing the
                // screen.
                flows.remove(flow);
                deleteFlow(flow);
                if (checked && !flows.isEmpty()) {
                    selectFlow(flows.get(0));
                }
            }
        });
        flowContainer.addView(itemView);
        itemView.setLayoutParams((LinearLayout.LayoutParams) itemView.getLayoutParams());
        // TextUtils.equals treats two null ids as equal and does not throw on a null id.
        if (selectedFlow != null && TextUtils.equals(flow.id, selectedFlow.id))
            itemView.setChecked(true);
    }

    private void deleteFlow(ApprovalFlow flow) {
        // Path built from the "type" extra and the flow id, e.g. type "leave" and id "7" give
        // "leave/reviews/7"; only a successful delete is reported to the user.
        BaseRequest request = PelvaraRestClient.delete(String.format("%s/reviews/%s", getIntent().getStringExtra("type"), flow.id));
        request.tag(this);
        ((DeleteRequest) request)
                .execute(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        showToast("删除成功！");
                    }
                });
    }

    private void closeSelf() {
        finish();
    }

    private void confirmSelection() {
        // Sends the remaining list along with the choice, so the receiver also sees flows deleted
        // on this screen.
        EventBus.getDefault().post(new ApprovalFlowEvent(flows, selectedFlow));
        finish();
    }

    /**
     * Marks flow as selected and checks only the item view whose flow equals it; unlike the
     * listener, this uses equals instead of an id comparison. Null is ignored.
     */
    private void selectFlow(ApprovalFlow flow) {
        if (flow == null) return;
        selectedFlow = flow;
        int size = flowContainer.getChildCount();
        for (int index = 0; index < size; index++) {
            View child = flowContainer.getChildAt(index);
            if (child instanceof ApprovalFlowItemView) {
                ApprovalFlowItemView itemView = (ApprovalFlowItemView) child;
                itemView.setChecked(flow.equals(itemView.getApprovalFlow()));
            }
        }
    }

    public static void navApprovalSelectActivity(Context context, ApprovalFlow selected, List<ApprovalFlow> flows, String type) {
        Intent intent = new Intent(context, ApprovalSelectActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable(PROCESS_SELECTED, selected);
        // The list is cast to Serializable, so the caller must pass a serializable list; onCreate
        // reads it back only when it arrives as an ArrayList.
        extras.putSerializable(PROCESS_FLOW, (Serializable) flows);
        extras.putString("type", type);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_flow);
        initToolbar();
        setTitle(R.string.choose_approval);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSelf();
            }
        });
        Serializable list = getIntent().getSerializableExtra(PROCESS_FLOW);
        // Anything other than an ArrayList, and any element that is not an ApprovalFlow, is
        // skipped, which can leave flows empty or partial.
        if (list instanceof ArrayList) {
            ArrayList<?> realList = (ArrayList<?>) list;
            for (Object obj : realList) {
                if (obj instanceof ApprovalFlow) {
                    ApprovalFlow flow = (ApprovalFlow) obj;
                    flows.add(flow);
                }
            }
        }
        selectedFlow = (ApprovalFlow) getIntent().getSerializableExtra(PROCESS_SELECTED);
        flowContainer = findViewById(R.id.layout_approval_flows);
        for (ApprovalFlow flow : flows) {
            addFlowView(flow);
        }
        findViewById(R.id.title_bar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add screen with the current flows and the same type extra.
                Intent intent = AddApprovalFlowActivity.getIntent(ApprovalSelectActivity.this, flows, getIntent().getStringExtra("type"));
                startActivityForResult(intent, 1);
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_flow_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Closes on any ApprovalFlowEvent, including the one this screen posts in confirmSelection.
     */
    public void onEvent(ApprovalFlowEvent event) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only finishes, so no selection event is posted.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeSelf();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item flips editMode and toggles every item view; invalidateOptionsMenu then
        // makes onPrepareOptionsMenu relabel the manager item.
        int size = flowContainer.getChildCount();
        editMode = !editMode;
        for (int index = 0; index < size; index++) {
            View childAt = flowContainer.getChildAt(index);
            if (childAt instanceof ApprovalFlowItemView) {
                ApprovalFlowItemView itemView = (ApprovalFlowItemView) childAt;
                itemView.toggle();
            }
        }
        invalidateOptionsMenu();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (editMode) {
            menu.findItem(R.id.manager).setTitle("保存");
        } else {
            menu.findItem(R.id.manager).setTitle("管理");
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
