/*
 * Shows an editable or read-only title field inside a form and keeps its text in the content
 * field. createView inflates once, loads content from the model and binds the views. When
 * editable, a TextWatcher mirrors each edit into content and a length filter limits input. When
 * settingUtil is present, a checkbox saves the current text as a default, and onChanged fills an
 * empty title from saved defaults.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.MaxLengthInputFilter;
import com.pelvara.app.oa.core.util.DefaultSettingUtil;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;

import org.json.JSONObject;

public class TitleElement extends AbstractElement implements DefaultSettingUtil.Observer {
    /**
     * Zero or less means no icon is set, because bindView only applies positive values.
     */
    int iconRes;
    /**
     * Applied only by bindInput, so setMaxLength must come before createView to take effect.
     */
    int maxLength = Integer.MAX_VALUE;
    String maxLengthMessage = "标题长度太长";
    String content = "";
    boolean isTitle;
    transient View rootView;
    transient EditText inputView;
    transient CheckBox checkBox;

    public TitleElement(EModel model) {
        super(model);
        isTitle = true;
    }

    /**
     * Keeps the existing content when the model has no simple content.
     */
    private void loadContent() {
        if (!TextUtils.isEmpty(model.getSimpleContent())) {
            content = model.getSimpleContent();
        }
    }

    /**
     * Needs rootView already inflated; createView is its only caller in this file.
     */
    void bindView() {
        if (iconRes > 0) {
            ((ImageView) rootView.findViewById(R.id.item_img)).setImageResource(iconRes);
        }
        ((TextView) rootView.findViewById(R.id.item_title)).setText(model.getName());

        inputView = rootView.findViewById(R.id.item_detail);
        inputView.setText(content);


        if (isEditable()) {
            bindInput();
        } else {
            inputView.setEnabled(false);
            // The read-only field still has its full text selected.
            inputView.setSelection(0, inputView.length());
            inputView.setVisibility(View.VISIBLE);

        }

        // Checking stores the content as it stands at that moment, and unchecking stores an empty
        // string. Later edits are not pushed until the box is toggled again.
        if (settingUtil != null) {
            checkBox = (com.pelvara.design.view.CheckBox) rootView.findViewById(R.id.btn_set_default);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckChangeListener() {
                @Override
                public void onCheckChanged(CheckBox checkBox, boolean checked) {
                    settingUtil.updateField(settingKey, checked ? content : "", new DefaultSettingUtil.SimpleCallBack(checkBox));
                }
            });
        }

        View line = rootView.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            line.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
        }
    }

    private void bindInput() {
        if (!TextUtils.isEmpty(model.getSimpleProperty())) {
            inputView.setHint(model.getSimpleProperty());
        }
        // Null or empty text sets content to an empty string, so isEmpty stays consistent with the
        // field.
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    content = s.toString();
                } else {
                    content = "";
                }
            }
        });
        // setFilters replaces any filters the view already had with this single length filter.
        inputView.setFilters(new InputFilter[]{new MaxLengthInputFilter(maxLength, maxLengthMessage)});
        inputView.setVisibility(View.VISIBLE);
    }

    @Override
    public View createView(ViewGroup parent) {
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.layout_detail_item_title, parent, false);
            loadContent();
            bindView();
        }
        return rootView;
    }

    @Override
    public boolean isEmpty() {
        // Whitespace-only text counts as non-empty, because TextUtils.isEmpty only tests for null
        // or zero length.
        return TextUtils.isEmpty(content);
    }

    @Override
    public void hideLayout() {
        if (rootView != null) {
            Utils.highlightView(rootView.findViewById(R.id.title_layout));
        }
    }

    public String getContent() {
        return content;
    }

    public EditText getInputView() {
        return inputView;
    }

    public void setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
    }

    public void setMaxLength(int maxLength, String maxLengthMessage) {
        this.maxLength = maxLength;
        this.maxLengthMessage = maxLengthMessage;
    }

    @Override
    public void onChanged(JSONObject data) {
        // Only an empty title is filled, so text the user has typed is never overwritten. If the
        // view does not exist yet, only content changes, and a later loadContent replaces it
        // whenever the model has its own simple content.
        if (TextUtils.isEmpty(content)) {
            String str = JsonHelp.getString(data, settingKey);
            if (!TextUtils.isEmpty(str)) {
                content = str;
                if (inputView != null) {
                    inputView.setText(str);
                    // Puts the cursor after the filled-in text.
                    inputView.setSelection(content.length());
                }

                if (checkBox != null) {
                    checkBox.setChecked(true);
                }
            }
        }
    }
}
