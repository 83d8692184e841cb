/*
 * Contact picker built on ContactBookSelectOneActivity that titles itself from the "title" extra
 * and sends item clicks to ContactItemClickListener.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;

public class SelectSignedContactActivity extends ContactBookSelectOneActivity {

    private String title;

    @Override
    protected final void initViews() {
        super.initViews();
        title = getIntent().getStringExtra("title");
        setTitle(title);
        listView.setOnItemClickListener(new ContactItemClickListener(this));
    }

    /**
     * Stores the title under the same "title" key that initViews reads back.
     */
    public static Intent newIntent(Context context, String title) {
        Intent intent = new Intent(context, SelectSignedContactActivity.class);
        intent.putExtra("title", title);
        return intent;
    }
}
