/*
 * Builds one view per custom field into a container and keeps fields and views in two parallel
 * lists matched by index. setFields must run first; it rebuilds everything and, in editable mode,
 * makes the select views open a date dialog or the option picker. Picker answers come back through
 * the host's event handler into onDictSelected, which finds the field from the request code.
 * collect then validates and writes typed values back into the same field objects that getFields
 * returns.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvara.app.oa.crm.controller.CrmCustomFieldController;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The custom fields of a customer, contact or contract form. Types 1 and 4 are typed in, type 7
 * is a date (its value the milliseconds as text), types 10 and 11 pick one or several options in
 * CrmDictsActivity, whose answer the host hands to onDictSelected.
 */
class CustomFieldForm {
    /**
     * Custom-field request codes are REQUEST_BASE plus the field index, so index 2 gives 0x2002;
     * the host forwards every code at or above this value.
     */
    static final int REQUEST_BASE = 0x2000;

    private final Activity activity;
    private final LinearLayout container;
    /**
     * Field i is drawn by views.get(i), and setFields, pick, onDictSelected and collect all rely
     * on that pairing.
     */
    private final List<CrmCustomFieldModel> fields = new ArrayList<>();
    private final List<View> views = new ArrayList<>();

    CustomFieldForm(Activity activity, LinearLayout container) {
        this.activity = activity;
        this.container = container;
    }

    /**
     * Removes every old view and replaces the field list, then adds one view per field through a
     * new controller, with a top margin on the first view only. A null list leaves the form empty.
     */
    void setFields(List<CrmCustomFieldModel> newFields, boolean editable) {
        fields.clear();
        if (newFields != null) {
            fields.addAll(newFields);
        }
        views.clear();
        container.removeAllViews();
        CrmCustomFieldController controller = new CrmCustomFieldController(activity, container);
        controller.setEditable(editable);
        for (int i = 0; i < fields.size(); i++) {
            CrmCustomFieldModel field = fields.get(i);
            View view = i == 0 ? controller.addFieldWithTopMargin(field) : controller.addField(field);
            views.add(view);
            if (view instanceof CrmCustomSelectItemView) {
                CrmCustomSelectItemView itemView = (CrmCustomSelectItemView) view;
                itemView.setEditable(editable);
                // Date values are stored as millisecond text and shown as yyyy-MM-dd.
                if (field.type == 7 && !TextUtils.isEmpty(field.value)) {
                    itemView.setContent(formatDate(field.value));
                }
                if (editable) {
                    // The index is captured so the listener edits the field that held this
                    // position when the form was built.
                    final int index = i;
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pick(index);
                        }
                    });
                }
            }
        }
    }

    /**
     * Text that is not a number, for example "abc", is returned unchanged.
     */
    private static String formatDate(String millis) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(Long.parseLong(millis)));
        } catch (NumberFormatException e) {
            return millis;
        }
    }

    private void pick(final int index) {
        final CrmCustomFieldModel field = fields.get(index);
        // The dialog opens on the stored date, or on today when the value is empty or not a
        // number.
        if (field.type == 7) {
            final Calendar calendar = Calendar.getInstance();
            if (!TextUtils.isEmpty(field.value)) {
                try {
                    calendar.setTimeInMillis(Long.parseLong(field.value));
                } catch (NumberFormatException e) {
                    // keep today
                }
            }
            new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // clear drops the current time of day, so the stored millis are midnight of
                    // the chosen day in the default time zone.
                    calendar.clear();
                    calendar.set(year, month, day);
                    field.value = String.valueOf(calendar.getTimeInMillis());
                    ((CrmCustomSelectItemView) views.get(index)).setContent(formatDate(field.value));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        } else {
            // Options open in CrmDictsActivity with the current selection. The fourth argument is
            // false only for type 11, and the answer returns with REQUEST_BASE plus the index.
            activity.startActivity(CrmDictsActivity.getIntent(activity,
                    new ArrayList<>(field.optionList.selectedItemList), new ArrayList<>(field.optionList.optionItemList),
                    field.type != 11, field.name, field.required == 1, REQUEST_BASE + index));
        }
    }

    /**
     * Takes a picker answer meant for one of these fields; others are left alone.
     */
    void onDictSelected(OnSelectDictEvent event) {
        // An index outside the list is ignored, for example an answer that arrives after the form
        // was rebuilt with fewer fields.
        int index = event.requestCode - REQUEST_BASE;
        if (index < 0 || index >= fields.size()) {
            return;
        }
        CrmCustomFieldModel field = fields.get(index);
        // The whole selection is replaced, so an empty answer clears it.
        field.optionList.selectedItemList.clear();
        field.optionList.selectedItemList.addAll(event.selectedItems);
        StringBuilder names = new StringBuilder();
        for (DictItem item : event.selectedItems) {
            // Names are joined with 、, as in A、B.
            if (names.length() > 0) {
                names.append("、");
            }
            names.append(item.getName());
        }
        ((CrmCustomSelectItemView) views.get(index)).setContent(names.toString());
    }

    /**
     * Reads the typed values back into the fields; false, after a toast, when a required field is
     * empty.
     */
    boolean collect() {
        // Stops at the first empty required field, so only one toast shows and the fields after it
        // are not read back.
        for (int i = 0; i < fields.size(); i++) {
            CrmCustomFieldModel field = fields.get(i);
            View view = views.get(i);
            boolean empty;
            // Typed fields take the shown text, date fields check the stored millis, and the rest
            // count as empty when nothing is selected.
            if (view instanceof CrmCustomEditText) {
                field.value = ((CrmCustomEditText) view).getContent();
                empty = TextUtils.isEmpty(field.value);
            } else if (field.type == 7) {
                empty = TextUtils.isEmpty(field.value);
            } else {
                empty = field.optionList.selectedItemList.isEmpty();
            }
            if (empty && field.required == 1) {
                Toast.makeText(activity, field.name + "不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the live list rather than a copy; the host copies it before handing it on.
     */
    List<CrmCustomFieldModel> getFields() {
        return fields;
    }
}
