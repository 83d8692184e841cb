/*
 * Lets the user pick one stock item for an outgoing batch, either as a new entry or by editing one
 * passed in. The choices cascade: the category list loads first, a chosen category loads item
 * names, a chosen item loads model names, and a chosen model loads the stored material, its
 * specification fields and then its serial numbers or batches. The pickers are separate activities
 * that answer through EventBus events handled in onEvent, so all selection state lives in this
 * activity's fields. Confirming posts the entry with the whole screen state as event 8, deleting
 * posts event 9, and either one closes the screen.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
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
import com.pelvara.app.oa.zcgl.model.BatchParamEntity;
import com.pelvara.app.oa.zcgl.model.BatchSnEntity;
import com.pelvara.app.oa.zcgl.model.FieldValueEntity;
import com.pelvara.app.oa.zcgl.model.ItemStrucEntity;
import com.pelvara.app.oa.zcgl.model.KeyValue;
import com.pelvara.app.oa.zcgl.model.LeafEntity;
import com.pelvara.app.oa.zcgl.model.MaterialEntity;
import com.pelvara.app.oa.zcgl.model.MaterialListEntity;
import com.pelvara.app.oa.zcgl.model.SpecificFieldEntity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Opened through toItemAdd: a null entity starts a new entry, and a non-null one restores an
 * existing entry for editing.
 */
public class ItemAddActivity extends BaseActivity {

    /**
     * Intent extra keys; POSITION is only written when ENTITY is.
     */
    public static final String ENTITY = "entity";
    public static final String POSITION = "position";

    @BindView(R.id.llStruc)
    LinearLayout llStruc;

    @BindView(R.id.tvStruc)
    TextView tvStruc;

    @BindView(R.id.llItem)
    LinearLayout llItem;

    @BindView(R.id.tvItem)
    TextView tvItem;

    @BindView(R.id.llModel)
    LinearLayout llModel;

    @BindView(R.id.tvModel)
    TextView tvModel;

    @BindView(R.id.llBUC)
    LinearLayout llBUC;

    @BindView(R.id.llBatchSn)
    LinearLayout llBatchSn;

    @BindView(R.id.tvBatchSnName)
    TextView tvBatchSnName;

    @BindView(R.id.tvBatchSn)
    TextView tvBatchSn;

    @BindView(R.id.tvUnit)
    TextView tvUnit;

    @BindView(R.id.tvStockCount)
    TextView tvStockCount;

    @BindView(R.id.llUseCount)
    LinearLayout llUseCount;

    @BindView(R.id.tvUseCount)
    TextView tvUseCount;

    @BindView(R.id.etUseCount)
    EditText etUseCount;

    @BindView(R.id.edRemark)
    EditText edRemark;

    @BindView(R.id.recycler)
    RecyclerView recycler;

    @BindView(R.id.tvDelete)
    TextView tvDelete;

    private ZCGLOutOrInAdapter adapter;

    /**
     * Serial or batch options for the current material; the select flags on these entries are kept
     * in step with selectedIndexes or selectIndex.
     */
    private List<BatchSnEntity> batchSnList = new ArrayList<>();
    /**
     * Indexes into batchSnList chosen in serial mode (needReturn == 1).
     */
    private List<Integer> selectedIndexes = new ArrayList<>();
    /**
     * Index into batchSnList of the chosen batch in batch mode, or -1 for none.
     */
    private int selectIndex = -1;
    /**
     * Holds the chosen batch name, or in serial mode the chosen serial numbers joined with ';',
     * e.g. "A;C"; null or empty means nothing is chosen, and confirming is then refused.
     */
    private String selectedBatch;
    /**
     * Row of this entry in the caller's list; it is read only in edit mode and sent back with the
     * delete event.
     */
    private int position;

    private List<LeafEntity> strucList;
    private LeafEntity selectedStruc;
    private List<LeafEntity> itemList = new ArrayList<>();
    private LeafEntity selectedItem;
    private List<LeafEntity> modelList = new ArrayList<>();
    private LeafEntity selectedModel;
    /**
     * material is the stock record found for the chosen model; itemSpecific is its specification,
     * whose fields name the material's self-defined values.
     */
    private MaterialEntity material, itemSpecific;
    /**
     * Handed to the adapter in onCreate; refreshKeyValues clears and refills this list and then
     * notifies that adapter.
     */
    private List<KeyValue> keyValues = new ArrayList<>();
    /**
     * Non-null only in edit mode.
     */
    private BatchParamEntity batchParam;

