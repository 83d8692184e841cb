/*
 * Lists the addresses passed in through the intent. startContact puts parallel name and address
 * arrays and a title into extras. onCreate reads them back and turns each address, together with
 * the name at the same index, into one row through Utils.formatAddress.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.util.Utils;

import java.util.ArrayList;

/**
 * 显示一封邮件的全部收件人、抄送或密送
 */
public class DisplayContactActivity extends EmailBaseActivity {

    public static void startContact(Context context, String[] names, String[] addrs, String title) {
        Intent intent = new Intent(context, DisplayContactActivity.class);
        intent.putExtra("names", names);
        intent.putExtra("addrs", addrs);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_display_contact_activity);
        setTitle(getIntent().getStringExtra("title"));
        String[] names = getIntent().getStringArrayExtra("names");
        String[] addrs = getIntent().getStringArrayExtra("addrs");
        ArrayList<String> items = new ArrayList<>();
        // Rows follow the addresses. No address array gives an empty list, and a missing or
        // shorter names array leaves the later rows without a name.
        if (addrs != null) {
            for (int i = 0; i < addrs.length; i++) {
                String name = names != null && i < names.length ? names[i] : null;
                items.add(Utils.formatAddress(name, addrs[i]));
            }
        }
        ((ListView) findViewById(R.id.contact_list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }
}
