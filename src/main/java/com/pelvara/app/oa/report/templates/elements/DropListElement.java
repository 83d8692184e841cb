/*
 * Renders a single-selection field whose options are the model's composite properties, each
 * carrying its own selected flag. createView inflates the row once, then on every call restores
 * any saved selection and rebinds title, hint, required mark and chosen value. When editable,
 * tapping the row opens a wheel picker whose listener rewrites the selected flags and the shown
 * text. isEmpty and toElementModel read those same flags, so the flags on the model's properties
 * are the shared state.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.dialog.ApprovalWheelPickDialog;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.app.oa.report.model.SelectItemModel;
import com.pelvara.app.oa.report.templates.model.BasicSelectable;
import com.pelvara.app.oa.report.templates.model.ISelectable;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

/**
 * Description：下拉选择元素
 */
public class DropListElement extends AbstractElement {
    transient View rootView;
    transient ApprovalWheelPickDialog pickDialog;
    transient TextView dataView;
    transient Context context;

    boolean arrowVisible;

    public DropListElement(EModel model) {
        super(model);
    }


    /**
     * Returns the first property whose selected flag is set, or null when none is; isEmpty and
     * getSelectedValue rely on that null.
     */
    private BasicSelectable getSelectedProperty() {
        List<BasicSelectable> compositeProperties = model.getCompositeProperties();
        for (BasicSelectable item : compositeProperties) {
            if (item.isSelected()) {
                return item;
            }
        }
        return null;
    }

    private void applyCompositeContent() {
        // A null saved content leaves the flags as they are; otherwise every flag is cleared and
        // the saved indices reapplied, so a picker choice is replaced each time createView runs.
        if (null == model.getCompositeContent()) {
            return;
        }
        clearSelection();
        List<BasicSelectable> compositeProperties = this.model.getCompositeProperties();
        for (SelectItemModel selectItem : model.getCompositeContent()) {
            // Each saved selectedItem is an index into the property list; for example a saved
            // entry with index 2 marks the third option and copies its add content onto it.
            BasicSelectable selectedItem = compositeProperties.get(selectItem.selectedItem);
            selectedItem.setSelected(true);
            selectedItem.setAddContent(selectItem.addContent);
        }
    }

    private void bindViews() {
        TextView title = rootView.findViewById(R.id.element_title);
        title.setText(model.getName());

        String describe = model.getDescribe();
        if (!TextUtils.isEmpty(describe)) {
            TextView hintView = rootView.findViewById(R.id.element_notify_hint);
            hintView.setText(describe);
            hintView.setVisibility(View.VISIBLE);
        }

        View arrowView = rootView.findViewById(R.id.element_arrow);
        arrowView.setVisibility(arrowVisible ? View.VISIBLE : View.GONE);
        dataView = rootView.findViewById(R.id.tv_data);
        // Shows the selected option's value, or an empty string when none is selected, which lets
        // a hint set below appear.
        dataView.setText(getSelectedValue());
        dataView.setVisibility(View.VISIBLE);

        View asterisk = rootView.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            asterisk.setVisibility(View.VISIBLE);
        } else {
            asterisk.setVisibility(View.GONE);
        }
        // Only editable rows get the placeholder hint, the down arrow and the click handler;
        // read-only rows hide the arrow and get no click handler.
        if (isEditable()) {
            if (!TextUtils.isEmpty(model.getSimpleProperty())) {
                dataView.setHint(model.getSimpleProperty());
            }
            ImageView element_arrow = rootView.findViewById(R.id.element_arrow);
            element_arrow.setImageResource(R.drawable.down_arrow_icon);
            element_arrow.setVisibility(View.VISIBLE);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPickDialog();
                }
            });
        } else {
            rootView.findViewById(R.id.element_arrow).setVisibility(View.GONE);
        }
    }

    private void showPickDialog() {
        // The picker is built once; later taps reshow it with the option labels and starting
        // position from the first build.
        if (null != pickDialog) {
            pickDialog.show();
            return;
        }
        String[] items = new String[model.getCompositeProperties().size()];
        List<BasicSelectable> compositeProperties = model.getCompositeProperties();
        for (int i = 0; i < compositeProperties.size(); i++) {
            items[i] = compositeProperties.get(i).getValue();
        }
        // getSelectedIndex returns -1 when nothing is selected, so the wheel then starts at the
        // first option.
        int selectedIndex = 0;
        if (getSelectedIndex() >= 0) {
            selectedIndex = getSelectedIndex();
        }
        pickDialog = new ApprovalWheelPickDialog(context, items, selectedIndex);
        pickDialog.setOnItemSetListener(new ApprovalWheelPickDialog.OnItemSetListener() {
            @Override
            public void onItemSelected(String item) {
                // Flags are cleared before the result is checked, so an empty result leaves no
                // option selected while the displayed text keeps its old value.
                clearSelection();
                if (TextUtils.isEmpty(item)) {
                    return;
                }
                // The picker reports its choice as a string that is parsed to an int and used as
                // an index into the property list.
                int pickIndex = StringUtils.toInt(item);
                List<BasicSelectable> properties = model.getCompositeProperties();
                if (pickIndex <= properties.size()) {
                    properties.get(pickIndex).setSelected(true);
                    dataView.setText(properties.get(pickIndex).getValue());
                }
            }
        });
        pickDialog.show();
    }

    @Override
    public View createView(ViewGroup container) {
        if (null == rootView) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.layout_detail_item_text, container, false);
            context = container.getContext();
        }
        applyCompositeContent();
        bindViews();
        return rootView;
    }

    @Override
    public boolean isEmpty() {
        return getSelectedProperty() == null;
    }

    @Override
    public void hideLayout() {
        if (null != rootView)
            Utils.highlightView(rootView.findViewById(R.id.title_layout));
    }

    @Override
    public ElementModel toElementModel() {
        ElementModel elementModel = new ElementModel();
        elementModel.templateNodeId = model.getId();
        // Writes only the index of the first selected property, without its add content; with
        // nothing selected the model carries just the node id.
        if (getSelectedIndex() != -1) {
            SelectItemModel selectItem = new SelectItemModel();
            selectItem.selectedItem = getSelectedIndex();
            elementModel.addSeletedItem(selectItem);
        }
        return elementModel;
    }

    void clearSelection() {
        for (ISelectable item : model.getCompositeProperties()) {
            item.setSelected(false);
        }
    }

    /**
     * Returns the position of the first selected property, or -1 when none is; toElementModel and
     * showPickDialog both test for that -1.
     */
    int getSelectedIndex() {
        List<BasicSelectable> compositeProperties = model.getCompositeProperties();
        for (int i = 0; i < model.getCompositeProperties().size(); i++) {
            BasicSelectable item = compositeProperties.get(i);
            if (item.isSelected()) {
                return i;
            }
        }
        return -1;
    }

    String getSelectedValue() {
        BasicSelectable item = getSelectedProperty();
        if (item == null) {
            return "";
        } else {
            return item.getValue();
        }
    }
}
