/*
 * Builds each new-feature page in code as a vertical layout: the picture, loaded by Fresco, takes
 * the spare height, and the title and description sit under it. The page view itself serves as the
 * pager's key object.
 */
package com.pelvara.design.widget.guide;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Pages of the new-feature introduction: the picture with the title and description under it.
 */
public class NewFeatureAdapter extends PagerAdapter {

    private final Context context;
    private final List<NewFeatureInfo> features;

    public NewFeatureAdapter(Context context, List<NewFeatureInfo> features) {
        this.context = context;
        this.features = features;
    }

    @Override
    public int getCount() {
        // The list is read live, so changing it requires notifyDataSetChanged on the pager.
        return features.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so identity comparison is enough here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        NewFeatureInfo info = features.get(position);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        SimpleDraweeView image = new SimpleDraweeView(context);
        image.setImageURI(info.imageUri);
        // Zero height with weight 1 gives the picture all the height left after the two text
        // views.
        page.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        TextView title = new TextView(context);
        title.setText(info.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        page.addView(title);
        TextView description = new TextView(context);
        description.setText(info.description);
        description.setGravity(Gravity.CENTER);
        page.addView(description);
        // The page is added to the container here and removed again in destroyItem, as the pager
        // adapter contract expects.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
