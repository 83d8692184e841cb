/*
 * Shows the number of a linked approval in a text view and writes fields from that approval into
 * other form elements. The element registers on the EventBus in init and unregisters in
 * onDetachedFromWindow, so those two calls must stay paired. When the element is editable, tapping
 * it opens the selection activity, and the result comes back as an NcAssociateEvent. onEvent
 * stores the chosen item's id, type, number and title. When backfileType is 3, it then fetches
 * that approval's detail and keeps its balance. It picks a subform row, asking the user only when
 * there are several, and fireLinkageEvents posts one LinkageEvent per configured open position.
 */
package com.pelvara.app.oa.approval.nc.element;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalAssociateSelectActivity;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.app.oa.approval.nc.event.NcAssociateEvent;
import com.pelvara.app.oa.approval.view.ConstraintHeightListView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 审批：关联
 */
public class AssociateElement extends BaseElement<Map<String, String>, TextView> {

    /**
     * Holds the current selection, which is replaced on each accepted NcAssociateEvent and handed
     * to the selection activity as its preselection. Cancelling the period dialog clears it.
     */
    private List<ApprovalListItem> selectedItems = new ArrayList<>();
    private List<String> relationTypes;
    /**
     * Only two values are tested here. A value of 2 means backfill-only: no picker, no arrow, and
     * events from relationPositions are also accepted. A value of 3 enables loading the linked
     * approval's detail.
     */
    private int backfileType;
    /**
     * Event titles that this element also accepts in onEvent, but only when backfileType is 2.
     */
    private List<String> relationPositions;
    private boolean backfillOnly;

    /**
     * Filled from the detail response before linkage runs. It is exposed to the open keys under
     * the name "balance".
     */
    private String balance;

    public AssociateElement(Context context,
                            ApprovalOptionsModel options,
                            boolean editable) {
        super(context, options, editable);

        relationTypes = options.propertiesRelationType();
        backfileType = options.propertiesBackfileType();
        relationPositions = options.propertiesRelationPosition();
        backfillOnly = (backfileType == 2);
    }

