/*
 * Shows a cascading, multi-level choice in an approval form as multi-line text and lets the user
 * pick it through a CascadeDialog. A change request goes to createChangeListener, which builds the
 * dialog once, registers this element as both its fetcher and its select listener, and shows it
 * with the activity's fragment manager. The dialog calls fetchElement for each level's children
 * and fetchSelected for the lists behind an existing choice. Both methods call the REST client and
 * turn the returned option models into CascadeData nodes. onSelect stores the chosen chain, and
 * bindOptions loads a saved value by serializing it to JSON and parsing it back.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.CascadeList;
import com.pelvara.app.oa.approval.view.cascade.CascadeData;
import com.pelvara.app.oa.approval.view.cascade.CascadeDialog;
import com.pelvara.app.oa.approval.view.cascade.CascadeSelectListener;
import com.pelvara.app.oa.approval.view.cascade.ICascadeFetcher;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CascadeElement extends BaseElement<CascadeData,TextView> implements CascadeSelectListener , ICascadeFetcher{
    /**
     * Set only when the context is a BaseActivity; otherwise it stays null and is passed that way
     * to the dialog's show call.
     */
    private FragmentManager fragmentManager;
    /**
     * Built on the first change request and reused after that, so later opens only refresh its
     * selected data.
     */
    private CascadeDialog cascadeDialog;
    private static final String TAG = CascadeElement.class.getSimpleName();

    public CascadeElement(Context context, ApprovalOptionsModel options, boolean editable) {
        super(context, options, editable);
        if (context instanceof BaseActivity) {
            fragmentManager = ((BaseActivity) context).getSupportFragmentManager();
        }
    }

    /**
     * Deep copy of a node and its whole subtree, so callers of getData can't change the stored
     * value. A null source gives an empty node, not null.
     */
    private CascadeData copyData(CascadeData source) {
        CascadeData target = new CascadeData();
        if (source != null) {
            target.id = source.id;
            target.name = source.name;
            List<CascadeData> targetList = new ArrayList<>();
            for (CascadeData sourceSub : source.children) {
                targetList.add(copyData(sourceSub));
            }
            target.children = targetList;
        }
        return target;
    }

    /**
     * Appends the ids of the chain starting at data and follows only the first child at each
     * level. For example, A with children [B, C] and B with child D gives A, B, D.
     */
    private void collectIds(JSONArray array, CascadeData data) {
        if (array == null) {
            return;
        }
        if (data == null) {
            return;
        }
        JsonHelp.append(array, data.id);
        if (data.children != null && !data.children.isEmpty()) {
            collectIds(array, data.children.get(0));
        }
    }

    /**
     * Turns option models into childless nodes that carry an id and a display name. Null entries
     * are skipped, a null list gives an empty list, and the name stays unset when the display name
     * is empty.
     */
    private List<CascadeData> toCascadeDataList(List<ApprovalOptionsModel> historyList) {
        List<CascadeData> cascadeDataList = new ArrayList<>();
        if (historyList == null) {
            return cascadeDataList;
        }
        for (ApprovalOptionsModel model : historyList) {
            if (model == null) {
                continue;
            }
            CascadeData cascadeData = new CascadeData();
            cascadeData.id = model.getId();
            if (!TextUtils.isEmpty(model.propertiesDisplayName())) {
                cascadeData.name = model.propertiesDisplayName();
            }
            cascadeDataList.add(cascadeData);
        }
        return cascadeDataList;
    }

    @Override
    protected TextView createContentView(Context context, LayoutInflater inflater) {
        // Multi-line, so a long chain of level names can wrap.
        TextView tv = createTextView(context);
        tv.setSingleLine(false);
        return tv;
    }

    @Override
    public CascadeData getData() {
        // Never null: with nothing chosen this is an empty node, so emptiness has to be checked
        // with isEmpty.
        return copyData(this.data);
    }

    @Override
    protected void bindContent(TextView view, CascadeData value) {
        if (value != null) {
            view.setText(value.getTextString());
        }else {
            view.setText("");
        }
    }

    @Override
    protected void bindPlaceholder(TextView view, String placeholder) {
        view.setText(placeholder);
    }

    @Override
    public void fetchElement(CascadeData element, final int position, final int level, final ICascadeFetcherCallback fetcherCallback) {
        final String optionId = options.getId();
        // The option id is cut at its first hyphen, so "12-3" becomes "12".
        String id = optionId.contains("-") ? optionId.substring(0, optionId.indexOf("-")) : optionId;
        // Level 0 asks for the roots under that id with the option's own type; deeper levels ask
        // for the children of the tapped element with type cascadeElement.
        String url =  "options/cascadeChildren/" + (level == 0 ? id : element.id) + "?elementType="  + (level == 0 ? options.type : "cascadeElement");
        PelvaraRestClient.get(url).execute(new WbgResponseCallback<WbgResponse<CascadeList>>() {
            @Override
            public void onError(String errcode, String errmsg) {
                super.onError(errcode, errmsg);
                if (fetcherCallback != null) {
                    // Failure is reported with a null list and -1 for position and level, which
                    // sets it apart from an empty success.
                    fetcherCallback.onFetched(null, -1, -1, null);
                }
            }

            @Override
            public void onSuccess(WbgResponse<CascadeList> response) {
                if (response == null || response.data == null) {
                    if (fetcherCallback != null) {
                        // A response without data counts as success with no children, and the
                        // requested position and level are kept.
                        fetcherCallback.onFetched(new ArrayList<CascadeData>(), position, level, null);
                    }
                    return;
                }
                List<CascadeData> cascadeDataList = toCascadeDataList(response.data.data);
                if (fetcherCallback != null) {
                    fetcherCallback.onFetched(cascadeDataList, position, level, null);
                }
            }
        });
    }

    @Override
    public void fetchSelected(CascadeData selected, final ICascadeFetchSelectedCallback fetchSelectedCallback) {
        // When a callback is given, a missing options or a missing selection ends here with a null
        // result.
        if (options == null && fetchSelectedCallback != null) {
            fetchSelectedCallback.onFetchedSelected(null);
            return;
        }
        if (selected == null && fetchSelectedCallback != null) {
            fetchSelectedCallback.onFetchedSelected(null);
            return;
        }
        // ids starts with the option id and then takes the selection's chain. The loop copies
        // every entry but the last, so option O with chain A, B, D sends O, A, B.
        JSONArray idsTmp = new JSONArray();
        JSONArray ids = new JSONArray();
        if (options != null) {
            JsonHelp.append(ids, options.getId());
        }
        collectIds(ids, selected);
        try {
            for (int i = 0; i < ids.length() - 1; i++) {
                JsonHelp.append(idsTmp, ids.get(i));
            }
        } catch (JSONException exception) {
            PelvaraLog.error(TAG, exception.getMessage());
        }
        ids = idsTmp;
        JSONObject object = new JSONObject();
        JsonHelp.put(object, "elements", ids);
        String url =  "options/reeditCascade";
        BaseRequest request = PelvaraRestClient.post(url);
        request.tag(context);
        // The cast is needed to set a JSON body, which only PostRequest offers here.
        PostRequest postRequest = (PostRequest) request;
        postRequest.body(object.toString());
        postRequest.execute(new WbgResponseCallback<WbgResponse<Map<String, List<ApprovalOptionsModel>>>>() {
            @Override
            public void onError(String errcode, String errmsg) {
                super.onError(errcode, errmsg);
                if (fetchSelectedCallback != null) {
                    fetchSelectedCallback.onFetchedSelected(null);
                }
            }

            @Override
            public void onSuccess(WbgResponse<Map<String, List<ApprovalOptionsModel>>> response) {
                super.onSuccess(response);
                // A response without data gets a null map. Each key's option list is converted to
                // cascade nodes.
                if (response != null && response.data != null && fetchSelectedCallback != null) {
                    Map<String, List<CascadeData>> data = new HashMap<>();
                    Set<String> keys = response.data.keySet();
                    for (String key : keys) {
                        List<ApprovalOptionsModel> historyList = response.data.get(key);
                        List<CascadeData> cascadeDataList = toCascadeDataList(historyList);
                        data.put(key, cascadeDataList);
                    }
                    fetchSelectedCallback.onFetchedSelected(data);
                } else if (fetchSelectedCallback != null) {
                    fetchSelectedCallback.onFetchedSelected(null);
                }
            }
        });
    }

    @Override
    public boolean isEmpty() {
        // Only a null value counts as empty.
        return data == null;
    }

    @Override
    protected IChangeDataListener<CascadeData> createChangeListener() {
        return new IChangeDataListener<CascadeData>() {
            @Override
            public void onDataChanged(CascadeData data) {
                // The title prefers the option's display name, then its name, and uses a fixed
                // default text when there are no options.
                if (cascadeDialog == null) {
                    String title = "请选择";
                    if (options != null) {
                        title = TextUtils.isEmpty(options.propertiesDisplayName()) ?
                                options.getName() : options.propertiesDisplayName();
                    }
                    CascadeDialog.CascadeDialogBuilder builder = new CascadeDialog.CascadeDialogBuilder();
                    builder.withCascadeKey(options == null ? "" : options.id);
                    builder.withTitle(title);
                    builder.withSelectedData(CascadeElement.this.data);
                    builder.withEmptyHint("暂无内容～请联系管理员添加");
                    builder.withFetcher(CascadeElement.this);
                    cascadeDialog = builder.build();
                    cascadeDialog.setSelectListener(CascadeElement.this);
                }
                // Refreshed on every open, because a reused dialog would otherwise keep the
                // selection it was built with.
                cascadeDialog.setSelectedData(CascadeElement.this.data);
                cascadeDialog.show(fragmentManager, TAG);
            }
        };
    }

    @Override
    protected void bindOptions(ApprovalOptionsModel options) {
        // A missing value or an empty string clears the element. This passes false, while onSelect
        // passes true for a user pick.
        if (options == null || options.getValue() == null
                 || (options.getValue() instanceof String && TextUtils.isEmpty((String) options.getValue()))) {
            setDataAndNotify(null, false);
            return;
        }
        // Any other value, such as a map, is written to JSON and parsed back as a CascadeData
        // tree.
        CascadeData data = (CascadeData) Convert.fromJson(Convert.toJson(options.getValue()), CascadeData.class);
        setDataAndNotify(data, false);
    }

    @Override
    public void onSelect(CascadeData result, List<Integer> indexPath) {
        // Called by the dialog with the picked chain; indexPath is not used.
        setDataAndNotify(result, true);
    }
}
