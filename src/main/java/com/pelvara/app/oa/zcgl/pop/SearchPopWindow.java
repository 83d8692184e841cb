/*
 * A drop-down filter panel shows a list of SearchEntity rows through ZCGLSearchAdapter, and each
 * tapped row opens a picker screen chosen by the row's type. Results from those pickers come back
 * in two ways. Most arrive as RefreshZcglEvent on the EventBus while the panel is shown; the date
 * and contact pickers use callbacks instead. Each result is written into the row at
 * selectedPosition, which is the row last tapped. Choosing a category or an item name blanks the
 * rows below it and requests the next level's options from the server, so category, item name and
 * model form a cascade. The confirm button hands the rows to the CollectParams callback.
 */
package com.pelvara.app.oa.zcgl.pop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.SelectBatchSNActivity;
import com.pelvara.app.oa.zcgl.SelectStrucActivity;
import com.pelvara.app.oa.zcgl.ZCGLSelectDateActivity;
import com.pelvara.app.oa.zcgl.adapter.ZCGLSearchAdapter;
import com.pelvara.app.oa.zcgl.event.RefreshZcglEvent;
import com.pelvara.app.oa.zcgl.model.BatchSnEntity;
import com.pelvara.app.oa.zcgl.model.ItemStrucEntity;
import com.pelvara.app.oa.zcgl.model.LeafEntity;
import com.pelvara.app.oa.zcgl.model.SearchEntity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchPopWindow extends PopupWindow {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.tvReset)
    TextView tvReset;
    @BindView(R.id.tvSure)
    TextView tvSure;
    @BindView(R.id.backView)
    View backView;

    private Context context;
    private List<SearchEntity> mList = new ArrayList<>();
    private ZCGLSearchAdapter adapter;
    /**
     * Filled by the response to loadStrucList and stays null until that request succeeds.
     */
    private List<LeafEntity> strucList;
    private List<LeafEntity> itemNameOptions = new ArrayList<>();
    private List<LeafEntity> modelOptions = new ArrayList<>();
    private List<LeafEntity> returnOptions = new ArrayList<>();
    private List<BatchSnEntity> batchSnList = new ArrayList<>();
    private List<LeafEntity> operationTypeOptions = new ArrayList<>();
    /**
     * Kept so that loadItemNameOptions and loadModelOptions can read the chosen id and name when
     * they build their requests.
     */
    private LeafEntity selectedStruc;
    private LeafEntity selectedItemName;
    /**
     * Index of the row a picker was opened for; every result handler writes to mList at this
     * index, and it is -1 until a row is tapped.
     */
    private int selectedPosition = -1;
    private CollectParams collectParams;
    private ResetParams resetParams;

    @SuppressWarnings("deprecation")
    public SearchPopWindow(Context context) {
        super(context);
        this.context = context;
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.PopupFromTop);

        View mMenuView = LayoutInflater.from(context).inflate(R.layout.popup_zcgl_filter, null);
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Binds the @BindView fields from the inflated layout, which the following lines use
        // straight away, so it has to run before them.
        ButterKnife.bind(this, mMenuView);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setTouchInterceptor(this::onPopupTouch);

        recycler.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ZCGLSearchAdapter(context, mList);
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemClick);

        tvReset.setOnClickListener(this::onResetClick);
        tvSure.setOnClickListener(this::onSureClick);
        backView.setOnClickListener(this::onBackClick);

        // Starts the category request at construction so the list can be ready by the time the
        // category row is tapped.
        loadStrucList();
    }

    /**
     * 请求分类结构
     */
    private void loadStrucList() {
        // Sends an empty JSON body; on success strucList is replaced by the response's
        // getItemSpecificStruc().
        JsonObject params = new JsonObject();
        PostRequest request = (PostRequest) PelvaraRestClient.post("asset/itemSpecific/strucGet");
        request.tag(this);
        request.body(params.toString());
        request.execute(new WbgResponseCallback<WbgResponse<ItemStrucEntity>>() {
            @Override
            public void onSuccess(WbgResponse<ItemStrucEntity> response) {
                ItemStrucEntity entity = response.data;
                strucList = entity.getItemSpecificStruc();
            }
        });
    }

    /**
     * 请求规格型号
     */
    private void loadModelOptions() {
        JsonObject params = new JsonObject();
        // Needs selectedItemName; this is only called from the eventType 6 branch of onEvent,
        // right after that field is set.
        params.addProperty("itemName", this.selectedItemName.getName());
        PostRequest request = (PostRequest) PelvaraRestClient.post("asset/itemInfo/getModelOptions");
        request.tag(this);
        request.body(params.toString());
        request.execute(new WbgResponseCallback<WbgResponse<List<String>>>() {
            @Override
            public void onSuccess(WbgResponse<List<String>> response) {
                List<String> list = response.data;
                // Cleared before refilling so repeated answers do not pile up; the model row
                // checks whether this list is empty before opening its picker.
                modelOptions.clear();
                for (String string : list) {
                    modelOptions.add(new LeafEntity(string));
                }
            }
        });
    }

    /**
     * 请求物品名
     */
    private void loadItemNameOptions() {
        JsonObject params = new JsonObject();
        // Uses the id of the category chosen in the eventType 5 branch of onEvent just before this
        // call.
        params.addProperty("itemSpecificId", this.selectedStruc.getId());

        PostRequest request = (PostRequest) PelvaraRestClient.post("asset/itemSpecific/nameBelongTo");
        request.tag(this);
        request.body(params.toString());
        request.execute(new WbgResponseCallback<WbgResponse<List<String>>>() {
            @Override
            public void onSuccess(WbgResponse<List<String>> response) {
                List<String> list = response.data;
                itemNameOptions.clear();
                // A fixed 全部 entry with id "0" goes first; when it is chosen, the eventType 6
                // branch skips loading models.
                itemNameOptions.add(new LeafEntity("0", "全部"));
                for (String string : list) {
                    itemNameOptions.add(new LeafEntity(string));
                }
            }
        });
    }

    /**
     * Builds a label for a range in which 0 means open-ended: both 0 gives "", start 0 gives 早于
     * plus the end date, end 0 gives 晚于 plus the start date, otherwise start 至 end.
     */
    private String formatDateRange(long startTime, long endTime) {
        String startTimeDate = DateUtils.formatDate(String.valueOf(startTime));
        String endTimeDate = DateUtils.formatDate(String.valueOf(endTime));
        if (startTime == 0 && endTime == 0) {
            return "";
        } else if (startTime == 0) {
            return "早于" + endTimeDate;
        } else if (endTime == 0) {
            return "晚于" + startTimeDate;
        } else {
            return startTimeDate + "至" + endTimeDate;
        }
    }

    /**
     * Opens the date screen preset with the tapped row's current range; the choice returns through
     * onDateRangeSelected, not through the bus.
     */
    private void openDatePicker() {
        long startTime = mList.get(selectedPosition).getStartTime();
        long endTime = mList.get(selectedPosition).getEndTime();
        Intent intent = ZCGLSelectDateActivity.getIntent(this.context, "选择时间", startTime, endTime, this::onDateRangeSelected);
        context.startActivity(intent);
    }

    /**
     * Records the tapped row first, because every picker result is applied at selectedPosition;
     * the number given to SelectStrucActivity.toStruc is the eventType that onEvent branches on.
     */
    private void onSearchItemSelected(View v, int position) {
        selectedPosition = position;
        SearchEntity entity = mList.get(selectedPosition);
        switch (entity.getType()) {
            case "struc":
                SelectStrucActivity.toStruc(context, "选择分类", Convert.toJson(strucList), 5);
                break;
            case "itemName":
                // Gives the item picker one entry when no category has been chosen yet or the name
                // list has not arrived.
                if (itemNameOptions.size() == 0) {
                    itemNameOptions.add(new LeafEntity("全部"));
                }
                SelectStrucActivity.toStruc(context, "选择物品", Convert.toJson(itemNameOptions), 6);
                break;
            case "model":
                // Models depend on a chosen item name, so an empty list only shows a toast and
                // opens nothing.
                if (modelOptions.size() == 0) {
                    App.showToast("请先选择具体物品");
                    return;
                } else {
                    SelectStrucActivity.toStruc(context, "选择类型", Convert.toJson(modelOptions), 7);
                }
                break;
            case "needReturn":
                // These fixed options are built on first use and reused afterwards.
                if (returnOptions.size() == 0) {
                    returnOptions.add(new LeafEntity("1", "是"));
                    returnOptions.add(new LeafEntity("2", "否"));
                }
                SelectStrucActivity.toStruc(context, "是否归还", Convert.toJson(returnOptions), 101);
                break;
            // Both person rows open the same multi-select contact book, preset with the ids the
            // row already holds.
            case "user":
                openContactPicker(entity.getSelecteIds());
                break;
            case "operator":
                openContactPicker(entity.getSelecteIds());
                break;
            case "date":
                openDatePicker();
                break;
            case "batch":
                // Gets the list set by setBatchSnList; onEvent reads the batch result as an index
                // into that list.
                SelectBatchSNActivity.toBatchSN(context, "选择批次", Convert.toJson(batchSnList), false);
                break;
            case "operationType":
                if (operationTypeOptions.size() == 0) {
                    operationTypeOptions.add(new LeafEntity("0", "全部"));
                    operationTypeOptions.add(new LeafEntity("1", "入库"));
                    operationTypeOptions.add(new LeafEntity("2", "出库"));
                    operationTypeOptions.add(new LeafEntity("3", "归还"));
                    operationTypeOptions.add(new LeafEntity("4", "删除"));
                }
                SelectStrucActivity.toStruc(context, "操作类型", Convert.toJson(operationTypeOptions), 102);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the raw range on the row so that reopening the picker starts from it, shows the
     * formatted label, and redraws only this row.
     */
    private void onDateRangeSelected(long startTime, long endTime) {
        SearchEntity entity = mList.get(selectedPosition);
        entity.setStartTime(startTime);
        entity.setEndTime(endTime);
        entity.setName(formatDateRange(startTime, endTime));
        adapter.notifyItemChanged(selectedPosition);
    }

    /**
     * Consumes ACTION_OUTSIDE and dismisses; every other touch returns false so the panel handles
     * it normally.
     */
    private boolean onPopupTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
            return true;
        }
        return false;
    }

    private void onItemClick(View v, int position) {
        onSearchItemSelected(v, position);
    }

    /**
     * Only forwards to the callback; the rows and option lists held here are left unchanged.
     */
    private void onResetClick(View v) {
        if (resetParams != null) {
            resetParams.reset();
        }
    }

    /**
     * Hands over mList itself rather than a copy, then closes the panel.
     */
    private void onSureClick(View v) {
        if (collectParams != null) {
            collectParams.collect(mList);
        }
        dismiss();
    }

    private void onBackClick(View v) {
        dismiss();
    }

    /**
     * 选择通讯录后显示选中的人
     */
    private boolean onContactsSelected(List ids, int size) {
        // Joins full names with commas and cuts the last one, so ids for A and B give "A,B".
        StringBuilder sb = new StringBuilder();
        List<Long> uidList = ids;
        for (Long id : uidList) {
            Contact contact = Contact.fromId(id);
            sb.append(contact.getFullName()).append(",");
        }
        String name = sb.subSequence(0, sb.length() - 1).toString();
        SearchEntity entity = mList.get(selectedPosition);
        entity.setName(name);
        // Keeping the ids lets openContactPicker preselect them the next time this row is tapped.
        entity.setSelecteIds(ids);
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * 返回 true 表示选中项未变化
     */
    private boolean applySearchLeaf(LeafEntity newLeaf) {
        // Compares by name only: an equal name writes nothing, otherwise both the leaf and its
        // name are stored on the row at selectedPosition.
        LeafEntity leaf = newLeaf;
        SearchEntity entity = mList.get(selectedPosition);
        String name = entity.getName();
        if (!leaf.getName().equals(name)) {
            entity.setLeafEntity(leaf);
            entity.setName(leaf.getName());
        } else {
            return true;
        }
        return false;
    }

    private void openContactPicker(List<Long> ids) {
        ContactBookParam param = ContactBookParam.buildDefaultParam();
        param.title = "选择领用人";
        param.parentId = -3L;
        param.bSelectMode = true;
        param.bMultiSelect = true;
        // Copies the ids into a new list so the picker does not work on the row's own list.
        List<Long> selectedIds = new ArrayList<>();
        if (ids != null && ids.size() != 0) {
            selectedIds.addAll(ids);
        }
        param.selectedIds = selectedIds;
        // The result returns through onContactsSelected rather than the bus.
        param.selectDone = this::onContactsSelected;
        ContactBookActivity.runActivity(this.context, param);
    }

    /**
     * The picker results come back only while the panel is shown: it takes events from here until
     * dismiss, so a closed panel or screen is not kept by the bus.
     */
    @Override
    public void showAsDropDown(View anchor) {
        // The isRegistered check stops a second show from registering the panel twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.showAsDropDown(anchor);
    }

    @Override
    public void dismiss() {
        // Runs for every way of closing the panel: outside touch, back view and confirm.
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    public void setCollectParams(CollectParams collectParams) {
        this.collectParams = collectParams;
    }

    /**
     * For the cascade in onEvent, the category, item-name and model rows must sit at consecutive
     * positions in that order.
     */
    public void setSearchEntities(List<SearchEntity> entities) {
        // Refills mList in place rather than replacing the field, since mList is the list given to
        // the adapter at construction.
        this.mList.clear();
        this.mList.addAll(entities);
        adapter.notifyDataSetChanged();
    }

    public void setResetParams(ResetParams resetParams) {
        this.resetParams = resetParams;
    }

    /**
     * Applies a picker result at selectedPosition; the cascading branches move selectedPosition
     * down one row per step, so after a category change it ends two rows lower.
     */
    public void onEvent(RefreshZcglEvent event) {
        if (event.eventType == 5) {
            // 选择分类
            LeafEntity leaf = (LeafEntity) event.data;
            selectedStruc = leaf;
            // An unchanged choice stops here, which keeps the lower rows and skips the redraw.
            if (applySearchLeaf(leaf)) {
                return;
            }
            // 联动
            itemNameOptions.clear();
            // Steps to the item-name row, blanks it and requests the new category's names.
            selectedPosition++;
            applySearchLeaf(new LeafEntity(""));
            this.loadItemNameOptions();

            modelOptions.clear();
            // One more step to the model row, blanked because models depend on the item name.
            selectedPosition++;
            applySearchLeaf(new LeafEntity(""));
        } else if (event.eventType == 6) {
            LeafEntity leaf = (LeafEntity) event.data;
            selectedItemName = leaf;
            if (applySearchLeaf(leaf)) {
                return;
            }
            modelOptions.clear();
            selectedPosition++;
            applySearchLeaf(new LeafEntity(""));

            String mItemName = selectedItemName.getName();
            // Choosing 全部 leaves modelOptions empty, so tapping the model row shows the "choose an
            // item first" toast.
            if (!"全部".equals(mItemName)) {
                this.loadModelOptions();
            }
        } else if (event.eventType == 7 || event.eventType == 101 || event.eventType == 102) {
            LeafEntity leaf = (LeafEntity) event.data;
            if (applySearchLeaf(leaf)) {
                return;
            }
        } else if (event.eventType == 0) {
            // event.position indexes batchSnList; only the batch name is stored, and no unchanged
            // check stops the redraw.
            BatchSnEntity entity = batchSnList.get(event.position);
            LeafEntity leaf = new LeafEntity(entity.getBatch());
            applySearchLeaf(leaf);
        }

        // Reached by every branch except an unchanged choice; all rows are redrawn because a
        // cascade changes several of them.
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself, unlike setSearchEntities, so later changes to that list
     * reach the batch picker.
     */
    public void setBatchSnList(List<BatchSnEntity> list) {
        this.batchSnList = list;
    }

    /**
     * Receives the panel's rows when the confirm button is pressed.
     */
    public interface CollectParams {
        void collect(List<SearchEntity> entities);
    }

    public interface ResetParams {
        void reset();
    }
}
