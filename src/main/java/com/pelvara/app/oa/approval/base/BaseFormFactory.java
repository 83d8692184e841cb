/*
 * Builds the form element for one approval-form field model, picking the element class from the
 * model's type string and deciding whether the field appears at all. createElement switches on
 * that type, and most branches first ask checkOptionValue. That check passes every editable field.
 * For read-only forms it drops fields whose value is missing, empty or one of the placeholder
 * values passed in for that type. A null return means no element exists for the field.
 * isFormulaType names the element types whose values can feed formula calculation.
 */
package com.pelvara.app.oa.approval.base;

import android.content.Context;

import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.element.AmountEditElement;
import com.pelvara.app.oa.approval.element.AttachmentsElement;
import com.pelvara.app.oa.approval.element.CascadeElement;
import com.pelvara.app.oa.approval.element.CheckBoxElement;
import com.pelvara.app.oa.approval.element.ChildFormExpandableElement;
import com.pelvara.app.oa.approval.element.ContactSelectElement;
import com.pelvara.app.oa.approval.element.DateTimeElement;
import com.pelvara.app.oa.approval.element.ImageElement;
import com.pelvara.app.oa.approval.element.MathElement;
import com.pelvara.app.oa.approval.element.ProjectElement;
import com.pelvara.app.oa.approval.element.ReadTextElement;
import com.pelvara.app.oa.approval.element.ReimburseChildFormElement;
import com.pelvara.app.oa.approval.element.SelectElement;
import com.pelvara.app.oa.approval.element.TextEditElement;
import com.pelvara.app.oa.approval.element.TimeGroupElement;
import com.pelvara.app.oa.approval.element.WCKElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.nc.element.AssociateElement;
import com.pelvara.app.oa.approval.nc.element.CompositeElement;
import com.pelvara.app.oa.approval.nc.element.ExternalDataElement;
import com.pelvara.app.oa.approval.nc.element.NcChildFormElement;
import com.pelvara.app.oa.approval.nc.element.TreeSelectionElement;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.List;
import java.util.Map;

public class BaseFormFactory {