    /**
     * Pairs each specification field name with the material's value at the same index, so the two
     * lists must line up and values must be at least as long as fields. Both material and
     * itemSpecific must be set.
     */
    private void refreshKeyValues() {
        List<SpecificFieldEntity> fields = itemSpecific.getSpecificField();
        List<FieldValueEntity> values = material.getSelfDefineField();
        SpecificFieldEntity field;
        FieldValueEntity value;
        keyValues.clear();
        for (int i = 0, len = fields.size(); i < len; i++) {
            field = fields.get(i);
            value = values.get(i);
            // A null option list means the value is shown as stored; otherwise a value of "2", for
            // example, shows the name of the option at index 2.
            if (field.getFieldTypeContent() == null) {
                keyValues.add(new KeyValue(field.getFieldName(), value.getValue()));
            } else {
                // the stored value is an index into the field's options
                keyValues.add(new KeyValue(field.getFieldName(),
                        field.getFieldTypeContent().get(Integer.parseInt(value.getValue())).getName()));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches the batches of this material in stock and resets any earlier batch choice.
     */
    private void loadBatchInfo() {
        showDialog();
        BaseRequest request = PelvaraRestClient.get("asset/store/getBatchInfo/" + material.getId());
        request.tag(ItemAddActivity.this);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<List<BatchSnEntity>>>() {
            @Override
            public void onSuccess(WbgResponse<List<BatchSnEntity>> response) {
                dismissDialog();
                batchSnList = response.data;
                selectIndex = -1;
                selectedBatch = null;
                tvBatchSn.setText("");
                llBatchSn.setEnabled(false);
                // Exactly one batch is selected automatically and the row stays disabled; more
                // than one enables the row so chooseBatchSn can open the picker; none leaves it
                // empty and disabled, so confirming is refused.
                if (batchSnList.size() == 1) {
                    selectedBatch = batchSnList.get(0).getBatch();
                    tvBatchSn.setText(selectedBatch);
                } else if (batchSnList.size() > 1) {
                    llBatchSn.setEnabled(true);
                }
            }
        });
    }

    /**
     * Finds the stock record for the chosen category, item and model by sending a body like
     * {"itemInfoName":..., "itemSpecificId":..., "modelSet":[model]}. selectedStruc, selectedItem
     * and selectedModel must all be set.
     */
    private void loadAllStore() {
        showDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("itemInfoName", selectedItem.getName());
        jsonObject.addProperty("itemSpecificId", selectedStruc.getId());
        JsonArray array = new JsonArray();
        array.add(selectedModel.getName());
        jsonObject.add("modelSet", array);
        BaseRequest request = PelvaraRestClient.post("asset/store/query/allStore");
        request.tag(ItemAddActivity.this);
        ((PostRequest) request).body(jsonObject.toString());
        ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<MaterialListEntity>>() {
            @Override
            public void onSuccess(WbgResponse<MaterialListEntity> response) {
                dismissDialog();
                // Only the first returned material is used.
                material = response.data.getMaterials().get(0);
                tvUnit.setText(material.getUnit());
                tvStockCount.setText(material.getStore().getAvailable());
                // The specification request and the serial or batch request both start here, after
                // material is assigned, because each of them reads it.
                loadItemSpecific();
                // needReturn == 1 switches to serial mode, where several serials can be picked and
                // their count is shown read-only; otherwise one batch is picked and the count is
                // typed into etUseCount.
                if (material.getNeedReturn() == 1) {
                    tvBatchSnName.setText("物品编号");
                    tvBatchSn.setHint("请选择物品编号");
                    loadSnOptions();
                } else {
                    tvBatchSnName.setText("物品批次");
                    tvBatchSn.setHint("请选择物品批次");
                    tvUseCount.setVisibility(View.GONE);
                    etUseCount.setVisibility(View.VISIBLE);
                    loadBatchInfo();
                }
            }
        });
    }

    /**
     * Loads the category tree with an empty JSON body; chooseStruc hands the result to the picker.
     * Called only for a new entry.
     */
    private void loadStrucTree() {
        showDialog();
        JsonObject jsonObject = new JsonObject();
        BaseRequest request = PelvaraRestClient.post("asset/itemSpecific/strucGet");
        request.tag(ItemAddActivity.this);
        ((PostRequest) request).body(jsonObject.toString());
        ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<ItemStrucEntity>>() {
            @Override
            public void onSuccess(WbgResponse<ItemStrucEntity> response) {
                dismissDialog();
                strucList = response.data.getItemSpecificStruc();
            }
        });
    }