    /* 存在多个时间段时弹框选择要关联的时间段，否则直接使用第一个 */
    private void showPeriodChooser(final ApprovalOptionsModel categoryItem) {
        // Works on the first child of type "subform" only. The dialog appears only when relation
        // sub keys or control pairs are configured and that subform has more than two rows.
        // Otherwise row 1 is used directly. With exactly two rows, row 1 is the only candidate, so
        // no choice is needed.
        if (categoryItem == null) {
            return;
        }
        List<ApprovalOptionsModel> children = categoryItem.getChildren();
        if (children == null || children.isEmpty()) {
            return;
        }

        ApprovalOptionsModel subForm = null;
        for (ApprovalOptionsModel child : children) {
            if ("subform".equals(child.getType())) {
                subForm = child;
                break;
            }
        }
        if ((options.propertiesRelationEleOpenSubKey().size() > 0
                || options.propertiesRelationControlEle().size() > 0)
                && subForm != null && subForm.getChildren().size() > 2) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title("提示");
            builder.customView(R.layout.dialog_vacate_period_duplicate, false);
            // The single button dismisses the dialog and empties selectedItems, so no linkage
            // events are fired. Because touches outside are disabled, the user must either pick a
            // row or press this button.
            builder.positiveText("取消");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    selectedItems.clear();
                }
            });
            final MaterialDialog dialog = builder.build();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // The custom view is read only after show(). If it is null, the dialog stays open with
            // no list.
            View customView = dialog.getCustomView();
            if (customView == null) {
                return;
            }

            ListView mItems = (ConstraintHeightListView) customView.findViewById(R.id.title_list);
            TextView title = customView.findViewById(R.id.title);
            title.setText("请选择要关联的时间段");
            customView.findViewById(R.id.content).setVisibility(View.GONE);

            // 第一项不展示
            List<ApprovalOptionsModel> periods = new ArrayList<>();
            if (subForm.getChildren() != null) {
                periods = subForm.getChildren();
            }
            // Row 0 is left out of the list, so list position p is subform row p+1, which is why
            // the click handler adds one. With four rows, the list shows rows 1 to 3, and tapping
            // the first entry passes index 1.
            mItems.setAdapter(new MyAdapter(context, periods.subList(1, periods.size())));
            mItems.setDivider(null);
            // 点击事件，选项
            mItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 对应相应的明细表子表
                    fireLinkageEvents(categoryItem, position + 1);
                    dialog.dismiss();
                }
            });
        } else {
            fireLinkageEvents(categoryItem, 1);
        }
    }

    /* 将关联审批中的字段值通过联动事件回填到对应位置 */
    private void fireLinkageEvents(ApprovalOptionsModel childItem, int subFormIndex) {
        // 重新设置一次当前数据
        setDataAndNotify(data, false);

        // Each open position i is resolved against three lists placed end to end: openKeys first,
        // then the control pairs, then subOpenKeys. Example with 2 open keys, 1 pair and 4
        // positions: i=0 and i=1 read datas, i=2 reads controlDatas[pair.first][pair.second], and
        // i=3 reads subOpenKeys[0] from subDatas.
        List<String> openPositions = options.propertiesRelationOpenPosition();
        List<String> openKeys = options.propertiesRelationEleOpenKey();
        List<Pair<String, String>> allMap = options.propertiesRelationControlEle();
        List<String> subOpenKeys = options.propertiesRelationEleOpenSubKey();
        // The configuration lists are read before this check. An empty category returns without
        // posting anything.
        if (childItem == null || childItem.getChildren() == null || childItem.getChildren().isEmpty()) {
            return;
        }
        List<ApprovalOptionsModel> items = childItem.getChildren();

        Map<String, Object> datas = new HashMap<>();
        Map<String, Object> subDatas = new HashMap<>();
        Map<String, Map<String, String>> controlDatas = new HashMap<>();

        // This entry is inserted first, so a plain child whose key is "balance" overwrites it.
        datas.put("balance", balance);
        for (ApprovalOptionsModel item : items) {
            if ("subform".equals(item.getType())) {
                // 子表单
                List<ApprovalOptionsModel> subForms = item.getChildren();
                // At least two rows are required. subFormIndex comes from showPeriodChooser and is
                // 1 unless the user picked another row, so row 0 never feeds linkage.
                if (subForms.size() >= 2) {
                    List<ApprovalOptionsModel> subFormChildren = subForms.get(subFormIndex).getChildren();
                    for (ApprovalOptionsModel subFormChild : subFormChildren) {
                        if ("control".equals(subFormChild.getType())) {
                            Object childValue = subFormChild.getValue();
                            // Only map values are kept, and only their String-keyed entries are
                            // copied into the new map. A control with a non-map value contributes
                            // nothing, and a later control with the same key replaces an earlier
                            // one.
                            if (childValue instanceof Map) {
                                Map tmpMap = new HashMap();
                                for (Object o : ((Map) childValue).entrySet()) {
                                    Map.Entry entry = (Map.Entry) o;
                                    if ((entry.getKey() instanceof String)) {
                                        tmpMap.put((String) entry.getKey(), entry.getValue());
                                    }
                                }
                                controlDatas.put(subFormChild.getKey(), tmpMap);
                            }
                        } else {
                            // Non-control cells of the chosen row are stored by key. If keys
                            // repeat, the last one wins.
                            subDatas.put(subFormChild.getKey(), subFormChild.getValue());
                        }
                    }
                }
            } else if ("control".equals(item.getType())) {
                Object childValue = item.getValue();
                if (childValue instanceof Map) {
                    Map tmpMap = new HashMap();
                    for (Object o : ((Map) childValue).entrySet()) {
                        Map.Entry entry = (Map.Entry) o;
                        if ((entry.getKey() instanceof String)) {
                            tmpMap.put((String) entry.getKey(), entry.getValue());
                        }
                    }
                    controlDatas.put(item.getKey(), tmpMap);
                }
            } else {
                datas.put(item.getKey(), item.getValue());
            }
        }

        for (int i = 0; i < openPositions.size(); i++) {
            Object value;
            String openPosition = openPositions.get(i);
            if (i < openKeys.size()) {
                value = datas.get(openKeys.get(i));
            } else if (i < openKeys.size() + allMap.size()) {
                Pair<String, String> pair = allMap.get(i - openKeys.size());
                // The value stays "" when no control map exists for pair.first, because that
                // lookup throws and the exception is swallowed. If the map exists but lacks
                // pair.second, the value is null instead.
                value = "";
                try {
                    value = controlDatas.get(pair.first).get(pair.second);
                } catch (NullPointerException e) {

                }
            } else {
                value = subDatas.get(subOpenKeys.get(i - openKeys.size() - allMap.size()));
            }
            // Each event carries this element's key and one target position. When a key was not
            // found, the value posted is null.
            LinkageEvent openPositionEvent = new LinkageEvent(this.options.getKey(), "linkage_key_from_position", value, false);
            openPositionEvent.setTargetPosition(openPosition);
            EventBus.getDefault().post(openPositionEvent);
        }
    }

    /*
    加载审批详情
     */
    private void loadApprovalDetail(String id, String type) {
        // Runs only in mode 3 with both id and type present. The request path is type and id
        // joined by a slash, so type "leave" and id "42" give "leave/42".
        if (backfileType != 3 || TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) {
            return;
        }

        // The progress dialog shown here is dismissed in onFinish. The same BaseActivity check is
        // used in both places, so the dialog is hidden whenever it was shown.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog();
        }

        BaseRequest request = PelvaraRestClient.get(String.format("%s/%s", type, id));
        // The request is tagged with this element, so requests can be identified per element.
        request.tag(this);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {
            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);
                App.showToast(msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (AssociateElement.this.context instanceof BaseActivity) {
                    ((BaseActivity) AssociateElement.this.context).dismissDialog();
                }
            }

            @Override
            public void onSuccess(WbgResponse<ApprovalDetailModel> data) {
                super.onSuccess(data);
                if (data == null || data.data == null) {
                    return;
                }

                ApprovalDetailModel detailModel = data.data;
                ArrayList<ApprovalOptionsModel> categories = detailModel.categories;
                if (categories == null || categories.isEmpty()) {
                    return;
                }

                // Stored before the chooser runs, because fireLinkageEvents reads balance when
                // building its value map.
                AssociateElement.this.balance = detailModel.balance + "";

                // Only the first category is used for backfilling.
                showPeriodChooser(detailModel.categories.get(0));
            }
        });
    }

    @Override
    protected TextView createContentView(Context context, LayoutInflater inflater) {
        return createTextView(context);
    }

    @Override
    protected void bindContent(TextView contentView, @Nullable Map<String, String> data) {
        // Only the "number" entry is displayed. A missing map or a missing key shows empty text.
        if (data == null || !data.containsKey("number")) {
            contentView.setText("");
            return;
        }
        contentView.setText(data.get("number"));
    }

    @Override
    protected void bindPlaceholder(TextView contentView, String hint) {
        contentView.setHint(hint);
    }

    @Override
    public boolean isEmpty() {
        // An empty map counts as empty, which is what onEvent stores when a selection is cleared.
        return data == null || data.isEmpty();
    }

    @Override
    protected IChangeDataListener<Map<String, String>> createChangeListener() {
        return new IChangeDataListener<Map<String, String>>() {
            @Override
            public void onDataChanged(Map<String, String> data) {
                // Opens the selection activity unless the element is backfill-only. It passes
                // options.getId(), the same id that onEvent compares against an event's title.
                if (!backfillOnly) {
                    ApprovalAssociateSelectActivity.runActivity(context,
                                                                true,
                                                                options.getId(),
                                                                relationTypes,
                                                                selectedItems);
                }
            }
        };
    }

    @Override
    protected void bindOptions(ApprovalOptionsModel options) {
        if (options == null) {
            return;
        }

        // Copies only entries where both key and value are Strings. For example, a map of "id"→"7"
        // and "count"→3 becomes just "id"→"7".
        if (options.getValue() != null && options.getValue() instanceof Map) {
            Map map = (Map) options.getValue();

            Map<String, String> data = new HashMap<>();
            for (Object o : map.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if ((entry.getKey() instanceof String) && (entry.getValue() instanceof String)) {
                    data.put((String) entry.getKey(), (String) entry.getValue());
                }
            }
            setDataAndNotify(data, false);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        // When the element is read-only and not backfill-only, tapping it opens the linked
        // approval's detail screen. Both "id" and "type" must be present, otherwise the tap does
        // nothing.
        if (!editable && !backfillOnly) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data == null || !data.containsKey("id") || !data.containsKey("type")) {
                        return;
                    }
                    ApprovalDetailActivity.navApprovalDetailActivity(context, data.get("id"), data.get("type"));
                }
            });
        }
    }

    @Override
    public void init() {
        // Once registered, the EventBus delivers NcAssociateEvent to onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(NcAssociateEvent event) {
        // The event is accepted when its title equals this element's id, or when backfileType is 2
        // and the title is one of relationPositions. Events with no items are always ignored.
        if (event.getItems() == null
                || (!event.getTitle().equals(options.getId())
                && !(relationPositions.contains(event.getTitle()) && backfileType == 2))) {
            return;
        }
        // The selection is replaced before any branch runs, so even a cleared event leaves
        // selectedItems matching the event's items.
        selectedItems.clear();
        selectedItems.addAll(event.getItems());

        Map<String, String> value = new HashMap<>();

        String id = "";
        // There are three outcomes. A clean event with items stores the first item's fields and
        // loads its detail. A dirty event with extras stores only the number taken from "billno".
        // Every other case, including a dirty event with empty extras, clears the data and sends
        // null to each open position so that previously backfilled fields are emptied.
        if (!event.isDirty() && !event.getItems().isEmpty()) {
            ApprovalListItem item = (ApprovalListItem) event.getItems().get(0);
            id = item.id;

            value.put("id", item.id);
            value.put("type", item.type);
            value.put("number", item.number);
            value.put("title", item.title);

            setDataAndNotify(value, false);

            loadApprovalDetail(id, item.type);
        } else if (event.isDirty() && !event.getExtras().isEmpty()) {
            value.put("number", (String) event.getExtras().get("billno"));
            setDataAndNotify(value, false);
        } else {
            setDataAndNotify(value, false);

            List<String> openPositions = this.options.propertiesRelationOpenPosition();
            for (int i = 0; i < openPositions.size(); i++) {
                LinkageEvent openPositionEvent = new LinkageEvent(this.options.getKey(), "linkage_key_from_position", null, false);
                openPositionEvent.setTargetPosition(openPositions.get(i));
                EventBus.getDefault().post(openPositionEvent);
            }
        }
    }

    @Override
    protected boolean shouldShowArrow() {
        // The arrow is hidden exactly when the change listener would not open the picker.
        return !backfillOnly;
    }

    /**
     * Lists subform rows in the period dialog. Each row is labelled with the time range from its
     * first child of type "control".
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ApprovalOptionsModel> items;

        MyAdapter(Context context, List<ApprovalOptionsModel> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, which the click handler converts back to subform rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (items == null) {
                return null;
            }
            ViewHolder holder;
            // A view holder is created once per inflated view and reused through the view's tag.
            // titleView is looked up again on every bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_period_duplicate, parent, false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // title
            holder.titleView = convertView.findViewById(R.id.form_title);

            ApprovalOptionsModel control = null;
            for (ApprovalOptionsModel options : items.get(position).getChildren()) {
                if ("control".equals(options.getType())) {
                    control = options;
                    break;
                }
            }

            // A row with no control child is returned without setting its title.
            if (control == null) {
                return convertView;
            }

            // Both time fields must be numeric strings inside a map. They are formatted with the
            // same pattern and joined by a hyphen. A cast, parse or null failure leaves the title
            // unchanged.
            try {
                Map value = (Map) control.getValue();
                long startTime = Long.parseLong((String) value.get("overtimebegintime"));
                long endTime = Long.parseLong((String) value.get("overtimeendtime"));
                String result = DateUtils.formatTime(startTime, "MM-dd HH:mm") + "-" + DateUtils.formatTime(endTime, "MM-dd HH:mm");
                holder.titleView.setText(result);
            } catch (ClassCastException | NumberFormatException | NullPointerException e) {
                // 不做处理，不展示
            }

            return convertView;
        }

        private class ViewHolder {
            TextView titleView;
        }
    }
}
