/*
 * Shows the result of a form formula and keeps it current as the fields it reads change. The
 * constructor parses the formula into a MathCalculator. A MathEvent addressed to this element's
 * key brings the form's elements: the ones the formula uses are kept in elementMap and evaluated.
 * Later MathEvents naming one of those keys trigger a re-evaluation. Results live in data as a
 * FunctionResultModel, shown with thousands grouping, and an HTML-tagged text of the formula with
 * current values is rebuilt on demand for the detail screen. init registers on EventBus and
 * onDetachedFromWindow unregisters and releases the calculator, so the two calls must be paired.
 */
package com.pelvara.app.oa.approval.element;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalFunctionDetailActivity;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.base.BaseFormFactory;
import com.pelvara.app.oa.approval.base.MathCalculator;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.event.ChildFormSumEvent;
import com.pelvara.app.oa.approval.event.MathEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FunctionResultModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * desc   :公式计算
 */
public class MathElement extends BaseElement<FunctionResultModel, TextView> {
    /**
     * Holds the collected elements in insertion order, keyed by element key; an element with a key
     * already present replaces the stored one but keeps its place. Only create events fill it, and
     * every evaluation and label lookup reads it.
     */
    private Map<String, IElement> elementMap = new LinkedHashMap<>();//所有需要参加计算的元素
    private String subformName;//计算公式只计算这个父控件下的子控件

    private MathCalculator calculator;

    /**
     * BigDecimal.equals compares scale as well as value, so a zero with ten decimal places is not
     * equal to BigDecimal.ZERO; bindContent checks both.
     */
    private static final BigDecimal ZERO_WITH_SCALE = new BigDecimal("0.0000000000");

    public MathElement(Context context, ApprovalOptionsModel options, boolean editable) {
        super(context, options, editable);
        calculator = new MathCalculator(options.propertiesFuncFormula());
        calculator.countVariables();
        subformName = options.propertiesSubformFormulaName();
        // An empty sub-form name falls back to "mainSumTerm", which is then passed to every
        // getElementValue, isValid and evaluate call.
        if ("".equals(subformName)) {
            subformName = "mainSumTerm";
        }
    }

    /**
     * 收集要计算的数字
     */
    private void collectNumbers(List<IElement> children) {
        // Keeps only children that are formula-typed and referenced by the formula; a second call
        // adds to the map rather than clearing it.
        for (IElement child : children) {
            if (BaseFormFactory.isFormulaType(child)
                    && calculator.usesElement(child)) {
                elementMap.put(child.getKey(), child);
            }
        }
    }

    /**
     * 构造数字显示
     */
    private String buildElementLabel(String position) {
        // Stops at the first element whose position equals the token; if none matches, the label
        // is empty. A null value shows the name alone and an empty value shows as 0, e.g. a field
        // "Amount" with value 12 gives "Amount <em>12</em>".
        Iterator<IElement> it = elementMap.values().iterator();
        IElement element;
        StringBuilder exp = new StringBuilder();
        while (it.hasNext()) {
            element = it.next();
            if (element.getOptionsModel() == null) {
                continue;
            }
            if (position.equals(element.getOptionsModel().propertiesPosition())) {
                String number, displayName;
                // A non-empty display name is preferred over the plain name.
                if (element.getOptionsModel().propertiesDisplayName() != null &&
                        !TextUtils.isEmpty(element.getOptionsModel().propertiesDisplayName())) {
                    displayName = element.getOptionsModel().propertiesDisplayName();
                } else {
                    displayName = element.getOptionsModel().getName();
                }
                number = MathCalculator.getElementValue(element, subformName);

                if (number == null) {
                    exp.append(displayName);
                } else {
                    if (TextUtils.isEmpty(number)) {
                        number = "0";
                    }
                    exp.append(displayName).append(" ").append("<em>").append(number).append("</em>");
                }

                break;
            }
        }
        return exp.toString();
    }

    /**
     * 构造公式显示
     */
    private String buildExpressionText() {
        StringBuilder exp;
        exp = new StringBuilder();
        // Tokens from propertiesExp are rendered in order as operator, number or field label, so
        // the tokens A, +, 2 give A's label, then " <em>+</em> ", then "<em>2</em>". With no
        // options the text is empty.
        if (options != null) {
            for (String item : options.propertiesExp()) {

                // This is a substring test against the operator characters, so any token contained
                // in that string, such as "()", is rendered as an operator.
                if ("+-*/%^()".contains(item)) {
                    exp.append(" ").append("<em>").append(item).append("</em>").append(" ");
                    continue;
                }
                try {
                    // Number tokens are re-rendered from the parsed value, e.g. "007" shows as 7 and
                    // "3.5" as 3.5.
                    BigDecimal num = new BigDecimal(item);
                    exp.append("<em>").append(num).append("</em>");
                } catch (NumberFormatException e) {
                    //words can not be parse into int number
                    exp.append(buildElementLabel(item));
                }
            }
        }
        return exp.toString();
    }


    @Override
    protected TextView createContentView(Context context, LayoutInflater layoutInflater) {
        return createTextView(context);
    }

    @Override
    protected boolean shouldShowArrow() {
        return true;
    }

    @Override
    public FunctionResultModel getData() {
        // Builds a fresh model on each call from the current result and a rebuilt expression text;
        // the stored data is left unchanged. Returns null when nothing has been computed.
        FunctionResultModel resultModel = null;
        if (data != null) {
            resultModel = new FunctionResultModel(data.getResult());
            resultModel.setExp(buildExpressionText());
        }
        return resultModel;
    }

