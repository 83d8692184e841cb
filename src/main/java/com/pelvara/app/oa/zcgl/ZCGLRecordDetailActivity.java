/*
 * Shows one stock history record in read-only form. The item, its stock entry and the record
 * arrive as Serializable intent extras. The item's specification is fetched so the custom fields
 * can be named and resolved, and then one flat key/value list is built with an item section
 * followed by an operation section.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.adapter.ZCGLOutOrInAdapter;
import com.pelvara.app.oa.zcgl.model.FieldValueEntity;
import com.pelvara.app.oa.zcgl.model.HistoryEntity;
import com.pelvara.app.oa.zcgl.model.KeyValue;
import com.pelvara.app.oa.zcgl.model.MaterialEntity;
import com.pelvara.app.oa.zcgl.model.SpecificFieldEntity;
import com.pelvara.app.oa.zcgl.model.StoreEntity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ZCGLRecordDetailActivity extends BaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;

    private ZCGLOutOrInAdapter adapter;
    private List<KeyValue> keyValues = new ArrayList<>();
    private HistoryEntity history;
    private StoreEntity store;
    private MaterialEntity itemInfo;
    private MaterialEntity itemSpecific;

    /**
     * The three entities go through the Serializable putExtra overload, which matches the
     * getSerializableExtra casts in onCreate.
     */
    public static void toRecordDetail(Context context, MaterialEntity itemInfo, StoreEntity store, HistoryEntity record) {
        Intent intent = new Intent(context, ZCGLRecordDetailActivity.class);
        intent.putExtra("itemInfo", itemInfo);
        intent.putExtra("store", store);
        intent.putExtra("record", record);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_record_detail);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("记录详情");

        itemInfo = (MaterialEntity) getIntent().getSerializableExtra("itemInfo");
        store = (StoreEntity) getIntent().getSerializableExtra("store");
        history = (HistoryEntity) getIntent().getSerializableExtra("record");
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ZCGLOutOrInAdapter(this, keyValues);
        recycler.setAdapter(adapter);

        loadItemSpecific();
    }

    /**
     * The rows with value "-1" stand in place of data and split the item fields from the operation
     * fields. As in the stock-out screen, custom values are matched to fields by index, and
     * option-list fields store an option index. Here the item must have custom values, with at
     * least one per field.
     */
    private void buildRecordDetails() {
        List<SpecificFieldEntity> fields = itemSpecific.getSpecificField();
        List<FieldValueEntity> values = itemInfo.getSelfDefineField();

        keyValues.clear();
        keyValues.add(new KeyValue("物品信息", "-1"));
        keyValues.add(new KeyValue("物品名称", itemInfo.getName()));
        keyValues.add(new KeyValue("物品分类", itemSpecific.getItemSpecificName()));

        for (int i = 0, count = fields.size(); i < count; i++) {
            SpecificFieldEntity field = fields.get(i);
            FieldValueEntity fieldValue = values.get(i);
            if (field.getFieldTypeContent() == null) {
                keyValues.add(new KeyValue(field.getFieldName(), fieldValue.getValue()));
            } else {
                FieldValueEntity fieldTypeContent = (FieldValueEntity) field.getFieldTypeContent().get(Integer.parseInt(fieldValue.getValue()));
                keyValues.add(new KeyValue(field.getFieldName(), fieldTypeContent.getName()));
            }
        }

        keyValues.add(new KeyValue("规格型号", itemInfo.getModel()));
        keyValues.add(new KeyValue("物品编号", store.getSn()));
        keyValues.add(new KeyValue("计量单位", itemInfo.getUnit()));
        keyValues.add(new KeyValue("需归还", itemInfo.getNeedReturn() == 1 ? "是" : "否"));
        keyValues.add(new KeyValue("备注", store.getInRemark()));
        // Stock type 1 shows as idle; every other type shows as awaiting return.
        keyValues.add(new KeyValue("状态", store.getType() == 1 ? "闲置" : "待归还"));

        keyValues.add(new KeyValue("操作", "-1"));
        // History types 1 to 4 map to stock in, stock out, return and delete; any other type adds
        // no operation-type row.
        if (history.getType() == 1) {
            keyValues.add(new KeyValue("操作类型", "入库"));
        } else if (history.getType() == 2) {
            keyValues.add(new KeyValue("操作类型", "出库"));
        } else if (history.getType() == 3) {
            keyValues.add(new KeyValue("操作类型", "归还"));
        } else if (history.getType() == 4) {
            keyValues.add(new KeyValue("操作类型", "删除"));
        }
        keyValues.add(new KeyValue("操作人", history.getCreatedByInfo().fullname));
        keyValues.add(new KeyValue("操作时间", DateUtils.formatDateTime(history.getCreatedAt())));
        // Records without a recipient still get the row, with an empty value, so the layout stays
        // the same.
        if (history.getBelongToInfo() != null) {
            keyValues.add(new KeyValue("领用人", history.getBelongToInfo().fullname));
        } else {
            keyValues.add(new KeyValue("领用人", ""));
        }
        // The int cast drops any fractional part, so 2.0 shows as "2".
        keyValues.add(new KeyValue("领用数量", (int) history.getQuantity() + ""));
        keyValues.add(new KeyValue("备注", history.getRemark()));

        adapter.notifyDataSetChanged();
    }

    private void loadItemSpecific() {
        showDialog();
        JsonObject requestObj = new JsonObject();
        // The specification id comes from the passed item, and the rows are built only once the
        // response arrives.
        requestObj.addProperty("itemSpecificId", itemInfo.getItemSpecificId());
        PostRequest request = PelvaraRestClient.post("asset/itemSpecific/fetch");
        request.tag(this);
        request.body(requestObj.toString());
        request.execute(new WbgResponseCallback<WbgResponse<MaterialEntity>>() {
            @Override
            public void onSuccess(WbgResponse<MaterialEntity> response) {
                dismissDialog();
                itemSpecific = response.data;
                buildRecordDetails();
            }
        });
    }
}
