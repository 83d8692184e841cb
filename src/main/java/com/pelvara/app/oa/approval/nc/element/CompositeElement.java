/*
 * Builds a group of child form controls from one options model and links their data to each other.
 * On construction, saved values are spread to the children by key. Each child is then created
 * through the form factory, and children with non-empty actions get a change listener that runs
 * those actions. An action either posts the children's values to a server path and passes on the
 * reply, or, with no path, takes values from the changed child's own data. Either way,
 * fireLinkageEvents posts LinkageEvents on the shared EventBus for the target children. It also
 * posts recalculation events when the formula key is reached. The view is built lazily from the
 * children in insertion order.
 */
package com.pelvara.app.oa.approval.nc.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.approval.base.BaseFormFactory;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.event.ChildFormSumEvent;
import com.pelvara.app.oa.approval.event.MathEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.app.oa.approval.nc.model.Actions;
import com.pelvara.app.oa.approval.nc.model.ExecutionAction;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.approval.util.DeathLoginUtil;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 组合控件
 */

public class CompositeElement implements IElement<Map<String, Object>> {
    private Context context;
    private ApprovalOptionsModel options;

    private View view;

    /**
     * Children in the sorted order of their options, keyed by options key; this order drives both
     * the layout and getData.
     */
    private Map<String, IElement> elements = new LinkedHashMap<>();
    /**
     * Holds only children whose actions are not empty; a key present here decides whether a change
     * listener is attached to that child.
     */
    private Map<String, Actions> actionsByKey = new LinkedHashMap<>();
    /**
     * Holds the execution actions of every child, recorded before the element is created, so a
     * child that fails to build still has an entry.
     */
    private Map<String, List<ExecutionAction>> executionActionsByKey = new LinkedHashMap<>();
    private boolean readOnly;
    //是否使用服务端提供的默认值
    private boolean useDefaultValues = true;

    /**
     * If the options mark properties as forbidden, the group is treated as editable whatever
     * readOnly says. Children are created right away, so construction may also post project events
     * and run the read-only control action.
     */
    public CompositeElement(Context context, ApprovalOptionsModel options, boolean readOnly) {
        this.context = context;
        this.options = options;
        this.readOnly = readOnly;
        if (options.propertiesForbidden()) {
            this.readOnly = false;
        }
        initChildren();
    }

    /**
     * For each target key, scans that child's execution actions whose name equals type. A setData
     * param posts the named field of data as a data event (last flag true), and a setValue param
     * posts it as a value event (flag false). Example: params {setValue: amount} and data {amount:
     * 5} post 5 to the target's label. A target with no entry in executionActionsByKey is skipped
     * entirely, including the formula check below.
     */
    private void fireLinkageEvents(String type, Map<String, Object> data, List<String> targets) {
        for (String key : targets) {
            if (!executionActionsByKey.containsKey(key)) {
                continue;
            }
            for (ExecutionAction executionAction : executionActionsByKey.get(key)) {
                if (type.equals(executionAction.getName())) {
                    Map<String, String> params = executionAction.getParams();
                    if (params.containsKey("setData")) {
                        Object value = data.get(params.get("setData"));
                        EventBus.getDefault().post(new LinkageEvent(type, elements.get(key).getLabel(), value, true));
                    }
                    if (params.containsKey("setValue")) {
                        // Value events from the group's own "control" action are dropped once
                        // saved values were loaded in initChildren; other action types always set
                        // values.
                        if (useDefaultValues || !"control".equals(type)) {
                            Object value = data.get(params.get("setValue"));
                            EventBus.getDefault().post(new LinkageEvent(type, elements.get(key).getLabel(), value, false));
                        }
                    }
                }
            }
            //主表或者子表的计算规则key
            if (key.equals(options.propertiesFormulaKey())) {
                // Reaching the formula key requests recalculation for this group's id. If the
                // group is summed into the main form, its position is also posted so the sum is
                // redone.
                EventBus.getDefault().post(MathEvent.buildCalculate(options.getId()));
                //子表汇总某字段到主表
                if (options.propertiesInformula()) {
                    EventBus.getDefault().post(new ChildFormSumEvent(options.propertiesPosition()));
                }
            }
        }
    }

