/*
 * Form element for an amount, backed by an AmountEditView and holding its value as a String. The
 * value comes from the option's stored value. For a field showing the asterisk, it comes from the
 * configured default when no stored value was applied. Later it follows the view's text watcher
 * and LinkageEvent posts. init registers the element with the default EventBus and
 * onDetachedFromWindow unregisters it, so the two calls must be paired. Validation converts the
 * amount with Numben2CN.toChineseCurrency and accepts it only when the result matches the
 * capital-character pattern.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.app.oa.approval.view.AmountEditView;
import com.pelvara.app.oa.core.util.Numben2CN;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmountEditElement extends BaseElement<String, AmountEditView> {
    /**
     * Stays true until a non-empty stored value is bound, so the default fills in only when the
     * options supplied no real value.
     */
    private boolean defaultPending = true;
    /**
     * Matches the whole string against 1 to 40 Chinese capital-amount characters. Any other
     * character in the converted text fails validation.
     */
    private static final Pattern chineseAmountPattern = Pattern.compile("^[壹贰叁肆伍陆柒捌玖拾佰仟万亿兆元圆角分零整]{1,40}$");

    public AmountEditElement(Context context, ApprovalOptionsModel options, boolean editable) {
        super(context, options, editable);
    }

    @Override
    protected void bindPlaceholder(AmountEditView contentView, String hintText) {
        contentView.setHint(hintText);
    }

    @Override
    protected void bindOptions(ApprovalOptionsModel options) {
        String value = null;
        // The literal string "null" is treated as empty and is not shown.
        if (options != null && (options.getValue() instanceof String)) {
            value = (String) options.getValue();
            if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
                // Bound values pass false here and for the default, unlike the true that the
                // watcher passes for user edits.
                setDataAndNotify(value, false);
                if (contentView != null) {
                    contentView.setText(value);
                }
                defaultPending = false;
            }
        }
        // Reads the element's stored this.options rather than the parameter. The default applies
        // only when the asterisk is shown.
        if (shouldShowAsterisk() && defaultPending) {
            value = this.options.propertiesDefaultValue();
            if (!TextUtils.isEmpty(value)) {
                setDataAndNotify(value, false);
                if (contentView != null) {
                    contentView.setText(value);
                }
            }
        }
    }

    /**
     * Left empty because bindOptions and onEvent set the view's text directly.
     */
    @Override
    protected void bindContent(AmountEditView contentView, String data) {
    }

    @Override
    protected boolean shouldShowArrow() {
        return false;
    }

    @Override
    public AmountEditView createContentView(Context context, LayoutInflater layoutInflater) {
        AmountEditView amountEditView = new AmountEditView(context);
        // Every amount change is forwarded with the true flag. A null or empty amount is stored as
        // the empty string.
        amountEditView.setTextWatcher(new AmountEditView.AmountWatcherListener() {
            @Override
            public void onAmountChanged(String amount) {
                if (amount != null && !TextUtils.isEmpty(amount)) {
                    setDataAndNotify(amount, true);
                } else {
                    setDataAndNotify("", true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        amountEditView.setLayoutParams(createLayoutParams());
        amountEditView.setEditable(editable);
        // A read-only field keeps its text selectable.
        amountEditView.setTextIsSelectable(!editable);
        return amountEditView;
    }

    @Override
    protected IChangeDataListener<String> createChangeListener() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return data == null || TextUtils.isEmpty(data);
    }

    /**
     * Empty data fails with no message. A non-empty value is parsed as a BigDecimal and converted.
     * An empty conversion result, or one containing a character outside the pattern, shows a
     * format-error toast naming the field and returns false.
     */
    @Override protected boolean hasValidValue() {
        if (TextUtils.isEmpty(getData())) {
            return false;
        }
        String data2Chinese = Numben2CN.toChineseCurrency(new BigDecimal(getData()));
        if (!TextUtils.isEmpty(data2Chinese)) {
            Matcher m = chineseAmountPattern.matcher(data2Chinese);
            if (m.find()){
                return true;
            }
            showToast("\"" + name + "\"" + context.getString(R.string.formate_error_msg));
            return false;
        } else{
            showToast("\"" + name + "\"" + context.getString(R.string.formate_error_msg));
        }
        return false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration made in init.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Public onEvent so greenrobot EventBus can deliver LinkageEvent. It matches when event.getValue()
     * equals the label, or equals "linkage_key_from_position" with event.getPosition() equal to
     * propertiesPosition(). Only String payloads are applied, using the same false flag as option
     * binding.
     */
    public void onEvent(LinkageEvent event) {
        if (event.getValue().equals(getLabel()) ||
                (event.getValue().equals("linkage_key_from_position") && event.getPosition().equals(options.propertiesPosition()))) {
            Object ob = event.getPayload();
            if (ob instanceof String) {
                setDataAndNotify((String) ob, false);
                if (contentView != null) {
                    contentView.setText((String) ob);
                }
            }
        }
    }

    @Override
    public void init() {
        // Registers after the base init, so onEvent can then receive LinkageEvent posts.
        super.init();
        EventBus.getDefault().register(this);
    }
}
