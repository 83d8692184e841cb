/*
 * Displays one carrier record as a vertical list of label and value rows. toDetail puts the
 * CarrierModel into the launch intent as a Serializable extra. onCreate reads it back under the
 * same key, turns its getters into KeyValue rows in a fixed order and hands them to
 * CarrierDetailAdapter, which fills a RecyclerView with dividers.
 */
package com.pelvara.app.oa.shishan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.shishan.adapter.CarrierDetailAdapter;
import com.pelvara.app.oa.shishan.model.CarrierModel;
import com.pelvara.app.oa.shishan.model.KeyValue;
import com.pelvara.design.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CarrierDetailActivity extends BaseActivity {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * The carrier travels through the intent as a Serializable, so the opened screen works from
     * the extra rather than from this object reference.
     */
    public static void toDetail(Context context, CarrierModel carrier) {
        Intent intent = new Intent(context, CarrierDetailActivity.class);
        // The key "zaiti" must match the one read in onCreate, or the activity gets no carrier.
        intent.putExtra("zaiti", carrier);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrier_detail);
        // Binding must follow setContentView so that R.id.recycler_view exists in the inflated
        // layout.
        ButterKnife.bind(this);
        setTitle("载体信息");
        initToolbar();
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Replaces the decoration's default divider with the shape_line drawable.
        divider.setDrawable(getResources().getDrawable(R.drawable.shape_line));
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Read with the same key that toDetail used; the cast matches the type that was put in.
        CarrierModel carrier = (CarrierModel) getIntent().getSerializableExtra("zaiti");
        // Row order here is the display order; each of the 18 rows pairs a fixed label string with
        // one getter of the carrier.
        List<KeyValue> list = new ArrayList<>();
        KeyValue keyValue = new KeyValue("序号", carrier.getNumber());
        list.add(keyValue);
        keyValue = new KeyValue("楼宇名称", carrier.getName());
        list.add(keyValue);
        keyValue = new KeyValue("建造时间（年）", carrier.getBuildTime());
        list.add(keyValue);
        keyValue = new KeyValue("楼宇层数", carrier.getFloors());
        list.add(keyValue);
        keyValue = new KeyValue("占地面积（㎡）", carrier.getCoveredSpace());
        list.add(keyValue);
        keyValue = new KeyValue("建筑面积（㎡）", carrier.getBuildSpace());
        list.add(keyValue);
        keyValue = new KeyValue("已出租面积（㎡）", carrier.getLeasedSpace());
        list.add(keyValue);
        keyValue = new KeyValue("空置面积（㎡）", carrier.getAvailableSpace());
        list.add(keyValue);
        keyValue = new KeyValue("入驻企业数（家）", carrier.getCompanyNum());
        list.add(keyValue);
        keyValue = new KeyValue("楼宇地址", carrier.getAddress());
        list.add(keyValue);
        keyValue = new KeyValue("平均租金（元/月/㎡）", carrier.getRent());
        list.add(keyValue);
        keyValue = new KeyValue("物业费（元/月/㎡）", carrier.getPropertyCosts());
        list.add(keyValue);
        keyValue = new KeyValue("一般公共预算收入（万元）", carrier.getGeneralTax());
        list.add(keyValue);
        keyValue = new KeyValue("全部税收贡献（万元）", carrier.getAllTax());
        list.add(keyValue);
        keyValue = new KeyValue("税收截止时间", carrier.getTaxTime());
        list.add(keyValue);
        keyValue = new KeyValue("物业管理公司", carrier.getPropertyCompany());
        list.add(keyValue);
        keyValue = new KeyValue("物业联系人", carrier.getPropertyPerson());
        list.add(keyValue);
        keyValue = new KeyValue("联系人方式", carrier.getPropertyPhone());
        list.add(keyValue);
        CarrierDetailAdapter adapter = new CarrierDetailAdapter(this, list);
        mRecyclerView.setAdapter(adapter);
    }
}
