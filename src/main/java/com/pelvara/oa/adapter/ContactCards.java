package com.pelvara.oa.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelvara.oa.UserContactDetailActivity;
import com.pelvara.oa.dao.User;

/**
 * Opens a colleague's contact card; one who is no longer in the directory has none.
 */
final class ContactCards {

    private ContactCards() {
    }

    static void open(Context context, User user) {
        if (user == null) {
            Toast.makeText(context, "佚名", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, UserContactDetailActivity.class);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }
}
