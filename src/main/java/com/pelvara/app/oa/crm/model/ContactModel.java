/*
 * CRM contact record plus converters to and from the generic AssociateData wrapper, which holds
 * the id as text, the contact's name as its title and the whole contact as JSON in meta. None of
 * the four converters returns null: null input gives an empty object or an empty new list.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.annotations.Expose;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * CRM contact of a customer. phone holds several numbers joined by commas. Fields carry Expose
 * because contacts travel inside a CustomerModel written with the Expose-only Gson.
 */
public class ContactModel extends CrmModel {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as a number here, while the wrapper holds it as text that StringUtils.toLong turns back
     * into a long.
     */
    @Expose
    private long id;
    @Expose
    private String name;
    @Expose
    private String phone;
    @Expose
    private String title;
    @Expose
    private String department;
    @Expose
    private String email;
    @Expose
    private String address;
    @Expose
    private String description;
    @Expose
    private String card;
    @Expose
    private long customerId;
    @Expose
    private String customerName;
    /**
     * Starts as an empty list, but setOperations accepts any value, null included.
     */
    @Expose
    private List<String> operations = new ArrayList<>();
    /**
     * Has no initial value, so it is null until set.
     */
    @Expose
    private ArrayList<CrmCustomFieldModel> crmCustomFieldModels;

    /**
     * The wrapper's id and title override what meta carried; without meta only they are set.
     */
    public static ContactModel convertAssociate(AssociateData data) {
        ContactModel model = new ContactModel();
        // A null wrapper gives an empty contact rather than null.
        if (data == null) {
            return model;
        }
        if (data.meta != null) {
            // meta is read as a whole contact, and if that gives null the empty model made above
            // is kept.
            ContactModel temp = Convert.fromJson(data.meta, ContactModel.class);
            if (temp != null) {
                model = temp;
            }
        }
        // The wrapper's title fills name, not the contact's own title field; for example, meta
        // with id 5 and name "A" under a wrapper with id "7" and title "B" gives id 7 and name
        // "B".
        model.id = StringUtils.toLong(data.id);
        model.name = data.title;
        return model;
    }

    public static AssociateData convertAssociate(ContactModel model) {
        AssociateData data = new AssociateData();
        if (model != null) {
            // Reverse of the above: the name becomes the wrapper title and the fields go into meta
            // as JSON, where the other converter reads them back from.
            data.id = String.valueOf(model.id);
            data.title = model.name;
            data.meta = Convert.toJson(model);
        }
        return data;
    }

    public static List<AssociateData> convertAssociate(List<ContactModel> models) {
        List<AssociateData> result = new ArrayList<>();
        if (models != null) {
            for (ContactModel model : models) {
                // Null entries become empty wrappers through the single-item converter.
                result.add(convertAssociate(model));
            }
        }
        return result;
    }

    /**
     * A distinct name is needed because a second convertAssociate taking a List would have the
     * same erasure as the one above.
     */
    public static List<ContactModel> convertAssociate2(List<AssociateData> datas) {
        List<ContactModel> result = new ArrayList<>();
        if (datas != null) {
            for (AssociateData data : datas) {
                result.add(convertAssociate(data));
            }
        }
        return result;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * card and customerName have getters only, and nothing in this class assigns them, so a
     * contact built with new and setters keeps them null.
     */
    public String getCard() {
        return card;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public List<String> getOperations() {
        return operations;
    }

    public void setOperations(List<String> operations) {
        this.operations = operations;
    }

    public ArrayList<CrmCustomFieldModel> getCrmCustomFieldModels() {
        return crmCustomFieldModels;
    }

    public void setCrmCustomFieldModels(ArrayList<CrmCustomFieldModel> crmCustomFieldModels) {
        this.crmCustomFieldModels = crmCustomFieldModels;
    }
}
