/*
 * Renders a multiple-choice field whose options are the model's composite properties, each holding
 * a selected flag and optional add-in text. createView inflates the row, restores saved selections
 * and binds it only once, returning the same view afterwards. When editable, tapping opens
 * SelectItemActivity on the live property list, and its callback re-renders the selected text from
 * the flags. isEmpty, the displayed text and toElementModel all derive from the same flags, and
 * isSingleChoice lets a subclass switch the selection screen to single choice.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.app.oa.report.model.SelectItemModel;
import com.pelvara.app.oa.report.templates.SelectItemActivity;
import com.pelvara.app.oa.report.templates.model.BasicSelectable;
import com.pelvara.app.oa.report.templates.model.ISelectCallback;
import com.pelvara.app.oa.report.templates.model.ISelectable;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：多选元素
 */
public class MultiChoiceElement extends AbstractElement {
    transient View rootView;

    public MultiChoiceElement(EModel model) {
        super(model);
    }

    /**
     * Null saved content leaves the flags alone; otherwise all flags are cleared and each saved
     * index is marked selected with its add content, e.g. saved indices 0 and 3 select the first
     * and fourth options.
     */
    private void applyCompositeContent() {
        List<SelectItemModel> list = this.model.getCompositeContent();
        if (null == list) {
            return;
        }
        clearSelection();
        List<BasicSelectable> compositeProperties = this.model.getCompositeProperties();
        for (SelectItemModel selectItem : list) {
            BasicSelectable selectedItem = compositeProperties.get(selectItem.selectedItem);
            selectedItem.setSelected(true);
            selectedItem.setAddContent(selectItem.addContent);
        }
    }

    /**
     * Passed to SelectItemActivity when the row is tapped; SingleChoiceElement returns true here.
     */
    protected boolean isSingleChoice() {
        return false;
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

        View asterisk = rootView.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            asterisk.setVisibility(View.VISIBLE);
        } else {
            asterisk.setVisibility(View.GONE);
        }

        final TextView textView = rootView.findViewById(R.id.tv_data);
        // The selected text is HTML built by getSelectedText, so it is rendered through
        // Html.fromHtml to apply the line breaks and underlines.
        textView.setText(Html.fromHtml(getSelectedText()));
        textView.setVisibility(View.VISIBLE);
        View arrowView = rootView.findViewById(R.id.element_arrow);
        arrowView.setVisibility(isEditable() ? View.VISIBLE : View.GONE);

        if (isEditable()) {
            if (!TextUtils.isEmpty(model.getSimpleProperty())) {
                textView.setHint(model.getSimpleProperty());
            }
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectItemActivity.selectItems(rootView.getContext(),
                            model.getName(),
                            model.getCompositeProperties(),
                            new ISelectCallback() {
                                @Override
                                public void onSelect(List<ISelectable> items) {
                                    // The callback ignores its items argument and rebuilds the
                                    // text from the selected flags on the model's properties.
                                    textView.setText(Html.fromHtml(getSelectedText()));
                                }
                            },
                            isSingleChoice(), isEditable());
                }
            });
        }
    }

    @Override
    public View createView(ViewGroup container) {
        // Only the first call inflates, restores saved content and binds; later calls return the
        // existing view without touching the flags.
        if (null == rootView) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.layout_detail_item_text, container, false);
            applyCompositeContent();
            bindViews();
        }
        return rootView;
    }

    @Override
    public boolean isEmpty() {
        return getSelectedProperties().isEmpty();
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
        List<BasicSelectable> compositeProperties = model.getCompositeProperties();
        // Every selected property becomes one entry holding its index and add content, so the
        // saved list round-trips through applyCompositeContent.
        for (int i = 0; i < compositeProperties.size(); i++) {
            BasicSelectable item = compositeProperties.get(i);
            if (item.isSelected()) {
                SelectItemModel selectItem = new SelectItemModel();
                selectItem.selectedItem = i;
                selectItem.addContent = item.getAddContent();
                elementModel.addSeletedItem(selectItem);
            }
        }
        return elementModel;
    }

    void clearSelection() {
        for (ISelectable item : model.getCompositeProperties()) {
            item.setSelected(false);
        }
    }

    /**
     * Collects selected properties in list order into a new list; an empty list means nothing is
     * selected.
     */
    List<BasicSelectable> getSelectedProperties() {
        List<BasicSelectable> items = new ArrayList<>();
        List<BasicSelectable> compositeProperties = model.getCompositeProperties();
        for (BasicSelectable item : compositeProperties) {
            if (item.isSelected()) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Joins selected values with <br/> and, for options with add-in input and non-empty add
     * content, appends the content underlined followed by the add-in text; for example values A
     * and B with add content x on B give A<br/>B<u>x</u> plus B's add-in text.
     */
    String getSelectedText() {
        StringBuilder sb = new StringBuilder();
        List<BasicSelectable> items = getSelectedProperties();
        for (int i = 0; i < items.size(); i++) {
            BasicSelectable item = items.get(i);
            if (i > 0) {
                sb.append("<br/>");
            }
            sb.append(item.getValue());
            if (item.isAddInput() && !TextUtils.isEmpty(item.getAddContent())) {
                sb.append("<u>");
                sb.append(item.getAddContent());
                sb.append("</u>");
                sb.append(item.getAddInputText());
            }
        }
        return sb.toString();
    }
}
