/*
 * Lets the user choose which home cards a workbench shows and their order. initData loads every
 * card of the workbench, and bindCards sorts them by status into shown, removed and pending lists;
 * taps move a card between the first two, flipping its status between 1 and 2. saveCards numbers
 * the shown cards, posts all three lists together and broadcasts a RefreshWorkEvent with the shown
 * cards before closing.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.work.adapter.CardSettingAdapter;
import com.pelvara.app.oa.work.event.RefreshWorkEvent;
import com.pelvara.app.oa.work.model.CardEntity;
import com.pelvara.design.widget.DraggableRecyclerView.CustomItemTouchHelperCallback;
import com.pelvara.design.widget.DraggableRecyclerView.ItemTouchHelperAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片设置
 **/
public class CardSettingActivity extends RootActivity {
    /**
     * Intent extra key shared by toCardSetting and initData.
     */
    public static final String WORKBENCHID = "workbenchId";
    private String workbenchId;
    /**
     * Container of the removed-card list; it is visible only while that list has items.
     */
    @BindView(R.id.layoutCardDelete)
    View layoutCardDelete;
    @BindView(R.id.rvCardAdd)
    RecyclerView rvCardAdd;
    @BindView(R.id.rvCardDelete)
    RecyclerView rvCardDelete;
    private CardSettingAdapter addAdapter;
    private CardSettingAdapter deleteAdapter;
    /**
     * Shown cards in display order; their positions become the saved orders.
     */
    private List<CardEntity> addedCards = new ArrayList<>();
    /**
     * Cards with status 2; they are still submitted on save, after the shown cards.
     */
    private List<CardEntity> deletedCards = new ArrayList<>();
    //状态为3的卡片，保存时一并提交
    private List<CardEntity> pendingCards = new ArrayList<>();

