/*
 * Holds a single choice as an index into the options' property items, with null or -1 meaning no
 * choice. Type "radio" opens GeneralSelectActivity and receives the result through a SelectEvent
 * with the same key; type "select" opens a wheel picker dialog. bindOptions sets the starting
 * index from the options value, a required default or the asterisk default, and a matching
 * LinkageEvent can set it later. init registers on EventBus and, after 200 ms, posts a
 * VacationTypeSelectEvent for the current item; onDetachedFromWindow unregisters.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.pelvara.app.oa.approval.activity.GeneralSelectActivity;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.event.SelectEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.ElementPropertyItem;
import com.pelvara.app.oa.approval.model.SelectData;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.app.oa.approval.toolbox.VacationTypeSelectEvent;
import com.pelvara.app.oa.core.dialog.ApprovalWheelPickDialog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选框(进入单选框选择页面)
 * 下拉框(手机上方底部弹出 滚轮选择框)
 */
public class SelectElement extends BaseElement<Integer, TextView> {

    /**
     * Cleared once the options carry a value, so the default from propertiesDefaultValue cannot
     * override that value.
     */
    private boolean applyDefault = true;
    private ApprovalWheelPickDialog pickerDialog;
    private List<ElementPropertyItem> propertyItems;

    public SelectElement(Context context, ApprovalOptionsModel options, boolean editable) {
        super(context, options, editable);
        propertyItems = options.propertiesItems();
    }

    /**
     * The picked string is turned into the index with StringUtils.toInt; a null or empty pick
     * stores -1 and posts no vacation-type event.
     */
    private ApprovalWheelPickDialog createPicker(List<String> items, int selected) {
        String[] values = new String[items.size()];
        ApprovalWheelPickDialog picker =
                new ApprovalWheelPickDialog(context, items.toArray(values), selected);
        picker.setOnItemSetListener(new ApprovalWheelPickDialog.OnItemSetListener() {
            @Override
            public void onItemSelected(String value) {
                if (value == null || TextUtils.isEmpty(value)) {
                    setDataAndNotify(-1, true);
                    return;
                }
                setDataAndNotify(StringUtils.toInt(value), true);
                // 通知选中项
                notifySelected(StringUtils.toInt(value), propertyItems);
            }
        });
        return picker;
    }

    private void notifySelected(int index, List<ElementPropertyItem> properties) {
        if (properties == null) return;
        // Only indexes within the item list send a vacation-type event. A null list sends nothing.
        if (index >= 0 && index < properties.size()) {
            ElementPropertyItem property = properties.get(index);
            EventBus.getDefault().post(new VacationTypeSelectEvent(property));
        }
    }


    @Override
    protected TextView createContentView(Context context, LayoutInflater inflater) {
        TextView tv = createTextView(context);
        tv.setSingleLine(false);
        return tv;
    }

    /**
     * Shows the value text of the item at the index. A null value, -1, an index outside the list
     * or a null item leaves the text empty; the item list is re-read from the options if it is
     * still null.
     */
    @Override
    protected void bindContent(TextView v, Integer value) {
        if (value == null) {
            v.setText(null);
            return;
        }
        if (propertyItems == null && options != null) {
            propertyItems = options.propertiesItems();
        }
        if (propertyItems != null && value >= 0 && value < propertyItems.size()) {
            if (propertyItems.get(value) != null) {
                v.setText(propertyItems.get(value).getValue());
            } else {
                v.setText(null);
            }

        } else {
            v.setText(null);
        }
    }

    @Override
    protected void bindPlaceholder(TextView v, String placeholder) {
        v.setHint(placeholder);
    }

    /**
     * Both null and -1 count as no selection.
     */
    @Override
    public boolean isEmpty() {
        return data == null || data == -1;
    }

    @Override
    protected boolean shouldShowArrow() {
        return editable;
    }

    @Override
    protected IChangeDataListener<Integer> createChangeListener() {
        return new RadioOnChangeDateListener();
    }

