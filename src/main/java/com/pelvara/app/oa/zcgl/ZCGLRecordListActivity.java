/*
 * Shows a list of stock-movement history entries that arrive as a JSON string in the launching
 * Intent, and opens a detail screen for the tapped entry. toRecord packs a material, a store and
 * the JSON into extras. onCreate parses the JSON into historyList, reads back the two serializable
 * extras and hands the list to a RecordAdapter. A row click forwards the material, the store and
 * the entry at the clicked position to ZCGLRecordDetailActivity.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.adapter.RecordAdapter;
import com.pelvara.app.oa.zcgl.model.HistoryEntity;
import com.pelvara.app.oa.zcgl.model.MaterialEntity;
import com.pelvara.app.oa.zcgl.model.StoreEntity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;

import java.util.List;

/**
 * Desc:    出入库记录
 */
public class ZCGLRecordListActivity extends BaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;

    /**
     * The adapter receives this same list, so the positions it reports index straight into it.
     */
    private List<HistoryEntity> historyList;
    private RecordAdapter recordAdapter;
    private MaterialEntity material;
    private StoreEntity store;

    private void onRecordClick(View view, int position) {
        ZCGLRecordDetailActivity.toRecordDetail(this, material, store, historyList.get(position));
    }


    /**
     * The extra keys "itemInfo", "store" and "json" must match the ones onCreate reads. item and
     * store come back through getSerializableExtra, so they travel as Serializable values.
     */
    public static void toRecord(Context context, MaterialEntity item, StoreEntity store, String json) {
        Intent intent = new Intent(context, ZCGLRecordListActivity.class);
        intent.putExtra("itemInfo", item);
        intent.putExtra("store", store);
        intent.putExtra("json", json);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_record);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("历史记录");
        String json = getIntent().getStringExtra("json");
        // The anonymous TypeToken keeps the generic element type List<HistoryEntity> at runtime,
        // so the converter knows which element class to build.
        historyList = (List<HistoryEntity>) Convert.fromJson(json, new TypeToken<List<HistoryEntity>>() {
        }.getType());
        material = (MaterialEntity) getIntent().getSerializableExtra("itemInfo");
        store = (StoreEntity) getIntent().getSerializableExtra("store");
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recordAdapter = new RecordAdapter(this, historyList);
        recycler.setAdapter(recordAdapter);
        recordAdapter.setOnItemClickListener((view, i) -> onRecordClick(view, i));
    }
}
