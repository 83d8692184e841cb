/*
 * Shows an item's details and takes it out of stock for a recipient picked from the contact book.
 * onCreate reads the intent extras and may preselect a serial number or batch, then starts a chain
 * of requests: fetch the specification, then the item info, build the detail rows, then load
 * serial-number or batch options depending on needReturn. The user picks from those options in
 * SelectBatchSNActivity, and the choice comes back through EventBus as a type-0 RefreshZcglEvent.
 * submitOut validates selectedBatch, userId and the quantity, posts the decrease request and
 * broadcasts a type-2 event before finishing.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.adapter.ZCGLOutOrInAdapter;
import com.pelvara.app.oa.zcgl.event.RefreshZcglEvent;
import com.pelvara.app.oa.zcgl.model.BatchSnEntity;
import com.pelvara.app.oa.zcgl.model.FieldValueEntity;
import com.pelvara.app.oa.zcgl.model.KeyValue;
import com.pelvara.app.oa.zcgl.model.MaterialEntity;
import com.pelvara.app.oa.zcgl.model.SpecificFieldEntity;
import com.pelvara.app.oa.zcgl.model.StoreEntity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ZCGLOutActivity extends BaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;

    @BindView(R.id.llBatchSn)
    LinearLayout llBatchSn;

    @BindView(R.id.tvBatchSn)
    TextView tvBatchSn;

    @BindView(R.id.tvCount)
    TextView tvCount;

    @BindView(R.id.etCount)
    EditText etCount;

    @BindView(R.id.tvBatchSnName)
    TextView tvBatchSnName;

    @BindView(R.id.tvCountName)
    TextView tvCountName;

    @BindView(R.id.llUser)
    LinearLayout llUser;

    @BindView(R.id.tvUser)
    TextView tvUser;

    @BindView(R.id.tvUserName)
    TextView tvUserName;

    @BindView(R.id.edRemark)
    EditText edRemark;

    @BindView(R.id.tvOut)
    TextView tvOut;

    private String itemInfoId;
    private String itemSpecificId;
    private String storeSn;
    private String storeBatch;
    private MaterialEntity itemSpecific;
    private MaterialEntity itemInfo;
    private ZCGLOutOrInAdapter adapter;
    /**
     * Rows shown by the recycler; the adapter holds this same list, so the list is cleared and
     * refilled in place rather than replaced.
     */
    private List<KeyValue> keyValues = new ArrayList<>();
    /**
     * -1 means no recipient chosen yet; submitOut refuses to send while it is -1.
     */
    private long userId = -1;
    private String available;
    /**
     * Holds one batch, one serial number, or several serial numbers joined with ";" in the
     * multi-select case; an empty value blocks submission.
     */
    private String selectedBatch;
    private List<BatchSnEntity> batchSnList = new ArrayList<>();
    /**
     * Indexes into batchSnList currently marked selected, kept so the next selection event can
     * clear the old marks first.
     */
    private List<Integer> selectedIndexes = new ArrayList<>();
    /**
     * Single-batch counterpart of selectedIndexes; -1 means nothing is marked.
     */
    private int selectedIndex = -1;

    /**
     * Empty or null storeSn/storeBatch are left out of the intent, so getStringExtra returns null
     * for them and onCreate skips preselection.
     */
    public static void toZCGLOut(Context context, String itemInfoId, String itemSpecificId, String available, String storeSn, String storeBatch) {
        Intent intent = new Intent(context, ZCGLOutActivity.class);
        intent.putExtra("itemInfoId", itemInfoId);
        intent.putExtra("itemSpecificId", itemSpecificId);
        intent.putExtra("available", available);
        if (!TextUtils.isEmpty(storeSn)) {
            intent.putExtra("store_sn", storeSn);
        }
        if (!TextUtils.isEmpty(storeBatch)) {
            intent.putExtra("store_batch", storeBatch);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_out);
        ButterKnife.bind(this);
        // Registration is what lets onEvent receive the selection results sent back by the
        // batch/serial-number picker.
        EventBus.getDefault().register(this);

        initToolbar();
        setTitle("出库");
        itemInfoId = getIntent().getStringExtra("itemInfoId");
        itemSpecificId = getIntent().getStringExtra("itemSpecificId");
        available = getIntent().getStringExtra("available");
        // A missing stock value, or one that parses to zero (for example "0" or "0.00"), disables
        // the recipient row and greys the recipient and count labels.
        if (available == null || 0.0 == Double.parseDouble(available)) {
            llUser.setEnabled(false);
            tvUserName.setTextColor(getResources().getColor(R.color.color_999999));
            tvCountName.setTextColor(getResources().getColor(R.color.color_999999));
        }
        storeSn = getIntent().getStringExtra("store_sn");
        // A serial number passed in locks the selector, removes its drawables and fixes the
        // quantity at 1.
        if (!TextUtils.isEmpty(storeSn)) {
            llBatchSn.setEnabled(false);
            tvBatchSn.setText(storeSn);
            tvBatchSn.setCompoundDrawables(null, null, null, null);
            selectedBatch = storeSn;
            tvCount.setText("1");
        }
        storeBatch = getIntent().getStringExtra("store_batch");
        // A batch passed in also locks the selector but makes the quantity editable, starting at
        // 1. This runs after the serial-number case, so if both are passed the batch wins in
        // selectedBatch.
        if (!TextUtils.isEmpty(storeBatch)) {
            llBatchSn.setEnabled(false);
            tvBatchSn.setText(storeBatch);
            tvBatchSn.setCompoundDrawables(null, null, null, null);
            selectedBatch = storeBatch;
            tvBatchSnName.setText("物品批次");
            tvCount.setVisibility(View.GONE);
            etCount.setVisibility(View.VISIBLE);
            etCount.setText("1");
        }
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ZCGLOutOrInAdapter(this, keyValues);
        recycler.setAdapter(adapter);

        llBatchSn.setOnClickListener(this::openBatchSnSelect);
        llUser.setOnClickListener(this::openContactPicker);
        tvOut.setOnClickListener(this::onOutClick);

        // Starts the request chain; the detail rows and options only appear after both fetches
        // succeed.
        loadItemSpecific();
    }

    /**
     * Needs both itemSpecific and itemInfo to be loaded. Custom fields are matched by position:
     * values.get(i) belongs to fields.get(i). When a field has an option list, the stored value is
     * an index into it; for example the value "2" shows the name of the third option. When the
     * item has no custom values at all, each field gets an empty value.
     */
    private void buildItemDetails() {
        List<SpecificFieldEntity> fields = itemSpecific.getSpecificField();
        List<FieldValueEntity> values = itemInfo.getSelfDefineField();

        keyValues.clear();
        keyValues.add(new KeyValue("物品名称", itemInfo.getName()));
        keyValues.add(new KeyValue("物品分类", itemSpecific.getItemSpecificName()));

        for (int i = 0, count = fields.size(); i < count; i++) {
            SpecificFieldEntity field = fields.get(i);
            if (values == null) {
                keyValues.add(new KeyValue(field.getFieldName(), ""));
            } else {
                if (field.getFieldTypeContent() == null) {
                    FieldValueEntity fieldValue = values.get(i);
                    keyValues.add(new KeyValue(field.getFieldName(), fieldValue.getValue()));
                } else {
                    FieldValueEntity fieldValue = values.get(i);
                    FieldValueEntity fieldTypeContent = (FieldValueEntity) field.getFieldTypeContent().get(Integer.parseInt(fieldValue.getValue()));
                    keyValues.add(new KeyValue(field.getFieldName(), fieldTypeContent.getName()));
                }
            }
        }

        keyValues.add(new KeyValue("规格型号", itemInfo.getModel()));
        keyValues.add(new KeyValue("计量单位", itemInfo.getUnit()));
        keyValues.add(new KeyValue("需归还", itemInfo.getNeedReturn() == 1 ? "是" : "否"));
        // Shows the stock count exactly as the caller's string passed it, without reformatting.
        keyValues.add(new KeyValue("库存", available));

        adapter.notifyDataSetChanged();
    }

    private void loadItemSpecific() {
        showDialog();
        JsonObject requestObj = new JsonObject();
        requestObj.addProperty("itemSpecificId", itemSpecificId);
        PostRequest request = PelvaraRestClient.post("asset/itemSpecific/fetch");
        request.tag(this);
        request.body(requestObj.toString());
        // Item info is fetched only inside this success callback, so buildItemDetails never runs
        // before the specification is present.
        request.execute(new WbgResponseCallback<WbgResponse<MaterialEntity>>() {
            @Override
            public void onSuccess(WbgResponse<MaterialEntity> response) {
                dismissDialog();
                itemSpecific = response.data;
                loadItemInfo();
            }
        });
    }

    private void loadItemInfo() {
        showDialog();
        JsonObject requestObj = new JsonObject();
        requestObj.addProperty("itemInfoId", itemInfoId);
        PostRequest request = PelvaraRestClient.post("asset/itemInfo/fetch");
        request.tag(this);
        request.body(requestObj.toString());
        request.execute(new WbgResponseCallback<WbgResponse<MaterialEntity>>() {
            @Override
            public void onSuccess(WbgResponse<MaterialEntity> response) {
                dismissDialog();
                itemInfo = response.data;
                buildItemDetails();

                // needReturn == 1 means units are tracked by serial number, and the read-only
                // tvCount shows how many are chosen. Otherwise stock is tracked by batch and the
                // quantity is typed into etCount.
                if (itemInfo.getNeedReturn() == 1) {
                    tvBatchSnName.setText("物品编号");
                    tvBatchSn.setHint("请选择物品编号");
                    // Options are not loaded when a serial number was passed in, so the
                    // preselection is not overwritten.
                    if (TextUtils.isEmpty(storeSn)) {
                        loadSnOptions();
                    }
                } else {
                    tvBatchSnName.setText("物品批次");
                    tvBatchSn.setHint("请选择物品批次");
                    tvCount.setVisibility(View.GONE);
                    etCount.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(storeBatch)) {
                        loadBatchInfo();
                    }
                }
            }
        });
    }

    private void loadSnOptions() {
        showDialog();
        GetRequest request = PelvaraRestClient.get("asset/store/getSnOptions/" + itemInfoId);
        request.tag(this);
        request.execute(new WbgResponseCallback<WbgResponse<List<BatchSnEntity>>>() {
            @Override
            public void onSuccess(WbgResponse<List<BatchSnEntity>> response) {
                dismissDialog();
                batchSnList = response.data;
                // The selector starts disabled. With exactly one option it is filled in
                // automatically with quantity 1; with more it is re-enabled; with none it stays
                // disabled and selectedBatch stays empty.
                llBatchSn.setEnabled(false);
                if (batchSnList.size() == 1) {
                    selectedBatch = batchSnList.get(0).getSn();
                    tvBatchSn.setText(selectedBatch);
                    tvCount.setText("1");
                } else if (batchSnList.size() > 1) {
                    llBatchSn.setEnabled(true);
                }
            }
        });
    }

    private void loadBatchInfo() {
        showDialog();
        GetRequest request = PelvaraRestClient.get("asset/store/getBatchInfo/" + itemInfoId);
        request.tag(this);
        request.execute(new WbgResponseCallback<WbgResponse<List<BatchSnEntity>>>() {
            @Override
            public void onSuccess(WbgResponse<List<BatchSnEntity>> response) {
                dismissDialog();
                batchSnList = response.data;
                // Same rule as for serial numbers, except the quantity field is left alone because
                // the user types it.
                llBatchSn.setEnabled(false);
                if (batchSnList.size() == 1) {
                    selectedBatch = batchSnList.get(0).getBatch();
                    tvBatchSn.setText(selectedBatch);
                } else if (batchSnList.size() > 1) {
                    llBatchSn.setEnabled(true);
                }
            }
        });
    }

    private boolean onContactSelected(List contacts, int id) {
        // The picker is opened in single-select mode, so only the first element is read, unboxed
        // as the contact id.
        userId = (long) contacts.get(0);
        Contact contact = Contact.fromId(userId);
        tvUser.setText(contact.getFullName());
        return true;
    }

    private void openBatchSnSelect(View view) {
        // The options are handed over as JSON together with the needReturn flag; the picker
        // reports back through onEvent, not through an activity result.
        SelectBatchSNActivity.toBatchSN(this, "选择编号", Convert.toJson(batchSnList), itemInfo.getNeedReturn() == 1);
    }

    private void openContactPicker(View view) {
        ContactBookParam param = ContactBookParam.buildDefaultParam();
        param.title = "选择联系人";
        param.parentId = -3;
        param.bSelectMode = true;
        param.bMultiSelect = false;
        List<Long> selectedIds = new ArrayList<>();
        // Re-opening the picker preselects the current recipient so the choice is visible.
        if (userId != -1) {
            selectedIds.add(userId);
        }
        param.selectedIds = selectedIds;
        param.selectDone = (contacts, id) -> onContactSelected(contacts, id);
        ContactBookActivity.runActivity(this, param);
    }

    private void onOutClick(View view) {
        submitOut();
    }

    /**
     * Checks run in this order: selection, recipient, quantity, and the first failure shows a
     * toast and stops. For serial numbers the joined selection is split back into the snSet array,
     * for example "S1;S3" becomes ["S1","S3"], and the quantity is the count in tvCount. For
     * batches, selectedBatch is sent as is with the typed quantity.
     */
    private void submitOut() {
        boolean needReturn = itemInfo.getNeedReturn() == 1;
        if (TextUtils.isEmpty(selectedBatch)) {
            showToast(needReturn ? "请选择物品编号" : "请选择物品批次");
            return;
        }
        if (userId == -1) {
            showToast("请选择领用人");
            return;
        }
        JsonObject requestObj = new JsonObject();
        String quantity;
        if (needReturn) {
            String[] arr = selectedBatch.split(";");
            JsonArray array = new JsonArray();
            for (String s : arr) {
                array.add(s);
            }
            requestObj.add("snSet", array);
            quantity = tvCount.getText().toString().trim();
        } else {
            requestObj.addProperty("batch", selectedBatch);
            quantity = etCount.getText().toString().trim();
        }
        int count = TextUtils.isEmpty(quantity) ? 0 : Integer.parseInt(quantity);
        // Rejects both an empty field and an explicit 0. The quantity itself is sent as the
        // trimmed string, not as the parsed number.
        if (count == 0) {
            showToast("请添加领取数量");
            return;
        }
        String remark = edRemark.getText().toString().trim();
        requestObj.addProperty("itemInfoId", itemInfoId);
        requestObj.addProperty("quantity", quantity);
        requestObj.addProperty("belongTo", userId);
        requestObj.addProperty("outRemark", remark);
        showDialog();
        PostRequest request = PelvaraRestClient.post("asset/store/decrease");
        request.tag(this);
        request.body(requestObj.toString());
        request.execute(new WbgResponseCallback<WbgResponse<StoreEntity>>() {
            @Override
            public void onError(String error, String message) {
                dismissDialog();
                showToast(message);
            }

            @Override
            public void onSuccess(WbgResponse<StoreEntity> response) {
                dismissDialog();
                showToast("出库成功");
                // Type 2 carries the selection out to other subscribers so they can refresh. This
                // activity's own onEvent ignores it because it handles only type 0.
                RefreshZcglEvent event = new RefreshZcglEvent(2);
                event.data = selectedBatch;
                EventBus.getDefault().post(event);
                finish();
            }
        });
    }

    /**
     * Applies a selection made in SelectBatchSNActivity. Old marks on batchSnList are cleared
     * first, so only the latest choice stays flagged when the list is reopened.
     */
    public void onEvent(RefreshZcglEvent event) {
        if (event.eventType == 0) {
            if (itemInfo.getNeedReturn() == 1) {
                for (Integer index : selectedIndexes) {
                    batchSnList.get(index).setSelect(false);
                }
                selectedIndexes = event.dataList;
                StringBuilder ids = new StringBuilder();
                for (Integer index : selectedIndexes) {
                    BatchSnEntity sn = batchSnList.get(index);
                    sn.setSelect(true);
                    ids.append(sn.getSn()).append(";");
                }
                // Drops the trailing separator; for example indexes [0,2] with serial numbers "S1"
                // and "S3" build "S1;S3;" and leave "S1;S3", and tvCount becomes 2.
                selectedBatch = ids.subSequence(0, ids.length() - 1).toString();
                tvCount.setText("" + selectedIndexes.size());
            } else {
                if (selectedIndex != -1) {
                    batchSnList.get(selectedIndex).setSelect(false);
                }
                // Batch mode is single-select, so the event carries one position instead of a
                // list.
                selectedIndex = event.position;
                BatchSnEntity entity = batchSnList.get(selectedIndex);
                entity.setSelect(true);
                selectedBatch = entity.getBatch();
            }

            tvBatchSn.setText(selectedBatch);
        }
    }
}
