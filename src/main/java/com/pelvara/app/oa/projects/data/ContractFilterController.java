/*
 * Runs a drop-down popup where the user builds contract list filters from a list of
 * CustomFieldsBean rows. Tapping a row opens a picker screen chosen by the row's type and field
 * id. The picker's answer is written back into the field as a machine-readable value and a display
 * desc, then that row is redrawn and the clear button's visibility is recalculated. Answers arrive
 * three ways: callbacks that capture the row position, greenrobot EventBus events, and results the
 * host forwards to onActivityResult; the last two go to selectedField, which the matching picker
 * sets before launching. Confirm hands the field list to the OnConfirmListener.
 */
package com.pelvara.app.oa.projects.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.crm.activity.CrmUpdateActivity;
import com.pelvara.app.oa.crm.activity.SelectTimeActivity;
import com.pelvara.app.oa.crm.event.OnSelectContractDictEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.projects.ApprovalSingleListActivity;
import com.pelvara.app.oa.projects.NumberRangeActivity;
import com.pelvara.app.oa.projects.adapter.ContractFilterAdapter;
import com.pelvara.app.oa.projects.contract.ContractDictsActivity;
import com.pelvara.app.oa.projects.contract.ContractMultSelectSupplierActivity;
import com.pelvara.app.oa.projects.contract.model.ContractTypeModel;
import com.pelvara.app.oa.projects.contract.model.CustomFieldsBean;
import com.pelvara.app.oa.projects.contract.model.OptionsBean;
import com.pelvara.app.oa.projects.contract.model.SupplierCustomer;
import com.pelvara.app.oa.projects.event.OnSelectContractSupplierEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The inner window reads `fields` through this outer instance, so a list swapped in by
 * updateFields is what later row clicks, clears and confirms operate on.
 */
public class ContractFilterController {
    /**
     * Filled asynchronously by loadContractTypes; until that request succeeds it stays null, and
     * selectContractType then builds an empty option list instead of failing.
     */
    List<ContractTypeModel> contractTypes;
    private Context context;
    private List<CustomFieldsBean> fields;
    private ContractFilterWindow window;
    private OnConfirmListener confirmListener;

    /**
     * `fields` must be assigned before the window is built, because the window creates its adapter
     * from the list current at that moment. Registering on the bus here lets the onEvent methods
     * receive picker results until unregister is called.
     */
    public ContractFilterController(Context context, List<CustomFieldsBean> fields) {
        this.context = context;
        this.fields = fields;
        window = new ContractFilterWindow(context);
        EventBus.getDefault().register(this);
        loadContractTypes();
    }

    /**
     * Called when the owning screen is destroyed, so the bus no longer holds the controller.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delegates to each field's own clear; a null or empty list returns without touching anything.
     */
    public static void clearFields(List<CustomFieldsBean> fields) {
        if (!ArrayUtils.isNotEmpty(fields)) {
            return;
        }
        for (CustomFieldsBean field : fields) {
            field.clear();
        }
    }

