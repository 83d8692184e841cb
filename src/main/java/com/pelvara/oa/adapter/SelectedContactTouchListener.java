package com.pelvara.oa.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.pelvara.oa.model.ContactsModel;

/**
 * A tap on a result's checkbox selects the result as a tap on its row does, so that the
 * selection and the listener stay in step.
 */
public class SelectedContactTouchListener implements View.OnTouchListener {

    private final GlobalSearchCheckableAdapter adapter;

    public SelectedContactTouchListener(GlobalSearchCheckableAdapter adapter, ContactsModel contact) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            View row = v;
            while (row != null && !(row.getTag() instanceof GlobalSearchViewHolder)) {
                ViewParent parent = row.getParent();
                row = parent instanceof View ? (View) parent : null;
            }
            if (row != null) {
                adapter.onClick(row);
            }
        }
        return true;
    }
}
