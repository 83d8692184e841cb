/*
 * Screen for a batch stock-out of assets: the user picks one recipient from the contact book,
 * builds a list of items, then submits them together. Items are added, replaced or removed through
 * RefreshZcglEvent posts on EventBus, which onEvent applies to batchItems, the same list the
 * adapter displays. Tapping a row opens ItemAddActivity with that item and its position, and the
 * add button opens it with null and 0. submit checks both inputs, stamps every item with the
 * recipient id, posts them as JSON, and on success broadcasts a refresh event and closes.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.GsonBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.adapter.ZCGLBatchAdapter;
import com.pelvara.app.oa.zcgl.event.RefreshZcglEvent;
import com.pelvara.app.oa.zcgl.model.BatchParamEntity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BatchCreateActivity extends BaseActivity {

    @BindView(R.id.llUser)
    LinearLayout llUser;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.tvUser)
    TextView tvUser;
    @BindView(R.id.tvAdd)
    TextView tvAdd;
    @BindView(R.id.tvOut)
    TextView tvOut;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    private ZCGLBatchAdapter adapter;
    /**
     * -1 means no recipient has been chosen yet; while it holds, submit refuses and pickContact
     * preselects nobody.
     */
    private long contactId = -1;
    /**
     * The adapter is given this same list, so changes here show up once notifyDataSetChanged is
     * called.
     */
    private List<BatchParamEntity> batchItems = new ArrayList<>();

    /**
     * Reads only the first id, because the picker is opened in single-select mode; the name shown
     * comes from Contact.fromId.
     */
    private boolean onContactSelected(List<Long> selectedIds, int selectType) {
        contactId = selectedIds.get(0);
        Contact contact = Contact.fromId(contactId);
        tvUser.setText(contact.getFullName());
        return true;
    }

    private void openItemEdit(View view, int position) {
        ItemAddActivity.toItemAdd(BatchCreateActivity.this, batchItems.get(position), position);
    }

    private void pickContact(View view) {
        ContactBookParam cbparam = ContactBookParam.buildDefaultParam();
        cbparam.title = "选择联系人";
        cbparam.parentId = -3L;
        cbparam.bSelectMode = true;
        cbparam.bMultiSelect = false;
        List<Long> selectedIds = new ArrayList<>();
        if (contactId != -1) {
            selectedIds.add(contactId);
        }
        cbparam.selectedIds = selectedIds;
        cbparam.selectDone = (selectedIds2, selectType) -> onContactSelected(selectedIds2, selectType);
        ContactBookActivity.runActivity(this, cbparam);
    }

    private void addItem(View view) {
        // Opens the item editor with no existing entry to edit.
        ItemAddActivity.toItemAdd(BatchCreateActivity.this, null, 0);
    }

    private void onSubmitClick(View view) {
        submit();
    }

    private void submit() {
        if (contactId == -1) {
            showToast("请选择领用人");
            return;
        }
        if (batchItems.size() == 0) {
            showToast("请选择物品信息");
            return;
        }
        // Every item gets the same recipient, as a string, before serialization, so the id appears
        // in each JSON entry.
        for (BatchParamEntity item : batchItems) {
            item.setBelongTo(contactId + "");
        }
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only fields marked @Expose are written, so other fields of BatchParamEntity stay out of
        // the request.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        String result = gsonBuilder.create().toJson(batchItems);
        showDialog();
        BaseRequest request = PelvaraRestClient.post("asset/store/decrease/batch");
        request.tag(this);
        BaseBodyRequest bodyRequest = (PostRequest) request;
        // The array is wrapped by hand into an object, e.g. [{...},{...}] becomes
        // {"items":[{...},{...}]}.
        bodyRequest.body("{\"items\":" + result + "}");
        ((PostRequest) bodyRequest).execute(new WbgResponseCallback<WbgResponse>() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // The progress dialog opened before the request is closed on both the
                        // error and the success path.
                        dismissDialog();
                        showToast(errorMessage);
                    }

                    @Override
                    public void onSuccess(WbgResponse response) {
                        dismissDialog();
                        showToast("出库成功");
                        // Other subscribers receive type 2; in this activity's own onEvent it
                        // changes no items and only refreshes the list and total.
                        RefreshZcglEvent event = new RefreshZcglEvent<>(2);
                        EventBus.getDefault().post(event);
                        finish();
                    }
                });
    }

    public static void toBatchCreate(Context context) {
        Intent intent = new Intent(context, BatchCreateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_batch_create);
        ButterKnife.bind(this);
        // Registered so that onEvent receives the RefreshZcglEvent posts that change the item
        // list.
        EventBus.getDefault().register(this);
        initToolbar();
        setTitle("批量出库");
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ZCGLBatchAdapter(this, batchItems);
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener((view, pos) -> openItemEdit(view, pos));
        llUser.setOnClickListener((view) -> pickContact(view));
        tvAdd.setOnClickListener((view) -> addItem(view));
        tvOut.setOnClickListener((view) -> onSubmitClick(view));
    }

    public void onEvent(RefreshZcglEvent event) {
        // Type 8 appends, 10 replaces the entry at event.position by removing it and appending the
        // new data, and 9 deletes that position; other types change nothing. Example: with
        // [A,B,C], type 10 at position 0 carrying A' gives [B,C,A'], so an edited item moves to
        // the end.
        if (event.eventType == 8) {
            batchItems.add((BatchParamEntity) event.getData());
        } else if (event.eventType == 10) {
            batchItems.remove(event.position);
            batchItems.add((BatchParamEntity) event.getData());
        } else if (event.eventType == 9) {
            batchItems.remove(event.position);
        }
        adapter.notifyDataSetChanged();
        // The total line hides for an empty list and otherwise shows the count, e.g. three items
        // give 共计3项.
        if (batchItems.size() == 0) {
            tvTotal.setVisibility(View.GONE);
        } else {
            tvTotal.setVisibility(View.VISIBLE);
            tvTotal.setText("共计" + batchItems.size() + "项");
        }
    }
}