    /**
     * Null or empty lists count as empty. Otherwise it stops at the first field that reports
     * non-empty: with three fields where only the second holds a value, the loop returns false on
     * the second.
     */
    public static boolean areFieldsEmpty(List<CustomFieldsBean> fields) {
        if (!ArrayUtils.isNotEmpty(fields)) {
            return true;
        }
        for (CustomFieldsBean field : fields) {
            if (!field.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the success callback stores data, so a failed request leaves contractTypes as it was,
     * normally null.
     */
    private void loadContractTypes() {
        BaseRequest request = PelvaraRestClient.get("/api/project/contract/type/query/visible/list");
        request.tag(this);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<List<ContractTypeModel>>>() {
            @Override
            public void onSuccess(WbgResponse<List<ContractTypeModel>> response) {
                contractTypes = response.data;
            }
        });
    }

    /**
     * The host activity must forward its results here. Only RESULT_OK with request code 103 is
     * handled, and that result is applied to selectedField; every other combination is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 103) {
                window.onSingleSelectResult(data);
            }
        }
    }

    /**
     * Replaces the list and rebinds the adapter; refreshList also recomputes whether the clear
     * button shows.
     */
    public void updateFields(List<CustomFieldsBean> list) {
        fields = list;
        window.refreshList();
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    public void showDropDown(View anchor) {
        window.showAsDropDown(anchor);
    }

    /**
     * EventBus dispatches to this method by its name and parameter type; the dict picker's
     * selection goes to whichever field was last stored in selectedField.
     */
    public void onEvent(OnSelectContractDictEvent event) {
        window.onDictSelected(event.selectedItems);
    }

    /**
     * The supplier multi-select result goes to selectedField, which the supplierId row click sets
     * before opening the picker.
     */
    public void onEvent(OnSelectContractSupplierEvent event) {
        window.applySuppliers(event.selectedItems);
    }

    /**
     * A null event is ignored; otherwise the id/name pair is applied to selectedField, as used by
     * the projectId row.
     */
    public void onEvent(OnSimpleIdNameEvent event) {
        if (event == null) {
            return;
        }
        String id = event.id;
        String name = event.name;
        window.applyIdName(id, name);
    }

    /**
     * Joins names with '、', showing a fixed placeholder for blank names. For items named A, blank
     * and C the builder holds "A、空、C、", and the trailing separator is removed. Null or empty input
     * returns "".
     */
    private String supplierNames(List<SupplierCustomer> items) {
        if (!ArrayUtils.isNotEmpty(items)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (SupplierCustomer item : items) {
            String name = TextUtils.isEmpty(item.name) ? "空" : item.name;
            sb.append(name).append('、');
        }
        if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '、') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Builds the comma-separated id value in the same order as supplierNames, so ids 7 and 9
     * become "7,9"; null or empty input returns "".
     */
    private String supplierIds(List<SupplierCustomer> items) {
        if (!ArrayUtils.isNotEmpty(items)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (SupplierCustomer item : items) {
            sb.append(item.id).append(',');
        }
        if (sb.length() > 1 && sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Receives the same list the popup edits, so the host reads each field's value and desc from
     * it.
     */
    public interface OnConfirmListener {
        void onConfirm(List<CustomFieldsBean> fields);
    }

    /**
     * selectedField is the target for picker results that come back without a row position,
     * through events or onActivityResult.
     */
    private class ContractFilterWindow extends PopupWindow {
        private View contentView;
        private TextView clearButton;
        private TextView cancelButton;
        private Button confirmButton;
        private RecyclerView recyclerView;
        private ContractFilterAdapter adapter;
        private CustomFieldsBean selectedField;

        public ContractFilterWindow(Context context) {
            super(context);
            // A focusable popup with a transparent background can be dismissed by the back key and
            // by touches outside it.
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            setAnimationStyle(R.style.PopupFromTop);

            contentView = LayoutInflater.from(context).inflate(R.layout.popup_crm_filter, null);
            clearButton = contentView.findViewById(R.id.btn_clear);
            cancelButton = contentView.findViewById(R.id.btn_cancel);
            confirmButton = contentView.findViewById(R.id.btn_confirm);
            recyclerView = contentView.findViewById(R.id.rv_filter_list);
            // Uses the outer controller's context for resources and the layout manager, while
            // inflation uses the constructor argument.
            confirmButton.setBackground(ContractFilterController.this.context.getResources().getDrawable(R.drawable.bg_btn_contract_window_search_convert));
            recyclerView.setLayoutManager(new LinearLayoutManager(ContractFilterController.this.context));
            adapter = new ContractFilterAdapter(context, fields);
            recyclerView.setAdapter(adapter);
            setContentView(contentView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            // Cap the list height at 380dp
            Utils.measureView(recyclerView);
            // The cap is checked once, here, against the rows present at construction; rows added
            // later through refreshList do not re-trigger it.
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            if (Utils.px2dp(recyclerView.getMeasuredHeight()) > 380) {
                params.height = Utils.dp2px(380f);
                recyclerView.setLayoutParams(params);
            }

            adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The adapter position indexes the controller's current list, so it relies on
                    // the adapter showing that same list in the same order.
                    CustomFieldsBean bean = fields.get(position);
                    String type = bean.getType();
                    // Three type families are handled; any other type string falls through and the
                    // click does nothing.
                    switch (type) {
                        // System fields are dispatched by field id; an id not named in this chain
                        // is ignored.
                        case "SYSTEM":
                            if (TextUtils.equals("number", bean.getFieldId())
                                    || TextUtils.equals("name", bean.getFieldId())
                                    || TextUtils.equals("customSigner", bean.getFieldId())) {
                                inputText(bean, position);
                            } else if (TextUtils.equals("signPsn", bean.getFieldId())) {
                                selectUsers(bean, position);
                            } else if (TextUtils.equals("supplierId", bean.getFieldId())) {
                                // Supplier and project results come back by event or activity
                                // result rather than a closure, so the target field is stored
                                // first; passing mData preselects the suppliers chosen last time.
                                selectedField = bean;
                                ContractMultSelectSupplierActivity.runActivity((BaseActivity) context, bean.mData);
                            } else if (TextUtils.equals("projectId", bean.getFieldId())) {
                                selectedField = bean;
                                ApprovalSingleListActivity.runActivity(context, "projectSelect", bean.value, "");
                            } else if (TextUtils.equals("signDate", bean.getFieldId())
                                    || TextUtils.equals("dueDate", bean.getFieldId())) {
                                selectDateRange(bean, position);
                            } else if (TextUtils.equals("amount", bean.getFieldId())) {
                                selectNumberRange(bean, position);
                            } else if (TextUtils.equals("contractType", bean.getFieldId())) {
                                selectContractType(bean);
                            }
                            break;
                        // Custom fields are dispatched by numeric field type: 1 text, 2 number
                        // range, 3 date range, 4 and 5 option list; any other type is ignored.
                        case "CUSTOM":
                            int fieldType = bean.getFieldType();
                            switch (fieldType) {
                                case 1:
                                    inputText(bean, position);
                                    break;
                                case 2:
                                    selectNumberRange(bean, position);
                                    break;
                                case 3:
                                    selectDateRange(bean, position);
                                    break;
                                case 4:
                                case 5:
                                    selectApprovalState(bean);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        // Fields of this type are matched by field id, as for system fields; an
                        // unmatched id does nothing.
                        case "NO_SAVE_FIELD":
                            if (TextUtils.equals("paymentAmount", bean.getFieldId())
                                    || TextUtils.equals("finishInvoiceAmount", bean.getFieldId())
                                    || TextUtils.equals("noPaymentAmount", bean.getFieldId())
                                    || TextUtils.equals("invoiceAmount", bean.getFieldId())) {
                                selectNumberRange(bean, position);
                            } else if (TextUtils.equals("projectName", bean.getFieldId())) {
                                inputText(bean, position);
                            } else if (TextUtils.equals("approvalState", bean.getFieldId())) {
                                selectApprovalState(bean);
                            } else if (TextUtils.equals("type", bean.getFieldId())) {
                                selectPaymentType(bean);
                            } else if (TextUtils.equals("contractType", bean.getFieldId())) {
                                selectContractType(bean);
                            } else if (TextUtils.equals("principal", bean.getFieldId())) {
                                selectPrincipal(bean, position);
                            }
                            break;
                    }
                }
            });

            // Resets every field, redraws all rows and hides the clear button directly, since all
            // fields are now empty.
            clearButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    clearFields(fields);
                    adapter.notifyDataSetChanged();
                    clearButton.setVisibility(View.GONE);
                }
            });
            // The listener is called before dismiss; with no listener set, the popup only closes.
            confirmButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (confirmListener != null) {
                        confirmListener.onConfirm(fields);
                    }
                    dismiss();
                }
            });
            cancelButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    dismiss();
                }
            });
        }

        /**
         * field.value holds comma-joined user ids, which are parsed to preselect those users. The
         * callback stores the chosen ids joined by commas and their contact names joined by '、',
         * then redraws the captured row.
         */
        private void selectUsers(final CustomFieldsBean field, final int position) {
            ArrayList<Long> userIds = Contact.toIds(field.value);
            ContactBookParam param = ContactBookParam.buildMultiUserSelectParam(field.getName(), new ContactBookParam.ISelect() {
                @Override
                public boolean onSelect(List<Long> userIds, int requestCode) {
                    ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsFromCollection(userIds);
                    field.value = StringUtils.join(userIds, ",");
                    field.desc = Contact.buildContactsString(contacts, "、");
                    adapter.notifyItemChanged(position);
                    updateClearButton();
                    return true;
                }
            });
            param.selectedIds = userIds;
            ContactBookActivity.runActivity(context, param);
        }

        /**
         * selectedField is set first because ContractDictsActivity reports back through
         * OnSelectContractDictEvent, handled by onDictSelected. For the contractType id, options
         * are rebuilt on every open from contractTypes, with the list index i as the first
         * OptionsBean argument.
         */
        private void selectContractType(CustomFieldsBean field) {
            selectedField = field;
            if (TextUtils.equals("contractType", field.getFieldId())) {
                List<OptionsBean> options = new ArrayList<>();
                for (int i = 0; contractTypes != null && i < contractTypes.size(); i++) {
                    ContractTypeModel type = contractTypes.get(i);
                    options.add(new OptionsBean(i, type.getName(), type));
                }
                field.setOptions(options);
            }
            Intent intent = ContractDictsActivity.getIntent(context, (ArrayList<OptionsBean>) field.selectedItems,
                    (ArrayList<OptionsBean>) field.getOptions(), true, field.getName(), false,
                    4135);
            ((Activity) context).startActivity(intent);
        }

        /**
         * The approvalState id gets a fixed list of six options; other fields, such as custom
         * types 4 and 5, keep the options they already carry and open with isCustomSelect true.
         */
        private void selectApprovalState(CustomFieldsBean field) {
            if (TextUtils.equals("approvalState", field.getFieldId())) {
                List<OptionsBean> options = new ArrayList<>();
                options.add(new OptionsBean(1, "未提交"));
                options.add(new OptionsBean(2, "审批中"));
                options.add(new OptionsBean(3, "已通过"));
                options.add(new OptionsBean(4, "已完成"));
                options.add(new OptionsBean(5, "已驳回"));
                options.add(new OptionsBean(6, "已作废"));
                field.setOptions(options);
            }

            boolean isCustomSelect = !TextUtils.equals("approvalState", field.getFieldId());
            selectedField = field;
            Intent intent = ContractDictsActivity.getIntent(context, selectedField, false, false,
                    4135, isCustomSelect, new ContractDictsActivity.OnUpdateCallback() {
                        @Override
                        public void onUpdate(CustomFieldsBean bean) {
                            // When the picker reports deleteField as 1, the desc becomes a fixed
                            // label instead of the joined option names, while the value is still
                            // built from the selected items.
                            selectedField.desc = (bean.deleteField == 1 ? "历史删改" : optionNames(bean.selectedItems));
                            selectedField.value = optionIds(bean.selectedItems);
                            selectedField.deleteField = bean.deleteField;
                            // The field's existing selectedItems list is refilled in place instead
                            // of having its reference replaced.
                            selectedField.selectedItems.clear();
                            selectedField.selectedItems.addAll(bean.selectedItems);
                            // This callback has no row position, so the row is found by identity
                            // in the current list; a field no longer in the list just skips the
                            // redraw.
                            int index = fields.indexOf(selectedField);
                            if (index != -1) {
                                adapter.notifyItemChanged(index);
                            }
                            updateClearButton();
                        }
                    });
            ((Activity) context).startActivity(intent);
        }

        /**
         * Works like selectUsers, but with a fixed title, and the current ids go straight into the
         * param builder.
         */
        private void selectPrincipal(final CustomFieldsBean field, final int position) {
            ContactBookParam.ISelect iSelect = new ContactBookParam.ISelect() {
                @Override
                public boolean onSelect(List<Long> userIds, int requestCode) {
                    ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsFromCollection(userIds);
                    field.value = StringUtils.join(userIds, ",");
                    field.desc = Contact.buildContactsString(contacts, "、");
                    adapter.notifyItemChanged(position);
                    updateClearButton();
                    return true;
                }
            };
            ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("选择负责人", Contact.toIds(field.value), iSelect);
            ContactBookActivity.runActivity(context, param);
        }

        /**
         * Date ranges are stored as "start,end" in milliseconds, with either side left empty for
         * an open end. The value "" means the explicit null option was chosen, and null means no
         * filter.
         */
        private void selectDateRange(final CustomFieldsBean field, final int position) {
            long start = parseStart(field.value);
            long end = parseEnd(field.value);
            // The last boolean is true only when value is "", so the picker reopens with the null
            // option already selected.
            Intent intent = SelectTimeActivity.getIntent(context, field.getName(), start, end, true, TextUtils.equals("", field.value), new SelectTimeActivity.OnTimeNullSelectedCallback() {
                @Override
                public void onTimeNullSelected(long start, long end, boolean value) {
                    field.desc = formatDateRange(start, end, value);
                    // Maps the picker's answer to the stored form: start 0 with end E gives ",E",
                    // start S with end 0 gives "S,", and both zero clears the filter to null.
                    if (value) {
                        field.value = "";
                    } else if (start == 0 && end == 0) {
                        field.value = null;
                    } else if (start == 0) {
                        field.value = "," + end;
                    } else if (end == 0) {
                        field.value = start + ",";
                    } else {
                        field.value = start + "," + end;
                    }

                    adapter.notifyItemChanged(position);
                    updateClearButton();
                }
            });
            context.startActivity(intent);
        }

        /**
         * selectedField is set because this dict picker also answers through
         * OnSelectContractDictEvent. The type id gets three fixed options, rebuilt on each open.
         */
        private void selectPaymentType(CustomFieldsBean field) {
            selectedField = field;
            if (TextUtils.equals("type", field.getFieldId())) {
                List<OptionsBean> options = new ArrayList<>();
                options.add(new OptionsBean(0, "全部"));
                options.add(new OptionsBean(1, "付款合同"));
                options.add(new OptionsBean(2, "收款合同"));
                field.setOptions(options);
            }
            Intent intent = ContractDictsActivity.getIntent(context, (ArrayList<OptionsBean>) field.selectedItems,
                    (ArrayList<OptionsBean>) field.getOptions(), true, field.getName(), false,
                    4135);
            ((Activity) context).startActivity(intent);
        }

        /**
         * The current value prefills the editor. In the callback, the null choice stores "" with a
         * marker desc, empty text stores null (no filter), and any other text becomes both value
         * and desc.
         */
        private void inputText(final CustomFieldsBean field, final int position) {
            Intent intent = CrmUpdateActivity.getIntent(context, field.getName(), 200, false, field.value,
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                    true, new CrmUpdateActivity.OnUpdateNullCallback() {
                        @Override
                        public void onUpdate(String value, boolean isNull) {
                            if (isNull) {
                                field.desc = "<空>";
                                field.value = "";
                            } else if (TextUtils.isEmpty(value)) {
                                field.desc = "";
                                field.value = null;
                            } else {
                                field.desc = value;
                                field.value = value;
                            }

                            adapter.notifyItemChanged(position);
                            updateClearButton();
                        }
                    });
            context.startActivity(intent);
        }

        /**
         * Takes the selected id and title from the result extras; if no field was recorded as
         * selected, the result is dropped.
         */
        private void onSingleSelectResult(Intent data) {
            String selectedId = data.getStringExtra("single_select_id_key");
            String selectedTitle = data.getStringExtra("single_select_title_key");
            data.getStringExtra("single_select_desc_key");

            if (selectedField != null) {
                selectedField.desc = selectedTitle;
                selectedField.value = selectedId;
                int index = fields.indexOf(selectedField);
                if (index != -1) {
                    adapter.notifyItemChanged(index);
                }
                updateClearButton();
            }
        }

        /**
         * Rebinds the adapter to the current list, so it must run after fields has been replaced.
         */
        private void refreshList() {
            adapter.setItems(fields);
            adapter.notifyDataSetChanged();
            updateClearButton();
        }

        /**
         * Shows the clear button only while at least one field is non-empty, using the same test
         * as areFieldsEmpty.
         */
        private void updateClearButton() {
            if (areFieldsEmpty(fields)) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Copies the chosen options into the field's own list, then derives desc and value from
         * them. For options with ids 2 and 3 named X and Y, desc is "X、Y" and value is "2,3".
         */
        private void onDictSelected(List<OptionsBean> selectedItems) {
            if (selectedField != null) {
                selectedField.selectedItems.clear();
                selectedField.selectedItems.addAll(selectedItems);
                selectedField.desc = optionNames(selectedItems);
                selectedField.value = optionIds(selectedItems);

                int index = fields.indexOf(selectedField);
                if (index != -1) {
                    adapter.notifyItemChanged(index);
                }
                updateClearButton();
            }
        }

        /**
         * Same joining rule as supplierNames, applied to option names: blank names get a
         * placeholder, the trailing '、' is removed, and null or empty input returns "".
         */
        private String optionNames(List<OptionsBean> items) {
            if (!ArrayUtils.isNotEmpty(items)) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (OptionsBean item : items) {
                String name = TextUtils.isEmpty(item.getName()) ? "空" : item.getName();
                sb.append(name).append('、');
            }
            if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '、') {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        }

        /**
         * Joins option ids with commas in list order, so the value lines up with the names from
         * optionNames.
         */
        private String optionIds(List<OptionsBean> items) {
            if (!ArrayUtils.isNotEmpty(items)) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (OptionsBean item : items) {
                sb.append(item.getId()).append(',');
            }
            if (sb.length() > 1 && sb.charAt(sb.length() - 1) == ',') {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        }

        private long parseEnd(String value) {
            return parseTimestamp(value, 1);
        }

        private long parseStart(String value) {
            return parseTimestamp(value, 0);
        }

        /**
         * The -1 limit keeps a trailing empty part, so "5," splits into "5" and "", giving start 5
         * and end 0. Without it the split would have one part and both ends would read 0. Any
         * value that does not split into exactly two parts yields 0, as does an empty part.
         */
        private long parseTimestamp(String value, int offset) {
            if (TextUtils.isEmpty(value)) {
                return 0;
            }
            String[] split = value.split(",", -1);
            if (split.length == 2 && offset < 2) {
                String sub = split[offset];
                return TextUtils.equals(sub, "") ? 0 : StringUtils.toLong(sub);
            }
            return 0;
        }

        /**
         * Both ends are formatted up front, but only the branch matching the zero pattern uses
         * them; the null option overrides every other case.
         */
        private String formatDateRange(long start, long end, boolean isNullSelected) {
            String formatStart = DateUtils.formatDate(start);
            String formatEnd = DateUtils.formatDate(end);
            if (isNullSelected) {
                return "<空>";
            } else if (start == 0 && end == 0) {
                return "";
            } else if (start == 0) {
                return "早于" + formatEnd;
            } else if (end == 0) {
                return "晚于" + formatStart;
            } else {
                return formatStart + "至" + formatEnd;
            }
        }

        /**
         * Parses the stored "start,end" back for prefilling. This split has no limit, so "5,"
         * gives one part and end falls back to "", while ",9" gives an empty start and 9. A value
         * of "" passes empty strings and null passes nulls, which keeps the null option apart from
         * no filter.
         */
        private void selectNumberRange(final CustomFieldsBean field, final int position) {
            String start;
            String end;
            if (TextUtils.equals("", field.value)) {
                start = "";
                end = "";
            } else {
                if (field.value != null) {
                    String[] numbers = field.value.split(",");
                    start = numbers[0];
                    end = numbers.length > 1 ? numbers[1] : "";
                } else {
                    start = null;
                    end = null;
                }
            }
            NumberRangeActivity.start(context, field.getName(), start, end, true, new NumberRangeActivity.NumberRangeCallback() {
                @Override
                public void onRangeSelected(String start, String end, boolean value) {
                    // The null choice stores "" with a marker desc, two empty ends clear the
                    // filter to null, and otherwise both ends are stored even if one is empty, so
                    // start 5 with end empty gives value "5," and desc "5 - ".
                    if (value) {
                        field.value = "";
                        field.desc = "<空>";
                    } else if (TextUtils.isEmpty(start) && TextUtils.isEmpty(end)) {
                        field.value = null;
                        field.desc = "";
                    } else {
                        field.value = start + "," + end;
                        field.desc = start + " - " + end;
                    }
                    adapter.notifyItemChanged(position);
                    updateClearButton();
                }

            });
        }

        /**
         * Reads the list through the outer instance explicitly, which is the same list the other
         * result handlers use.
         */
        public void applyIdName(String id, String name) {
            if (selectedField != null) {
                selectedField.desc = name;
                selectedField.value = id;
                int index = ContractFilterController.this.fields.indexOf(selectedField);
                if (index != -1) {
                    adapter.notifyItemChanged(index);
                }
                updateClearButton();
            }
        }

        /**
         * Keeps the raw supplier list in mData so the next supplierId click can preselect it, and
         * derives desc and value from the same items.
         */
        public void applySuppliers(List<SupplierCustomer> items) {
            if (selectedField != null) {
                selectedField.mData = items;
                selectedField.desc = supplierNames(items);
                selectedField.value = supplierIds(items);

                int index = fields.indexOf(selectedField);
                if (index != -1) {
                    adapter.notifyItemChanged(index);
                }
                updateClearButton();
            }
        }
    }
}
