package com.pelvara.app.oa.work.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.shishan.model.KeyValue;
import com.pelvara.app.oa.work.adapter.QuickGroupSettingAdaper;
import com.pelvara.app.oa.work.event.RefreshWorkEvent;
import com.pelvara.app.oa.work.model.QuickEntity;
import com.pelvara.app.oa.work.model.QuickGroupEntity;
import com.pelvara.app.oa.work.model.WorkEntity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AppsFragment extends BaseFragment {
    private QuickGroupSettingAdaper adapter;
    Unbinder unbinder;
    private String workbenchId;
    private int advertRequestSeq;

    @BindView(R.id.recycler)
    RecyclerView recycler;

    /**
     * LinkedHashMap keeps insertion order, so the default groups keep the order set in
     * initDefaultGroups and any other category follows. The adapter is built on this same map, so
     * it is only mutated in place and never reassigned.
     */
    private LinkedHashMap<String, QuickGroupEntity> groups = new LinkedHashMap<>();

    /**
     * Seeds the fixed groups with empty app lists so they exist even when no app has that
     * category; keys are category ids matched against the string form of
     * QuickEntity.getCategory().
     */
    private void initDefaultGroups() {
        List<KeyValue> items = new ArrayList<>();
        items.add(new KeyValue("4", "业务管理"));
        items.add(new KeyValue("1", "智能人事"));
        items.add(new KeyValue("3", "行政管理"));
        items.add(new KeyValue("2", "协同效率"));
        items.add(new KeyValue("5", "严选"));

        for (int i = 0; i < items.size(); i++) {
            QuickGroupEntity item = new QuickGroupEntity();
            item.setGroupId(items.get(i).getKey());
            item.setGroupName(items.get(i).getValue());
            item.setWorkbenchId(workbenchId);
            item.setWorkbenchApps(new ArrayList<>());
            groups.put(items.get(i).getKey(), item);
        }
    }

    /**
     * Advert apps always go into group "5". The group is recreated with that id and name if
     * absent, otherwise the apps are appended.
     */
    private void addSelectedApps(List<QuickEntity> apps) {
        QuickGroupEntity item = groups.get("5");
        if (item == null) {
            QuickGroupEntity group = new QuickGroupEntity();
            List<QuickEntity> quicks = new ArrayList<>();
            quicks.addAll(apps);
            group.setGroupId("5");
            group.setGroupName("严选");
            group.setWorkbenchId(workbenchId);
            group.setWorkbenchApps(quicks);
            groups.put("5", group);
        } else {
            item.getWorkbenchApps().addAll(apps);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载广告推荐位应用
     */
    private void loadAdvertApps() {
        final String uri = "/api/wb/card/advert/all";
        BaseRequest getRequest = PelvaraRestClient.get(uri);
        getRequest.tag(this);
        final int seq = ++advertRequestSeq;
        ((GetRequest) getRequest).execute(new WbgResponseCallback<WbgResponse<List<QuickEntity>>>() {
            @Override
            public void onSuccess(WbgResponse<List<QuickEntity>> result) {
                if (seq != advertRequestSeq) {
                    return;
                }
                List<QuickEntity> items = result.data;
                addSelectedApps(items);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
            }
        });
    }

    /**
     * 加载所有分组应用
     * @param workbenchId 工作台id
     * @param type 应用的返回条件
     */
    private void loadGroupApps(String workbenchId, int type) {
        String url = "api/wb/card/app/" + workbenchId + "/" + type;
        BaseRequest getRequest = PelvaraRestClient.get(url);
        getRequest.tag(this);
        ((GetRequest) getRequest).execute(new WbgResponseCallback<WbgResponse<QuickGroupEntity>>() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                showToast(errorMsg);
            }
            @Override
            public void onSuccess(WbgResponse<QuickGroupEntity> result) {
                QuickGroupEntity quickGroup = result.data;
                groupAppsByCategory(quickGroup);
            }
        });
    }

    /**
     * 加载当前工作台id
     */
    private void loadCurrentWorkbench() {
        final String uri = "api/hp/wb/current";
        BaseRequest getRequest = PelvaraRestClient.get(uri);
        getRequest.tag(this);
        ((GetRequest) getRequest).execute(new WbgResponseCallback<WbgResponse<WorkEntity>>() {
            @Override
            public void onSuccess(WbgResponse<WorkEntity> result) {
                WorkEntity entity = result.data;
                // Stored before loading apps because groupAppsByCategory parses it as an int and
                // stamps it on every group.
                workbenchId = entity.getId();
                loadGroupApps(workbenchId, 1);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                showToast(errorMsg);
            }
        });
    }

    /**
     * 根据类型,分组
     */
    private void groupAppsByCategory(QuickGroupEntity quickGroup) {
        List<QuickEntity> items = quickGroup.getWorkbenchApps();
        // Clearing and re-seeding on each load keeps apps from piling up when RefreshWorkEvent
        // reloads the list.
        groups.clear();
        initDefaultGroups();
        for (QuickEntity entity : items) {
            // workbenchId must be a decimal integer string here, or parseInt throws
            // NumberFormatException.
            entity.initAppStatus(Integer.parseInt(workbenchId));
            // Category becomes a string key, e.g. category 3 maps to "3" (行政管理). A category
            // outside the defaults gets a new group named by the entity's category name, appended
            // after them.
            QuickGroupEntity item = groups.get("" + entity.getCategory());
            if (item == null) {
                QuickGroupEntity group = new QuickGroupEntity();
                List<QuickEntity> quicks = new ArrayList<>();
                quicks.add(entity);
                group.setGroupId(entity.getCategory() + "");
                group.setGroupName(entity.getCategoryName());
                group.setWorkbenchId(workbenchId);
                group.setWorkbenchApps(quicks);
                groups.put("" + entity.getCategory(), group);
            } else {
                item.getWorkbenchApps().add(entity);
            }
        }
        // Advert apps are fetched only after grouping, since the clear above would otherwise drop
        // them from group "5".
        loadAdvertApps();
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_apps, container, false);
        unbinder = ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    /**
     * Only code 0 triggers a reload, using the workbench id from the last loadCurrentWorkbench.
     */
    public void onEvent(RefreshWorkEvent event) {
        if (event.code == 0) {
            // 刷新数据
            loadGroupApps(workbenchId, 1);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before loadCurrentWorkbench, since its callbacks call
        // notifyDataSetChanged on it.
        adapter = new QuickGroupSettingAdaper(getContext(), groups);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        loadCurrentWorkbench();
    }
}
