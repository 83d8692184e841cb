/*
 * Hosts six ContactFeedListFragment pages, one per feed type, in a ViewPager with sliding tabs,
 * plus a drop-down filter grid that offers the same choices. titles and feedTypes are parallel
 * arrays, so index i gives both a tab label and the type passed to that page's fragment.
 * currentPage ties the tabs and the grid together: a page change updates it and redraws the grid's
 * checked button, and a grid tap moves the pager and closes the filter. Opening and closing the
 * filter run animations whose listeners set the visibility of the filter panel and the cover.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.R;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.SrollableLinearLayout.MaterialSlidingTabLayout;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.ArrayList;
import java.util.List;

public class ContactFeedListPagerFragment extends BaseFragment {

    private ViewPager viewPager;
    private LinearLayout filterLayout;
    private GridView filterGrid;
    /**
     * Tab and grid labels. This array must keep the same length and order as feedTypes, because
     * both are indexed by page position.
     */
    private static final String[] titles = {"全部", "外勤", "汇报", "任务", "分享", "公告"};
    /**
     * Feed type for each page, which that page's fragment sends as its type parameter.
     */
    private static final int[] feedTypes = {0, 106, 101, 103, 105, 104};
    private UserObj user;
    private BaseAdapter filterAdapter;
    private View coverLayout;
    /**
     * Index of the selected page, updated by onPageSelected; the filter grid checks the button at
     * this index.
     */
    private int currentPage;
    private ObjectAnimator arrowUpAnimator;
    private ObjectAnimator arrowDownAnimator;
    private Animation slideUpInAnimation;
    private Animation slideUpOutAnimation;
    private Animation fadeInAnimation;
    /**
     * Filled in onCreate with one fragment per title; the pager adapter returns these instances
     * unchanged.
     */
    private List<ContactFeedListFragment> feedFragments = new ArrayList<>();

    /**
     * Closes the filter: the arrow rotates back, the panel slides out and is hidden by that
     * animation's end listener, and the cover is hidden at once.
     */
    private void hideFilter() {
        arrowDownAnimator.start();
        filterLayout.startAnimation(slideUpOutAnimation);
        coverLayout.setVisibility(View.GONE);
    }

    class FilterGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterGridViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.feedlist_filter_item_layout, parent, false);
                viewHolder = new FilterGridViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FilterGridViewHolder) convertView.getTag();
            }
            bindView(viewHolder, position);
            return convertView;
        }

        /**
         * Checks and whitens only the button at currentPage and resets every other one, since grid
         * item views are recycled. A click checks the button at once, moves the pager, closes the
         * filter and redraws the grid.
         */
        public void bindView(FilterGridViewHolder viewHolder, final int position) {
            RadioButton radioButton = viewHolder.radioButton;
            if (position == currentPage) {
                radioButton.setChecked(true);
                radioButton.setTextColor(Color.WHITE);
            } else {
                radioButton.setChecked(false);
                radioButton.setTextColor(getContext().getResources().getColor(R.color.color_9B9B9B));
            }

            radioButton.setText(titles[position]);
            radioButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (v instanceof RadioButton) {
                        ((RadioButton) v).setChecked(true);
                        selectPage(position);
                        filterAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    static class FilterGridViewHolder {

        public RadioButton radioButton;

        public FilterGridViewHolder(View view) {
            radioButton = view.findViewById(R.id.select);
        }
    }

    /**
     * Records a statistics event, switches the pager to the chosen page and closes the filter.
     */
    private void selectPage(int position) {
        PelvaraAgent.trackEvent("M10508");
        viewPager.setCurrentItem(position);
        hideFilter();
    }

    private void setupFilterGrid() {
        filterAdapter = new FilterGridAdapter();
        filterGrid.setAdapter(filterAdapter);
    }

    /**
     * The panel becomes visible when its slide-in starts, but the cover becomes visible only when
     * its fade-in ends.
     */
    private void showFilter() {

        filterLayout.startAnimation(slideUpInAnimation);
        coverLayout.startAnimation(fadeInAnimation);
    }

    class FeedListFragmentAdapter extends FragmentPagerAdapter {

        public FeedListFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * The page count comes from feedFragments, which holds one fragment per title after
         * onCreate.
         */
        @Override
        public int getCount() {
            return feedFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return feedFragments.get(position);

        }

    }

    public void setUser(UserObj user) {
        this.user = user;
    }

    public ContactFeedListPagerFragment() {
        // Required empty public constructor
    }


    /**
     * Each child fragment gets the user held at this moment, so setUser must be called before
     * onCreate or the pages make no request.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        for (int i = 0; i < titles.length; i++) {
            ContactFeedListFragment fragment = new ContactFeedListFragment();
            fragment.setUser(user);
            fragment.setFeedType(feedTypes[i]);
            feedFragments.add(fragment);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedlist_pager_fragment_layout, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        MaterialSlidingTabLayout tabs = view.findViewById(R.id.sliding_tabs);
        tabs.setDistributeEvenly(true);
        ImageView arrowImage = view.findViewById(R.id.arrow);
        filterLayout = view.findViewById(R.id.filter_layout);
        coverLayout = view.findViewById(R.id.cover_layout);
        filterGrid = view.findViewById(R.id.grid);

        // The pages are nested in this fragment, so they are managed by the child fragment
        // manager.
        viewPager.setAdapter(new FeedListFragmentAdapter(getChildFragmentManager()));

        tabs.setViewPager(viewPager);

        tabs.setCustomTabColorizer(new MaterialSlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.official_blue);
            }
        });

        setupFilterGrid();

        // The up rotation runs when the filter opens and the down rotation runs when it closes.
        arrowUpAnimator = ObjectAnimator.ofFloat(arrowImage, "rotation", 0, 180);
        arrowDownAnimator = ObjectAnimator.ofFloat(arrowImage, "rotation", 180, 0);
        slideUpInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_in);
        slideUpInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                filterLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        slideUpOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_out);
        slideUpOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coverLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.findViewById(R.id.filter_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles based on the panel's current visibility; opening starts the
                // arrow rotation and then the slide-in.
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    hideFilter();
                } else {
                    arrowUpAnimator.start();
                    showFilter();
                }
            }
        });

        // Tapping the cover outside the panel closes the filter.
        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFilter();
            }
        });

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with swipes and tab taps, redraws the grid so its
                // checked button matches, and closes the filter if it is open.
                currentPage = position;
                filterAdapter.notifyDataSetChanged();
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    hideFilter();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

}
