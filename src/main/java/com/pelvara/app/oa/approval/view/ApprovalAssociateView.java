/*
 * Builds an AssociateProcessor with a fixed list of association type names plus a customer type
 * that needs a contact; the list gains one extra name for a few organization ids. It loads the
 * options' relate model and control into the processor and inflates the associate layout with the
 * processor's detail view embedded. The customer and LLY CRM sections are filled by bindCustomers
 * and bindLlyCrm only when the relate model's first entry has non-empty meta. Their widgets then
 * follow the editable flag from setEditable. Callers read results through getRelateModel and
 * getRelateControl and call release to unregister the processor from its bus.
 */
package com.pelvara.app.oa.approval.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.adpter.AssociateCustomerListAdapter;
import com.pelvara.app.oa.approval.adpter.AssociateLLYCRMListAdapter;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.associate.model.RelateControlModel;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.LLYCRMCustomerModel;
import com.pelvara.lib.account.model.Account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Not a View. It inflates and owns the associate layout, exposed through getView, and wraps an
 * AssociateProcessor. It has two optional sections, customer and LLY CRM, each with a checkbox
 * that turns the processor's show-meta flag on or off.
 */
public class ApprovalAssociateView {


    private Context context;

    /**
     * Mirrors the customer checkbox. It is kept separately because the checkbox is hidden in
     * read-only mode, and updateCustomerVisibility copies this value back onto the box.
     */
    private boolean customerChecked = false;

    /**
     * The last flag passed to setEditable. It starts true, so sections bound before any
     * setEditable call use the editable layout.
     */
    private boolean addHintVisible = true;

    private View containerView;

    private ApprovalOptionsModel options;

    private LinearLayout customerContainer;

    private RelativeLayout customerInfoLayout;
    private CheckBox customerCheckBox;
    private TextView customerTipView;
    private TextView customerDescriptionView;
    private TextView customerHintView;
    private NestedListView customerListView;
    private AssociateCustomerListAdapter customerAdapter;
    private List<CustomerModel> customerModels = new ArrayList<>();

    private RelativeLayout llyCrmInfoLayout;
    private CheckBox llyCrmCheckBox;
    private TextView llyCrmTipView;
    private TextView llyCrmDescriptionView;
    private TextView llyCrmHintView;
    private NestedListView llyCrmListView;
    private AssociateLLYCRMListAdapter llyCrmAdapter;
    private List<LLYCRMCustomerModel> llyCrmModels = new ArrayList<>();
    private AssociateProcessor processor;
    /**
     * Same role as customerChecked for the LLY CRM section; starts false.
     */
    private boolean llyCrmChecked;

    public ApprovalAssociateView(Context context, ApprovalOptionsModel options){
        this.context = context;
        this.options = options;
        initViews();
    }

