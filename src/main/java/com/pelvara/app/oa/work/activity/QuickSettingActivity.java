/*
 * Lets the user pick and reorder the quick-entry apps of one workbench and save the choice.
 * initView builds two five-column grids: rvAdd holds the selected apps and supports drag and
 * remove, and recycler shows the full catalogue as header rows followed by their apps. initData
 * reads the workbench id from the intent and sends two GETs: type 1 fills selectedApps, and the
 * other response goes through groupApps into allItems. Adding from the catalogue appends to
 * selectedApps; removing resets the matching catalogue entries. The save menu numbers selectedApps
 * by index, posts them as JSON, broadcasts a RefreshWorkEvent carrying that list and closes the
 * screen.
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.adapter.QuickAllAdaper;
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
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class QuickSettingActivity extends BaseActivity {

    /**
     * Grid of the apps already chosen; drag reordering is attached in initView.
     */
    @BindView(R.id.rvAdd)
    RecyclerView rvAdd;

    /**
     * Grid of every available app, with each group's header row spanning the full width.
     */
    @BindView(R.id.recycler)
    RecyclerView recycler;

    private QuickSettingAdaper addAdapter;
    private QuickAllAdaper allAdapter;

    /**
     * Replaced wholesale by the type-1 response, so the list the server returned is the one later
     * added to, removed from and saved; its index order becomes the saved order.
     */
    private List<QuickEntity> selectedApps = new ArrayList<>();
    /**
     * Handed to QuickAllAdaper by reference in initView, so groupApps must append into this same
     * instance; assigning a new list here would leave the adapter showing the old one.
     */
    List<QuickEntity> allItems = new ArrayList<>();

    /**
     * Taken from the intent; used in both request paths and parsed as an int in groupApps, so it
     * must be numeric text there.
     */
    private String workbenchId;

    /**
     * Type 1 asks for the user's current selection, any other type for the whole catalogue;
     * tagging with this ties the request to the activity, and both callbacks dismiss the loading
     * dialog.
     */
    private void loadQuickApps(String workBenchId, final int type) {
        GetRequest request = (GetRequest) PelvaraRestClient.get("api/wb/card/quick/" + workBenchId + "/" + type);
        request.tag(this);
        request.execute(new WbgResponseCallback<WbgResponse<QuickGroupEntity>>() {
                    @Override
                    public void onError(String errCode, String errMsg) {
                        showToast(errMsg);
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<QuickGroupEntity> response) {
                        if (type == 1) {//个人已选择列表
                            selectedApps = response.data.getWorkbenchApps();
                            addAdapter.setEntities(selectedApps);
                        } else {
                            groupApps(response.data);
                        }

                        dismissDialog();
                    }
                });
    }

    /**
     * Buckets the catalogue apps into groups and flattens them into allItems as a leading entry,
     * then each non-empty group's header followed by its apps.
     */
    private void groupApps(QuickGroupEntity entity) {
        LinkedHashMap<String, QuickGroupEntity> map = new LinkedHashMap<>();
        List<QuickEntity> items = entity.getWorkbenchApps();
        List<ApprovalGroupEntity> category = entity.getCategoryOptionsList();
        List<ApprovalGroupEntity> groups = new ArrayList<>();

        // Fixed groups come first, then the server's category options, then the "5" group last;
        // the LinkedHashMap keeps this insertion order, which is the display order. A server
        // category reusing an existing id replaces that bucket but keeps its earlier position.
        groups.add(new ApprovalGroupEntity("4", "业务管理"));
        groups.add(new ApprovalGroupEntity("1", "智能人事"));
        groups.add(new ApprovalGroupEntity("3", "行政管理"));
        groups.add(new ApprovalGroupEntity("2", "协同效率"));
        if (null != category) {
            groups.addAll(category);
        }
        groups.add(new ApprovalGroupEntity("5", "严选"));

        for (int i = 0; i < groups.size(); i++) {
            QuickGroupEntity entity1 = new QuickGroupEntity();
            entity1.setGroupId(groups.get(i).getApprovalId());
            entity1.setGroupName(groups.get(i).getName());
            entity1.setWorkbenchId(workbenchId);
            entity1.setWorkbenchApps(new ArrayList<QuickEntity>());
            map.put(groups.get(i).getApprovalId(), entity1);
        }

        // initQuickStatus receives the numeric workbench id, so a non-numeric id throws
        // NumberFormatException here.
        for (QuickEntity quickEntity : items) {
            quickEntity.initQuickStatus(Integer.parseInt(workbenchId));
            QuickGroupEntity groupTemp;
            // An app with category "2" and an approval category id is keyed by that id, not by
            // "2"; for example category "2" with approval id "17" lands in bucket "17" only if the
            // server sent that category option.
            if ("2".equals(quickEntity.getCategory()) && !TextUtils.isEmpty(quickEntity.getApprovalCategoryId())) {
                groupTemp = map.get(quickEntity.getApprovalCategoryId());
            } else {
                groupTemp = map.get(quickEntity.getCategory());
            }

            // Apps whose key matches no bucket are dropped from the catalogue.
            if (groupTemp == null) {
                continue;
            }
            groupTemp.getWorkbenchApps().add(quickEntity);
        }

        List<String> keys = new ArrayList<>(map.keySet());
        // Leading entry built with kind 0 and blank text; headers below use kind 1.
        allItems.add(new QuickEntity("", "", 0));
        for (int i = 0; i < keys.size(); i++) {
            QuickGroupEntity group = map.get(keys.get(i));
            // Groups with no apps get no header row.
            if (group.getWorkbenchApps().isEmpty()) {
                continue;
            }

            allItems.add(new QuickEntity(group.getGroupName(),
                    group.getGroupId(), 1));

            allItems.addAll(group.getWorkbenchApps());
        }
        allAdapter.notifyDataSetChanged();
    }

    /**
     * Drag only: swipe is turned off, so items leave the selection only through the adapter's
     * operation listener.
     */
    private void attachDragHelper(RecyclerView recyclerView, ItemTouchHelperAdapter adapter) {
        CustomItemTouchHelperCallback callback = new CustomItemTouchHelperCallback(adapter);
        callback.setSwipeEnabled(false);
        callback.setDragEnabled(true);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
    }

    private void onRemoveItem(int position) {
        removeApp(position);
    }

    /**
     * 从全部列表中添加一项应用
     */
    private void addApp(int position, QuickEntity entity) {
        // Status 1 marks the app as selected; it is appended last, so the inserted index is size -
        // 1.
        entity.setStatus(1);
        selectedApps.add(entity);
        addAdapter.notifyItemInserted(selectedApps.size() - 1);
    }

    /**
     * 从已选择列表中移除一项
     */
    private void removeApp(int position) {
        // Refuses to remove the last remaining app, so this path never empties the selection.
        if (selectedApps.size() == 1) {
            showToast("请最少保留一个");
            return;
        }

        // Removes and notifies the same index, then resets status to 0 on every catalogue entry
        // with the same id.
        QuickEntity entity = selectedApps.remove(position);
        addAdapter.notifyItemRemoved(position);

        for (int i = 0; i < allItems.size(); i++) {
            if (entity.getId().equals(allItems.get(i).getId())) {
                allItems.get(i).setStatus(0);
                allAdapter.notifyDataSetChanged();
            }
        }
    }

    private void saveSettings() {
        // Each selected app's order becomes its 1-based index, so three apps in list order get 1,
        // 2 and 3.
        if (selectedApps.size() == 0) {
            showToast("请最少保留一个");
            return;
        }
        List<QuickEntity> temps = new ArrayList<>();
        for (int i = 0; i < selectedApps.size(); i++) {
            selectedApps.get(i).setOrder(i + 1);
        }
        temps.addAll(selectedApps);

        // Only fields marked with @Expose are serialized into the request body.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(temps);
        PelvaraLog.debug("json==" + json);
        PostRequest request = (PostRequest) PelvaraRestClient.post("api/wb/card/quick/" + workbenchId + "/update");
        request.tag(this);
        request.body(json);
        // On success the event carries selectedApps itself, then the screen closes.
        request.execute(new WbgResponseCallback<WbgResponse<Boolean>>() {
                    @Override
                    public void onSuccess(WbgResponse<Boolean> response) {
                        showToast("保存成功");
                        RefreshWorkEvent event = new RefreshWorkEvent(1);
                        event.items = selectedApps;
                        EventBus.getDefault().post(event);
                        finish();
                    }
                });
    }

    /**
     * Both loads run after one showDialog; whichever callback finishes first dismisses it.
     */
    private void initData() {
        showDialog();
        workbenchId = getIntent().getStringExtra("workBenchId");
        loadQuickApps(workbenchId, 1);
        loadQuickApps(workbenchId, 2);
    }

    private void initView() {
        initToolbar();
        setTitle("管理快捷入口");

        rvAdd.setLayoutManager(new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false));
        rvAdd.setNestedScrollingEnabled(false);
        addAdapter = new QuickSettingAdaper(this, 1);
        rvAdd.setAdapter(addAdapter);
        attachDragHelper(rvAdd, addAdapter);

        addAdapter.setOperationListener(new QuickSettingAdaper.OperationListener() {
            @Override
            public void onItemOperate(int position) {
                onRemoveItem(position);
            }
        });

        // getSpanSize gives one of the five columns only to view type 2; every other row takes all
        // five.
        GridLayoutManager manager = new GridLayoutManager(this, 5);
        recycler.setLayoutManager(manager);
        allAdapter = new QuickAllAdaper(this, allItems);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return allAdapter.getItemViewType(position) == 2 ? 1 : 5;
            }
        });
        allAdapter.setOperationListener(new QuickAllAdaper.OperationListener() {
            @Override
            public void add(int position, QuickEntity entity) {
                addApp(position, entity);
            }
        });
        recycler.setAdapter(allAdapter);
    }

    public static void toQuickSetting(Context context, String workId) {
        Intent intent = new Intent(context, QuickSettingActivity.class);
        intent.putExtra("workBenchId", workId);
        context.startActivity(intent);
    }

    /**
     * Views are bound before initView uses them, and initView runs before initData because the
     * load callbacks use addAdapter and allAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_setting);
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
        // Only the save item triggers saving; every selection still goes on to the superclass.
        if (item.getItemId() == R.id.save) {
            saveSettings();
        }
        return super.onOptionsItemSelected(item);
    }
}