    /**
     * Value wins over defaults: value "" stores -1 and skips the asterisk default. With no value,
     * required and propertiesValue "2", index 2 is set, but a non-empty asterisk default "1" then
     * replaces it with 1. A value that is neither String nor Integer sets nothing yet still clears
     * applyDefault.
     */
    @Override
    protected void bindOptions(ApprovalOptionsModel options) {
        if (options == null) return;
        // 优先判断是否携带value或者默认值
        if (options.getValue() != null) {
            if (options.getValue() instanceof String) {
                if (TextUtils.isEmpty((String) options.getValue())) {
                    setDataAndNotify(-1, false);
                } else {
                    setDataAndNotify(StringUtils.toInt((String) options.getValue()), false);
                }
            } else if (options.getValue() instanceof Integer) {
                setDataAndNotify((Integer) options.getValue(), false);
            }
            applyDefault = false;
        } else if (required && !TextUtils.isEmpty(options.propertiesValue())) {
            // 存在默认值
            setDataAndNotify(StringUtils.toInt(options.propertiesValue()), false);
        }
        if (shouldShowAsterisk() && applyDefault) {
            String defaultValue = this.options.propertiesDefaultValue();
            // 设置默认值
            if (!TextUtils.isEmpty(defaultValue)) {
                setDataAndNotify(StringUtils.toInt(defaultValue), false);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 解绑事件
        EventBus.getDefault().unregister(this);
    }


    /**
     * Refresh events are ignored. A String payload is parsed with Integer.valueOf, which throws
     * NumberFormatException on non-numeric text.
     */
    public void onEvent(LinkageEvent event) {
        // 通过key或者from position name 匹配编控
        if (event.getValue().equals(getLabel()) ||
                (event.getValue().equals("linkage_key_from_position")
                        && event.getPosition().equals(options.propertiesPosition()))) {
            Object value = event.getPayload();
            if (!event.isRefresh()) {
                if (value instanceof Integer) {
                    setDataAndNotify((Integer) value, false);
                } else if (value instanceof String) {
                    setDataAndNotify(Integer.valueOf((String) value), false);
                }
            }
        }
    }


    /**
     * The delayed task reads data when it runs, so it reports whatever selection bindOptions or a
     * linkage event has set by then.
     */
    @Override
    public void init() {
        super.init();
        // 绑定事件
        EventBus.getDefault().register(this);
        // 单选控件需要发送通知，通知联动编控关联信息
        App.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    notifySelected(data, propertyItems);
                }
            }
        }, 200);
    }

    /**
     * 单选框选择完单选条目的回调
     */
    public void onEvent(SelectEvent event) {
        // Only the first returned entry is used; a null or empty list, or a null first entry,
        // clears the selection to null.
        if (event != null && TextUtils.equals(event.getKey(), key)) {
            if (event.getData() == null || event.getData().size() == 0 || event.getData().get(0) == null) {
                setDataAndNotify(null, true);
                return;
            }
            setDataAndNotify(event.getData().get(0).getIndex(), true);
        }
    }

    /**
     * onDataChanged receives the current value and opens the chooser that matches the element's
     * type.
     */
    private class RadioOnChangeDateListener implements IChangeDataListener<Integer> {
        @Override
        public void onDataChanged(Integer data) {
            if ("radio".equals(getType())) {
                // The current index, if any, is passed in as the pre-checked entry.
                List<SelectData> selectDatas = new ArrayList<>();
                if (data != null) {
                    SelectData selectData = new SelectData(data);
                    selectData.setChecked(true);
                    selectDatas.add(selectData);
                }
                GeneralSelectActivity.navGeneralSelectActivity(context, propertyItems, selectDatas, getType(), key, true, name);
            } else if ("select".equals(getType())) {
                // Starts at the current index, or 0 when nothing is chosen; that index is stored
                // before the picker opens, so opening with no choice already selects item 0.
                int selected = 0;
                if (SelectElement.this.data != null
                        && SelectElement.this.data != -1) {
                    selected = SelectElement.this.data;
                }
                setDataAndNotify(selected, true);

                // The picker is built once, from the items and selection at first open. Null items
                // are listed as blank entries so positions match item indexes.
                if (pickerDialog == null) {
                    List<String> items = new ArrayList<>();
                    for (ElementPropertyItem item : propertyItems) {
                        items.add(item != null ? item.getValue() : "");
                    }
                    pickerDialog = createPicker(items, selected);
                    pickerDialog.setCanceledOnTouchOutside(true);
                }
                if (!pickerDialog.isShowing()) {
                    pickerDialog.show();
                }
            }
        }
    }
}
