/*
 * Stock-in screen for one asset item. onCreate reads the item id, category id and stock from the
 * intent and starts a chain: loadItemSpecific fetches the category, then loadItemInfo fetches the
 * item, and fillKeyValues builds the read-only attribute rows from both. loadItemInfo also sets
 * needReturn, which picks one of two input modes: returnable items take a typed serial number and
 * price, and other items use a batch from batchList whose price comes from that batch. A batch
 * picked in SelectBatchSNActivity comes back as a type 0 RefreshZcglEvent. A successful save posts
 * a type 1 event and closes the screen, unless save-and-continue was used.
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
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 资产管理==入库界面
 */
public class ZCGLInActivity extends BaseActivity {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.tvCount)
    TextView tvCount;//入库数量
    @BindView(R.id.tvCountName)
    TextView tvCountName;//入库数量
    @BindView(R.id.edRemark)
    EditText edRemark;//说明
    @BindView(R.id.tvPriceName)
    TextView tvPriceName;//单价
    @BindView(R.id.etPrice)
    EditText etPrice;//单价
    @BindView(R.id.tvPrice)
    TextView tvPrice;//单价
    @BindView(R.id.llPrice)
    LinearLayout llPrice;//单价
    @BindView(R.id.llBatchSn)
    LinearLayout llBatchSn;//物品编号
    @BindView(R.id.etBatchSn)
    EditText etBatchSn;//物品编号
    @BindView(R.id.tvBatchSn)
    TextView tvBatchSn;//物品编号
    @BindView(R.id.tvBatchSnName)
    TextView tvBatchSnName;//物品编号
    @BindView(R.id.etCount)
    EditText etCount;//入库数量
    @BindView(R.id.tvOut)
    TextView tvOut;//保存
    @BindView(R.id.tvOutAndNext)
    TextView tvOutAndNext;//保存并继续
    private String itemInfoId;//物品编号id
    private String itemSpecificId;//物品分类id
    /**
     * Batch or serial number to submit; it is set from a single batch, from a picked batch, or
     * read back from the text fields in submitIn.
     */
    private String batchSn;
    /**
     * Price to submit: typed in serial mode, taken from the chosen batch in batch mode.
     */
    private String price;
    /**
     * Stock figure passed by the caller, shown only as a read-only row.
     */
    private String stock;
    private MaterialEntity specificMaterial;//物品分类
    private MaterialEntity itemMaterial;//物品
    private ZCGLOutOrInAdapter adapter;
    private List<KeyValue> keyValues = new ArrayList<>();
    /**
     * Batches from loadBatchInfo; the same list is sent to the picker as JSON, and event positions
     * index into it.
     */
    private List<BatchSnEntity> batchList = new ArrayList<>();
    /**
     * Index of the batch currently marked selected, or -1 for none, kept so the previous mark can
     * be cleared.
     */
    private int selectedBatchIndex = -1;
    /**
     * True when the item's needReturn is 1; it chooses serial mode over batch mode in submitIn.
     */
    boolean needReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_in);
        ButterKnife.bind(this);
        // Registration lets onEvent receive the picker's selection and this screen's own refresh
        // events.
        EventBus.getDefault().register(this);
        initToolbar();
        setTitle("入库");
        itemInfoId = getIntent().getStringExtra("itemInfoId");
        itemSpecificId = getIntent().getStringExtra("itemSpecificId");
        stock = getIntent().getStringExtra("available");
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ZCGLOutOrInAdapter(this, keyValues);
        recycler.setAdapter(adapter);
        llBatchSn.setOnClickListener(this::onBatchSnClick);
        tvOut.setOnClickListener(this::onSaveClick);
        tvOutAndNext.setOnClickListener(this::onSaveAndNextClick);
        // Starts the load chain; the item itself is fetched only after the category arrives.
        loadItemSpecific();
    }

    /**
     * Needs both specificMaterial and itemMaterial. Category fields are paired with item values by
     * position, so fieldValues must have at least as many entries as specificFields. For a field
     * with type content, the value is parsed as an index: a value of "2" shows the name of the
     * third option.
     */
    private void fillKeyValues() {
        List<SpecificFieldEntity> specificFields = specificMaterial.getSpecificField();
        List<FieldValueEntity> fieldValues = itemMaterial.getSelfDefineField();
        keyValues.clear();
        keyValues.add(new KeyValue("物品名称", itemMaterial.getName()));
        keyValues.add(new KeyValue("物品分类", specificMaterial.getItemSpecificName()));
        for (int i = 0, size = specificFields.size(); i < size; i++) {
            SpecificFieldEntity specificField = specificFields.get(i);
            FieldValueEntity fieldValue = fieldValues.get(i);
            if (specificField.getFieldTypeContent() == null) {
                keyValues.add(new KeyValue(specificField.getFieldName(), fieldValue.getValue()));
            } else {
                keyValues.add(new KeyValue(specificField.getFieldName(), specificField.getFieldTypeContent().get(Integer.parseInt(fieldValue.getValue())).getName()));
            }
        }
        keyValues.add(new KeyValue("规格型号", itemMaterial.getModel()));
        keyValues.add(new KeyValue("计量单位", itemMaterial.getUnit()));
        keyValues.add(new KeyValue("需归还", itemMaterial.getNeedReturn() == 1 ? "是" : "否"));
        keyValues.add(new KeyValue("库存", stock));
        adapter.notifyDataSetChanged();
    }

    /**
     * The batch row starts disabled. Exactly one batch is preselected with its batch and price;
     * several enable the row so the picker can open; none leaves nothing selected.
     */
    private void loadBatchInfo() {
        showDialog();
        BaseRequest baseRequest = PelvaraRestClient.get("asset/store/getBatchInfo/" + itemInfoId);
        baseRequest.tag(this);
        GetRequest request = (GetRequest) baseRequest;
        request.execute(new WbgResponseCallback<WbgResponse<List<BatchSnEntity>>>() {
            @Override
            public void onSuccess(WbgResponse<List<BatchSnEntity>> response) {
                dismissDialog();
                batchList = response.data;
                llBatchSn.setEnabled(false);
                if (batchList.size() == 1) {
                    BatchSnEntity snEntity = batchList.get(0);
                    batchSn = snEntity.getBatch();
                    price = snEntity.getPrice();
                    tvBatchSn.setText(batchSn);
                } else if (batchList.size() > 1) {
                    llBatchSn.setEnabled(true);
                }
            }
        });
    }

    /**
     * Runs after the category load because fillKeyValues needs both results. Returnable items keep
     * the default layout with a typed serial number and price. Other items switch to a read-only
     * batch label, hide the price row, make the count editable, and then load their batches.
     */
    private void loadItemInfo() {
        showDialog();
        JsonObject obj = new JsonObject();
        obj.addProperty("itemInfoId", itemInfoId);
        BaseRequest baseRequest = PelvaraRestClient.post("asset/itemInfo/fetch");
        baseRequest.tag(this);
        PostRequest request = (PostRequest) baseRequest;
        request.body(obj.toString());
        request.execute(new WbgResponseCallback<WbgResponse<MaterialEntity>>() {
            @Override
            public void onSuccess(WbgResponse<MaterialEntity> response) {
                dismissDialog();
                itemMaterial = response.data;
                fillKeyValues();
                needReturn = itemMaterial.getNeedReturn() == 1;
                if (needReturn) return;
                tvBatchSnName.setText("物品批次");
                etBatchSn.setVisibility(View.GONE);
                tvBatchSn.setVisibility(View.VISIBLE);
                llPrice.setVisibility(View.GONE);
                tvCount.setVisibility(View.GONE);
                etCount.setVisibility(View.VISIBLE);
                loadBatchInfo();
            }
        });
    }

    /**
     * First step of the load chain; its callback starts loadItemInfo.
     */
    private void loadItemSpecific() {
        showDialog();
        JsonObject obj = new JsonObject();
        obj.addProperty("itemSpecificId", itemSpecificId);
        BaseRequest baseRequest = PelvaraRestClient.post("asset/itemSpecific/fetch");
        baseRequest.tag(this);
        PostRequest request = (PostRequest) baseRequest;
        request.body(obj.toString());
        request.execute(new WbgResponseCallback<WbgResponse<MaterialEntity>>() {
            @Override
            public void onSuccess(WbgResponse<MaterialEntity> response) {
                dismissDialog();
                specificMaterial = response.data;
                loadItemInfo();
            }
        });

    }

    /**
     * Sends the current batchList to the picker, whose choice returns through onEvent.
     */
    private void onBatchSnClick(View view) {
        SelectBatchSNActivity.toBatchSN(this, "选择编号",
                Convert.toJson(batchList), false);
    }

    private void onSaveClick(View view) {
        submitIn(false);
    }

    private void onSaveAndNextClick(View view) {
        submitIn(true);
    }

    /**
     * In serial mode the typed serial goes into snSet and count and price come from tvCount and
     * etPrice; in batch mode the count is typed and batchSn is read back from the batch label. The
     * checks run in order (serial or batch, price, count), so only the first missing value is
     * reported. A count of "0" is rejected like an empty one, and a count of "3" with a price of
     * "12.5" is sent as the strings "3" and "12.5".
     */
    private void submitIn(boolean saveAndNext) {
        JsonObject obj = new JsonObject();
        String count = "";
        if (needReturn) {
            JsonArray array = new JsonArray();
            batchSn = etBatchSn.getText().toString().trim();
            array.add(batchSn);
            obj.add("snSet", array);
            count = tvCount.getText().toString().trim();
            price = etPrice.getText().toString().trim();
        } else {
            obj.addProperty("batch", batchSn);
            count = etCount.getText().toString().trim();
            batchSn = tvBatchSn.getText().toString().trim();
        }
        if (TextUtils.isEmpty(batchSn)) {
            showToast(needReturn ? "请输入物品编号" : "请选择物品批次");
            return;
        }
        if (TextUtils.isEmpty(price)) {
            showToast("请输入单价");
            return;
        }
        if (TextUtils.isEmpty(count) || Integer.parseInt(count) == 0) {
            showToast("请添加入库数量");
            return;
        }
        String remark = edRemark.getText().toString().trim();
        obj.addProperty("itemInfoId", itemInfoId);
        obj.addProperty("quantity", count);
        obj.addProperty("price", price);
        obj.addProperty("inRemark", remark);
        showDialog();
        BaseRequest baseRequest = PelvaraRestClient.post("asset/store/increase");
        baseRequest.tag(this);
        PostRequest request = (PostRequest) baseRequest;
        request.body(obj.toString());
        request.execute(new WbgResponseCallback<WbgResponse<StoreEntity>>() {
            @Override
            public void onSuccess(WbgResponse<StoreEntity> response) {
                dismissDialog();
                showToast("入库成功");
                // Save-and-continue keeps the screen open; in serial mode only the serial field is
                // cleared, so the next unit can be entered with the same price and count.
                if (saveAndNext) {
                    if (needReturn) {
                        etBatchSn.setText("");
                    }
                    return;
                }
                // The type 1 event tells listeners that stock changed, and the screen closes
                // afterwards.
                EventBus.getDefault().post(new RefreshZcglEvent(1));
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                dismissDialog();
                showToast(errorMessage);
            }
        });
    }

    /**
     * These extra keys must match those read in onCreate; the stock value travels under
     * "available".
     */
    public static void toZCGLIn(Context context, String itemInfoId, String itemSpecificId, String stock) {
        android.content.Intent intent = new Intent(context, ZCGLInActivity.class);
        intent.putExtra("itemInfoId", itemInfoId);
        intent.putExtra("itemSpecificId", itemSpecificId);
        intent.putExtra("available", stock);
        context.startActivity(intent);
    }

    /**
     * Only type 0 is handled here, so this screen's own type 1 events are ignored, and returnable
     * items ignore batch picks as well. The old batch is unmarked before the new position is
     * marked, so at most one batch stays flagged. The batch price then replaces the price input as
     * read-only text.
     */
    public void onEvent(RefreshZcglEvent event) {
        if (event.eventType == 0) {
            if (itemMaterial.getNeedReturn() == 1) {
                return;
            }
            if (selectedBatchIndex != -1) {
                batchList.get(selectedBatchIndex).setSelect(false);
            }
            selectedBatchIndex = event.position;
            BatchSnEntity snEntity = batchList.get(selectedBatchIndex);
            snEntity.setSelect(true);
            batchSn = snEntity.getBatch();
            price = snEntity.getPrice();
            tvBatchSn.setText(batchSn);
            llPrice.setVisibility(View.VISIBLE);
            tvPrice.setVisibility(View.VISIBLE);
            etPrice.setVisibility(View.GONE);
            tvPrice.setText(price);
        }
    }
}
