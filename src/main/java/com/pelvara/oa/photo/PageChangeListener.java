package com.pelvara.oa.photo;

import android.support.v4.view.ViewPager;

import com.pelvara.oa.R;

/**
 * Follows the page of ImPhotoScanActivity: the current position, the select mark of that photo
 * and, in mode 1, the "n/total" index.
 */
public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final ImPhotoScanActivity activity;

    public PageChangeListener(ImPhotoScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.currentPosition = position;
        Boolean selected = activity.selectMap.get(position);
        activity.selectImage.setImageResource(selected != null && selected
                ? R.drawable.pic_select_yes : R.drawable.pic_select_not);
        if (activity.getIntent().getIntExtra("mode", 0) == 1) {
            activity.indexText.setText((position + 1) + "/" + activity.previewAdapter.getCount());
        }
    }
}
