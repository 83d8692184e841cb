package com.pelvara.oa;

import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelScrollListener;
import com.pelvara.oa.model.GeneralOptions$GeneralCategoryOption1;

/**
 * When the category wheel of GeneralCreateAddOneActivity stops on another category, that category
 * (and its type, sent on submit) is taken and the form rows are rebuilt empty for it.
 */
class CategoryWheelScrollListener implements OnWheelScrollListener {
    private final GeneralCreateAddOneActivity activity;

    CategoryWheelScrollListener(GeneralCreateAddOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollingStarted(AbstractWheel wheel) {
    }

    @Override
    public void onScrollingFinished(AbstractWheel wheel) {
        if (activity.options == null) {
            return;
        }
        int position = wheel.getCurrentItem();
        if (position < 0 || position >= activity.options.getCategorys().size()) {
            return;
        }
        GeneralOptions$GeneralCategoryOption1 category =
                (GeneralOptions$GeneralCategoryOption1) activity.options.getCategorys().get(position);
        if (category == activity.selectedCategory) {
            return;
        }
        activity.selectedIndex = position;
        activity.selectedCategory = category;
        activity.categoryType = category.getTypeString();
        activity.dateValues.clear();
        activity.renderItems();
    }
}
