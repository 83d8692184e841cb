package com.pelvara.oa;

import android.view.MotionEvent;
import android.view.View;

import com.pelvara.oa.model.SearchResultGroupModel.Elements;

/**
 * A touch on the box of a file row of SearchByFileChooseActivity ticks or unticks the file, the
 * same as a tap on the row; the box itself only shows the state.
 */
class CheckboxTouchListener implements View.OnTouchListener {
    private final SearchByFileChooseActivity$SearchByFileChooseAdapter adapter;
    private final FileViewHolder holder;
    private final Elements element;

    CheckboxTouchListener(SearchByFileChooseActivity$SearchByFileChooseAdapter adapter, FileViewHolder holder,
                          Elements element) {
        this.adapter = adapter;
        this.holder = holder;
        this.element = element;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && holder.checkBox.isEnabled()) {
            FileRowClickListener.toggle(adapter, element);
        }
        return true;
    }
}
