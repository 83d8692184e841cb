/*
 * Lets the user edit two CRM workbench layouts: pick which one is the default, hide or restore
 * items, and drag the visible items into a new order. onCreate reads a CrmPlatformLayoutApi from
 * the intent. initData then splits the item list of each model, by id 1 or 2, into a shown list
 * and a hidden list. initView binds those four lists to four adapters and wires every user action
 * to a list move followed by saveLayout. saveLayout writes the lists and the check-mark state back
 * into the same layoutApi object and sends the whole object. On success it posts a
 * CrmPlatformLayoutChangedEvent for item changes only.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmPlatformSettingAdapter;
import com.pelvara.app.oa.crm.event.CrmPlatformLayoutChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CrmPlatformItem;
import com.pelvara.app.oa.crm.model.CrmPlatformLayoutApi;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.DraggableRecyclerView.CustomItemTouchHelperCallback;
import com.pelvara.design.widget.DraggableRecyclerView.ItemTouchHelperAdapter;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CrmPlatformSettingActivity extends RootActivity {
    /**
     * These are the selectedType values that saveLayout matches, and they equal the model ids 1
     * and 2 tested in initData and saveLayout.
     */
    private static int dashboardType = 1, notificationType = 2;

    /**
     * Operation codes carried in the posted CrmPlatformLayoutChangedEvent; saveLayout posts no
     * event for OPERATION_CHANGE_DEFAULT_MODEL.
     */
    public static final int OPERATION_CHANGE_DEFAULT_MODEL = 1;
    public static final int OPERATION_ADD_ITEM = 2;
    public static final int OPERATION_DELETE_ITEM = 3;
    public static final int OPERATION_MOVE_ITEM = 4;

    @BindView(R.id.layout_dashboard)
    View layoutDashboard;
    @BindView(R.id.iv_dashboard_check)
    View ivDashboardCheck;
    @BindView(R.id.rv_dashboard_add)
    RecyclerView rvDashboardAdd;
    @BindView(R.id.layout_dashboard_delete)
    View layoutDashboardDelete;
    @BindView(R.id.rv_dashboard_delete)
    RecyclerView rvDashboardDelete;

    @BindView(R.id.layout_notification)
    View layoutNotification;
    @BindView(R.id.iv_notification_check)
    View ivNotificationCheck;
    @BindView(R.id.rv_notification_add)
    RecyclerView rvNotificationAdd;
    @BindView(R.id.layout_notification_delete)
    View layoutNotificationDelete;
    @BindView(R.id.rv_notification_delete)
    RecyclerView rvNotificationDelete;

    private CrmPlatformLayoutApi layoutApi;
    /**
     * Stays 0 when no model has defaultCheck == 1, which hides both check marks; if both models
     * have it, the one iterated last wins.
     */
    private int defaultLayoutType;//默认的模板

    /**
     * The adapters hold these four lists by reference, so they are only changed in place, never
     * reassigned, and saveLayout reads them back as the current state.
     */
    private List<CrmPlatformItem> dashboardAddItems = new ArrayList<>();//工作看板添加的数据
    private List<CrmPlatformItem> dashboardDeleteItems = new ArrayList<>();//工作看板删除的数据
    private List<CrmPlatformItem> notificationAddItems = new ArrayList<>();//通知类型添加的数据
    private List<CrmPlatformItem> notificationDeleteItems = new ArrayList<>();//通知类型删除的数据

    private CrmPlatformSettingAdapter dashboardAddAdapter;
    private CrmPlatformSettingAdapter dashboardDeleteAdapter;
    private CrmPlatformSettingAdapter notificationAddAdapter;
    private CrmPlatformSettingAdapter notificationDeleteAdapter;

    /**
     * The extra key must match the one onCreate reads with getSerializableExtra.
     */
    public static Intent buildIntent(Context context, CrmPlatformLayoutApi models) {
        Intent intent = new Intent(context, CrmPlatformSettingActivity.class);
        intent.putExtra("platform_model", models);
        return intent;
    }

    /**
     * Builds a new list with shown items first and hidden items after, e.g. add [A, C] and delete
     * [B] give [A, C, B]; each item's hidden flag, not its position, marks it hidden.
     */
    private List<CrmPlatformItem> mergeItems(List<CrmPlatformItem> addItems, List<CrmPlatformItem> deleteItems) {
        List<CrmPlatformItem> list = new ArrayList<>();
        CollectionUtils.addAll(list, addItems);
        CollectionUtils.addAll(list, deleteItems);
        return list;
    }

    /**
     * Only models with id 1 or 2 are read; if either is absent its list stays null, and
     * splitItemsByHidden adds nothing for it because of its isNotEmpty guard.
     */
    private void initData() {
        List<CrmPlatformItem> dashboardItems = null; //工作看板数据
        List<CrmPlatformItem> notificationItems = null;//通知类型数据
        for (CrmPlatformLayoutApi.CrmPlatformLayoutModel model : layoutApi.items) {
            if (model.id == 1) {
                dashboardItems = model.item;
                if (model.defaultCheck == 1) {
                    defaultLayoutType = 1;
                }
            } else if (model.id == 2) {
                notificationItems = model.item;
                if (model.defaultCheck == 1) {
                    defaultLayoutType = 2;
                }
            }
        }
        splitItemsByHidden(dashboardItems, dashboardAddItems, dashboardDeleteItems);
        splitItemsByHidden(notificationItems, notificationAddItems, notificationDeleteItems);
    }

    private void initView() {
        initToolbar();
        setTitle("工作看板设计");

        // From here on these visibilities are the source of truth: saveLayout derives each model's
        // defaultCheck from them rather than from defaultLayoutType.
        ivDashboardCheck.setVisibility(defaultLayoutType == 1 ? View.VISIBLE : View.GONE);
        ivNotificationCheck.setVisibility(defaultLayoutType == 2 ? View.VISIBLE : View.GONE);

        rvDashboardAdd.setLayoutManager(new LinearLayoutManager(this));
        rvDashboardDelete.setLayoutManager(new LinearLayoutManager(this));
        rvNotificationAdd.setLayoutManager(new LinearLayoutManager(this));
        rvNotificationDelete.setLayoutManager(new LinearLayoutManager(this));

        rvDashboardAdd.setNestedScrollingEnabled(false);
        rvDashboardDelete.setNestedScrollingEnabled(false);
        rvNotificationAdd.setNestedScrollingEnabled(false);
        rvNotificationDelete.setNestedScrollingEnabled(false);

        // The shown lists get one adapter setup and the hidden lists another; only the shown ones
        // get drag support below.
        dashboardAddAdapter = new CrmPlatformSettingAdapter(this, dashboardAddItems, 1, true);
        dashboardDeleteAdapter = new CrmPlatformSettingAdapter(this, dashboardDeleteItems, 2, false);
        notificationAddAdapter = new CrmPlatformSettingAdapter(this, notificationAddItems, 1, true);
        notificationDeleteAdapter = new CrmPlatformSettingAdapter(this, notificationDeleteItems, 2, false);

        rvDashboardAdd.setAdapter(dashboardAddAdapter);
        rvDashboardDelete.setAdapter(dashboardDeleteAdapter);
        rvNotificationAdd.setAdapter(notificationAddAdapter);
        rvNotificationDelete.setAdapter(notificationDeleteAdapter);

        layoutDashboard.setOnClickListener(layoutClickListener);
        layoutNotification.setOnClickListener(layoutClickListener);

        // A single decoration instance is shared by all four lists.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        rvDashboardAdd.addItemDecoration(itemDecoration);
        rvDashboardDelete.addItemDecoration(itemDecoration);
        rvNotificationAdd.addItemDecoration(itemDecoration);
        rvNotificationDelete.addItemDecoration(itemDecoration);

        // Only shown items can be reordered; hidden lists get no touch helper.
        attachDragHelper(rvDashboardAdd, dashboardAddAdapter);
        attachDragHelper(rvNotificationAdd, notificationAddAdapter);

        // Each hidden section starts collapsed when its list is empty and is toggled again by the
        // restore handlers.
        layoutDashboardDelete.setVisibility(ArrayUtils.isNotEmpty(dashboardDeleteItems) ? View.VISIBLE : View.GONE);
        layoutNotificationDelete.setVisibility(ArrayUtils.isNotEmpty(notificationDeleteItems) ? View.VISIBLE : View.GONE);

        // The flag is set before moveItem so the merged list in saveLayout carries hidden = 1; the
        // item goes to the end of the hidden list, and the section is shown because it now has at
        // least one item.
        dashboardAddAdapter.setOperationListener(new CrmPlatformSettingAdapter.OperationListener() {
            @Override
            public void onOperationClick(int position) {
                CrmPlatformItem item = dashboardAddItems.get(position);
                item.hidden = 1;
                moveItem(dashboardAddItems, dashboardAddAdapter, dashboardDeleteItems, dashboardDeleteAdapter, position);
                layoutDashboardDelete.setVisibility(View.VISIBLE);
                saveLayout(dashboardType, OPERATION_DELETE_ITEM);
            }
        });
        // saveLayout reads dashboardAddItems in its current order, so the save sends whatever
        // order the list has when the drag ends.
        dashboardAddAdapter.setMoveCompletedListener(new CrmPlatformSettingAdapter.MoveCompletedListener() {
            @Override
            public void onMoveCompleted() {
                saveLayout(dashboardType, OPERATION_MOVE_ITEM);
            }
        });
        // Restoring clears the flag and appends the item, so a restored item always appears last
        // among the shown ones; the hidden section collapses once its list empties.
        dashboardDeleteAdapter.setOperationListener(new CrmPlatformSettingAdapter.OperationListener() {
            @Override
            public void onOperationClick(int position) {
                CrmPlatformItem item = dashboardDeleteItems.get(position);
                item.hidden = 0;
                moveItem(dashboardDeleteItems, dashboardDeleteAdapter, dashboardAddItems, dashboardAddAdapter, position);
                layoutDashboardDelete.setVisibility(ArrayUtils.isNotEmpty(dashboardDeleteItems) ? View.VISIBLE : View.GONE);
                saveLayout(dashboardType, OPERATION_ADD_ITEM);
            }
        });
        // Same hide flow as the workbench list, applied to the notification model.
        notificationAddAdapter.setOperationListener(new CrmPlatformSettingAdapter.OperationListener() {
            @Override
            public void onOperationClick(int position) {
                CrmPlatformItem item = notificationAddItems.get(position);
                item.hidden = 1;
                moveItem(notificationAddItems, notificationAddAdapter, notificationDeleteItems, notificationDeleteAdapter, position);
                layoutNotificationDelete.setVisibility(View.VISIBLE);
                saveLayout(notificationType, OPERATION_DELETE_ITEM);
            }
        });
        notificationAddAdapter.setMoveCompletedListener(new CrmPlatformSettingAdapter.MoveCompletedListener() {
            @Override
            public void onMoveCompleted() {
                saveLayout(notificationType, OPERATION_MOVE_ITEM);
            }
        });
        // Same restore flow as the workbench list, applied to the notification model.
        notificationDeleteAdapter.setOperationListener(new CrmPlatformSettingAdapter.OperationListener() {
            @Override
            public void onOperationClick(int position) {
                CrmPlatformItem item = notificationDeleteItems.get(position);
                item.hidden = 0;
                moveItem(notificationDeleteItems, notificationDeleteAdapter, notificationAddItems, notificationAddAdapter, position);
                layoutNotificationDelete.setVisibility(ArrayUtils.isNotEmpty(notificationDeleteItems) ? View.VISIBLE : View.GONE);
                saveLayout(notificationType, OPERATION_ADD_ITEM);
            }
        });
    }

    /**
     * Tapping the model that is already default returns early and sends nothing; otherwise the
     * check marks are swapped before saveLayout, because saveLayout computes defaultCheck from
     * their visibility.
     */
    private View.OnClickListener layoutClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.layout_dashboard) {
                if (ivDashboardCheck.getVisibility() == View.VISIBLE)
                    return;

                ivDashboardCheck.setVisibility(View.VISIBLE);
                ivNotificationCheck.setVisibility(View.GONE);
                saveLayout(dashboardType, OPERATION_CHANGE_DEFAULT_MODEL);
            } else if (v.getId() == R.id.layout_notification) {
                if (ivNotificationCheck.getVisibility() == View.VISIBLE)
                    return;

                ivNotificationCheck.setVisibility(View.VISIBLE);
                ivDashboardCheck.setVisibility(View.GONE);
                saveLayout(notificationType, OPERATION_CHANGE_DEFAULT_MODEL);
            }
        }
    };

    /**
     * Drag only, no swipe, so a gesture can reorder items but never remove them.
     */
    private void attachDragHelper(RecyclerView recyclerView, ItemTouchHelperAdapter adapter) {
        CustomItemTouchHelperCallback callback = new CustomItemTouchHelperCallback(adapter);
        callback.setSwipeEnabled(false);
        callback.setDragEnabled(true);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
    }

    /**
     * Sorts items by their flag, keeping the order they came in, e.g. hidden flags [0, 1, 0] put
     * items 1 and 3 in addItems and item 2 in deleteItems; a null or empty source adds nothing.
     */
    private void splitItemsByHidden(List<CrmPlatformItem> sourceItem, List<CrmPlatformItem> addItems, List<CrmPlatformItem> deleteItems) {
        if (ArrayUtils.isNotEmpty(sourceItem)) {
            for (CrmPlatformItem item : sourceItem) {
                if (item.hidden == 1) {
                    deleteItems.add(item);
                } else {
                    addItems.add(item);
                }
            }
        }
    }

    /**
     * Example: removing position 1 from a 3-item source and appending to a 2-item target notifies
     * a removal at 1 and an insertion at index 2, the target's new last slot.
     */
    private void moveItem(List<CrmPlatformItem> sourceItems, RecyclerView.Adapter sourceAdapter, List<CrmPlatformItem> dstItems, RecyclerView.Adapter dstAdapter, int position) {
        CrmPlatformItem item = sourceItems.remove(position);
        sourceAdapter.notifyItemRemoved(position);
        dstItems.add(item);
        dstAdapter.notifyItemInserted(dstItems.size() - 1);
    }

    /**
     * Both models are rewritten on every call, whatever selectedType is; selectedType only chooses
     * which model goes into the event, and it stays null if no model has the matching id.
     */
    private void saveLayout(int selectedType, final int operation) {
        CrmPlatformLayoutApi.CrmPlatformLayoutModel selectedModel = null;
        for (CrmPlatformLayoutApi.CrmPlatformLayoutModel model : layoutApi.items) {
            if (model.id == 1) {
                model.defaultCheck = ivDashboardCheck.getVisibility() == View.VISIBLE ? 1 : 0;
                model.item = mergeItems(dashboardAddItems, dashboardDeleteItems);
                if (selectedType == dashboardType) {
                    selectedModel = model;
                }
            } else if (model.id == 2) {
                model.defaultCheck = ivNotificationCheck.getVisibility() == View.VISIBLE ? 1 : 0;
                model.item = mergeItems(notificationAddItems, notificationDeleteItems);
                if (selectedType == notificationType) {
                    selectedModel = model;
                }
            }
        }
        // Copied to a final local so the anonymous callback can capture it.
        final CrmPlatformLayoutApi.CrmPlatformLayoutModel b = selectedModel;
        CrmPlatformApiController.saveLayoutConfig(this, layoutApi, new CrmApiCallback() {
            @Override
            public void onError(String errorMsg) {
                // On error only a toast is shown; the edits already made to the lists and to
                // layoutApi stay in place.
                Toast.makeText(CrmPlatformSettingActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... list) {
                // Default-model changes post no event; hide, restore and move send the affected
                // model along with the operation code.
                if (operation != OPERATION_CHANGE_DEFAULT_MODEL) {
                    CrmPlatformLayoutChangedEvent changedEvent = new CrmPlatformLayoutChangedEvent(b, operation);
                    EventBus.getDefault().post(changedEvent);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_platform_setting);
        ButterKnife.bind(this);
        layoutApi = (CrmPlatformLayoutApi) getIntent().getSerializableExtra("platform_model");
        // Without a model or with no layout entries there is nothing to edit, so the screen closes
        // before any view is set up.
        if (layoutApi == null || !ArrayUtils.isNotEmpty(layoutApi.items)) {
            finish();
            return;
        }
        // initData must run first: initView binds the lists it fills and reads defaultLayoutType.
        initData();
        initView();
    }
}
