package com.pelvara.oa.adapter;

import android.view.View;

/**
 * A tap on a user moves the single check mark to him.
 */
public class SelectUserClickListener implements View.OnClickListener {

    private final SelectUserAdapter adapter;
    private final int position;

    public SelectUserClickListener(SelectUserAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.selectPosition = position;
        adapter.notifyDataSetChanged();
    }
}
