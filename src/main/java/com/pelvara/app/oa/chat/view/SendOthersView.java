/*
 * Splits a list of data maps into grid pages of count entries and shows them in a ViewPager, with
 * a circle indicator when there is more than one page. setData builds every page up front and
 * hands them to a pager adapter that only adds and removes those prebuilt views. Taps on any page
 * are turned into an index into the whole data list. That index goes to the registered listener,
 * with a shared time gate that ignores rapid repeat taps.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.pagerview.CirclePagerIndicator;
import com.pelvara.design.view.pagerview.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendOthersView extends RelativeLayout {

    /**
     * Entries per page. The page split and the click index both use it, so the two stay in step.
     */
    private int count = 8;

    ViewPagerAdapter adapter;
    CirclePagerIndicator pagerIndicator;
    List<View> gridViewList = new ArrayList<>();
    MyViewPager viewPager;

    List<HashMap<String, Object>> data;

    OnItemClickListener onItemClickListener;

    public SendOthersView(Context context) {
        super(context);
        init();
    }

    public SendOthersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SendOthersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.send_others_view, this, true);
    }

    public void setData(List<HashMap<String, Object>> data) {
        this.data = data;

        // Ceiling division. Example: 8 entries give 1 page, 9 give 2, 17 give 3. An empty list
        // gives (-1) / 8 + 1 = 1 because Java integer division truncates toward zero, so one empty
        // page is built.
        int pageCount = (data.size() - 1) / count + 1;

        gridViewList.clear();
        for (int i = 0; i < pageCount; i++) {
            List<HashMap<String, Object>> list = this.data.subList(i * count, Math.min((i + 1) *
                    count, this.data.size()));

            final int pageIndex = i;
            // The page gets its own copy of the slice, so it does not hold a subList view into
            // data.
            GridView gridView = new SendOtherPageView(getContext(), new ArrayList<>(list));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (onItemClickListener == null) return;

                    // firstClick is shared by all pages. A tap within 600 ms of the last accepted
                    // tap, on any page, is dropped, and a dropped tap does not restart the window.
                    // Example: page 1, cell 2 reports 1 * 8 + 2 = 10.
                    long clickTime = System.currentTimeMillis();
                    if (clickTime - firstClick > 600) {
                        onItemClickListener.onItemClick(pageIndex * count + position);
                        firstClick = clickTime;
                    }
                }
            });

            gridViewList.add(gridView);
        }

        pagerIndicator = findViewById(R.id.pagerIndicator);
        viewPager = findViewById(R.id.viewPager);

        // The lookups above need the layout inflated in init, which every constructor calls first.
        // With a single page the indicator is hidden and never attached to the pager.
        if (pageCount == 1) {//just one page
            pagerIndicator.setVisibility(GONE);
        } else {
            pagerIndicator.setCircleCount(pageCount);
            pagerIndicator.setVisibility(VISIBLE);
            pagerIndicator.setViewPager(viewPager);
            pagerIndicator.setCircleCount(pageCount);
            viewPager.setIndicator(pagerIndicator);
        }

        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private long firstClick = 0;

    /**
     * Holds no views of its own; it adds and removes the views already built in gridViewList. Each
     * page view is therefore attached once per instantiate and detached on destroy.
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return gridViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is returned as the page key, which is why isViewFromObject can
            // compare by identity.
            container.addView(gridViewList.get(position));
            return gridViewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public interface OnItemClickListener {

        void onItemClick(int position);

    }


}
