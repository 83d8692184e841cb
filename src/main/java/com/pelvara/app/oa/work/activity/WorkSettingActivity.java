/*
 * Lists all workbenches and makes the tapped one the active workbench. The list loads once into a
 * single-column list with dividers. A tap posts the chosen id to the use endpoint. On success it
 * sends a ChangeWorkEvent with the chosen entity, which WorkActivity's event handler receives, and
 * closes. On failure it shows a toast and stays open.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.work.adapter.WorkSettingAdapter;
import com.pelvara.app.oa.work.event.ChangeWorkEvent;
import com.pelvara.app.oa.work.model.WorkEntity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;

import de.greenrobot.event.EventBus;

import java.util.List;

public class WorkSettingActivity extends RootActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;

    private WorkSettingAdapter adapter;

    public static void toWorkSetting(Context context, String workBenchId) {
        context.startActivity(new Intent(context, WorkSettingActivity.class)
                .putExtra("workBenchId", workBenchId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_setting);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initView() {
        initToolbar();
        setTitle("工作台配置");
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setNestedScrollingEnabled(false);
        adapter = new WorkSettingAdapter();
        recycler.setAdapter(adapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recycler.addItemDecoration(itemDecoration);
        // The adapter hands back the tapped WorkEntity itself, not a position.
        adapter.setListener(this::onWorkSelected);
    }

    /**
     * On error the failure is only logged and the list stays empty.
     */
    private void initData() {
        showLoading();
        GetRequest getRequest = PelvaraRestClient.get("api/hp/wb/all")
                .tag(this);
        getRequest.execute(new WbgResponseCallback<WbgResponse<List<WorkEntity>>>() {
            @Override
            public void onSuccess(WbgResponse<List<WorkEntity>> response) {
                dismissLoading();
                adapter.setItems(response.data);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                dismissLoading();
                PelvaraLog.log("errorMsg==" + errorMsg);
            }
        });
    }

    private void onWorkSelected(WorkEntity workEntity) {
        switchWork(workEntity);
    }

    /**
     * The request body is an empty string, and the workbench id travels only in the path. The
     * event carries the same entity object that was tapped, so the receiver sees its id and fields
     * unchanged.
     */
    private void switchWork(final WorkEntity workEntity) {
        PostRequest post = (PostRequest) PelvaraRestClient.post("api/hp/wb/use/" + workEntity.getId())
                .tag(this)
                .body("");
        post.execute(new WbgResponseCallback<WbgResponse<Boolean>>() {
            @Override
            public void onSuccess(WbgResponse<Boolean> response) {
                showToast("切换成功");
                EventBus.getDefault().post(new ChangeWorkEvent(workEntity));
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                PelvaraLog.log("errorMsg==" + errorMsg);
                // The screen stays open, so another workbench can be picked.
                showToast("切换失败");
            }
        });
    }

}
