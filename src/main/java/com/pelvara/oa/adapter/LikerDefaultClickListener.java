package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.Toast;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.User;

/**
 * The avatar of a liker who is no longer in the directory has no card to open.
 */
public class LikerDefaultClickListener implements View.OnClickListener {

    private final LikerAdapter adapter;

    public LikerDefaultClickListener(LikerAdapter adapter, User user) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(adapter.mContext, R.string.empty_text, Toast.LENGTH_SHORT).show();
    }
}
