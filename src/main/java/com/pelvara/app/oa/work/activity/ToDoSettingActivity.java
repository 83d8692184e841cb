/*
 * Lets the user choose which to-do card types show on a workbench and in what order. It fetches
 * every type for the workbench id from the intent. It then splits them by status into an "added"
 * grid (status 1) and a "not added" grid. Tapping an item moves it to the end of the other grid,
 * and dragging reorders only the added grid. The save menu item numbers the added items from 1 in
 * their current order and posts both lists plus the zero-show checkbox state. On success it posts
 * a refresh event carrying the added list and closes.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.adapter.ToDoAdaper;
import com.pelvara.app.oa.work.event.RefreshWorkEvent;
import com.pelvara.app.oa.work.model.ToDoEntity;
import com.pelvara.app.oa.work.model.ToDoListEntity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.DraggableRecyclerView.CustomItemTouchHelperCallback;
import com.pelvara.design.widget.DraggableRecyclerView.ItemTouchHelperAdapter;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ToDoSettingActivity extends BaseActivity {

    @BindView(R.id.cbZoreShow)
    CheckBox cbZoreShow;
    @BindView(R.id.rvAdd)
    RecyclerView rvAdd;
    @BindView(R.id.recycler)
    RecyclerView rvNoAdd;

    /**
     * Read from the intent in initData and used in both the load URL and the save URL.
     */
    private String workBenchId;
    private ToDoAdaper addAdapter;
    private ToDoAdaper noAddAdapter;
    /**
     * Holds cards whose status is 1. Its order after any dragging becomes the order numbers sent
     * on save.
     */
    private List<ToDoEntity> addedList = new ArrayList<>();
    private List<ToDoEntity> noAddList = new ArrayList<>();

    /**
     * The extra key here must match the one initData reads.
     */
    public static void toDoSetting(Context context, String workBenchId) {
        context.startActivity(new Intent(context, ToDoSettingActivity.class)
                .putExtra("workBenchId", workBenchId));
    }

    /**
     * initView must run before initData, because the load callback writes into the adapters and
     * the checkbox that initView sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_setting);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_card, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the save item has its own action. Every item, save included, still goes on to the base
     * class handling.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                saveSettings();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        initToolbar();
        setTitle("我的待办");
        rvAdd.setLayoutManager(new GridLayoutManager(this, 3, OrientationHelper.VERTICAL, false));
        rvNoAdd.setLayoutManager(new GridLayoutManager(this, 3, OrientationHelper.VERTICAL, false));
        rvAdd.setNestedScrollingEnabled(false);
        rvNoAdd.setNestedScrollingEnabled(false);
        addAdapter = new ToDoAdaper(this, 1);
        noAddAdapter = new ToDoAdaper(this, 2);
        rvAdd.setAdapter(addAdapter);
        rvNoAdd.setAdapter(noAddAdapter);
        // Drag is attached to the added grid only, so only added cards can be reordered.
        attachDragHelper(rvAdd, addAdapter);

        // Each listener receives the tapped position in its own grid and moves that card to the
        // other grid.
        addAdapter.setListener(this::removeFromAdded);
        noAddAdapter.setListener(this::removeFromNoAdd);
    }

    private void initData() {
        workBenchId = getIntent().getStringExtra("workBenchId");
        showDialog();
        loadToDoTypes(workBenchId, 2);
    }

    /**
     * On success this replaces both lists and sets the checkbox. On error it only closes the
     * dialog and shows the server message, leaving the grids as they were.
     */
    private void loadToDoTypes(String workBenchId, int otherWorkBenchId) {
        GetRequest getRequest = PelvaraRestClient.get("api/wb/card/need/types/all/" + workBenchId + "/" + otherWorkBenchId)
                .tag(this);
        getRequest.execute(new WbgResponseCallback<WbgResponse<ToDoListEntity>>() {
            @Override
            public void onSuccess(WbgResponse<ToDoListEntity> response) {
                ToDoListEntity entity = response.data;
                populateLists(entity.getCacheVos());
                // Any value other than 1 leaves the box unchecked.
                cbZoreShow.setChecked(entity.getZoreShow() == 1);
                dismissDialog();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                dismissDialog();
                showToast(errorMsg);
            }
        });
    }

    /**
     * Both lists are cleared first so a reload does not duplicate cards. For example, statuses [1,
     * 0, 1] put cards 0 and 2 in the added list and card 1 in the other list, keeping server
     * order. Any status other than 1 counts as not added.
     */
    private void populateLists(List<ToDoEntity> cards) {
        addedList.clear();
        noAddList.clear();
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getStatus() == 1) {
                addedList.add(cards.get(i));
            } else {
                noAddList.add(cards.get(i));
            }
        }
        addAdapter.setItems(addedList);
        noAddAdapter.setItems(noAddList);
    }

    /**
     * Swiping is turned off so a card can only be moved, not dismissed. The callback reaches the
     * adapter through the ItemTouchHelperAdapter interface.
     */
    private void attachDragHelper(RecyclerView recyclerView, ItemTouchHelperAdapter adapter) {
        CustomItemTouchHelperCallback helperCallback = new CustomItemTouchHelperCallback(adapter);
        helperCallback.setSwipeEnabled(false);
        helperCallback.setDragEnabled(true);
        ItemTouchHelper touchHelper = new ItemTouchHelper(helperCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Refuses to move the last remaining added card, so taps can never empty the added grid.
     * Status is set to 0 before moving so the saved JSON reflects the new side.
     */
    private void removeFromAdded(int pos) {
        if (addedList.size() == 1) {
            showToast("请最少保留一个");
            return;
        }
        addedList.get(pos).setStatus(0);
        moveItem(addedList, addAdapter, noAddList, noAddAdapter, pos);
    }

    /**
     * No limit applies in this direction. The card is flagged status 1 and appended to the end of
     * the added grid.
     */
    private void removeFromNoAdd(int pos) {
        noAddList.get(pos).setStatus(1);
        moveItem(noAddList, noAddAdapter, addedList, addAdapter, pos);
    }

    /**
     * Removes the card at pos and appends it to the end of the target. Each notify call follows
     * its list change so adapter positions match. Example: if the target held 3 cards, the moved
     * card lands at index 3 and that index is notified.
     */
    private void moveItem(List<ToDoEntity> removeList, RecyclerView.Adapter removeAdapter,
                          List<ToDoEntity> addList, RecyclerView.Adapter addAdapter, int pos) {
        ToDoEntity item = removeList.remove(pos);
        removeAdapter.notifyItemRemoved(pos);
        addList.add(item);
        addAdapter.notifyItemInserted(addList.size() - 1);
    }

    private void saveSettings() {
        // Repeats the at-least-one rule in case the added list is empty on save.
        if (addedList.size() == 0) {
            showToast("请最少保留一个");
            return;
        }

        List<ToDoEntity> list = new ArrayList<>();
        // Order is the position plus one after any dragging. Three added cards get orders 1, 2, 3,
        // while not-added cards keep whatever order they already had.
        for (int i = 0; i < addedList.size(); i++) {
            ToDoEntity entity = addedList.get(i);
            entity.setOrder(i + 1);
        }
        list.addAll(addedList);
        list.addAll(noAddList);

        // The checkbox becomes a 1 or 0 path segment next to the workbench id.
        int zoreShow = cbZoreShow.isChecked() ? 1 : 0;
        String json = Convert.toJson(list);
        PostRequest postRequest = PelvaraRestClient.post("api/wb/card/need/types/saveUpdate/" + workBenchId + "/" + zoreShow)
                .tag(this)
                .body(json);
        postRequest.execute(new WbgResponseCallback<WbgResponse<Boolean>>() {
            @Override
            public void onSuccess(WbgResponse<Boolean> response) {
                showToast("保存成功");
                RefreshWorkEvent refreshWorkEvent = new RefreshWorkEvent(8);
                // The event holds this activity's added list itself, not a new list, in its saved
                // order.
                refreshWorkEvent.items = addedList;
                EventBus.getDefault().post(refreshWorkEvent);
                finish();
            }
        });
    }

}