    @Override
    protected void bindContent(TextView view, FunctionResultModel data) {
        if (data == null || data.getResult() == null) {
            contentView.setText(null);
        } else {
            // Zero shows as "0" plus the unit. Any other value uses comma grouping, up to ten
            // fraction digits and HALF_UP rounding, e.g. 1234567.125 shows as "1,234,567.125"
            // followed by the unit.
            if (data.getResult().equals(BigDecimal.ZERO) || data.getResult().equals(ZERO_WITH_SCALE)) {
                view.setText(String.format("0 %s", unit));
            } else {
                DecimalFormat decimalFormat = new DecimalFormat(",###.##########");
                decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                view.setText(String.format("%s %s",
                        decimalFormat.format(data.getResult()), unit));
            }
        }
    }

    @Override
    protected void bindPlaceholder(TextView view, String hint) {
        // The passed hint is ignored; a fixed prompt is always shown.
        view.setHint("点击查看公式");
    }

    @Override
    protected boolean hasValidValue() {
        // When there is no result, a toast reports a formula error and false is returned.
        boolean result = data != null && data.getResult() != null;
        if (!result) {
            App.showToast("公式计算错误~");
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        return data == null || data.getResult() == null;
    }

    @Override
    protected IChangeDataListener<FunctionResultModel> createChangeListener() {
        return new IChangeDataListener<FunctionResultModel>() {
            @Override
            public void onDataChanged(FunctionResultModel value) {
                if (elementMap == null) {
                    return;
                }
                // Opens the detail screen with an expression rebuilt from the current field
                // values.
                ApprovalFunctionDetailActivity.navApprovalFunctionDetailActivity(
                        context, name, buildExpressionText());
            }
        };
    }

    @Override
    protected void bindOptions(ApprovalOptionsModel options) {
        if (options == null || options.getValue() == null) {
            return;
        }
        //显示计算结果
        if (options.getValue() instanceof Map) {
            // A raw Map value is turned into a FunctionResultModel and a ready model is used as it
            // is; any other value type leaves data unchanged.
            setDataAndNotify(
                    new FunctionResultModel((Map) options.getValue()), false);

        } else if (options.getValue() instanceof FunctionResultModel) {
            setDataAndNotify((FunctionResultModel) options.getValue(), false);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        TextView sumTextView = rootView.findViewById(R.id.sum_icon);
        if (sumTextView != null) {
            // The sum icon shows only when propertiesInformula is true.
            sumTextView.setVisibility(options != null && options.propertiesInformula()
                    ? View.VISIBLE : View.GONE);
        }

        ImageView iconImageView = rootView.findViewById(R.id.element_function_icon);
        if (iconImageView != null) {
            iconImageView.setVisibility(View.VISIBLE);
        }

        // 点击查看公式详情
        if (!editable) {
            // Read-only forms open the detail screen with the expression already stored in data
            // instead of rebuilding it; without a stored expression the click does nothing.
            rootView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (data != null && data.getExp() != null) {
                        ApprovalFunctionDetailActivity.navApprovalFunctionDetailActivity(
                                context, name, data.getExp());
                    }
                }
            });
        }

        // init view
        if (contentView != null) {
            // Binds the current data once the views exist; with no result this clears the text.
            bindContent((TextView) contentView, data);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registration made in init and releases the calculator.
        EventBus.getDefault().unregister(this);
        calculator.release();
    }


    public void onEvent(MathEvent event) {
        if (event == null) {
            return;
        }
        // Create events carry the form's element list and are accepted only when addressed to this
        // key. Other events report that the element with event.getKey() changed.
        if (event.isCreate()) {
            if (event.isSelfMsg(key)) {
                List<IElement> children = event.numList;
                if (children == null) {
                    return;
                }
                collectNumbers(children);
                // An invalid formula opens a dialog whose confirm button finishes the hosting
                // Activity when the context is one. Evaluation below still runs while the dialog
                // is open.
                if (!calculator.isValid(elementMap.values(), subformName)) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                    builder.content("公式错误");
                    builder.positiveText("确定");
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        }
                    });
                    MaterialDialog dialog = builder.build();
                    dialog.show();
                }
                boolean declare = options.propertiesDeclare();
                BigDecimal result = calculator.evaluate(elementMap.values(), subformName);
                // With propertiesDeclare set, a negative result is clamped to zero, e.g. -15.5
                // becomes 0 while 3 stays 3.
                if (declare && BigDecimal.ZERO.compareTo(result) > 0) {
                    result = BigDecimal.ZERO;
                }
                // The first result goes through setDataAndNotify; later results update the
                // existing model and rebind the view directly, without that call.
                if (data == null) {
                    setDataAndNotify(new FunctionResultModel(result), false);
                } else {
                    data.setResult(result);
                    bindContent(contentView, data);
                }
            }
        } else {
            //计算
            if (!TextUtils.isEmpty(event.getKey()) && elementMap.keySet().contains(event.getKey())) {
                // Recomputes only when the changed key belongs to an element collected at
                // creation; changes to other fields are ignored.
                boolean declare = options.propertiesDeclare();
                BigDecimal result = calculator.evaluate(elementMap.values(), subformName);
                if (declare && BigDecimal.ZERO.compareTo(result) > 0) {
                    result = BigDecimal.ZERO;
                }
                if (data == null) {
                    setDataAndNotify(new FunctionResultModel(result), false);
                } else {
                    data.setResult(result);
                    bindContent(contentView, data);
                }
                // After recalculating, posts a ChildFormSumEvent with this element's position when
                // either formula flag is set.
                if (options.propertiesInformula() || options.propertiesInFormulaMore()) {
                    EventBus.getDefault().post(new ChildFormSumEvent(options.propertiesPosition()));
                }
            }
        }
    }

    @Override
    public void init() {
        super.init();
        // MathEvents are received only after this call, and only until onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }
}
