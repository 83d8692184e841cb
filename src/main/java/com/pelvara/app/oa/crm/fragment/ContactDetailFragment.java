/*
 * Shows a read-only detail page for one CRM contact. The bound widgets show the contact's fixed
 * fields, a phone view gets the comma-separated phone string, and the non-editable custom fields
 * are rebuilt as a list. Data arrives only through bindContact, which writes straight into the
 * bound widgets, so it must be called after the view has been created and bound.
 * refreshCustomFields then clears the custom-field container and re-adds each field through a
 * controller. The Unbinder kept from onCreateView is released in onDestroyView.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.controller.CrmCustomFieldController;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.view.CrmCustomShowText;
import com.pelvara.design.app.BaseLazyFragment;
import com.lanritor.contact.UserDetailPhoneView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ContactDetailFragment extends BaseLazyFragment {
    Unbinder unbinder;

    @BindView(R.id.contact_phone_view)
    UserDetailPhoneView contactPhoneView;
    @BindView(R.id.tv_name)
    CrmCustomShowText tvName;
    @BindView(R.id.tv_title)
    CrmCustomShowText tvTitle;
    @BindView(R.id.tv_department)
    CrmCustomShowText tvDepartment;
    @BindView(R.id.tv_email)
    CrmCustomShowText tvEmail;
    @BindView(R.id.tv_address)
    CrmCustomShowText tvAddress;
    @BindView(R.id.tv_customer)
    CrmCustomShowText tvCustomer;
    @BindView(R.id.tv_desc)
    CrmCustomShowText tvDesc;
    @BindView(R.id.my_define_view_parent)
    LinearLayout myDefineViewParent;

    /**
     * Host activity, captured in createView and handed to the custom-field controller, so it is
     * set only once the view exists.
     */
    private Activity activity;
    /**
     * Last custom-field list received from bindContact; when it is null, refreshCustomFields
     * leaves the container as it was.
     */
    private ArrayList<CrmCustomFieldModel> customFields;

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crm_contact_detail, container, false);
        ButterKnife.bind(this, view);
        if (tvDesc != null) {
            tvDesc.setTextMutiLines();
        }
        activity = getActivity();
        getArguments().getLong("type_id");
        return view;
    }

    /**
     * A null contact changes nothing; otherwise every fixed field is overwritten, so a second call
     * fully replaces the first contact's text.
     */
    public void bindContact(ContactModel contactModel) {
        if (contactModel != null) {
            this.tvName.setText(contactModel.getName());
            this.tvTitle.setText(contactModel.getTitle());
            this.tvDepartment.setText(contactModel.getDepartment());
            this.tvEmail.setText(contactModel.getEmail());
            this.tvAddress.setText(contactModel.getAddress());
            this.tvCustomer.setText(contactModel.getCustomerName());
            this.tvDesc.setText(contactModel.getDescription());
            // Phones come as one comma-separated string, so "111,222" gives two entries. A null or
            // empty string skips setPhones and leaves whatever the phone view already showed.
            String[] phones = TextUtils.isEmpty(contactModel.getPhone()) ? null : contactModel.getPhone().split(",");
            if (phones != null && phones.length != 0) {
                contactPhoneView.setPhones(phones);
            }
            this.customFields = contactModel.getCrmCustomFieldModels();
            refreshCustomFields();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // This binding's Unbinder is the one released in onDestroyView.
        unbinder = ButterKnife.bind(this, layout);
        return layout;
    }

    /**
     * Old child views are removed first, so repeated binds don't stack duplicate rows. Each model
     * is marked to hide its right arrow, which changes the model objects themselves.
     */
    private void refreshCustomFields() {
        if (customFields != null) {
            myDefineViewParent.removeAllViews();
            CrmCustomFieldController crmCustomFieldController = new CrmCustomFieldController(activity,
                    myDefineViewParent);
            // The page is display-only, so the controller is made non-editable before any field is
            // added.
            crmCustomFieldController.setEditable(false);
            int size = customFields.size();
            for (int i = 0; i < size; i++) {
                CrmCustomFieldModel model = customFields.get(i);
                model.hideRightArrow = true;
                // Position picks the variant: the first field gets a top margin, the last drops
                // its divider, and a lone field gets both. With three fields the calls are
                // addFieldWithTopMargin, addField, then addFieldWithoutDivider.
                if (i == 0) {
                    if (size == 1) {
                        crmCustomFieldController.addFieldWithTopMarginWithoutDivider(model);
                    } else {
                        crmCustomFieldController.addFieldWithTopMargin(model);
                    }
                } else if (i == size - 1) {
                    crmCustomFieldController.addFieldWithoutDivider(model);
                } else {
                    crmCustomFieldController.addField(model);
                }

            }
        }

    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
