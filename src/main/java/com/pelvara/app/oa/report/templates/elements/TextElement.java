/*
 * Renders a free-text field whose value lives in the content string, fed by the input, the
 * default-setting observer and the model. createView inflates the row once but rebinds on every
 * call, loading the model's simple content on the first bind only. When editable, a watcher copies
 * each edit into content through setContent; when read-only with model content, a selectable,
 * linkified text view shows that content instead. A default-setting checkbox, shown when
 * settingUtil is present, pushes content to the settings, and onChanged fills an empty content
 * from them.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.MaxLengthInputFilter;
import com.pelvara.app.oa.core.util.CommonFunc;
import com.pelvara.app.oa.core.util.DefaultSettingUtil;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description：文本元素
 */
public class TextElement extends AbstractElement implements DefaultSettingUtil.Observer {
    transient View rootView;
    /**
     * minLines, showTitle and darkTitle are read in bindViews, so their setters take effect at the
     * next createView.
     */
    int minLines = 1;
    boolean showTitle = true;
    boolean darkTitle = false;

    transient EditText editText;
    transient TextView textView;
    transient com.pelvara.design.view.CheckBox defaultCheckBox;
    transient TextWatcher contentWatcher;
    /**
     * Marks that the model's simple content has been applied, so later binds keep edits instead of
     * reloading it.
     */
    transient boolean modelContentLoaded;

    String content;

    public TextElement(EModel model) {
        super(model);
    }

    @Override
    public void onChanged(JSONObject settings) {
        // A default only fills an empty field; any existing content wins.
        if (!TextUtils.isEmpty(this.content)) {
            return;
        }
        String defaultContent = JsonHelp.getString(settings, settingKey);
        if (!TextUtils.isEmpty(defaultContent)) {
            this.content = defaultContent;
            if (null != editText) {
                editText.setText(defaultContent);
                // Puts the cursor after the default text so further typing appends to it.
                editText.setSelection(this.content.length());
            }
            if (null != defaultCheckBox) {
                defaultCheckBox.setChecked(true);
            }
        }
    }

    @Override
    public View createView(ViewGroup container) {
        if (null == rootView) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.layout_detail_item_text, container, false);
        }
        // Unlike inflation, binding runs on every call, so each step in bindViews must tolerate
        // repeating on the same views.
        bindViews();
        return rootView;
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(content);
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
        // Copies content as is, so an empty or null value is passed on unchanged.
        elementModel.simpleContent = content;
        return elementModel;
    }

    /**
     * Supplies the ids sent under atTo when the default checkbox is toggled; in this class the
     * list is always empty.
     */
    public List<Long> getAtToIds() {
        return new ArrayList<>();
    }

    public String getContent() {
        return content;
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getTextView() {
        return textView;
    }

    void bindViews() {
        TextView title = rootView.findViewById(R.id.element_title);
        if (darkTitle) {
            title.setTextColor(title.getResources().getColor(R.color.color_666666));
        } else {
            title.setTextColor(title.getResources().getColor(R.color.color_999999));
        }

        if (showTitle) {
            title.setText(model.getName());
        } else {
            title.setVisibility(View.GONE);
        }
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

        if (null != settingUtil) {
            defaultCheckBox = (com.pelvara.design.view.CheckBox) rootView.findViewById(R.id.btn_set_default);
            defaultCheckBox.setVisibility(View.VISIBLE);
            defaultCheckBox.setOnCheckedChangeListener(new com.pelvara.design.view.CheckBox.OnCheckChangeListener() {
                @Override
                public void onCheckChanged(final CheckBox obj, boolean isChecked) {
                    HashMap<String, Object> data = new HashMap<>();
                    // Checking stores the current content as the default under settingKey;
                    // unchecking stores an empty string and an empty atTo list.
                    data.put(settingKey, isChecked ? content : "");
                    data.put("atTo", isChecked ? new JSONArray(getAtToIds()) : new JSONArray());
                    settingUtil.updateFields(data, new DefaultSettingUtil.SimpleCallBack(obj));
                }
            });
        }
        // Non-empty model content replaces content on the first bind, including a default set by
        // onChanged. It must run before the setText below.
        if (!modelContentLoaded && !TextUtils.isEmpty(model.getSimpleContent())) {
            content = model.getSimpleContent();
        }
        modelContentLoaded = true;
        editText = rootView.findViewById(R.id.et_data);
        textView = rootView.findViewById(R.id.tv_data);
        editText.setText(content);
        editText.setMinLines(minLines);
        if (isEditable()) {
            if (!TextUtils.isEmpty(model.getSimpleProperty())) {
                editText.setHint(model.getSimpleProperty());
            }
            // Caps input at 5000 characters, with the too_much_words message passed to the filter.
            editText.setFilters(new InputFilter[]{new MaxLengthInputFilter(5000,
                    editText.getResources().getString(R.string.too_much_words))});
            // Removes the watcher from a previous bind so repeated createView calls leave exactly
            // one watcher writing content.
            if (null != contentWatcher) {
                editText.removeTextChangedListener(contentWatcher);
            }
            contentWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Null or empty text is stored as an empty string; isEmpty treats it like
                    // null.
                    if (null == s || TextUtils.isEmpty(s.toString())) {
                        setContent("");
                    } else {
                        setContent(s.toString());
                    }
                }
            };
            editText.addTextChangedListener(contentWatcher);
            editText.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(model.getSimpleContent())) {
            editText.setVisibility(View.GONE);
            textView.setText(model.getSimpleContent());
            textView.setTextIsSelectable(true);
            CommonFunc.linkify(textView, textView.getContext());
            textView.setVisibility(View.VISIBLE);
        }
    }

    public void setDarkTitle(boolean darkTitle) {
        this.darkTitle = darkTitle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMinLines(int minLines) {
        this.minLines = minLines;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }
}