    @SuppressLint("WrongConstant")
    private void initViews(){

        // Set when the relate control's getOne() list is non-empty, which makes the asterisk
        // visible.
        boolean showAsterisk = false;

        // Added to the builder after the string types, as a separate customer type that needs a
        // contact.
        CustomerAssociateType customerAssociateType = new CustomerAssociateType();
        customerAssociateType.setNeedContact(true);

        String[] types = new String[]{
                "approval",
                "project",
                "task",
                "report",
                "outdoor",
                "contract",
                "customer",
        };

        // these organizations can also associate LLY CRM records
        if ("2530".equals(Account.getInstance().getProfile().organization.id)
                || "248".equals(Account.getInstance().getProfile().organization.id)
                || "2618230".equals(Account.getInstance().getProfile().organization.id)) {
            // The same seven types plus "llycrm", the key that the LLY CRM checkbox passes to
            // setShowMeta.
            types = new String[]{
                    "approval",
                    "project",
                    "task",
                    "report",
                    "outdoor",
                    "contract",
                    "customer",
                    "llycrm"
            };
        }
        // The processor is built only after every type is set.
        AssociateProcessor.Builder builder = new AssociateProcessor.Builder(context);
        builder.types(types);
        builder.addType(customerAssociateType);
        processor = builder.build();

        // With null options the processor keeps its built state and no asterisk is shown.
        if (options != null) {
            processor.loadModel(options.getRelateModel());

            final RelateControlModel relateControl = options.getRelateControl();

            if (relateControl != null) {
                processor.setControlModel(relateControl);
                // Assumes getOne() is non-null whenever a relate control is present.
                if (!relateControl.getOne().isEmpty()) {
                    showAsterisk = true;
                }
            }

        }

        // Inflated with no parent; the caller attaches it through getView.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = layoutInflater.inflate(R.layout.associate_element_layout, null);

        customerContainer = containerView.findViewById(R.id.whole_associate_layout);
        if (showAsterisk) {
            View asterisk = containerView.findViewById(R.id.tv_asterisk);
            asterisk.setVisibility(View.VISIBLE);
        }

        if (processor != null){

            // The detail view is added only when both it and the element_content frame exist.
            View itemView = processor.getDetailView().getView();
            FrameLayout contentView = containerView.findViewById(R.id.element_content);
            if (itemView != null && contentView != null){
                contentView.addView(itemView);
            }

            View addView = containerView.findViewById(R.id.associate_add_btn);
            if (addView != null) {
                addView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAddClicked();
                    }
                });
            }
        }

        customerInfoLayout = containerView.findViewById(R.id.customer_info);
        customerCheckBox = containerView.findViewById(R.id.customer_info_checkbox);
        customerTipView = containerView.findViewById(R.id.customer_info_tip);
        customerDescriptionView = containerView.findViewById(R.id.customer_info_description);
        customerHintView = containerView.findViewById(R.id.customer_info_hint);
        customerListView = containerView.findViewById(R.id.customer_list);
        // Keeps three things in step: the processor's "customer" meta flag, customerChecked, and
        // whether the description or the list is shown. setChecked calls made elsewhere also reach
        // this listener when the state changes.
        customerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                processor.setShowMeta("customer", isChecked);
                customerChecked = isChecked;
                if (isChecked) {
                    customerDescriptionView.setVisibility(View.GONE);
                    customerListView.setVisibility(View.VISIBLE);
                } else {
                    customerDescriptionView.setVisibility(View.VISIBLE);
                    customerListView.setVisibility(View.GONE);
                }

            }
        });
        // The adapter gets the same list instance that bindCustomers clears and refills.
        customerAdapter = new AssociateCustomerListAdapter(context, customerModels);
        customerListView.setAdapter(customerAdapter);


        // Only the first customer entry decides. It must have non-empty meta, and its showMeta,
        // with null counted as false, sets the checked state before binding. For example, meta "x"
        // with showMeta null leaves the box unchecked, but the list is still bound.
        if (options != null && options.getRelateModel() != null && options.getRelateModel().customer != null && !options.getRelateModel().customer.isEmpty()){
            if (!TextUtils.isEmpty(options.getRelateModel().customer.get(0).meta)) {
                customerChecked = options.getRelateModel().customer.get(0).showMeta != null && options.getRelateModel().customer.get(0).showMeta;
                bindCustomers(options.getRelateModel().customer);
            }
        }

        llyCrmInfoLayout = containerView.findViewById(R.id.llyCRM_info);
        llyCrmCheckBox = containerView.findViewById(R.id.llyCRM_info_checkbox);
        llyCrmTipView = containerView.findViewById(R.id.llyCRM_info_tip);
        llyCrmDescriptionView = containerView.findViewById(R.id.llyCRM_info_description);
        llyCrmHintView = containerView.findViewById(R.id.llyCRM_info_hint);
        llyCrmListView = containerView.findViewById(R.id.llyCRM_list);

        llyCrmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                processor.setShowMeta("llycrm", isChecked);
                llyCrmChecked = isChecked;
                if (isChecked) {
                    llyCrmDescriptionView.setVisibility(View.GONE);
                    llyCrmListView.setVisibility(View.VISIBLE);
                } else {
                    llyCrmDescriptionView.setVisibility(View.VISIBLE);
                    llyCrmListView.setVisibility(View.GONE);
                }
            }
        });
        llyCrmAdapter = new AssociateLLYCRMListAdapter(context, llyCrmModels);
        llyCrmListView.setAdapter(llyCrmAdapter);

        // Same rule as the customer block, read from the relate model's llykcrm list.
        if (options != null && options.getRelateModel() != null && options.getRelateModel().llykcrm != null && !options.getRelateModel().llykcrm.isEmpty()){
            if (!TextUtils.isEmpty(options.getRelateModel().llykcrm.get(0).meta)) {
                llyCrmChecked = options.getRelateModel().llykcrm.get(0).showMeta != null && options.getRelateModel().llykcrm.get(0).showMeta;
                bindLlyCrm(options.getRelateModel().llykcrm);
            }
        }

    }


    /**
    * Shows the LLY CRM section for editing or read-only display.
    */
    private void updateLlyCrmVisibility(boolean showAll){
        // In edit mode the checkbox and tip are shown and the box is restored from llyCrmChecked.
        // When checked, the list replaces the description and the processor flag is set to true.
        // In read-only mode only the hint and list are shown, and only when checked.
        if (showAll){
            llyCrmCheckBox.setVisibility(View.VISIBLE);
            llyCrmTipView.setVisibility(View.VISIBLE);
            // setChecked fires the listener only on a change of state. The explicit setShowMeta
            // below covers the case where the box was already checked.
            llyCrmCheckBox.setChecked(llyCrmChecked);
            if (llyCrmCheckBox.isChecked()){
                llyCrmListView.setVisibility(View.VISIBLE);
                llyCrmDescriptionView.setVisibility(View.GONE);
                if (processor != null){
                    processor.setShowMeta("llycrm", true);
                }
            }else{
                llyCrmDescriptionView.setVisibility(View.VISIBLE);
                llyCrmListView.setVisibility(View.GONE);
            }
            llyCrmHintView.setVisibility(View.GONE);
        } else {
            if (llyCrmChecked){
                llyCrmHintView.setVisibility(View.VISIBLE);
                llyCrmListView.setVisibility(View.VISIBLE);
            }else{
                llyCrmHintView.setVisibility(View.GONE);
                llyCrmListView.setVisibility(View.GONE);
            }
            llyCrmCheckBox.setVisibility(View.GONE);
            llyCrmTipView.setVisibility(View.GONE);
            llyCrmDescriptionView.setVisibility(View.GONE);
        }
    }

    /**
     * Same rules as updateLlyCrmVisibility, applied to the customer widgets and the "customer"
     * meta flag.
     */
    private void updateCustomerVisibility(boolean showAll){
        if (showAll){
            customerCheckBox.setVisibility(View.VISIBLE);
            customerTipView.setVisibility(View.VISIBLE);
            customerCheckBox.setChecked(customerChecked);
            if (customerCheckBox.isChecked()){
                customerListView.setVisibility(View.VISIBLE);
                customerDescriptionView.setVisibility(View.GONE);
                if (processor != null){
                    processor.setShowMeta("customer", true);
                }
            }else{
                customerDescriptionView.setVisibility(View.VISIBLE);
                customerListView.setVisibility(View.GONE);
            }
            customerHintView.setVisibility(View.GONE);
        } else {
            if (customerChecked){
                customerHintView.setVisibility(View.VISIBLE);
                customerListView.setVisibility(View.VISIBLE);
            }else{
                customerHintView.setVisibility(View.GONE);
                customerListView.setVisibility(View.GONE);
            }
            customerCheckBox.setVisibility(View.GONE);
            customerTipView.setVisibility(View.GONE);
            customerDescriptionView.setVisibility(View.GONE);
        }
    }

    public RelateControlModel getRelateControl() {
        return processor.getControlModel();
    }

    public RelateModel getRelateModel() {
        // Builds the model from the processor's current selections, passing true as its flag.
        return processor.getCreateModelWithFlag(true);
    }

    public View getView() {
        return containerView;
    }

    /**
     * Hides the whole associate layout, not just the customer section.
     */
    public void hideCustomerContainer() {
        if (customerContainer != null) {
            customerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * If the box was checked, unchecking it also runs the listener, which sets the processor's
     * "customer" flag to false. The whole info block is then hidden.
     */
    public void resetCustomer(){
        customerChecked = false;
        if (customerCheckBox != null) {
            customerCheckBox.setChecked(false);
        }
        if (customerInfoLayout != null) {
            customerInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * llyCrmChecked is not cleared here. It changes only through the checkbox listener, which runs
     * only if the box was checked.
     */
    public void resetLlyCrm() {
        if (llyCrmCheckBox != null){
            llyCrmCheckBox.setChecked(false);
        }
        if (llyCrmInfoLayout != null){
            llyCrmInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Call when the owner is done with this view.
     */
    public void release(){
        if (processor != null){
            processor.unregisterBus();
        }
    }

    /**
     * A null model is ignored. A section is rebound only when its first entry has non-empty meta;
     * otherwise the previously bound list and checked flag stay as they were.
     */
    public void setRelateModel(RelateModel model) {

        if (model == null) {
            return;
        }

        processor.loadModel(model);

        if (model.customer != null && !model.customer.isEmpty()) {
            if (!TextUtils.isEmpty(model.customer.get(0).meta)) {
                customerChecked = model.customer.get(0).showMeta != null && model.customer.get(0).showMeta;
                bindCustomers(model.customer);
            }
        }

        if (model.llykcrm != null && !model.llykcrm.isEmpty()) {
            if (!TextUtils.isEmpty(model.llykcrm.get(0).meta)) {
                llyCrmChecked = model.llykcrm.get(0).showMeta != null && model.llykcrm.get(0).showMeta;
                bindLlyCrm(model.llykcrm);
            }
        }
    }

    /**
     * The flag is stored first so later bind calls reuse it. The processor is switched before both
     * sections are redrawn.
     */
    public void setEditable(boolean editable){
        addHintVisible = editable;
        if (containerView != null) {
            View addHint = containerView.findViewById(R.id.associate_add_hint);
            if (addHint != null) {
                addHint.setVisibility(editable ? View.VISIBLE : View.GONE);
            }
        }

        processor.setEditable(editable);

        updateCustomerVisibility(editable);
        updateLlyCrmVisibility(editable);
    }

    public void setMinHeight(int height){
        if (containerView != null) {
            containerView.setMinimumHeight(height);
        }
    }

    /**
     * A null list skips the refill but still shows the info block and reapplies visibility with
     * the last editable flag. Each AssociateData becomes one CustomerModel, in order.
     */
    public void bindCustomers(List<AssociateData> customers){
        if (customers != null) {
            customerModels.clear();
            Iterator<AssociateData> it = customers.iterator();
            while (it.hasNext()) {
                AssociateData tmp = it.next();
                CustomerModel customerModel = CustomerModel.convertAssociate(tmp);
                customerModels.add(customerModel);
            }
            customerAdapter.setItems(customerModels);
            customerListView.notifyDataSetChanged();
        }
        customerInfoLayout.setVisibility(View.VISIBLE);
        updateCustomerVisibility(addHintVisible);
    }

    /**
     * Same as bindCustomers, converting each entry to an LLYCRMCustomerModel for the LLY CRM list.
     */
    public void bindLlyCrm(List<AssociateData> customers){
        if (customers != null) {
            llyCrmModels.clear();
            for (AssociateData data: customers) {
                LLYCRMCustomerModel customerModel = LLYCRMCustomerModel.convertAssociate(data);
                llyCrmModels.add(customerModel);
            }
            llyCrmAdapter.setItems(llyCrmModels);
            llyCrmListView.notifyDataSetChanged();
        }
        llyCrmInfoLayout.setVisibility(View.VISIBLE);
        updateLlyCrmVisibility(addHintVisible);
    }

    /**
     * Reached from the add button and callable directly. It does nothing when there is no
     * processor.
     */
    public void onAddClicked(){
        if (processor != null){
            processor.showSelectView();
        }
    }
}