    /**
     * Returns null for a null model, for a type string with no case below, and when a value check
     * rejects a read-only field, so callers must treat null as a field that is not shown. Types
     * expression, textView, reimbursechildform and control are built without any value check, so
     * they appear even when their value is empty.
     */
    public static IElement createElement(Context context, ApprovalOptionsModel formModel,
                                         boolean isEditable){

        if(null == formModel)return null;
        IElement element = null;
        switch (formModel.getType()){
            case "text":
            case "textarea":
            case "url":
            case "number":
            case "string":
                // A read-only field whose model reports propertiesReasonHidden is always built
                // read-only and skips the value check. Otherwise a read-only text field whose
                // value is the String "null" or "" is dropped.
                if (!isEditable && formModel.propertiesReasonHidden()) {
                    element = new TextEditElement(context, formModel, false);
                } else if (checkOptionValue(formModel, isEditable, "null", "")) {
                    element = new TextEditElement(context, formModel, isEditable);
                }
                break;
            case "amount":
                // Read-only amounts are hidden when the value is exactly the String "", "null" or
                // "[]". An empty List value is caught earlier inside checkOptionValue.
                if (checkOptionValue(formModel, isEditable, "", "null", "[]")) {
                    element = new AmountEditElement(context, formModel, isEditable);
                }
                break;
            case "period":
                // 周期组
                PelvaraLog.debug("BaseFormFactory", "TimeGroup - editable=" + isEditable +
                    ", value=" + formModel.getValue() +
                    ", valueType=" + (formModel.getValue() != null ? formModel.getValue().getClass().getSimpleName() : "null"));

                // Read-only periods are hidden when the value is null, "", "[]" or an empty List.
                // A Map value with an items key is judged only by its items entry, which the debug
                // logs below trace.
                boolean shouldCreate = checkOptionValue(formModel, isEditable, "", "[]");
                PelvaraLog.debug("BaseFormFactory", "TimeGroup - shouldCreate=" + shouldCreate);

                if (shouldCreate) {
                    element = new TimeGroupElement(context, formModel, isEditable);
                    PelvaraLog.debug("BaseFormFactory", "TimeGroup element created successfully");
                } else {
                    PelvaraLog.warn("BaseFormFactory", "TimeGroup element NOT created - filtered by checkOptionValue");
                }
                break;
            case "date":
            case "time":
            case "datetime":
                if (checkOptionValue(formModel, isEditable, "")) {
                    element = new DateTimeElement(context, formModel, isEditable);
                }
                break;
            case "tree":
                if (checkOptionValue(formModel, isEditable, "", "[]")) {
                    element = new TreeSelectionElement(context, formModel, isEditable);
                }
                break;
            case "radio":
            case "list":
            case "select":
                // "-1" is filtered only when the value is the String "-1", because
                // checkOptionValue compares with value.equals. An Integer -1 would therefore pass
                // and build the element.
                if (checkOptionValue(formModel, isEditable, "", "-1")) {
                    element = new SelectElement(context, formModel, isEditable);
                }
                break;
            case "org":
            case "contactSelect":
            case "departmentSelect":
            case "scopeList":
                if (checkOptionValue(formModel, isEditable, "")) {
                    element = new ContactSelectElement(context, formModel, isEditable);
                }
                break;
            case "cascade":
            case "administrativeCascade":
                if (checkOptionValue(formModel, isEditable, "")) {
                    element = new CascadeElement(context, formModel, isEditable);
                }
                break;
            case "wck":
                if (checkOptionValue(formModel, isEditable, "", "-1")) {
                    element = new WCKElement(context, formModel, isEditable);
                }
                break;
            case "img":
                // Images, like attachments below, are built read-only only when the value is a
                // non-empty List. A read-only value that passes the check but is not a List, such
                // as a non-empty String, leaves element null, so nothing is shown.
                if (!isEditable && formModel.propertiesReasonHidden()) {
                    element = new ImageElement(context, formModel, false);
                } else if (checkOptionValue(formModel, isEditable, "", "[]")) {
                    if (!isEditable && formModel.getValue() instanceof List && !((List) formModel.getValue()).isEmpty()) {
                        element = new ImageElement(context, formModel, false);
                    } else if (isEditable) {
                        element = new ImageElement(context, formModel, true);
                    }
                }
                break;
            case "attachment":
                if (!isEditable && formModel.propertiesReasonHidden()) {
                    element = new AttachmentsElement(context, formModel, false);
                } else if (checkOptionValue(formModel, isEditable)) {
                    if (!isEditable && formModel.getValue() instanceof List && !((List) formModel.getValue()).isEmpty()) {
                        element = new AttachmentsElement(context, formModel, false);
                    } else if (isEditable) {
                        element = new AttachmentsElement(context, formModel, true);
                    }
                }
                break;
            case "subform":
                List<String> relation = formModel.propertiesRelationType();
                // A read-only subform is built only when getChildren holds at least two entries.
                // With one child or none it is hidden, and no value check runs.
                if (isEditable || (null != formModel.getChildren() && formModel.getChildren().size() > 1)) {
                    // No relation types and propertiesRelationNc false give the expandable child
                    // form. A non-empty relation list builds NcChildFormElement with that list. An
                    // empty list with propertiesRelationNc true builds NcChildFormElement without
                    // it.
                    if (relation.isEmpty() && !formModel.propertiesRelationNc())
                        element = new ChildFormExpandableElement(context, formModel, isEditable);
                    else if (!relation.isEmpty())
                        element = new NcChildFormElement(context, formModel, isEditable, relation);
                    else
                        element = new NcChildFormElement(context, formModel, isEditable);
                }
                break;
            case "expression":
                //公式
                element = new MathElement(context, formModel, isEditable);
                break;
            case "projectSelect":
            case "taskSelect":
                if (checkOptionValue(formModel, isEditable, "", "-1")) {
                    element = new ProjectElement(context, formModel, isEditable);
                }
                break;
            case "checkbox":
                if (checkOptionValue(formModel, isEditable, "", "[]")) {
                    element = new CheckBoxElement(context, formModel, isEditable);
                }
                break;
            case "textView":
                //只读文字
                element = new ReadTextElement(context, formModel);
                break;
            case "reimbursechildform":
                element = new ReimburseChildFormElement(context, formModel, isEditable);
                break;
            case "externalData":
                if (checkOptionValue(formModel, isEditable, "")) {
                    element = new ExternalDataElement(context, formModel, isEditable);
                }
                break;
            case "backfile":
                if (checkOptionValue(formModel, isEditable, "")) {
                    element = new AssociateElement(context, formModel, isEditable);
                }
                break;
            case "control":
                element = new CompositeElement(context, formModel, isEditable);
                break;
        }
        return element;
    }

