/*
 * Holds reimbursement child-form elements, keyed by element key in insertion order, and stacks
 * their views vertically with animated changes. onCreate builds the elements from the options'
 * children through BaseFormFactory. When no oldData is set yet, onCreate also snapshots the
 * resulting data as the baseline. getFormData turns the current elements into a FormDataModel tree
 * with a summed amount. checkChanged compares that tree with the snapshot, and submit hands it to
 * the listener. A FormEmptyListener is told after each add and each removal whether any element
 * remains.
 */
package com.pelvara.app.oa.approval.form;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseFormFactory;
import com.pelvara.app.oa.approval.core.ElementExistException;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.core.IForm;
import com.pelvara.app.oa.approval.core.IFormSubmitListener;
import com.pelvara.app.oa.approval.element.ReimburseChildFormElement;
import com.pelvara.app.oa.approval.element.ReimburseChildItemElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FormDataModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiForm extends LinearLayout implements IForm {
    private Context mContext;

    private ApprovalOptionsModel mOptions;

    //当前元素
    private Map<String, ReimburseChildFormElement> mElememtMap = new LinkedHashMap<>();
    /**
     * Baseline for checkChanged, set by setOldData or by an onCreate that finds it null.
     */
    private FormDataModel oldData;

    public interface FormEmptyListener {
        void empty(boolean isEmpty);
    }

    private FormEmptyListener formEmptyListener;


    public MultiForm(Context context) {
        super(context);
        this.mContext = context;
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.reimburse_form_color));
        setLayoutTransition(new LayoutTransition());
    }

    @Override
    public void setCalculateMinHeight(int minHeight) {

    }

    /**
     * A duplicate key throws ElementExistException before anything changes. Only
     * ReimburseChildFormElement instances are stored and shown, with MATCH_PARENT size; other
     * elements are not added, yet the empty listener is still notified.
     */
    public void addElement(IElement element, int step, int requestCode) throws ElementExistException {
        if (element == null) {
            return;
        }
        if (mElememtMap.containsKey(element.getKey())) {
            throw new ElementExistException(element.getKey());
        }
        if (element instanceof ReimburseChildFormElement) {
            mElememtMap.put(element.getKey(), (ReimburseChildFormElement) element);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            View view = element.getView();
            view.setLayoutParams(params);
            addView(view);
        }
        if (formEmptyListener != null) {
            formEmptyListener.empty(mElememtMap.isEmpty());
        }
    }

    public boolean checkChanged() {
        FormDataModel currFormData = getFormData();
        // When both are null the form counts as unchanged. Since getFormData always returns a new
        // model, in practice this is true exactly when the current model does not equal oldData.
        return (currFormData != null || oldData != null) && (currFormData == null || !currFormData.equals(oldData));
    }

    public boolean containsKey(String key) {
        return mElememtMap.containsKey(key);
    }


    public List<IElement> getAllElements() {
        List<IElement> list = new ArrayList<>();
        for (Map.Entry<String, ReimburseChildFormElement> elementEntry : mElememtMap.entrySet()) {
            IElement element = elementEntry.getValue();
            if (element != null) {
                list.add(element);
            }
        }
        return list;
    }

    public int getCount() {
        return mElememtMap.size();
    }

    /**
     * Returns null for an unknown key.
     */
    public IElement getElementByKey(String key) {
        if (mElememtMap.containsKey(key)) {
            return mElememtMap.get(key);
        }
        return null;
    }

    public List<IElement> getElementByType(String type) {
        List<IElement> list = new ArrayList<>();
        for (Map.Entry<String, ReimburseChildFormElement> elementEntry : mElememtMap.entrySet()) {
            IElement element = elementEntry.getValue();
            if (element != null && type.equals(element.getType())) {
                list.add(element);
            }
        }
        return list;
    }

    /**
     * Builds a tree: the root, then one node per child form, then one node per entry of that child
     * form's getData. The root amount is the sum of the child forms' amounts, so "100" and "25.5"
     * give "125.5" through toPlainString.
     */
    public FormDataModel getFormData() {
        FormDataModel formDataModel = new FormDataModel();
        formDataModel.setId(mOptions == null ? "" : mOptions.getId());
        BigDecimal bigDecimal = new BigDecimal("0");
        for (Map.Entry<String, ReimburseChildFormElement> elementEntry : mElememtMap.entrySet()) {
            IElement lineElement = elementEntry.getValue();
            if (lineElement != null) {
                ReimburseChildFormElement childForm = (ReimburseChildFormElement) lineElement;
                FormDataModel parentDataModel = new FormDataModel();
                parentDataModel.setId(childForm.getKey());
                //金额
                parentDataModel.setAmount(childForm.getOptionsModel().getAmount());
                bigDecimal = bigDecimal.add(new BigDecimal(parentDataModel.amount));
                //单据费用
                for (Map.Entry<String, IElement<ApprovalOptionsModel>> entry : childForm.getData().entrySet()) {
                    FormDataModel dataModel = new FormDataModel();
                    IElement<ApprovalOptionsModel> iElement = entry.getValue();
                    ReimburseChildItemElement element = null;
                    // An entry that is not a ReimburseChildItemElement still adds an empty node to
                    // the child form's children.
                    if (iElement instanceof ReimburseChildItemElement) {
                        element = (ReimburseChildItemElement) iElement;
                    }
                    if (element != null) {
                        dataModel.setId(element.getKey());
                        dataModel.setAmount(element.getOptionsModel().getAmount());
                        ApprovalOptionsModel data = element.getData();
                        // The id and amount set just above are replaced by those of
                        // element.getData(). The id keeps only the text before the first dash, so
                        // "fee-2" becomes "fee".
                        String id = data.getId().split("-")[0];
                        dataModel.setAmount(data.getAmount());
                        dataModel.setId(id);
                        dataModel.setRelate(data.getRelateModel());
                        if (data.getChildren() != null) {
                            for (ApprovalOptionsModel model : data.getChildren()) {
                                // The pre-add amount entry is left out of the properties.
                                if ("_@amount_pre_add".equals(model.getId())) {
                                    continue;
                                }
                                // Missing values and the literal strings "null" and "[]" are
                                // stored as empty strings.
                                if (model.getValue() == null || "null".equals(model.getValue()) || "[]".equals(model.getValue())) {
                                    dataModel.properties.put(model.getId(), "");
                                } else {
                                    dataModel.properties.put(model.getId(), model.getValue());
                                }
                            }
                        }
                    }
                    parentDataModel.children.add(dataModel);
                }
                formDataModel.children.add(parentDataModel);
            }
        }
        formDataModel.setAmount(bigDecimal.toPlainString());
        return formDataModel;
    }

    /**
     * True when every child form reports empty, and also when there are none.
     */
    public boolean isEmpty() {
        for (Map.Entry<String, ReimburseChildFormElement> elementEntry : mElememtMap.entrySet()) {
            if (!elementEntry.getValue().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public void onCreate(ApprovalOptionsModel options, boolean readonly) {
        // Calling onCreate again first tears down the current elements and views, so the form is
        // rebuilt from the new options.
        if (!mElememtMap.isEmpty()) {
            onDestroy();
        }

        mOptions = options;

        if (mOptions != null && mOptions.getChildren() != null) {
            int i = 0;
            for (ApprovalOptionsModel optionsModel : mOptions.getChildren()) {
                try {
                    IElement element = BaseFormFactory.createElement(mContext, optionsModel, readonly);
                    if (element == null) {
                        continue;
                    }
                    if ("reimbursechildform".equals(element.getType())) {
                        ((ReimburseChildFormElement) element).setReadOnly(readonly);
                    }
                    addElement(element, i++, mOptions.getChildren().size());
                } catch (ElementExistException e) {
                    e.printStackTrace();
                }
            }

        }

        // The snapshot is taken only when none exists, so rebuilding keeps the earlier baseline.
        if (oldData == null) {
            oldData = getFormData();
        }
    }


    @Override
    public void onDestroy() {
        // Each element is detached before the map is cleared and all views are removed.
        for (Map.Entry<String, ReimburseChildFormElement> entry : mElememtMap.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().onDetachedFromWindow();
            }
        }
        mElememtMap.clear();
        removeAllViews();
    }

    public void removeElementByKey(String key) {
        // The key must be present; otherwise get returns null and this call throws. After the
        // removal, all remaining views are re-added from the map, so the layout order matches
        // insertion order.
        mElememtMap.get(key).onDetachedFromWindow();
        mElememtMap.remove(key);
        removeAllViews();
        for (Map.Entry<String, ReimburseChildFormElement> entry : mElememtMap.entrySet()) {
            addView(entry.getValue().getView());
        }
        if (formEmptyListener != null) {
            formEmptyListener.empty(mElememtMap.isEmpty());
        }
    }

    public void setFormEmptyListener(FormEmptyListener formEmptyListener) {
        this.formEmptyListener = formEmptyListener;
    }


    public void setOldData(FormDataModel oldData) {
        this.oldData = oldData;
    }

    public void setOptions(ApprovalOptionsModel options) {
        mOptions = options;
    }

    /**
     * 提交表单
     */
    public void submit(IFormSubmitListener listener, boolean edit) {
        if (listener != null) {
            FormDataModel dataModel = getFormData();
            // The listener receives null as its first argument and a freshly built model as its
            // second.
            listener.onSubmit(null, dataModel);
        }
    }

}
