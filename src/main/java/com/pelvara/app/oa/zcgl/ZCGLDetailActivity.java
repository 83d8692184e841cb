/*
 * Shows one stored asset with its attributes, its latest usage records, and a button that either
 * checks it out or returns it, depending on its state. The item and its store entry arrive either
 * as Serializable extras or, for a deep link, from a query by material id and serial number. In
 * both cases initView wires the lists and starts two requests: one fetches the category definition
 * and builds the attribute rows, and the other loads the record history. The store entry's type
 * drives the screen, with 1 treated as idle with a check-out action and 2 as awaiting return. A
 * return updates that state locally, and check-out events from EventBus do the same when they name
 * this serial number.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.adapter.RecordAdapter;
import com.pelvara.app.oa.zcgl.adapter.ZCGLOutOrInAdapter;
import com.pelvara.app.oa.zcgl.event.RefreshZcglEvent;
import com.pelvara.app.oa.zcgl.model.FieldValueEntity;
import com.pelvara.app.oa.zcgl.model.HistoryEntity;
import com.pelvara.app.oa.zcgl.model.HistoryListEntity;
import com.pelvara.app.oa.zcgl.model.KeyValue;
import com.pelvara.app.oa.zcgl.model.MaterialEntity;
import com.pelvara.app.oa.zcgl.model.MaterialListEntity;
import com.pelvara.app.oa.zcgl.model.SpecificFieldEntity;
import com.pelvara.app.oa.zcgl.model.StoreEntity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZCGLDetailActivity extends BaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.recyclerHistory)
    RecyclerView recyclerHistory;
    @BindView(R.id.tvUser)
    TextView tvUser;
    @BindView(R.id.tvMoreRecord)
    TextView tvMoreRecord;
    @BindView(R.id.tvOutOrReturn)
    TextView tvOutOrReturn;
    private MaterialEntity material;
    private MaterialEntity itemSpecific;
    private StoreEntity store;
    /**
     * Attribute rows shown by outInAdapter; fillKeyValues rebuilds this list and updateStoreState
     * edits its status row in place.
     */
    private List<KeyValue> keyValues = new ArrayList<>();
    private ZCGLOutOrInAdapter outInAdapter;
    private RecordAdapter recordAdapter;
    /**
     * Every record from the last load; recentHistory holds at most its first entries and is what
     * recordAdapter shows.
     */
    private List<HistoryEntity> historyList = new ArrayList<>();
    private List<HistoryEntity> recentHistory = new ArrayList<>();

    /**
     * Applies a status change without refetching the store: it sets the type, rewrites the status
     * row, swaps the button text and stores the new available count, then reloads the records. The
     * status row is found as the second-to-last entry because fillKeyValues always ends with
     * status and then remark, so fillKeyValues must already have run; with an empty list the index
     * is -2 and get throws.
     */
    private void updateStoreState(int status,String statusContent,String opContent,double available){
        store.setType(status);
        keyValues.get(keyValues.size() - 2).setValue(statusContent);
        outInAdapter.notifyDataSetChanged();
        tvOutOrReturn.setText(opContent);
        store.setAvailable(available);
        loadRecords();
    }

    /**
     * Builds the rows in this order: name and category, one row per category field, then model,
     * serial, unit, price, return flag, status and remark. Fields and self-defined values are
     * paired by position, so selfDefined must have at least as many entries as fields. For
     * example, three fields give 2 + 3 + 7 = 12 rows, with status at index 10, which is the size
     * minus two that updateStoreState relies on.
     */
    private void fillKeyValues() {
        List<SpecificFieldEntity> fields = itemSpecific.getSpecificField();
        List<FieldValueEntity> selfDefined = material.getSelfDefineField();
        keyValues.clear();
        KeyValue keyValue = new KeyValue("物品名称", material.getName());
        keyValues.add(keyValue);
        keyValue = new KeyValue("物品分类", itemSpecific.getItemSpecificName());
        keyValues.add(keyValue);
        int size = fields.size();
        for (int i = 0; i < size; i++) {
            SpecificFieldEntity field = fields.get(i);
            FieldValueEntity value = selfDefined.get(i);
            if (field.getFieldTypeContent() == null) {
                keyValue = new KeyValue(field.getFieldName(), value.getValue());
                keyValues.add(keyValue);
            } else {
                // The stored value is an index into the field's option list
                FieldValueEntity entity = (FieldValueEntity) field.getFieldTypeContent().get(Integer.parseInt(value.getValue()));
                keyValue = new KeyValue(field.getFieldName(), entity.getName());
                keyValues.add(keyValue);
            }
        }
        keyValue = new KeyValue("规格型号", material.getModel());
        keyValues.add(keyValue);
        keyValue = new KeyValue("物品编号", store.getSn());
        keyValues.add(keyValue);
        keyValue = new KeyValue("计量单位", material.getUnit());
        keyValues.add(keyValue);

        // A missing or empty price is shown as 0.
        keyValue = new KeyValue("单价（元）", TextUtils.isEmpty(store.getPrice()) ? "0" : store.getPrice());
        keyValues.add(keyValue);

        keyValue = new KeyValue("需归还", material.getNeedReturn() == 1 ? "是" : "否");
        keyValues.add(keyValue);
        // Only type 1 reads as idle; every other type is labelled as awaiting return.
        keyValue = new KeyValue("状态", store.getType() == 1 ? "闲置" : "待归还");
        keyValues.add(keyValue);
        // A checked-out item shows the remark made at check-out, and any other item shows the
        // remark made at check-in.
        if (store.getType() == 2) {
            keyValue = new KeyValue("备注", store.getOutRemark());
        } else {
            keyValue = new KeyValue("备注", store.getInRemark());
        }
        keyValues.add(keyValue);
        outInAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for the first page of 20 store entries for this material, filtered by serial, and takes
     * the first entry as this screen's store. If nothing matches, only the toast appears and
     * initView never runs, so the lists and buttons stay unwired.
     */
    private void queryStore(String materialId, String sn) {
        showDialog();
        JsonObject object = new JsonObject();
        object.addProperty("offset", 0);
        object.addProperty("limit", 20);
        object.addProperty("sn", sn);
        PostRequest request = (PostRequest) PelvaraRestClient.post("asset/store/query/" + materialId);
        request.tag(this);
        request.body(object.toString());
        request.execute(new WbgResponseCallback<WbgResponse<MaterialListEntity>>() {
                    @Override
                    public void onSuccess(WbgResponse<MaterialListEntity> response) {
                        dismissDialog();
                        material = response.data.getItemInfo();
                        if (response.data.getStores().size() > 0) {
                            store = (StoreEntity) response.data.getStores().get(0);
                            initView();
                        } else {
                            showToast("信息错误");
                        }

                    }
                });
    }

    /**
     * Requests the records for this material and serial, with the model sent as a one-element
     * array. The result replaces historyList, and the shown list is rebuilt from it; for example,
     * nine records give four rows and make the more link visible.
     */
    private void loadRecords() {
        showDialog();
        JsonObject object = new JsonObject();
        object.addProperty("itemInfoId", material.getId());
        object.addProperty("sn", store.getSn());
        JsonArray array = new JsonArray();
        array.add(material.getModel());
        object.add("model", array);
        PostRequest request = (PostRequest) PelvaraRestClient.post("asset/record");
        request.tag(this);
        request.body(object.toString());
        request.execute(new WbgResponseCallback<WbgResponse<HistoryListEntity>>() {
                    @Override
                    public void onSuccess(WbgResponse<HistoryListEntity> response) {
                        dismissDialog();
                        historyList.clear();
                        historyList.addAll(response.data.getItems());
                        // Show at most four records here; the rest are behind "more"
                        int count = historyList.size();
                        if (count > 4) {
                            count = 4;
                            tvMoreRecord.setVisibility(View.VISIBLE);
                        }
                        recentHistory.clear();
                        for (int i = 0; i < count; i++) {
                            recentHistory.add(historyList.get(i));
                        }
                        recordAdapter.notifyDataSetChanged();
                        // For a checked-out item the holder label comes from the first returned
                        // record, so it needs at least one record; otherwise the label shows a
                        // dash.
                        if (store.getType() == 2) {
                            tvUser.setText(recentHistory.get(0).getBelongToInfo().fullname);
                        } else {
                            tvUser.setText("--");
                        }
                    }
                });
    }

    /**
     * Fetches the category definition by the material's category id. Its field list and name feed
     * fillKeyValues, which can only run once both the material and this answer are present.
     */
    private void loadItemSpecific() {
        showDialog();
        JsonObject object = new JsonObject();
        object.addProperty("itemSpecificId", material.getItemSpecificId());
        PostRequest request = (PostRequest) PelvaraRestClient.post("asset/itemSpecific/fetch");
        request.tag(this);
        request.body(object.toString());
        request.execute(new WbgResponseCallback<WbgResponse<MaterialEntity>>() {
                    @Override
                    public void onSuccess(WbgResponse<MaterialEntity> response) {
                        dismissDialog();
                        itemSpecific = response.data;
                        fillKeyValues();
                    }
                });
    }


    /**
     * Both objects travel as Serializable extras and are read back in onCreate under the same
     * keys.
     */
    public static void toZCGLDetail(Context context, MaterialEntity entity, StoreEntity store) {
        Intent intent = new Intent(context, ZCGLDetailActivity.class);
        intent.putExtra("itemInfo", entity);
        intent.putExtra("store", store);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_detail);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();
        setTitle("物品详情");
        // A deep link carries JSON shaped like {"params":{"materialId":..,"sn":..}}. The view is
        // then built only after queryStore answers. Malformed JSON or a missing key closes the
        // screen.
        boolean isDeepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if(isDeepLink){
            String params = getIntent().getStringExtra("param");
            PelvaraLog.log(params);
            try {
                JSONObject methodParam = new JSONObject(params);
                JSONObject obj = methodParam.getJSONObject("params");
                String materialId = obj.getString("materialId");
                String sn = obj.getString("sn");
                queryStore(materialId,sn);
            } catch (JSONException e) {
                finish();
            }
        }else{
            // On this path both objects are already present, so the view is built at once.
            material = (MaterialEntity) getIntent().getSerializableExtra("itemInfo");
            store = (StoreEntity) getIntent().getSerializableExtra("store");
            initView();
        }

    }

    /**
     * The position indexes recentHistory, the short list on screen, not the full history.
     */
    private void onRecordItemClick(View v, int position) {
        ZCGLRecordDetailActivity.toRecordDetail(this, material, store, recentHistory.get(position));
    }

    private void onMoreRecordClick(View v) {
        // The full history, not just the shown rows, is passed on as JSON.
        ZCGLRecordListActivity.toRecord(this, material, store, Convert.toJson(historyList));
    }

    private void onOutOrReturnClick(View v) {
        if (store.getType() == 1) {
            //领用
            ZCGLOutActivity.toZCGLOut(this, material.getId(), material.getItemSpecificId(), store.getAvailable(), store.getSn(), "");
        } else {
            //归还
            returnToStore();
        }
    }

    /**
     * Both adapters are created before the two requests start, because the request callbacks call
     * notifyDataSetChanged on them.
     */
    private void initView() {
        if (store.getType() == 2) {
            // For a checked-out item the holder name shows at once from the store entry;
            // loadRecords later overwrites it from the records.
            tvUser.setText(store.getBelongToInfo().fullname);
        }

        recycler.setLayoutManager(new LinearLayoutManager(this));
        outInAdapter = new ZCGLOutOrInAdapter(this, keyValues);
        recycler.setAdapter(outInAdapter);

        recyclerHistory.setLayoutManager(new LinearLayoutManager(this));
        recordAdapter = new RecordAdapter(this, recentHistory);
        recyclerHistory.setAdapter(recordAdapter);
        recordAdapter.setOnItemClickListener((v, position) -> onRecordItemClick(v, position));
        if (store.getType() == 1) {
            tvOutOrReturn.setText("出库");
        } else {
            tvOutOrReturn.setText("归还");
        }
        tvMoreRecord.setOnClickListener(v -> onMoreRecordClick(v));
        tvOutOrReturn.setOnClickListener(v -> onOutOrReturnClick(v));

        loadItemSpecific();

        loadRecords();
    }

    /**
     * Returns this single store entry by sending its id as a one-item idList. On success the local
     * state flips to idle with one more unit available, without refetching the store. A type 3
     * RefreshZcglEvent then informs other listeners: this screen's own onEvent ignores it, and any
     * open SelectStrucActivity closes on it.
     */
    private void returnToStore() {
        showDialog();
        JsonObject object = new JsonObject();
        JsonArray array = new JsonArray();
        array.add(store.getId());
        object.add("idList", array);
        PutRequest request = (PutRequest) PelvaraRestClient.put("asset/store/returnStore");
        request.tag(this);
        request.body(object.toString());
        request.execute(new WbgResponseCallback<WbgResponse<Integer>>() {
                    @Override
                    public void onSuccess(WbgResponse<Integer> response) {
                        dismissDialog();
                        showToast("归还成功");
                        updateStoreState(1,"闲置","出库",store.getAvailableDou()+1);
                        RefreshZcglEvent event=new RefreshZcglEvent(3);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Reacts only to type 2 events. For example, with data "A1;B7" and a store serial of B7, the
     * screen switches to awaiting return with one fewer unit available; a serial listed twice runs
     * the update twice.
     */
    public void onEvent(RefreshZcglEvent event) {
        if (event.eventType == 2) {
            // Payload is a ";"-separated list of serial numbers that were checked out
            String ids = (String) event.data;
            String[] split = ids.split(";");
            for (String id : split) {
                if (id.equals(store.getSn())) {
                    updateStoreState(2,"待归还","归还",store.getAvailableDou()-1);
                }
            }

        }
    }
}
