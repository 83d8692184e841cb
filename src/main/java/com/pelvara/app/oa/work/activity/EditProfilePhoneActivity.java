/*
 * Lets the user edit up to five phone numbers for the account. onCreate splits the account's
 * comma-separated phone string across five text fields. Selecting the menu item joins the
 * non-empty fields back into one comma-separated string. It returns that string in the "phone"
 * extra with RESULT_OK and closes the screen.
 */
package com.pelvara.app.oa.work.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;

/**
 * 修改电话
 */
public class EditProfilePhoneActivity extends BaseActivity {

    /**
     * Five fixed slots; a stored string with more than five entries shows only its first five in
     * the fields.
     */
    private EditText phoneEdit1;
    private EditText phoneEdit2;
    private EditText phoneEdit3;
    private EditText phoneEdit4;
    private EditText phoneEdit5;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_phone);
        phoneEdit1 = findViewById(R.id.edittext1);
        phoneEdit2 = findViewById(R.id.edittext2);
        phoneEdit3 = findViewById(R.id.edittext3);
        phoneEdit4 = findViewById(R.id.edittext4);
        phoneEdit5 = findViewById(R.id.edittext5);
        initToolbar();
        setTitle("添加电话");
        String phone = Account.getInstance().getPhone();
        if (!TextUtils.isEmpty(phone)) {
            // Example: "123,456" fills the first two fields and leaves the other three as
            // inflated.
            String[] phones = phone.split(",");
            if (phones.length > 0) {
                phoneEdit1.setText(phones[0]);
            }
            if (phones.length > 1) {
                phoneEdit2.setText(phones[1]);
            }
            if (phones.length > 2) {
                phoneEdit3.setText(phones[2]);
            }
            if (phones.length > 3) {
                phoneEdit4.setText(phones[3]);
            }
            if (phones.length > 4) {
                phoneEdit5.setText(phones[4]);
            }
        }
    }

    /**
     * Skips empty fields so gaps produce no empty entries: fields "1", "", "3" give "1,3"; all
     * five empty gives "".
     */
    private String getPhoneNumbers() {
        StringBuilder phoneSb = new StringBuilder();
        if (!TextUtils.isEmpty(phoneEdit1.getText().toString())) {
            phoneSb.append(phoneEdit1.getText().toString());
            phoneSb.append(',');
        }
        if (!TextUtils.isEmpty(phoneEdit2.getText().toString())) {
            phoneSb.append(phoneEdit2.getText().toString());
            phoneSb.append(',');
        }
        if (!TextUtils.isEmpty(phoneEdit3.getText().toString())) {
            phoneSb.append(phoneEdit3.getText().toString());
            phoneSb.append(',');
        }
        if (!TextUtils.isEmpty(phoneEdit4.getText().toString())) {
            phoneSb.append(phoneEdit4.getText().toString());
            phoneSb.append(',');
        }
        if (!TextUtils.isEmpty(phoneEdit5.getText().toString())) {
            phoneSb.append(phoneEdit5.getText().toString());
            phoneSb.append(',');
        }
        // Each appended number is followed by a comma, so whenever anything was appended the last
        // character is a comma, and it is dropped here.
        if (!TextUtils.isEmpty(phoneSb)) {
            if (phoneSb.charAt(phoneSb.length() - 1) == ',') {
                phoneSb.deleteCharAt(phoneSb.length() - 1);
            }
        }
        return phoneSb.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_phone, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any non-null menu item, not one specific id, collects the numbers, sets the result and
        // finishes.
        if (item != null) {
            String phones = getPhoneNumbers();
            Intent intent = new Intent();
            intent.putExtra("phone", phones);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
