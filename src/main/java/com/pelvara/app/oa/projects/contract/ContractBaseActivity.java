/*
 * Supplies contract screens with shared helpers: a reflective way to make a SearchView's plate
 * transparent, read-only setup for single-item rows, and one debounced click listener that
 * forwards each bound view's click to the overridable onViewClicked hook.
 */
package com.pelvara.app.oa.projects.contract;

import android.graphics.Color;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;

import java.lang.reflect.Field;

public class ContractBaseActivity extends BaseActivity {
    /**
     * One instance serves every view passed to bindSingleClick, so subclasses tell views apart by
     * v inside onViewClicked.
     */
    private View.OnClickListener singleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            onViewClicked(v);
        }
    };

    protected void hideSearchPlateBackground(SearchView searchView) {
        // Use reflection to remove the background of the search plate
        try {
            if (searchView != null) {
                Class<?> searchClass = searchView.getClass();
                // getDeclaredField looks only at the runtime class itself; if the field is absent
                // there, the exception is caught below and the background stays unchanged.
                Field searchPlateField = searchClass.getDeclaredField("mSearchPlate");
                searchPlateField.setAccessible(true);
                View searchPlate = (View) searchPlateField.get(searchView);
                searchPlate.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    protected void initReadOnlyItem(GeneralSingleItemView itemView, String title) {
        itemView.setTvTitle(title);
        itemView.setEditable(false);
    }


    /**
     * 绑定防抖动事件监听
     */
    protected void bindSingleClick(View view) {
        if (view != null) {
            view.setOnClickListener(singleClickListener);
        }
    }

    protected void onViewClicked(View v) {
    }
}
