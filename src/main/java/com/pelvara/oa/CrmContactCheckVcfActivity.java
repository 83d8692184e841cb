/*
 * Shows a parsed vCard in an editable form so it can be corrected before it becomes a CRM contact.
 * onCreate reads the vcf and path extras, opens every field for input and fills them from the
 * VCardModel. createContactFromVcf builds a ContactModel from the edited fields and starts
 * CrmContactActivity through createIntentFromRequest with request code 4102. When that screen
 * returns RESULT_OK, this one finishes.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.pelvara.oa.crm.model.VCardModel;
import com.pelvara.oa.crm.view.CrmCustomEditText;
import com.pelvara.oa.model.CrmModel.ContactModel;
import com.pelvara.oa.views.crm.PhonesSet;

public class CrmContactCheckVcfActivity extends RootActivity {
    private VCardModel vcard;

    CrmCustomEditText nameField;
    CrmCustomEditText departmentField;
    CrmCustomEditText titleField;
    CrmCustomEditText faxField;
    CrmCustomEditText addressField;
    CrmCustomEditText zipcodeField;
    CrmCustomEditText urlField;
    CrmCustomEditText emailField;
    CrmCustomEditText companyField;
    CrmCustomEditText descriptionField;
    PhonesSet phonesSet;

    /**
     * Path of the card image: it is shown here, stored as the contact's card, and forwarded as the
     * photo path for the contact screen.
     */
    String photoPath;
    private ImageView photoView;

    // Builds a contact from the edited fields and opens it in the contact screen.
    final void createContactFromVcf() {
        ContactModel model = new ContactModel();
        model.setName(nameField.getContent());
        model.setAddress(addressField.getContent());
        model.setDepartment(departmentField.getContent());
        model.setCard(photoPath);
        model.setEmail(emailField.getContent());
        model.setPhone(phonesSet.getCreatedPhones());
        model.setTitle(titleField.getContent());
        model.setDescription(descriptionField.getContent());
        // Id -1 marks a contact that is not yet on the server.
        model.setId(-1L);
        // The address is passed twice, as the contact's address and as the separate address extra
        // that CrmContactActivity applies to a matched customer.
        startActivityForResult(CrmContactActivity.createIntentFromRequest(this, model, companyField.getContent(),
                faxField.getContent(), urlField.getContent(), zipcodeField.getContent(), addressField.getContent(),
                photoPath), 4102);
    }

    /**
     * The image path travels under the path key, which onCreate reads back into photoPath.
     */
    public static Intent createIntent(Context context, VCardModel vCard, String jepgPath) {
        Intent intent = new Intent(context, CrmContactCheckVcfActivity.class);
        intent.putExtra("vcf", vCard);
        intent.putExtra("path", jepgPath);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_contact_check_vcf);

        findViewById(R.id.topbar_left).setOnClickListener(new CloseVcfListener(this));
        findViewById(R.id.topbar_right).setOnClickListener(new SaveVcfListener(this));

        vcard = (VCardModel) getIntent().getSerializableExtra("vcf");
        photoPath = getIntent().getStringExtra("path");

        nameField = findViewById(R.id.field_contact_name);
        nameField.setEditable(true);
        departmentField = findViewById(R.id.field_contact_department);
        departmentField.setEditable(true);
        titleField = findViewById(R.id.field_contact_title);
        titleField.setEditable(true);
        faxField = findViewById(R.id.field_customer_fax);
        faxField.setEditable(true);
        addressField = findViewById(R.id.field_contact_address);
        addressField.setEditable(true);
        zipcodeField = findViewById(R.id.field_customer_zipcode);
        zipcodeField.setEditable(true);
        urlField = findViewById(R.id.field_customer_url);
        urlField.setEditable(true);
        companyField = findViewById(R.id.field_contact_belongcompany);
        companyField.setEditable(true);
        descriptionField = findViewById(R.id.field_contact_desc);
        descriptionField.setEditable(true);
        emailField = findViewById(R.id.field_contact_email);
        emailField.setEditable(true);
        phonesSet = findViewById(R.id.phone_set);
        photoView = findViewById(R.id.iv_crm_contact_photo);

        // Without a vCard the fields stay empty and the photo is not decoded.
        if (vcard != null) {
            nameField.setText(vcard.fullname);
            departmentField.setText(vcard.department);
            titleField.setText(vcard.title);
            faxField.setText(vcard.telFax);
            addressField.setText(vcard.address);
            zipcodeField.setText(vcard.zipcode);
            urlField.setText(vcard.website);
            emailField.setText(vcard.email);

            companyField.setText(vcard.company);

            // Joins desc, note and IM, each prefixed with a newline, with a label before the last
            // two. For example, with only a note set, the builder holds a newline, the note label
            // and the note text; the leading newline is then removed, leaving one line.
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(vcard.desc)) {
                builder.append('\n').append(vcard.desc);
            }
            if (!TextUtils.isEmpty(vcard.note)) {
                builder.append('\n').append("\u6ce8\u91ca\uff1a").append(vcard.note);
            }
            if (!TextUtils.isEmpty(vcard.im)) {
                builder.append('\n').append("IM\uff1a").append(vcard.im);
            }
            if (!TextUtils.isEmpty(builder) && builder.charAt(0) == '\n') {
                builder.deleteCharAt(0);
            }
            descriptionField.setText(builder.toString());

            // The phone set is filled from the vCard's phone list and is made editable only after
            // its numbers are loaded.
            phonesSet.setCreatedPhones(vcard.tels);
            phonesSet.setEditable(true);

            Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
            photoView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes only when the contact screen answers request 4102 with RESULT_OK; any other
        // result leaves this form open for further edits.
        if (requestCode == 4102 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
