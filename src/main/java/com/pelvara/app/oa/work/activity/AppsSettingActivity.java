/*
 * Edits which apps a workbench card shows and in what order, using two five-column grids: apps
 * already added and candidate apps. onCreate binds the views, initView wires both adapters, and
 * initData issues two loads for the same card, type 1 filling the added list and type 2 the
 * candidate list. Tapping an added app removes it and clears its status in the candidate list, and
 * tapping a candidate appends it to the added list. Saving numbers the added apps by their dragged
 * order, posts them and broadcasts a RefreshWorkEvent before finishing.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.GsonBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.adapter.QuickSettingAdaper;
import com.pelvara.app.oa.work.event.RefreshWorkEvent;
import com.pelvara.app.oa.work.model.ApprovalGroupEntity;
import com.pelvara.app.oa.work.model.QuickEntity;
import com.pelvara.app.oa.work.model.QuickGroupEntity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.DraggableRecyclerView.CustomItemTouchHelperCallback;
import com.pelvara.design.widget.DraggableRecyclerView.ItemTouchHelperAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AppsSettingActivity extends BaseActivity {
    /**
     * Category from the launching intent, sent with every request; the value "2" switches the
     * candidate list to grouped display. It must be non-null when a candidate response arrives,
     * since equals is called on it.
     */
    private String category;
    /**
     * Workbench id from the intent, used as the card id in the URLs and parsed with
     * Integer.parseInt for each candidate, so a non-numeric value throws NumberFormatException
     * there.
     */
    private String workbenchId;
    @BindView(R.id.rvAdd)
    RecyclerView rvAdd;
    @BindView(R.id.rvNoAdd)
    RecyclerView rvNoAdd;
    private QuickSettingAdaper addAdapter;
    private QuickSettingAdaper noAddAdapter;
    /**
     * Apps in the top grid, in display order; this order becomes the saved order. The whole list
     * is replaced by the type 1 response.
     */
    private List<QuickEntity> addedApps = new ArrayList<>();
    /**
     * Flat candidate list that can mix group header entries with apps; both bind methods append to
     * it rather than clearing it.
     */
    private List<QuickEntity> noAddApps = new ArrayList<>();

    /**
     * Type 1 fetches the apps already added. Any other type fetches the candidates. The dialog is
     * dismissed on each response; onError also shows the message.
     */
    private void loadApps(String cardId, int type) {
        BaseRequest request = PelvaraRestClient.get("api/wb/card/app/" + cardId + "/" + type);
        request.params("category", category);
        request.tag(this);
        ((GetRequest) request)
                .execute(new WbgResponseCallback<WbgResponse<QuickGroupEntity>>() {
                    @Override
                    public void onSuccess(WbgResponse<QuickGroupEntity> response) {
                        if (type == 1) {
                            addedApps = response.data.getWorkbenchApps();
                            addAdapter.setEntities(addedApps);
                        } else if (category.equals("2")) {
                            //分组显示
                            bindGroupedApps(response.data);

                        } else {
                            //直接显示
                            bindFlatApps(response.data.getWorkbenchApps());
                        }
                        dismissDialog();
                    }

                    @Override
                    public void onError(String code, String message) {
                        dismissDialog();
                        showToast(message);
                    }
                });
    }

    private void bindGroupedApps(QuickGroupEntity group) {
        List<QuickEntity> workbenchApps = group.getWorkbenchApps();
        List<ApprovalGroupEntity> categoryOptionsList = group.getCategoryOptionsList();
        // Without category options there are no groups to build, so the candidates fall back to
        // the flat layout.
        if (categoryOptionsList == null) {
            bindFlatApps(workbenchApps);
            return;
        }
        //添加协同效率审批分组
        ApprovalGroupEntity efficiencyGroup = new ApprovalGroupEntity("2", "协同效率");
        // Inserted at index 0 so the group with id "2" is the first key put into the LinkedHashMap
        // and is listed first; a server option that also has id "2" would overwrite its value but
        // keep that first position.
        categoryOptionsList.add(0, efficiencyGroup);

        LinkedHashMap<String, QuickGroupEntity> groupMap = new LinkedHashMap<>();
        //按类别分组
        for (int i = 0; i < categoryOptionsList.size(); i++) {
            QuickGroupEntity newItem = new QuickGroupEntity();
            newItem.setGroupId(categoryOptionsList.get(i).getApprovalId());
            newItem.setGroupName(categoryOptionsList.get(i).getName());
            newItem.setWorkbenchId(workbenchId);
            newItem.setWorkbenchApps(new ArrayList<QuickEntity>());
            groupMap.put(newItem.getGroupId(), newItem);
        }
        for (QuickEntity newItem : workbenchApps) {
            newItem.initAppStatus(Integer.parseInt(workbenchId));
            QuickGroupEntity targetItem;
            if (TextUtils.isEmpty(newItem.getApprovalCategoryId())) {
                //审批类别id为空时按category分组
                targetItem = groupMap.get(newItem.getCategory());
            } else {
                targetItem = groupMap.get(newItem.getApprovalCategoryId());
            }
            // An app whose key matches no group id has no group to show under and is skipped.
            if (targetItem == null) {
                continue;
            }
            targetItem.getWorkbenchApps().add(newItem);
        }
        // Each non-empty group contributes a header entry built from its name and id, followed by
        // its apps; for example, groups holding 0, 2 and 3 apps add 0, 3 and 4 entries, 7 in all.
        for (String key : groupMap.keySet()) {
            QuickGroupEntity item = groupMap.get(key);
            if (item.getWorkbenchApps().isEmpty()) {
                continue;
            }
            noAddApps.add(new QuickEntity(item.getGroupName(), item.getGroupId(), 1));
            noAddApps.addAll(item.getWorkbenchApps());
        }
        noAddAdapter.setEntities(noAddApps);
    }

    private void bindFlatApps(List<QuickEntity> workbenchApps) {
        // Every candidate is appended in server order, with no header entries.
        for (QuickEntity newItem : workbenchApps) {
            newItem.initAppStatus(Integer.parseInt(workbenchId));
            noAddApps.add(newItem);
        }
        noAddAdapter.setEntities(noAddApps);
    }

    /**
     * Drag is on and swipe is off, so items can be reordered but never swiped away, and the
     * adapter passed in receives the move callbacks. Only the added grid gets this helper.
     */
    private void enableDrag(RecyclerView recyclerView, ItemTouchHelperAdapter adapter) {
        CustomItemTouchHelperCallback callback = new CustomItemTouchHelperCallback(adapter);
        callback.setSwipeEnabled(false);
        callback.setDragEnabled(true);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void removeFromAdded(int position) {
        // At least one app must stay added; removing the last one is refused with a toast.
        if (addedApps.size() == 1) {
            showToast("请最少保留一个");
            return;
        }
        QuickEntity app = addedApps.remove(position);
        addAdapter.notifyItemRemoved(position);

        // The removed entity and any candidate with the same id get status 0, because the two
        // lists are filled by separate responses and may hold distinct objects for one app; the
        // matching candidate cells are redrawn.
        app.setStatus(0);
        for (int i = 0; i < noAddApps.size(); i++) {
            if (app.getId().equals(noAddApps.get(i).getId())) {
                noAddApps.get(i).setStatus(0);
                noAddAdapter.notifyItemChanged(i);
            }
        }

    }

    private void addToAdded(int position) {
        // The candidate object itself is shared into the added list, so status 1 set here shows
        // through both lists; the new item goes at the end, index size - 1.
        QuickEntity workbentchEntity = noAddApps.get(position);
        workbentchEntity.setStatus(1);
        addedApps.add(workbentchEntity);
        addAdapter.notifyItemInserted(addedApps.size() - 1);

    }

    private void saveSettings() {
        List<QuickEntity> settings = new ArrayList<>();
        // Orders are 1-based positions in the current list, so after dragging to [C, A, B] they
        // become 1, 2 and 3 respectively.
        for (int i = 0; i < addedApps.size(); i++) {
            addedApps.get(i).setOrder(i+1);
        }
        //添加到设置的已添加应用
        settings.addAll(addedApps);
        // Only fields marked with Gson's @Expose annotation are serialized.
        String payload = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(settings);

        PelvaraLog.log("json==" + payload);

        BaseRequest request = PelvaraRestClient.post("api/wb/card/app/" + workbenchId + "/update");
        request.tag(this);
        request.params("category", category);
        BaseBodyRequest bodyRequest = (PostRequest) request;
        bodyRequest.body(payload);
        ((PostRequest) bodyRequest)
                .execute(new WbgResponseCallback<WbgResponse<Boolean>>() {
                    @Override
                    public void onSuccess(WbgResponse<Boolean> response) {
                        showToast("保存成功");
                        // Subscribers receive the saved list in the event's data field, and the
                        // screen closes only on success.
                        RefreshWorkEvent event = new RefreshWorkEvent(0);
                        event.data = addedApps;
                        EventBus.getDefault().post(event);
                        finish();
                    }
                });
    }

    private void initData() {
        Intent intent = getIntent();
        // These extra keys must match the ones written by toAppsSetting, including the capital B
        // in "workBenchId".
        workbenchId = intent.getStringExtra("workBenchId");
        category = intent.getStringExtra("category");
        showDialog();
        loadApps(workbenchId, 1);
        loadApps(workbenchId, 2);
    }

    private void initView() {
        initToolbar();
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        rvAdd.setLayoutManager(new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false));
        GridLayoutManager msetManager = new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false);
        rvNoAdd.setLayoutManager(msetManager);
        rvAdd.setNestedScrollingEnabled(false);
        rvNoAdd.setNestedScrollingEnabled(false);

        addAdapter = new QuickSettingAdaper(this, 1);
        noAddAdapter = new QuickSettingAdaper(this, 2);
        // Candidates whose view type is 2 take one of the five columns; any other view type fills
        // a whole row.
        msetManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                int type = noAddAdapter.getItemViewType(i);
                return type == 2 ? 1 : 5;
            }
        });
        rvAdd.setAdapter(addAdapter);
        rvNoAdd.setAdapter(noAddAdapter);
        enableDrag(rvAdd, addAdapter);
        // Taps in the added grid remove and taps in the candidate grid add, each handler receiving
        // the adapter position.
        addAdapter.setOperationListener(position -> removeFromAdded(position));
        noAddAdapter.setOperationListener(position -> addToAdded(position));
    }


    public static void toAppsSetting(Context context, String title, String category, String workbenchId) {
        Intent intent = new Intent(context, AppsSettingActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("category", category);
        intent.putExtra("workBenchId", workbenchId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_setting);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_card, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.save) {
            saveSettings();
        }
        return super.onOptionsItemSelected(item);
    }

}
