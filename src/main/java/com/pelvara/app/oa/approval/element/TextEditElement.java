/*
 * Renders one approval-form field as an editable or read-only EditText and keeps the inherited
 * String data in step with it. The text watcher, bindOptions and LinkageEvent handling all write
 * through setDataAndNotify, and each path may post a MathEvent or ChildFormSumEvent so that
 * formulas and child-form totals get recalculated. The field type ("number", "url", "textarea")
 * picks the keyboard, validation and display formatting. init registers the element with EventBus
 * and onDetachedFromWindow unregisters it, so events only arrive between those two calls.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.event.ChildFormSumEvent;
import com.pelvara.app.oa.approval.event.MathEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.app.oa.approval.util.FormUtil;
import com.pelvara.lib.sdk.text.EditInputFilter;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class TextEditElement extends BaseElement<String, EditText> {
    /**
     * Holds the last text the watcher handled, so a callback with the same text does not notify or
     * post events again.
     */
    private String lastText;
    private TextWatcher textWatcher = new BaseTextWatcher();
    /**
     * Stays true until bindOptions binds a non-null value, so the configured default is only
     * filled in for a field that has no value of its own.
     */
    private boolean useDefaultValue = true;
    /**
     * When true, createContentView puts an EditInputFilter on the new EditText.
     */
    boolean inputFilterEnabled = false;

    /**
     * @param editable     是否可编辑，false即详情
     */
    public TextEditElement(Context context, ApprovalOptionsModel optionsModel, boolean editable) {
        super(context, optionsModel, editable);
    }

    /**
     * Same as the three-argument constructor, but also sets whether EditInputFilter is applied.
     */
    public TextEditElement(Context context, ApprovalOptionsModel optionsModel, boolean editable, boolean inputFilterEnabled) {
        super(context, optionsModel, editable);
        this.inputFilterEnabled = inputFilterEnabled;
    }

    @Override
    protected IChangeDataListener<String> createChangeListener() {
        return null;
    }

    /**
     * Sets the keyboard and click behaviour from the field type, then applies either read-only or
     * editable settings; it reads rootView for the sum icon and the hint view.
     */
    private void configureEditText(EditText editText) {
        if ("number".equals(getType())) {
            View sumView = rootView.findViewById(R.id.sum_icon);
            if (sumView != null) {
                // The sum icon is shown only for number fields that take part in a formula.
                sumView.setVisibility(options != null && options.propertiesInformula() ? View.VISIBLE : View.GONE);
            }
            // 设置数字类型的输入键盘
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editText.setSingleLine(false);
        } else if ("url".equals(getType())) {
            // 设置网址类型的输入键盘
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            editText.setSingleLine(false);
            //非编辑状态下
            if (!editable) {
                editText.setTextColor(context.getResources().getColor(R.color.official_blue));
                editText.setClickable(true);
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //非编辑状态下单击跳转网页
                        if (!TextUtils.isEmpty((String) data)) {
                            try {
                                String urlStr = (String) data;
                                if (!urlStr.contains("://")) {
                                    urlStr = "http://" + urlStr;
                                }
                                Uri uri = Uri.parse(urlStr);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(intent);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }
                });
            }

        } else if ("textarea".equals(getType())) {
            // 多行输入时文字左上对齐
            editText.setGravity(Gravity.TOP | Gravity.LEFT);
        }
        // Read-only mode replaces the keyboard input type set above with TYPE_NULL but keeps the
        // text selectable for copying.
        if (!editable) {
            editText.setInputType(InputType.TYPE_NULL);
            editText.setSingleLine(false);
            editText.setTextIsSelectable(true);
            if (!options.propertiesForbidden()) {
                // Each edit is answered with the text it would replace, so any change leaves the
                // content as it was; this filter is skipped for forbidden fields.
                editText.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        return dest.subSequence(dstart, dend);
                    }
                }});
            }
        } else {
            // Only editable fields get the watcher, so typing is the only way user input reaches
            // data.
            editText.addTextChangedListener(textWatcher);
            if (options.propertiesReasonHidden()) {
                TextView hintView = rootView.findViewById(R.id.element_notify_hint);
                hintView.setText(context.getString(R.string.notifyperson_invisible));
                hintView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Thousand-separator formatting applies only to number fields that show no asterisk and have
     * the thousandth property set; otherwise the raw data is shown.
     */
    private void updateDisplayText() {
        if (contentView != null) {
            if ("number".equals(getType()) && !shouldShowAsterisk() && options.propertiesIsThousandth()) {
                contentView.setText(StringUtils.formatMoney(data));
            } else {
                contentView.setText(data);
            }
        }
    }

    /**
     * Builds the EditText in code with no background, set margins, a 16sp text size and fixed text
     * and hint colours.
     */
    @Override
    public EditText createContentView(Context context, LayoutInflater inflater) {
        final EditText editText = new EditText(this.context);
        editText.setId(R.id.edit_textview);
        editText.setBackgroundDrawable(null);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(this.context.getResources().getDimensionPixelOffset(R.dimen.approval_left_margin), 0,
                this.context.getResources().getDimensionPixelOffset(R.dimen.approval_right_container_margin), 0);
        // Removes the left and bottom padding and keeps the top and right padding of the default
        // EditText.
        editText.setPadding(0, editText.getPaddingTop(), editText.getPaddingRight(), 0);
        editText.setLayoutParams(contentParams);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setTextColor(Color.parseColor("#333333"));
        editText.setHintTextColor(Color.parseColor("#999999"));
        editText.setSingleLine(false);
        if (inputFilterEnabled) {
            editText.setFilters(new InputFilter[]{new EditInputFilter()});
        }
        return editText;
    }

    @Override
    protected void bindContent(EditText t, String hint) {

    }

    /**
     * Hints appear only in edit mode; detail views show no placeholder.
     */
    @Override
    protected void bindPlaceholder(EditText t, String hint) {
        if (editable) {
            t.setHint(hint);
        }
    }

    /**
     * Fails with a toast when the trimmed value is empty; amount-type number fields also fail when
     * they have more than two decimal places.
     */
    @Override
    protected boolean hasValidValue() {
        if (data == null || TextUtils.isEmpty(data.trim())) {
            showToast("\"" + this.name + "\"" + context.getString(R.string.eleent_required_msg));
            return false;
        } else if("number".equals(getType()) && options!=null && options.propertiesIsAmount()) {
            // Splitting "1.234" on the dot gives ["1", "234"], and three digits is more than two,
            // so it fails; "1.68" and "5" pass.
            String[] orzs = data.split("\\.");
            if(orzs.length > 1){
                String decimal = orzs[1];
                if (decimal != null && decimal.length() > 2) {
                    showToast("金额格式有误，如1.68");
                    return false;
                }

            }

            return true;
        }  else {
            return true;
        }
    }

    /**
     * Whitespace-only text counts as empty, the same as the required check in hasValidValue.
     */
    @Override
    public boolean isEmpty() {
        return data == null || TextUtils.isEmpty(data.trim());
    }

    @Override
    protected RelativeLayout.LayoutParams createLayoutParams() {
        RelativeLayout.LayoutParams rlpTimeBlock = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        rlpTimeBlock.setMargins(0, 0, this.context.getResources().getDimensionPixelOffset(R.dimen.approval_right_container_margin),
                this.context.getResources().getDimensionPixelOffset(R.dimen.approval_10dp));
        return rlpTimeBlock;
    }

    /**
     * Pulls the value out of a String or from the "name" entry of a Map, stores it, then applies
     * the default, refreshes the display and tells sum listeners.
     */
    @Override
    protected void bindOptions(ApprovalOptionsModel optionsModel) {
        if (optionsModel == null) {
            return;
        }

        // Any other value type leaves this as "", so it is bound as an empty string unless the raw
        // value is null.
        String value = "";
        if (optionsModel.getValue() instanceof String) {
            value = (String) optionsModel.getValue();
        } else if (optionsModel.getValue() instanceof Map) {
            Map<String, String> map = (Map<String, String>) optionsModel.getValue();
            value = map.get("name");
        }

        // A null value, or the literal text "null", sets "" only when data is still unset, so it
        // never overwrites existing data.
        if (optionsModel.getValue() == null || "null".equals(value)) {
            if (data == null) {
                setDataAndNotify("", false);
            }
        } else {
            if (!editable && contentView != null) {
                ApprovalOptionsModel formOption = FormUtil.getFormModel(context);
                boolean isVacate = formOption != null ? TextUtils.equals(formOption.getType(), "vacate") : false;
                // In detail view a hidden reason is greyed out, gets a lock icon, and its data is
                // replaced by a privacy message; the form type "vacate" is passed into that check.
                if (optionsModel.propertiesReasonHidden(isVacate)) {
                    contentView.setTextColor(Color.parseColor("#999999"));
                    Drawable hiddenDrawable = context.getResources().getDrawable(R.drawable.approval_lock);
                    if (hiddenDrawable != null) {
                        hiddenDrawable.setBounds(0, 0, Utils.dp2px(11), Utils.dp2px(14));
                        contentView.setCompoundDrawables(hiddenDrawable, null, null, null);
                        contentView.setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.approval_5dp));
                    }
                    value = "因个人隐私，隐藏不可见";
                    setDataAndNotify(value, false);
                } else {
                    setDataAndNotify(value, false);
                }
            } else {
                setDataAndNotify(value, false);
            }

            // Once a real value has been bound, the default value below is never applied.
            useDefaultValue = false;
        }

        // The default is used only for fields showing the asterisk and only when it is non-empty.
        if (shouldShowAsterisk() && useDefaultValue) {
            String defaultValue = options.propertiesDefaultValue();
            if (!TextUtils.isEmpty(defaultValue)) {
                setDataAndNotify(defaultValue, false);
            }
        }
        updateDisplayText();

        // Posts a sum event for this field's position so child-form totals recalculate after
        // binding.
        if (options.propertiesInformula() || options.propertiesInFormulaMore()) {
            EventBus.getDefault().post(new ChildFormSumEvent(options.propertiesPosition()));
        }


    }

    /**
     * The base setup runs first, then the type-specific EditText configuration.
     */
    @Override
    protected void initViews() {
        super.initViews();
        configureEditText(contentView);
    }

    /**
     * EventBus registration is what lets the onEvent method receive LinkageEvent posts.
     */
    @Override
    public void init() {
        super.init();
        EventBus.getDefault().register(this);
    }

    /**
     * Removes the watcher and the EventBus registration together so a detached view no longer
     * updates data or gets events.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (contentView != null) {
            contentView.removeTextChangedListener(textWatcher);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * A null payload restores the default value, a String is used as is (number percentages become
     * fractions), and a Map gives its "name" entry; a recalculation is then posted in every
     * matched case.
     */
    public void onEvent(LinkageEvent event) {
        // Reacts either when the event value matches this label, or for position-keyed linkage
        // whose target position equals this field's position.
        if (event.getValue().equals(getLabel()) || (event.getValue().equals("linkage_key_from_position") && event.getPosition().equals(options.propertiesPosition()))) {
            Object paylood = event.getPayload();
            if (paylood == null) {
                setDataAndNotify(options.propertiesDefaultValue(), false);
                updateDisplayText();
            } else if (paylood instanceof String) {
                String payloodString = (String) paylood;
                // For number fields "12.5%" becomes "12.5", is parsed and divided by 100, and ends
                // up stored as "0.125".
                if ("number".equals(getType()) && payloodString.contains("%")) {
                    int endIndex = payloodString.indexOf("%");
                    payloodString = payloodString.substring(0, endIndex);
                    Double d = Double.parseDouble(payloodString);
                    payloodString = d / 100 + "";
                }
                setDataAndNotify(payloodString, false);
                updateDisplayText();
            } else if (paylood instanceof Map) {
                Map map = (Map) paylood;
                if (map.get("name") instanceof String) {
                    String nameStr = (String) map.get("name");
                    setDataAndNotify(nameStr, false);
                    updateDisplayText();
                }
            }
            // Posted even when a Map payload had no String name, so formulas recalculate whether
            // or not data changed.
            EventBus.getDefault().post(MathEvent.buildCalculate(key));
            if (options.propertiesInformula()) {
                EventBus.getDefault().post(new ChildFormSumEvent(options.propertiesPosition()));
            }
        }
    }


    /**
     * Turns each finished text change into a data update and recalculation events; only
     * afterTextChanged does any work.
     */
    private class BaseTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s == null) {
                setDataAndNotify("", true);
                return;
            }
            // Skips text equal to the last handled value, so setting the same text again neither
            // notifies nor posts events.
            if (lastText != null && lastText.equals(s.toString())) {
                return;
            }
            lastText = s.toString();
            setDataAndNotify(s.toString(), true);
            EventBus.getDefault().post(MathEvent.buildCalculate(key));

            if (options.propertiesInformula() || options.propertiesInFormulaMore()) {
                EventBus.getDefault().post(new ChildFormSumEvent(options.propertiesPosition()));
            }
        }
    }

}