    private void enableDrag(RecyclerView recyclerView, ItemTouchHelperAdapter adapter) {
        CustomItemTouchHelperCallback callback = new CustomItemTouchHelperCallback(adapter);
        callback.setSwipeEnabled(false);
        callback.setDragEnabled(true);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void moveToDeleted(int position) {
        // Any card can be removed, even the last shown one; the at-least-one rule is enforced only
        // when saving.
        CardEntity cardEntity = addedCards.get(position);
        cardEntity.setStatus(2);
        moveItem(addedCards, addAdapter, deletedCards, deleteAdapter, position);
        layoutCardDelete.setVisibility(View.VISIBLE);
    }

    private void restoreCard(int position) {
        CardEntity cardEntity = deletedCards.get(position);
        // When the organization's plan is 48, cards of type 22 or 23 cannot be restored; the card
        // stays in the removed list and a toast is shown.
        if (Account.getInstance().getProfile().organization.plan == 48
                && (22 == cardEntity.getType() || 23 == cardEntity.getType())) {
            showToast("请联系您的实施工程师升级产品，联系电话：400-1234567");
            return;
        }
        cardEntity.setStatus(1);
        moveItem(deletedCards, deleteAdapter, addedCards, addAdapter, position);
        // The panel hides once the last removed card is restored.
        layoutCardDelete.setVisibility(ArrayUtils.isNotEmpty(deletedCards) ? View.VISIBLE : View.GONE);
    }


    private void moveItem(List<CardEntity> fromList, RecyclerView.Adapter fromAdapter, List<CardEntity> toList, RecyclerView.Adapter toAdapter, int position) {
        // Removes the item at position from the source and appends it to the end of the target;
        // for example, moving index 1 from [A, B, C] to [D] leaves [A, C] and [D, B] and notifies
        // removal at 1 and insertion at 1.
        CardEntity removeItem = fromList.remove(position);
        fromAdapter.notifyItemRemoved(position);
        toList.add(removeItem);
        toAdapter.notifyItemInserted(toList.size() - 1);
    }

    private void bindCards(List<CardEntity> cards) {
        // All three lists are cleared first so a reload does not duplicate cards; a null or empty
        // response leaves them empty and hides the removed panel.
        addedCards.clear();
        deletedCards.clear();
        pendingCards.clear();
        if (ArrayUtils.isNotEmpty(cards)) {
            for (CardEntity item : cards) {
                if (item.getStatus() == 0 || item.getStatus() == 1) { //0、1同属默认显示
                    addedCards.add(item);
                } else if (item.getStatus() == 2) {
                    deletedCards.add(item);
                } else if (item.getStatus() == 3) {
                    pendingCards.add(item);
                }
            }
        }
        addAdapter.setData(addedCards);
        deleteAdapter.setData(deletedCards);
        layoutCardDelete.setVisibility(ArrayUtils.isNotEmpty(deletedCards) ? View.VISIBLE : View.GONE);

    }

    private void saveCards() {
        // Saving needs at least one shown card; with none, no request is sent.
        if (addedCards.size() == 0) {
            showToast("请最少保留一个");
            return;
        }
        showLoading();
        List<CardEntity> settings = new ArrayList<>();
        // Only shown cards are renumbered, 1 for the top card upward; removed and pending cards
        // keep whatever orders they arrived with.
        for (int i = 0; i < addedCards.size(); i++) {
            addedCards.get(i).setOrders(i + 1);
        }
        // The payload lists shown cards first, then removed ones, then pending ones.
        settings.addAll(addedCards);
        settings.addAll(deletedCards);
        settings.addAll(pendingCards);
        String payload = Convert.toJson(settings);

        BaseRequest request = PelvaraRestClient.post("api/hp/wb/card/" + workbenchId);
        request.tag(this);
        BaseBodyRequest bodyRequest = (PostRequest) request;
        bodyRequest.body(payload);
        ((PostRequest) bodyRequest)
                .execute(new WbgResponseCallback<WbgResponse<Boolean>>() {
                    @Override
                    public void onSuccess(WbgResponse<Boolean> response) {
                        dismissLoading();
                        showToast("保存成功");
                        // Subscribers receive the shown cards in the event's items field.
                        RefreshWorkEvent event = new RefreshWorkEvent(2);
                        event.items = addedCards;
                        EventBus.getDefault().post(event);
                        finish();
                    }

                    @Override
                    public void onError(String code, String message) {
                        dismissLoading();
                        showToast(message);
                    }
                });
    }

    private void initData() {
        // The loading indicator is dismissed on both success and error.
        showLoading();
        Intent intent = getIntent();
        workbenchId = intent.getStringExtra(WORKBENCHID);
        // The GET fetches every card of the workbench, and its response list goes straight to
        // bindCards.
        BaseRequest request = PelvaraRestClient.get("api/hp/wb/card/all/" + workbenchId);
        request.tag(this);
        ((GetRequest) request)
                .execute(new WbgResponseCallback<WbgResponse<List<CardEntity>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<CardEntity>> response) {
                        dismissLoading();
                        bindCards(response.data);
                    }

                    @Override
                    public void onError(String code, String message) {
                        dismissLoading();
                        showToast(message);
                    }
                });
    }

    private void initView() {
        initToolbar();
        setTitle("卡片设置");
        rvCardAdd.setLayoutManager(new LinearLayoutManager(this));
        rvCardDelete.setLayoutManager(new LinearLayoutManager(this));
        rvCardAdd.setNestedScrollingEnabled(false);
        rvCardDelete.setNestedScrollingEnabled(false);

        addAdapter = new CardSettingAdapter(this, 1, true);
        deleteAdapter = new CardSettingAdapter(this, 2, false);
        rvCardAdd.setAdapter(addAdapter);
        rvCardDelete.setAdapter(deleteAdapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        rvCardAdd.addItemDecoration(itemDecoration);
        rvCardDelete.addItemDecoration(itemDecoration);
        // Only the shown list is draggable, and its drag order is what saveCards numbers.
        enableDrag(rvCardAdd, addAdapter);
        addAdapter.setOperationListener(position -> moveToDeleted(position));
        deleteAdapter.setOperationListener(position -> restoreCard(position));
    }


    public static void toCardSetting(Context context, String workbenchId) {
        Intent intent = new Intent(context, CardSettingActivity.class);
        intent.putExtra(WORKBENCHID, workbenchId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_setting);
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
            saveCards();
        }
        return super.onOptionsItemSelected(item);
    }
}