    /**
     * Loads model names for the chosen item and wraps each one in a LeafEntity so the same picker
     * activity can list them.
     */
    private void loadModelOptions() {
        showDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("itemName", selectedItem.getName());
        BaseRequest request = PelvaraRestClient.post("asset/itemInfo/getModelOptions");
        request.tag(ItemAddActivity.this);
        ((PostRequest) request).body(jsonObject.toString());
        ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<List<String>>>() {
            @Override
            public void onSuccess(WbgResponse<List<String>> response) {
                dismissDialog();
                List<String> options = response.data;
                // The list is cleared and refilled in place, so the old models stay until the
                // response arrives.
                modelList.clear();
                for (String option : options) {
                    modelList.add(new LeafEntity(option));
                }
            }
        });
    }

    /**
     * Loads the item names that belong to the chosen category, keyed by the category id.
     */
    private void loadItemNames() {
        showDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("itemSpecificId", selectedStruc.getId());
        BaseRequest request = PelvaraRestClient.post("asset/itemSpecific/nameBelongTo");
        request.tag(ItemAddActivity.this);
        ((PostRequest) request).body(jsonObject.toString());
        ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<List<String>>>() {
            @Override
            public void onSuccess(WbgResponse<List<String>> response) {
                dismissDialog();
                List<String> options = response.data;
                itemList.clear();
                for (String option : options) {
                    itemList.add(new LeafEntity(option));
                }
            }
        });
    }

    /**
     * Serial-mode counterpart of loadBatchInfo; it resets the serial choice to a new empty list.
     */
    private void loadSnOptions() {
        showDialog();
        BaseRequest request = PelvaraRestClient.get("asset/store/getSnOptions/" + material.getId());
        request.tag(ItemAddActivity.this);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<List<BatchSnEntity>>>() {
            @Override
            public void onSuccess(WbgResponse<List<BatchSnEntity>> response) {
                dismissDialog();
                batchSnList = response.data;
                selectedIndexes = new ArrayList<>();
                selectedBatch = null;
                tvBatchSn.setText("");
                llBatchSn.setEnabled(false);
                // A single serial is selected as index 0 with a count of 1; several serials enable
                // the picker row instead.
                if (batchSnList.size() == 1) {
                    selectedIndexes.add(0);
                    selectedBatch = batchSnList.get(0).getSn();
                    tvBatchSn.setText(selectedBatch);
                    tvUseCount.setText("" + selectedIndexes.size());
                } else if (batchSnList.size() > 1) {
                    llBatchSn.setEnabled(true);
                }
            }
        });
    }

    /**
     * Fetches the specification that material belongs to and then rebuilds keyValues; it must run
     * after material is assigned.
     */
    private void loadItemSpecific() {
        showDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("itemSpecificId", material.getItemSpecificId());
        BaseRequest request = PelvaraRestClient.post("asset/itemSpecific/fetch");
        request.tag(ItemAddActivity.this);
        ((PostRequest) request).body(jsonObject.toString());
        ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<MaterialEntity>>() {
            @Override
            public void onSuccess(WbgResponse<MaterialEntity> result) {
                dismissDialog();
                itemSpecific = result.data;
                refreshKeyValues();
            }
        });
    }

    /**
     * Passes the category list as JSON; the last argument, 5, is the same number onEvent handles
     * as a chosen category, as 6 and 7 are below for item and model.
     */
    private void chooseStruc(View v) {
        SelectStrucActivity.toStruc(ItemAddActivity.this,
                "选择分类", Convert.toJson(strucList), 5);
    }

    private void chooseItem(View v) {
        if (itemList == null) {
            return;
        }
        SelectStrucActivity.toStruc(ItemAddActivity.this,
                "选择物品", Convert.toJson(itemList), 6);
    }

    private void chooseModel(View v) {
        if (modelList == null) {
            return;
        }
        SelectStrucActivity.toStruc(ItemAddActivity.this,
                "选择型号", Convert.toJson(modelList), 7);
    }

    /**
     * Serial mode (needReturn == 1) opens the picker with multi-select and batch mode opens it
     * with single select; both modes answer with event type 0.
     */
    private void chooseBatchSn(View v) {
        if (batchSnList == null) {
            return;
        }
        SelectBatchSNActivity.toBatchSN(ItemAddActivity.this,
                "选择编号", Convert.toJson(batchSnList), material.getNeedReturn() == 1);
    }

    /**
     * Event type 9 carries only the position that was read from the intent.
     */
    private void deleteItem(View v) {
        RefreshZcglEvent<Void> event = new RefreshZcglEvent<>(9);
        event.position = position;
        EventBus.getDefault().post(event);
        finish();
    }

    /**
     * With a null entity no position is stored and the screen starts empty; otherwise it opens in
     * edit mode for that position.
     */
    public static void toItemAdd(Context context, BatchParamEntity entity, int position) {
        Intent intent = new Intent(context, ItemAddActivity.class);
        if (entity != null) {
            intent.putExtra(ENTITY, entity);
            intent.putExtra(POSITION, position);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_batch_item_add);
        ButterKnife.bind(this);
        // Registered before any picker can open, so the picker results reach onEvent.
        EventBus.getDefault().register(this);
        initToolbar();
        setTitle("选择物品");

        recycler.setLayoutManager(new LinearLayoutManager(ItemAddActivity.this));
        adapter = new ZCGLOutOrInAdapter(ItemAddActivity.this, keyValues);
        recycler.setAdapter(adapter);

        llStruc.setOnClickListener(v -> chooseStruc(v));
        llItem.setOnClickListener(v -> chooseItem(v));
        llModel.setOnClickListener(v -> chooseModel(v));
        llBatchSn.setOnClickListener(v -> chooseBatchSn(v));
        tvDelete.setOnClickListener(v -> deleteItem(v));

        batchParam = (BatchParamEntity) getIntent().getSerializableExtra(ENTITY);

        // A new entry starts by loading categories; an existing one restores every list and
        // selection from the passed entity without any network call.
        if (batchParam == null) {
            loadStrucTree();
        } else {
            position = getIntent().getIntExtra(POSITION, 0);
            edRemark.setVisibility(View.VISIBLE);
            llBUC.setVisibility(View.VISIBLE);
            llUseCount.setVisibility(View.VISIBLE);
            tvDelete.setVisibility(View.VISIBLE);
            batchSnList = batchParam.getBatchSnList();
            selectedIndexes = batchParam.getSelects();
            selectIndex = batchParam.getSelect();
            selectedBatch = batchParam.getBatchSn();
            strucList = batchParam.getItemSpecificStruc();
            selectedStruc = batchParam.getSelectStruc();
            itemList = batchParam.getItems();
            selectedItem = batchParam.getSelectItem();
            modelList = batchParam.getModels();
            selectedModel = batchParam.getSelectModel();
            material = batchParam.getItemInfo();
            itemSpecific = batchParam.getSpecificFields();
            keyValues.addAll(batchParam.getDatas());

            tvStruc.setText(selectedStruc.getName());
            tvItem.setText(selectedItem.getName());
            tvModel.setText(selectedModel.getName());
            // Rebuilds keyValues from the restored material and specification.
            refreshKeyValues();

            // Same mode switch as in loadAllStore, so that the matching count view is visible.
            if (material.getNeedReturn() == 1) {
                tvBatchSnName.setText("物品编号");
            } else {
                tvBatchSnName.setText("物品批次");
                tvUseCount.setVisibility(View.GONE);
                etUseCount.setVisibility(View.VISIBLE);
            }
            tvBatchSn.setText(selectedBatch);
            tvUnit.setText(material.getUnit());
            tvStockCount.setText(material.getStore().getAvailable());
            // In batch mode the serial count view is hidden, so the count also goes to the
            // editable count field.
            tvUseCount.setText("" + batchParam.getQuantity());
            etUseCount.setText("" + batchParam.getQuantity());
            edRemark.setText(batchParam.getOutRemark());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.zcgl_sure, menu);
        return true;
    }

    /**
     * Receives the picker results: types 5, 6 and 7 carry a chosen category, item or model in
     * data; type 0 carries a serial selection in dataList or a batch position in position.
     */
    public void onEvent(RefreshZcglEvent event) {
        int eventType = event.eventType;
        if (eventType == 5) {
            selectedStruc = (LeafEntity) event.data;
            // Picking the category already shown changes nothing; otherwise the lower choices and
            // the stock sections are cleared until a model is picked again.
            String name = tvStruc.getText().toString().trim();
            if (selectedStruc.getName().equals(name)) {
                return;
            }
            edRemark.setVisibility(View.GONE);
            llBUC.setVisibility(View.GONE);
            llUseCount.setVisibility(View.GONE);
            tvStruc.setText(selectedStruc.getName());
            selectedItem = null;
            selectedModel = null;
            tvItem.setText("");
            tvModel.setText("");
            loadItemNames();
        } else if (eventType == 6) {
            selectedItem = (LeafEntity) event.data;
            // Same rule one level down: a new item clears the model and reloads the model options.
            String item = tvItem.getText().toString().trim();
            if (selectedItem.getName().equals(item)) {
                return;
            }
            edRemark.setVisibility(View.GONE);
            llBUC.setVisibility(View.GONE);
            llUseCount.setVisibility(View.GONE);
            tvItem.setText(selectedItem.getName());
            selectedModel = null;
            tvModel.setText("");
            loadModelOptions();
        } else if (eventType == 7) {
            // A model is always taken as new and starts the stock lookup, which also reloads the
            // specification and the serial or batch options.
            selectedModel = (LeafEntity) event.data;
            tvModel.setText(selectedModel.getName());
            edRemark.setVisibility(View.VISIBLE);
            llBUC.setVisibility(View.VISIBLE);
            llUseCount.setVisibility(View.VISIBLE);
            loadAllStore();
        } else if (eventType == 0) {
            // Serial mode clears the flags of the previous selection before applying the new one,
            // so the flags match selectedIndexes. For example, indexes [0, 2] over serials A, B, C
            // give "A;C" and a count of 2; an empty list gives "" and 0.
            if (material.getNeedReturn() == 1) {
                for (int i : selectedIndexes) {
                    batchSnList.get(i).setSelect(false);
                }
                selectedIndexes = event.dataList;
                StringBuilder builder = new StringBuilder();
                BatchSnEntity entity;
                for (int i : selectedIndexes) {
                    entity = batchSnList.get(i);
                    entity.setSelect(true);
                    builder.append(entity.getSn());
                    builder.append(";");
                }
                // drop the trailing separator
                selectedBatch = builder.length() == 0 ? ""
                        : builder.subSequence(0, builder.length() - 1).toString();
                tvUseCount.setText("" + selectedIndexes.size());
            } else {
                // Batch mode moves the single select flag from the old index to the tapped one; -1
                // means none was set yet.
                if (selectIndex != -1) {
                    batchSnList.get(selectIndex).setSelect(false);
                }
                selectIndex = event.position;
                BatchSnEntity batchSnEntity = batchSnList.get(selectIndex);
                batchSnEntity.setSelect(true);
                selectedBatch = batchSnEntity.getBatch();
            }
            tvBatchSn.setText(selectedBatch);
        }
    }

    /**
     * Confirming checks the category, item and model, then a serial or batch choice, then a
     * non-zero count, and shows a toast for the first one missing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.sure) {
            if (selectedStruc == null) {
                showToast("请选择物品分类");
            } else if (selectedItem == null) {
                showToast("请选择物品");
            } else if (selectedModel == null) {
                showToast("请选择物品类型");
            } else {
                boolean isSn = material.getNeedReturn() == 1;
                if (TextUtils.isEmpty(selectedBatch)) {
                    if (isSn) {
                        showToast("请选择物品编号");
                    } else {
                        showToast("请选择物品批次");
                    }
                } else {
                    String count;
                    List<String> snList = new ArrayList<>();
                    String batch = null;

                    if (isSn) {
                        // Rebuilds the serial list by splitting the joined string, so "A;C"
                        // becomes [A, C]; the count is the number shown in tvUseCount.
                        for (String sn : selectedBatch.split(";")) {
                            snList.add(sn);
                        }
                        count = tvUseCount.getText().toString().trim();
                    } else {
                        // Batch mode takes the typed count; an empty field counts as 0 and is
                        // refused.
                        count = etUseCount.getText().toString().trim();
                        batch = selectedBatch;
                    }
                    int useCount = TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count);
                    if (useCount == 0) {
                        showToast("请添加领取数量");
                    } else {
                        // The first fields form the request data; the rest copy the whole screen
                        // state so toItemAdd can reopen this entry for editing.
                        BatchParamEntity entity = new BatchParamEntity();
                        entity.setOutRemark(edRemark.getText().toString().trim());
                        if (isSn) {
                            entity.setSnSet(snList);
                        } else {
                            entity.setBatch(batch);
                        }
                        entity.setItemInfoId(material.getId());
                        entity.setQuantity(useCount);
                        entity.setName(material.getName());
                        entity.setModel(material.getModel());

                        entity.setBatchSnList(batchSnList);
                        entity.setSelects(selectedIndexes);
                        entity.setSelect(selectIndex);
                        entity.setBatchSn(selectedBatch);
                        entity.setItemSpecificStruc(strucList);
                        entity.setSelectStruc(selectedStruc);
                        entity.setItems(itemList);
                        entity.setSelectItem(selectedItem);
                        entity.setModels(modelList);
                        entity.setSelectModel(selectedModel);
                        entity.setItemInfo(material);
                        entity.setSpecificFields(itemSpecific);
                        entity.setDatas(keyValues);

                        // Event type 8 hands the finished entry to the listener.
                        RefreshZcglEvent<BatchParamEntity> e = new RefreshZcglEvent<>(8);
                        e.data = entity;
                        EventBus.getDefault().post(e);
                        finish();
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
