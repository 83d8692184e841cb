/*
 * Multi-select element of an approval form that stores its picks as SelectData indexes into the
 * option's item list and renders them as one joined, HTML-formatted line. The change listener
 * opens GeneralSelectActivity with the items and current picks, and a read-only element opens the
 * same screen from a root click. Results come back as a SelectEvent over EventBus, matched by key.
 * A LinkageEvent can replace the item list while the form is running and clears the picks when the
 * item values differ. Registration happens in init and unregistration on detach, so the two have
 * to pair up.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.GeneralSelectActivity;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.event.SelectEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.ElementPropertyItem;
import com.pelvara.app.oa.approval.model.SelectData;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.app.oa.approval.util.ItemUtil;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：多选，多选选中和添加内容的自定义支持
 */
public class CheckBoxElement extends BaseElement<List<SelectData>, TextView> {
    /**
     * Items that the picks index into; a LinkageEvent may replace their contents in place.
     */
    private List<ElementPropertyItem> selectItems; //待选择的数据

    public CheckBoxElement(Context context, ApprovalOptionsModel options, boolean editable) {
        super(context, options, editable);
        if (this.options != null) {
            selectItems = this.options.propertiesItems();
        }
    }

    /**
     * Rebuilds the items in place from maps read by their "id" and "name" keys, all unselected. It
     * clears the current list first, so that list has to be non-null and changeable.
     */
    private void replaceItems(List<Map<String, String>> items) {
        selectItems.clear();
        for (Map<String, String> stringStringMap : items) {
            ElementPropertyItem tmp = new ElementPropertyItem();
            tmp.setId(stringStringMap.get("id"));
            tmp.setValue(stringStringMap.get("name"));
            tmp.setSelected(false);
            selectItems.add(tmp);
        }
    }

    /**
     * Ordered snapshot of the item values, with null for a null item. Comparing two snapshots
     * tells whether a linkage changed the list.
     */
    private List<String> itemValues() {
        List<String> values = new ArrayList<>();
        for (ElementPropertyItem item : selectItems) {
            values.add(item == null ? null : item.getValue());
        }
        return values;
    }

    @Override
    protected TextView createContentView(Context context, LayoutInflater inflater) {
        return createTextView(context);
    }

    @Override
    protected void bindContent(TextView view, List<SelectData> data) {
        if (data == null) {
            view.setText(null);
            return;
        }
        // Loads the items late if the constructor left them null.
        if (selectItems == null && options != null) {
            selectItems = options.propertiesItems();
        }
        StringBuilder sb = new StringBuilder();
        SelectData d;
        for (int i = 0; i < data.size(); i++) {
            d = data.get(i);
            // A pick whose index falls outside the items, or points at a null item, is skipped and
            // writes no separator.
            if (d != null && selectItems != null && d.getIndex() < selectItems.size() && selectItems.get(d.getIndex()) != null) {
                String val = selectItems.get(d.getIndex()).getValue();
                if (val != null && !TextUtils.isEmpty(val)) {
                    sb.append(selectItems.get(d.getIndex()).getValue());
                }
                // Extra content is underlined and followed by the item's add-input text. For
                // example, item "Other" with content "x" renders as Other<u>x</u> plus that text.
                if (!TextUtils.isEmpty(d.getContent())) {
                    sb.append("<u>").append(d.getContent()).append("</u>");
                }
                sb.append(selectItems.get(d.getIndex()).getAddInputText());
                // The separator depends on the position in data, not on how many entries were
                // written.
                if (i != data.size() - 1) {
                    sb.append("、");
                }
            }
        }
        view.setText(Html.fromHtml(sb.toString()));
    }

    @Override
    protected void bindPlaceholder(TextView view, String placeholder) {
        view.setHint(placeholder);
    }

    @Override
    protected boolean hasValidValue() {
        // Fails only for a required element with no picks, after showing a message that quotes the
        // element name.
        if (data.isEmpty() && required) {
            String message = "\"" + name + "\"" + context.getString(R.string.eleent_required_msg);
            showToast(message);
            return false;
        }

        return true;
    }

    @Override
    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }

    @Override
    protected IChangeDataListener<List<SelectData>> createChangeListener() {
        return new ChecxBoxOnchangeDataListener();
    }

    @Override
    protected void bindOptions(ApprovalOptionsModel options) {
        List<SelectData> data = new ArrayList<>();
        // A list value may hold SelectData, integer indexes, numeric strings or maps, and each
        // becomes a SelectData; other entries are dropped. Without a list value, a required
        // element gets default picks and any other element starts empty.
        if (options != null && options.getValue() != null && options.getValue() instanceof List) {
            List<Object> value = (List<Object>) options.getValue();
            data = new ArrayList<>();
            for (Object object : value) {
                if (object instanceof SelectData) {
                    data.add((SelectData) object);
                } else if (object instanceof Integer) {
                    data.add(new SelectData((int) object));
                } else if (object instanceof String) {
                    data.add(new SelectData(StringUtils.toInt((String) object)));
                } else if (object instanceof Map) {
                    data.add(new SelectData((Map) object));
                }
            }
        } else if (required) {
            data = ItemUtil.getDefaultSelectData(this.options);
        }
        setDataAndNotify(data, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (!editable) {
            // Read-only elements still open the select screen, passing false where the change
            // listener passes true.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeneralSelectActivity.navGeneralSelectActivity(context, selectItems, data, getType(), key, false, name);
                }
            });
        }
        contentView.setSingleLine(false);
    }

    @Override
    public void init() {
        super.init();
        // Pairs with the unregister in onDetachedFromWindow; without it, neither onEvent method
        // receives anything.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(SelectEvent event) {
        // Only events for this element's key are applied, and they count as a user change.
        if (event.getKey().equals(key)) {
            setDataAndNotify(event.getData(), true);
        }
    }

    /**
     * 根据联动事件替换待选择的数据
     */
    public void onEvent(LinkageEvent event) {
        String label = getLabel();
        // The event matches either by this element's label, or by the "linkage_key_from_position"
        // value together with a target position equal to the options position.
        if (event.getValue().equals(label) ||
                (event.getValue().equals("linkage_key_from_position") &&  event.getPosition().equals(options.propertiesPosition()))) {
            // Only refresh events act. A payload that can't be cast to the expected list of maps
            // raises ClassCastException, which the empty catch swallows.
            Object obj = event.getPayload();
            if (event.isRefresh()) {
                try {
                    List<String> oldValues = itemValues();
                    replaceItems((List<Map<String, String>>) obj);
                    // The selection is kept only while the items are the same, e.g. the saved
                    // choice when the same list arrives on load.
                    if (!oldValues.equals(itemValues())) {
                        setDataAndNotify(new ArrayList<SelectData>(), true);
                    }
                } catch (ClassCastException e) {
                }
            }
        }
    }

    @Override
    protected boolean shouldShowArrow() {
        return true;
    }

    private class ChecxBoxOnchangeDataListener implements IChangeDataListener<List<SelectData>> {
        @Override
        public void onDataChanged(List<SelectData> data) {
            // With no items there is nothing to pick, so a short toast is shown instead of opening
            // the screen.
            if (selectItems == null || selectItems.isEmpty()) {
                Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
            } else {
                GeneralSelectActivity.navGeneralSelectActivity(context, selectItems, data, getType(), key, true, name);
            }
        }
    }
}