    /**
     * 判断字段是否可参与公式计算
     */
    public static boolean isFormulaType(IElement element) {
        // These four types match the branches of MathCalculator.getElementValue that can return a
        // number. Any other type returns an empty string there, which makes the calculation fail.
        return "number".equals(element.getType()) ||
                "subform".equals(element.getType()) ||
                "period".equals(element.getType()) ||
                "control".equals(element.getType());
    }

    /**
     * 检测字段是否需要显示
     */
    private static boolean checkOptionValue(ApprovalOptionsModel optionsModel, boolean isEditable, Object... ignoreValues) {
        // Editable fields always pass, so every value rule below applies only to read-only
        // display.
        if (isEditable) {
            return true;
        }
        if (optionsModel == null) {
            return false;
        }
        // WCK 组件始终显示
        if (optionsModel.isWck()) {
            return true;
        }
        // From here a read-only field is hidden when its value is null, an empty List, equal to
        // one of ignoreValues, or a Map whose items entry is null or an empty List.
        if (optionsModel.getValue() == null) {
            return false;
        } else {
            if (optionsModel.getValue() instanceof List) {
                List list = (List) (optionsModel.getValue());
                if (list.isEmpty()) {
                    return false;
                }
            }
            if (ignoreValues != null) {
                for (Object ignoreValue : ignoreValues) {
                    // The comparison runs value.equals(ignoreValue), so the result depends on the
                    // value's own class. A String "[]" matches the "[]" literal, but an empty List
                    // does not, which is why empty Lists are rejected separately above.
                    if (optionsModel.getValue().equals(ignoreValue)) {
                        return false;
                    }
                }
            }

            // value 为含 items 的 Map 时按 items 判断
            if (optionsModel.getValue() instanceof Map) {
                Map valueMap = (Map) optionsModel.getValue();
                // A Map with an items key is decided here and returns at once. For example, items
                // holding one entry returns true, and items as an empty List returns false. A Map
                // without items falls through to the final true.
                if (valueMap.containsKey("items")) {
                    Object itemsValue = valueMap.get("items");
                    PelvaraLog.debug("BaseFormFactory", "checkOptionValue - Map contains items, itemsValue=" + itemsValue +
                        ", itemsType=" + (itemsValue != null ? itemsValue.getClass().getSimpleName() : "null"));
                    if (itemsValue == null) {
                        PelvaraLog.debug("BaseFormFactory", "checkOptionValue - items is null, return false");
                        return false;
                    }
                    if (itemsValue instanceof List && ((List) itemsValue).isEmpty()) {
                        PelvaraLog.debug("BaseFormFactory", "checkOptionValue - items is empty list, return false");
                        return false;
                    }
                    PelvaraLog.debug("BaseFormFactory", "checkOptionValue - items has content, return true");
                    return true;
                }
            }

            // items 为 null 时不显示
            if (optionsModel.getValue() instanceof Map && ((Map) optionsModel.getValue()).containsKey("items") && null == ((Map) optionsModel.getValue()).get("items")) {
                return false;
            }
        }
        // Any other non-null value that was not filtered, such as a non-empty String or a number,
        // counts as present.
        return true;
    }
}