    /**
     * 构建请求参数
     *
     * @param key    控件key
     * @param params 映射参数
     * @return 请求参数
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> buildRequestParams(String key, List<Object> params) {
        Map<String, Object> requestParams = new HashMap<>();
        if (null == params || params.isEmpty()) {
            return requestParams;
        }
        for (Object param : params) {
            if (param instanceof String) {
                requestParams.put("id", Account.getInstance().getUserId());
                requestParams.put("tenantId", options.propertiesTenantId());
                break;
            } else if (param instanceof Map) {
                Map<String, String> itemParams = (Map<String, String>) param;
                String outName = "";
                if (itemParams.containsKey("name")) {
                    outName = itemParams.get("name");
                } else if (itemParams.containsKey("outName")) {
                    outName = itemParams.get("outName");
                }
                if (itemParams.containsKey("value")) {
                    // Strings, longs and integers are sent under outName, numbers as strings. A
                    // map is copied field by field through the %-separated names. From a list only
                    // the first item is used, and an empty list adds nothing.
                    Object data = elements.get(key).getData();
                    String inName = itemParams.get("value");
                    if (data instanceof String) {
                        requestParams.put(outName, data);
                    } else if (data instanceof Long) {
                        requestParams.put(outName, String.valueOf(data));
                    } else if (data instanceof Integer) {
                        requestParams.put(outName, String.valueOf(data));
                    } else if (data instanceof Map) {
                        mapTokenizedValues(requestParams, (Map<String, Object>) data, outName, inName);
                    } else if (data instanceof List) {
                        List _data = (List) data;
                        if (_data.isEmpty()) {
                            continue;
                        }
                        Object object = _data.get(0);
                        if (object instanceof String) {
                            requestParams.put(outName, object);
                        } else if (object instanceof Map) {
                            mapTokenizedValues(requestParams, (Map<String, Object>) object, outName, inName);
                        }
                    }
                } else if (itemParams.containsKey("key")) {
                    String inNames = itemParams.get("key");
                    // Snapshot of every child's data, so inNames can name sibling keys: outName
                    // "a%b" with key "x%y" sends child x's data as a and child y's as b.
                    Map<String, Object> allData = new HashMap<>();
                    for (Map.Entry<String, IElement> entry : elements.entrySet()) {
                        allData.put(entry.getKey(), entry.getValue().getData());
                    }
                    mapTokenizedValues(requestParams, allData, outName, inNames);
                }
            }
        }
        return requestParams;
    }

    /**
     * Copies the string-keyed saved values out of the options value. Each child, in
     * DataPreprocessUtil's sort order, then gets its saved value and read-only handling, has its
     * actions recorded, is created, and gets a listener if it has actions. Project ids are
     * announced only after every child exists, and a read-only group finally runs its own actions.
     */
    @SuppressWarnings("unchecked")
    private void initChildren() {
        Map<String, Object> _options = new HashMap<>();
        if (options.getValue() instanceof Map) {
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) options.getValue()).entrySet()) {
                Object key = entry.getKey();
                if (key instanceof String) {
                    _options.put((String) key, entry.getValue());
                }
            }
            // Any saved map, even an empty one, turns server default values off for the "control"
            // action.
            useDefaultValues = false;
        }
        List<ApprovalOptionsModel> children = options.propertiesChildren();
        //noinspection ConstantConditions
        if (CollectionUtils.isEmpty(children)) {
            return;
        }
        DataPreprocessUtil.sortOptions(children);
        for (ApprovalOptionsModel childOptions : children) {
            // A child without a saved entry gets null as its value.
            childOptions.setValue(_options.get(childOptions.getKey()));
            //只读状态下管理是否需要对控件进行屏蔽
            if (readOnly) {
                // A read-only group forces each child read-only before the child's forbidden flag
                // is copied from its read-only flag.
                if (this.options.propertiesReadOnly()) {
                    childOptions.setReadonly(true);
                }
                childOptions.setPropertiesForbidden(childOptions.propertiesReadOnly());
            }
            Actions actions = childOptions.propertiesActions();
            if (!isActionsEmpty(actions)) {
                actionsByKey.put(childOptions.getKey(), actions);
            }
            executionActionsByKey.put(childOptions.getKey(), childOptions.propertiesExecutionActions());
            IElement element = BaseFormFactory.createElement(context, childOptions, readOnly);
            //跳过未能创建的控件
            if (element == null) {
                continue;
            }
            if (actionsByKey.containsKey(childOptions.getKey())) {
                // The listener gets the changed child's key and runs that child's actions. The key
                // then becomes the action type, so targets react through execution actions named
                // after the source child.
                element.setOnDataChangedListener(new OnDataChangedListener() {
                    @Override
                    public void onDataChanged(String key) {
                        executeActions(key, actionsByKey.get(key));
                    }
                });
            }
            elements.put(childOptions.getKey(), element);
        }
        //把项目id通知给其他控件
        for (Map.Entry<String, Object> entry : _options.entrySet()) {
            String key = entry.getKey();
            // Expects the saved value of a key ending in "project" to be a list of maps and sends
            // the first item's id; an empty or null list sends nothing. This is posted only after
            // every child exists.
            if (key.endsWith("project") && !CollectionUtils.isEmpty((ArrayList) entry.getValue())) {
                OnSimpleIdNameEvent event = new OnSimpleIdNameEvent("onlyProjectId",
                        (String) ((LinkedTreeMap) ((ArrayList) entry.getValue()).get(0)).get("id"), "");
                EventBus.getDefault().post(event);
            }
        }
        // Runs once, after all children exist. It uses type "control", so only targets whose
        // execution actions are named "control" receive values.
        Actions actions = options.propertiesActions();
        if (readOnly && !TextUtils.isEmpty(actions.getLabel())) {
            executeActions("control", actions);
        }
    }

    /**
     * Stacks the child views vertically in the children's insertion order.
     */
    private void buildView() {
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        //noinspection unchecked
        for (IElement element : elements.values()) {
            contentView.addView(element.getView());
        }
        this.view = contentView;
    }

    /**
     * Empty only when label, tag, options and keys are all empty; such children get no change
     * listener.
     */
    private boolean isActionsEmpty(Actions actions) {
        return TextUtils.isEmpty(actions.getLabel()) &&
                TextUtils.isEmpty(actions.getTag()) &&
                actions.getOptions().isEmpty() &&
                actions.getKeys().isEmpty();
    }

    /**
     * Splits both name lists on % and pairs them by position, output to input. If the counts
     * differ, nothing is added. Only input names present in source are copied. Example: outNames
     * "deptId%deptName", inNames "id%name" and source {id: 7} add deptId=7 only. StringTokenizer
     * skips empty tokens, so "a%%b" counts as two.
     */
    private void mapTokenizedValues(Map<String, Object> target, Map source, String outNames, String inNames) {
        Map<String, String> needParams = new HashMap<>();
        StringTokenizer tokenizer1 = new StringTokenizer(outNames, "%");
        StringTokenizer tokenizer2 = new StringTokenizer(inNames, "%");
        if (tokenizer1.countTokens() != tokenizer2.countTokens()) {
            return;
        }
        while (tokenizer1.hasMoreElements()) {
            needParams.put(tokenizer1.nextToken(), tokenizer2.nextToken());
        }
        for (Map.Entry<String, String> entry : needParams.entrySet()) {
            if (source.containsKey(entry.getValue())) {
                target.put(entry.getKey(), source.get(entry.getValue()));
            }
        }
    }

    /**
     * Picks the request path from tag, else "access/func/" plus label. With a path, it posts the
     * built params as JSON, and linkage events fire later from the asynchronous reply. Without a
     * path, values are taken locally from the changed child's data.
     */
    private void executeActions(final String key, final Actions actions) {
        String actionPath;
        if (!TextUtils.isEmpty(actions.getTag())) {
            actionPath = actions.getTag();
        } else if (!TextUtils.isEmpty(actions.getLabel())) {
            actionPath = String.format("access/func/%s", actions.getLabel());
        } else {
            actionPath = "";
        }
        if (!"".equals(actionPath)) {
            Map<String, Object> requestParams = buildRequestParams(key, actions.getOptions());
            JSONObject object = new JSONObject();
            for (Map.Entry<String, Object> entry : requestParams.entrySet()) {
                Object value = entry.getValue();
                //相关资产
                if (value == null) {
                    if (options.propertiesAssetControl()) {
                        value = new ArrayList<>();
                    } else {
                        return;
                    }
                }
                // Lists go out as JSON arrays, and map items contribute only their id.
                if (value instanceof List) {
                    JSONArray array = new JSONArray();
                    for (Object item : (List) value) {
                        if (item instanceof Map) {
                            JsonHelp.append(array, ((Map) item).get("id"));
                        } else {
                            JsonHelp.append(array, item);
                        }
                    }
                    JsonHelp.put(object, entry.getKey(), array);
                } else {
                    JsonHelp.put(object, entry.getKey(), entry.getValue());
                }
            }
            PostRequest request = PelvaraRestClient.post(actionPath);
            request.tag(context);
            request.body(object.toString());
            request.execute(new WbgResponseCallback<WbgResponse<Map<String, Object>>>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(WbgResponse<Map<String, Object>> response) {
                    super.onSuccess(response);
                    if (response != null && response.data != null) {
                        // Status "0" means success. Otherwise a message, if present, is shown as a
                        // long toast and no linkage events fire.
                        if ("0".equals(response.data.get("status"))) {
                            Map<String, Object> responseData;
                            // A "data" field that is missing or not a map falls back to an empty
                            // map, so the targets still get events, with null values.
                            try {
                                responseData = (Map<String, Object>) response.data.get("data");
                            } catch (ClassCastException e) {
                                responseData = new HashMap<>();
                            }
                            if (responseData == null) {
                                responseData = new HashMap<>();
                            }
                            fireLinkageEvents(key, responseData, actions.getKeys());
                        } else if (response.data.containsKey("message")) {
                            String message = (String) response.data.get("message");
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else if (!"".equals(key)) {
            Map<String, Object> data = new HashMap<>();
            for (String _key : actions.getKeys()) {
                if (!executionActionsByKey.containsKey(_key)) {
                    continue;
                }
                // Only the first execution action of each target whose name matches key is used.
                // For list data, the setValue and setData fields are copied from the first item,
                // read as a map; string data is stored under setValue. Example: [{id: 3, name:
                // "A"}] with setValue "id" gives {id: 3}.
                for (ExecutionAction action : executionActionsByKey.get(_key)) {
                    if (key.equals(action.getName())) {
                        Map<String, String> params = action.getParams();
                        Object _data = elements.get(key).getData();
                        if (_data instanceof List) {
                            List list = (List) _data;
                            if (list.size() != 0) {
                                //noinspection unchecked
                                for (Map.Entry<String, Object> entry : ((Map<String, Object>) list.get(0)).entrySet()) {
                                    if (params.containsKey("setValue") && params.get("setValue").equals(entry.getKey())) {
                                        data.put(params.get("setValue"), entry.getValue());
                                    }
                                    if (params.containsKey("setData") && params.get("setData").equals(entry.getKey())) {
                                        data.put(params.get("setData"), entry.getValue());
                                    }
                                }
                                break;
                            }
                        }
                        if (_data instanceof String) {
                            data.put(params.get("setValue"), _data);
                        }
                        break;
                    }
                }
            }
            // One map collects values for all targets, so fields gathered for one target are also
            // visible to the next.
            fireLinkageEvents(key, data, actions.getKeys());
        }
    }

    @Override
    public View getView() {
        // Built on the first call and cached.
        if (view == null) {
            buildView();
        }
        return view;
    }

    @Override
    public ApprovalOptionsModel getOptionsModel() {
        return options;
    }

    /**
     * Fails at the first invalid child. With asset control on, the children's data keyed by
     * options key is also passed to checkStockQuantity, and any exception from that check counts
     * as valid.
     */
    @Override
    public boolean isValid() {
        //noinspection unchecked
        for (IElement element : elements.values()) {
            if (!element.isValid()) {
                return false;
            }
        }
        if (options.propertiesAssetControl()) {
            Map<String, Object> data = new HashMap<>();
            for (Map.Entry<String, IElement> entry : elements.entrySet()) {
                data.put(entry.getKey(), entry.getValue().getData());
            }
            try {
                return DeathLoginUtil.checkStockQuantity(data);
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }

    @Override
    public void onDetachedFromWindow() {

    }

    /**
     * Outside listeners are not stored; the group reacts only to its children through the
     * listeners set in initChildren.
     */
    @Override
    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {

    }

    @Override
    public String getLabel() {
        // Falls back to toString when the id is empty, so linkage events still carry a label for
        // this group.
        return TextUtils.isEmpty(options.getId()) ? this.toString() : options.getId();
    }

    @Override
    public Map<String, Object> getData() {
        // LinkedHashMap keeps the children's order. Entries use each child's own getKey, which can
        // differ from the options key used in elements; for example, an ExternalDataElement
        // prefers its id.
        Map<String, Object> data = new LinkedHashMap<>();
        //noinspection unchecked
        for (IElement element : elements.values()) {
            data.put(element.getKey(), element.getData());
        }
        return data;
    }

    @Override
    public String getKey() {
        // Uses the id rather than the options key, and an empty string when the id is null.
        return options.getId() != null ? options.getId() : "";
    }

    @Override
    public String getType() {
        // The same "control" type names the group's own read-only action in initChildren.
        return "control";
    }

    @Override
    public boolean isEmpty() {
        // True when no child could be created.
        return elements == null || elements.size() == 0;
    }
}
