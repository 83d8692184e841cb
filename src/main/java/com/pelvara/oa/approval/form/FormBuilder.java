/*
 * Turns a form description into a BaseForm of elements. create(ApprovalOptionsModel) reads the
 * typed Property objects of a server layout, while create(ReimburseCategory, ...) reads loosely
 * typed property maps plus each field's saved value. Both paths send each field through
 * createElement (type string to element class), setUp (title, required, hint, unit, options,
 * single or multiple choice) and setDefault (parses the JSON text value by element class), then
 * add it with form.addElement under the field name. addNotifyElement then appends the
 * notify-person element after every field, and an ElementExistException from addElement propagates
 * to the caller.
 */
package com.pelvara.oa.approval.form;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.oa.approval.element.AbsElementImpl;
import com.pelvara.oa.approval.element.AmountEditElement;
import com.pelvara.oa.approval.element.AttachmentsElement;
import com.pelvara.oa.approval.element.BaseElement;
import com.pelvara.oa.approval.element.CheckBoxElement;
import com.pelvara.oa.approval.element.ContactDepartmentElement;
import com.pelvara.oa.approval.element.ContactSelectElement;
import com.pelvara.oa.approval.element.DateElement;
import com.pelvara.oa.approval.element.DateTimeElement;
import com.pelvara.oa.approval.element.DefaultConditionner;
import com.pelvara.oa.approval.element.DepartmentSelectElement;
import com.pelvara.oa.approval.element.ImageElement;
import com.pelvara.oa.approval.element.NotifyPersonElement;
import com.pelvara.oa.approval.element.NumberEditElement;
import com.pelvara.oa.approval.element.RadioElement;
import com.pelvara.oa.approval.element.ReadTextElement;
import com.pelvara.oa.approval.element.SelectElement;
import com.pelvara.oa.approval.element.SingleTextEditElement;
import com.pelvara.oa.approval.element.TextAreaEditElement;
import com.pelvara.oa.approval.element.TimeElment;
import com.pelvara.oa.approval.element.UrlEditElement;
import com.pelvara.oa.model.ApprovalOptionsModel;
import com.pelvara.oa.model.Element;
import com.pelvara.oa.model.ElementPropertyItem;
import com.pelvara.oa.model.Property;
import com.pelvara.oa.model.ReimburseCategory;
import com.pelvara.oa.model.ReimburseChildren;
import com.pelvara.oa.util.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds an approval form: one element per field of the form layout the server sends (each
 * element keyed by the field's name), or, for a saved approval, per saved field with its value;
 * the people to notify come last.
 */
public class FormBuilder {

    /**
     * Used both as the notify element's own key and as the key it is added to the form under.
     */
    private static final String NOTIFY_KEY = "notifyperson";

    private final Context mContext;
    private final Gson mGson = new Gson();

    public FormBuilder(Context context) {
        mContext = context;
    }

    /** A new form from the server's layout. */
    public BaseForm create(ApprovalOptionsModel model) throws ElementExistException {
        BaseForm form = new BaseForm(mContext);
        if (model.children != null) {
            for (Element field : model.children) {
                // A field whose type is null or not known gets no element and is skipped, value
                // included.
                AbsElementImpl element = createElement(field.type, field.name);
                if (element == null) {
                    continue;
                }
                // A field without properties is set up from a fresh Property, so the reads below
                // never dereference null.
                Property p = field.properties != null ? field.properties : new Property();
                // Only the value string of each option is kept; with no items an empty list is
                // passed on.
                List<String> items = new ArrayList<String>();
                if (p.items != null) {
                    for (ElementPropertyItem item : p.items) {
                        items.add(item.value);
                    }
                }
                setUp(element, p.displayName, p.required, p.placeholder, p.unit, p.selectType, p.fieldName, items);
                // The layout's default value is applied only to a BaseElement that holds no data
                // yet, so data the element already has is not overwritten.
                if (!TextUtils.isEmpty(p.value) && element instanceof BaseElement
                        && ((BaseElement) element).getData() == null) {
                    setDefault(element, p.value);
                }
                form.addElement(element, field.name);
            }
        }
        // For a new form the notify element gets no start value.
        addNotifyElement(form, null);
        return form;
    }

    /** A saved approval, its fields filled with their values. */
    public BaseForm create(ReimburseCategory category, ArrayList<String> notifyData) throws ElementExistException {
        BaseForm form = new BaseForm(mContext);
        if (category.getChildren() != null) {
            for (ReimburseChildren field : category.getChildren()) {
                AbsElementImpl element = createElement(field.type, field.name);
                if (element == null) {
                    continue;
                }
                // Saved properties arrive as an untyped map, and a missing key reads as null.
                Map<String, Object> p = field.properties != null ? field.properties : new HashMap<String, Object>();
                // required counts only when the stored value is the Boolean true; a string "true"
                // or a missing key gives false. The other properties are turned into text by
                // string(), and the options by itemValues().
                setUp(element, string(p.get("displayName")), Boolean.TRUE.equals(p.get("required")),
                        string(p.get("placeholder")), string(p.get("unit")), string(p.get("selectType")),
                        string(p.get("fieldName")), itemValues(p.get("items")));
                // Unlike the layout path, the saved value is applied whatever data the element
                // already holds.
                if (!TextUtils.isEmpty(field.value)) {
                    setDefault(element, field.value);
                }
                form.addElement(element, field.name);
            }
        }
        addNotifyElement(form, notifyData);
        return form;
    }

    private AbsElementImpl createElement(String type, String key) {
        // A null return, here or for any type not listed below, makes both create methods skip the
        // field.
        if (type == null) {
            return null;
        }
        if ("text".equals(type)) {
            return new SingleTextEditElement(mContext, key);
        } else if ("textarea".equals(type)) {
            return new TextAreaEditElement(mContext, key);
        } else if ("number".equals(type)) {
            return new NumberEditElement(mContext, key);
        } else if ("amount".equals(type)) {
            return new AmountEditElement(mContext, key);
        } else if ("url".equals(type)) {
            return new UrlEditElement(mContext, key);
        } else if ("date".equals(type)) {
            return new DateElement(mContext, key);
        } else if ("time".equals(type)) {
            return new TimeElment(mContext, key);
        } else if ("datetime".equals(type)) {
            return new DateTimeElement(mContext, key);
        } else if ("select".equals(type) || "list".equals(type)) {
            return new SelectElement(mContext, key);
        } else if ("radio".equals(type)) {
            return new RadioElement(mContext, key);
        } else if ("checkbox".equals(type)) {
            return new CheckBoxElement(mContext, key);
        } else if ("img".equals(type)) {
            return new ImageElement(mContext, key);
        } else if ("attachment".equals(type)) {
            return new AttachmentsElement(mContext, key);
        } else if ("contactSelect".equals(type)) {
            return new ContactSelectElement(mContext, key);
        } else if ("departmentSelect".equals(type)) {
            return new DepartmentSelectElement(mContext, key);
        } else if ("org".equals(type)) {
            return new ContactDepartmentElement(mContext, key);
        } else if ("textView".equals(type)) {
            return new ReadTextElement(mContext, key);
        }
        return null;
    }

    private void setUp(AbsElementImpl element, String title, boolean required, String hint, String unit,
            String selectType, String fieldName, List<String> items) {
        // A null title becomes the empty string, while hint and unit are passed on as they are,
        // null included.
        element.setTitle(title == null ? "" : title);
        element.setRequired(required);
        // Single choice when selectType is "single" or "0"; any other value, null included, means
        // multiple choice. Only the contact, org and department elements use the flag.
        boolean single = "single".equals(selectType) || "0".equals(selectType);
        if (element instanceof BaseElement) {
            BaseElement base = (BaseElement) element;
            base.setHint(hint);
            base.setUnit(unit);
            // Each BaseElement gets a conditionner holding the options both as its item list and
            // as a value array; with no options both are empty.
            DefaultConditionner conditionner = new DefaultConditionner(element);
            conditionner.setItems(items);
            conditionner.setValue(items.toArray(new String[items.size()]));
            base.setConditionner(conditionner);
        }
        // Only the first matching class in this chain applies. DateTimeElement gets the layout's
        // fieldName, and the three picker elements get the single-choice flag.
        if (element instanceof DateTimeElement) {
            ((DateTimeElement) element).setFiledName(fieldName);
        } else if (element instanceof ContactSelectElement) {
            ((ContactSelectElement) element).setSingel(single);
        } else if (element instanceof ContactDepartmentElement) {
            ((ContactDepartmentElement) element).setSingel(single);
        } else if (element instanceof DepartmentSelectElement) {
            ((DepartmentSelectElement) element).setSingle(single);
        }
    }

    /** Puts a saved value (JSON text) into an element as its start value. */
    @SuppressWarnings("unchecked")
    private void setDefault(AbsElementImpl element, String value) {
        // Quotes are stripped only for the numeric cases, so a saved "\"3\"" and 3 both parse to
        // 3. The JSON list cases parse the untouched value.
        String plain = value.replace("\"", "");
        try {
            // A date-time value is one long number, and a select or radio value is one option
            // index as an Integer.
            if (element instanceof DateTimeElement) {
                ((DateTimeElement) element).setDefaultData(Long.valueOf(plain));
            } else if (element instanceof SelectElement || element instanceof RadioElement) {
                element.setDefaultData(Integer.valueOf(plain));
            } else if (element instanceof CheckBoxElement) {
                // A checkbox value is a JSON array of option indexes; for example, [0,2] gives the
                // list 0, 2.
                element.setDefaultData(mGson.fromJson(value, new TypeToken<List<Integer>>() {
                }.getType()));
            } else if (element instanceof ImageElement) {
                // An image value is a JSON array of server ids. Each id gets its url from
                // UrlUtils.getImageUrl, and both lists go to the element in matching order.
                List<String> ids = mGson.fromJson(value, new TypeToken<List<String>>() {
                }.getType());
                List<String> urls = new ArrayList<String>();
                for (String id : ids) {
                    urls.add(UrlUtils.getImageUrl(id));
                }
                ((ImageElement) element).setDefaultImageData(urls, ids);
            } else if (element instanceof AttachmentsElement || element instanceof ContactSelectElement
                    || element instanceof ContactDepartmentElement || element instanceof DepartmentSelectElement) {
                // Attachments and the three picker elements take a JSON array of strings.
                element.setDefaultData(mGson.fromJson(value, new TypeToken<List<String>>() {
                }.getType()));
            } else {
                // Any other element takes the raw text, quotes included.
                element.setDefaultData(value);
            }
        } catch (RuntimeException e) {
            // A value that fails to parse (NumberFormatException and Gson's JsonSyntaxException
            // are both RuntimeExceptions) is only logged. The element then gets no start value,
            // and the form is still built.
            e.printStackTrace();
        }
    }

    private void addNotifyElement(BaseForm form, List<String> notifyData) throws ElementExistException {
        NotifyPersonElement element = new NotifyPersonElement(mContext, NOTIFY_KEY);
        // The notify element is never required, whatever the layout says.
        element.setRequired(false);
        element.setTitle("知会人");
        element.setHint("请选择知会人");
        // A null or empty notifyData leaves the element without a start value.
        if (notifyData != null && !notifyData.isEmpty()) {
            element.setDefaultData(notifyData);
        }
        form.addElement(element, NOTIFY_KEY);
    }

    /**
     * Any non-null value is converted with String.valueOf, so a Double 2.0 becomes "2.0"; null
     * stays null.
     */
    private static String string(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /** The saved "items" property: option objects ({"value": ...}) or plain strings. */
    private static List<String> itemValues(Object items) {
        // Map entries give their "value" entry as text (null when absent), other non-null entries
        // give their own text, and null entries are dropped. For example, [{"value":"A"},"B",null]
        // gives "A", "B". Anything that is not a List gives an empty list.
        List<String> values = new ArrayList<String>();
        if (items instanceof List) {
            for (Object item : (List<?>) items) {
                if (item instanceof Map) {
                    values.add(string(((Map<?, ?>) item).get("value")));
                } else if (item != null) {
                    values.add(String.valueOf(item));
                }
            }
        }
        return values;
    }
}
