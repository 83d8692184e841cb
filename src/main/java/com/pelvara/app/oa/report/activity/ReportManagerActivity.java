/*
 * Loads report templates from the server and shows one ReportManagerFragment page per template in
 * a tabbed ViewPager, with a drop-down grid listing the same templates for quick switching.
 * onCreate starts loadTemplates, and its callback fills the static templates list and then runs
 * buildFragments, initPagerAdapter and bindListeners in that order, since each step relies on the
 * list or views the step before set up. The pager, the tab strip and the drop-down adapter all
 * read that one templates list. updateDropDownAdapter keeps the drop-down's selected position in
 * step with the pager's current item. A toolbar menu item opens SetWhoNeedReportActivity.
 */
package com.pelvara.app.oa.report.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.ReportManagerFragment;
import com.pelvara.app.oa.report.templates.model.Template;
import com.pelvara.app.oa.report.templates.model.TemplateSimpleInfo;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportManagerActivity extends BaseActivity {

    /**
     * Shared by every instance of this activity and by both adapters below. Each successful load
     * clears and refills it, so its order sets both the tab order and the drop-down order.
     */
    public static final List<TemplateSimpleInfo> templates = new ArrayList<>();

    @BindView(R.id.drop_down_btn)
    View mBtnDropDown;

    @BindView(R.id.sliding_tabs)
    TabLayout mTabLayout;

    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    @BindView(R.id.container)
    FrameLayout mFrameContainer;

    private TabAdapter pagerAdapter;

    private List<Fragment> fragments;

    /**
     * Inflated on the first drop-down toggle and added to mFrameContainer as its second child;
     * null until then.
     */
    private View dropDownOverlay;

    /**
     * Created on first use by updateDropDownAdapter and reused afterwards, including when the
     * overlay is first inflated.
     */
    private DropDownAdapter dropDownAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_manager);
        ButterKnife.bind(this);

        initToolbar();
        setTitle(R.string.report_manage);

        // Tabs and the drop-down are built only inside the request callback, so until it returns
        // the pager has no adapter.
        loadTemplates();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);
        // Makes the report_stub item visible for this screen; selecting it opens
        // SetWhoNeedReportActivity.
        menu.findItem(R.id.menu_item_report_stub).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.menu_item_report_stub){
            startActivity(new Intent(ReportManagerActivity.this, SetWhoNeedReportActivity.class));
        }

        // After starting the activity, the stub item still falls through to the base handling.
        return super.onOptionsItemSelected(item);
    }

    private void loadTemplates() {
        showDialog();
        PelvaraRestClient.getResult(this, "reports/templates", null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String url, JSONObject object, JSONArray array, String errMsg) {
                // The progress dialog is dismissed before the result is checked, so it closes on
                // both success and empty results.
                dismissDialog();
                if (array != null) {
                    try {
                        templates.clear();
                        for (int i = 0; i < array.length(); i++) {
                            Template template = Template.fromJson(array.getJSONObject(i));
                            // Templates of type 0 are skipped, so they get neither a tab nor a
                            // drop-down entry.
                            if (template.getType() != 0) {
                                TemplateSimpleInfo templateInfo =
                                        new TemplateSimpleInfo(template.getId(),
                                                template.getType(),
                                                template.getName());
                                templates.add(templateInfo);
                            }
                        }

                    } catch (JSONException e) {
                        // On a parse failure, templates keeps the entries added before the failing
                        // element, and the pager below is still built from them.
                        Toast.makeText(ReportManagerActivity.this, "服务器数据有问题？", Toast.LENGTH_SHORT).show();
                    }

                    buildFragments();
                    initPagerAdapter(fragments);
                    mViewPager.setAdapter(pagerAdapter);
                    // Example: five templates give a scrollable tab strip, while four or fewer
                    // give fixed tabs stretched across the full width.
                    if (templates.size() > 4) {
                        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    } else {
                        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                    }
                    // Tab titles come from TabAdapter.getPageTitle, so this call must follow
                    // setAdapter.
                    mTabLayout.setupWithViewPager(mViewPager);
                    bindListeners();
                } else {
                    //接口返回空
                    Toast.makeText(ReportManagerActivity.this, "糟糕！没有可用模板？", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void initPagerAdapter(List<Fragment> fragments) {
        // Created only once. It holds the fragments and templates lists themselves, so a later
        // buildFragments that refills them in place is seen by this adapter. Its constructor
        // throws if the two sizes differ.
        if (pagerAdapter == null) {
            pagerAdapter = new TabAdapter(this.getSupportFragmentManager(), fragments, templates);
        }
        updateDropDownAdapter();
    }

    private void buildFragments() {
        // The list is cleared rather than replaced so that the pager adapter's reference to it
        // stays valid.
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }

        for (TemplateSimpleInfo tpl : templates) {
            // One fragment per templates entry, in the same order, which keeps the sizes equal for
            // TabAdapter. Each page gets the template's type, its id and the whole
            // TemplateSimpleInfo as arguments.
            Fragment fragment = new ReportManagerFragment();
            Bundle args = new Bundle();
            args.putInt("type", tpl.getType());
            args.putString("templateId", tpl.getId());
            args.putSerializable("template_simple_info", tpl);

            fragment.setArguments(args);
            fragments.add(fragment);
        }
    }

    private void bindListeners() {
        // The tab row is revealed only once templates have loaded.
        findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
        mBtnDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDropDown();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Changing pages by swipe or tab tap closes an open drop-down and turns the arrow
                // back, then moves the drop-down highlight to the new page.
                if (dropDownOverlay != null && dropDownOverlay.isShown()) {
                    dropDownOverlay.setVisibility(View.GONE);
                    startDropDownAnimation(mBtnDropDown, false);
                }

                updateDropDownAdapter();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void updateDropDownAdapter() {
        // The selection always mirrors mViewPager.getCurrentItem(). notifyDataSetChanged rebinds
        // every item, so the old highlight is cleared.
        if (dropDownAdapter == null) {
            dropDownAdapter = new DropDownAdapter(templates, mViewPager.getCurrentItem());
        } else {
            dropDownAdapter.setSelectedPosition(mViewPager.getCurrentItem());
        }
        dropDownAdapter.notifyDataSetChanged();
    }


    private void toggleDropDown() {

        updateDropDownAdapter();

        // The container is treated as holding only its content child until the overlay is first
        // added. After that the overlay is child index 1, and later toggles just flip its
        // visibility instead of inflating again.
        if (mFrameContainer.getChildCount() == 1) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            dropDownOverlay = inflater.inflate(R.layout.layout_drop_down_overlay, null);
            dropDownOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch that reaches the overlay returns true. A finger lift hides the
                    // overlay and rotates the arrow back.
                    if (dropDownOverlay != null && (mFrameContainer.isShown())) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            dropDownOverlay.setVisibility(View.GONE);
                            startDropDownAnimation(mBtnDropDown, false);

                        }

                        return true;
                    }
                    // consume the touch so it does not reach the views below the overlay
                    return true;
                }

            });

            RecyclerView recyclerView = dropDownOverlay.findViewById(R.id.recycler_view);
            // Six spans per row let an item take a third, a half or the full width.
            final GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    TemplateSimpleInfo tpl = templates.get(position);
                    int length = tpl.getName().length();

                    // Width follows name length. A 4-character name gets 2 spans (three per row),
                    // a 5-character name gets 3 spans (two per row), and 10 or more characters
                    // take the whole row.
                    if (length < 5) {
                        return 2;
                    } else if (length < 10) {
                        return 3;
                    } else return 6;
                }
            });

            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(dropDownAdapter);
            dropDownAdapter.notifyDataSetChanged();
            // Added after the adapter is attached, so the grid is already filled when it first
            // appears.
            mFrameContainer.addView(dropDownOverlay);
            startDropDownAnimation(mBtnDropDown, true);

        } else {
            // isShown also requires every ancestor to be visible, not just this view.
            View mDropDownOverlay = mFrameContainer.getChildAt(1);
            if (mDropDownOverlay.isShown()) {
                mDropDownOverlay.setVisibility(View.GONE);
                startDropDownAnimation(mBtnDropDown, false);
            } else {
                mDropDownOverlay.setVisibility(View.VISIBLE);
                startDropDownAnimation(mBtnDropDown, true);
            }
        }
    }

    private class TabAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private List<TemplateSimpleInfo> templateInfos;

        public TabAdapter(FragmentManager fm, List<Fragment> fragments, List<TemplateSimpleInfo> templateInfos) {
            super(fm);
            // The sizes must match because getPageTitle indexes templateInfos with the same
            // position used for fragments.
            if (fragments == null || templateInfos == null
                    || fragments.size() != templateInfos.size()) {
                throw new IllegalArgumentException("count of fragments and title not match");
            }
            this.fragments = fragments;
            this.templateInfos = templateInfos;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments == null ? null : fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return templateInfos.get(position).getName();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-create every page whenever the adapter
            // reports a change, instead of keeping cached pages.
            return POSITION_NONE;
        }
    }

    public void startDropDownAnimation(View view, boolean isOpen) {
        Animation mAnimation;
        // Opening turns the arrow from 0 to 180 degrees about its centre, and setFillAfter keeps
        // it turned. Closing rotates from 180 back to 0, which ends at the normal orientation, so
        // it needs no fill. Both take 400 ms.
        if (isOpen) {
            mAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mAnimation.setFillAfter(true);
        } else {
            mAnimation = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        mAnimation.setDuration(400);
        view.startAnimation(mAnimation);
    }

    private class DropDownAdapter extends RecyclerView.Adapter<DropDownAdapter.DropDownViewHolder> {

        /**
         * The same list object as the activity's templates, so item indices match pager pages.
         */
        private List<TemplateSimpleInfo> items;
        private int selectedPosition;

        public DropDownAdapter(List<TemplateSimpleInfo> items, int selectedPosition) {
            this.items = items;
            this.selectedPosition = selectedPosition;
        }

        @Override
        public DropDownViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View item = LayoutInflater.from(ReportManagerActivity.this).inflate(R.layout.report_manage_drop_down_item, parent, false);
            item.setVisibility(View.VISIBLE);
            PelvaraLog.debug(TAG, "viewType: %d", viewType);
            return new DropDownViewHolder(item);
        }

        @Override
        public void onBindViewHolder(final DropDownViewHolder holder, int position) {

            // The holder's adapter position, not the position argument, is used for the text and
            // selection and is captured for the click handler.
            final int adapterPosition = holder.getAdapterPosition();

            holder.radioButton.setText(items.get(adapterPosition).getName());
            // Only the item matching selectedPosition is checked and drawn in white; every other
            // item is unchecked, with the dark text colour.
            if (adapterPosition == selectedPosition) {
                holder.radioButton.setChecked(true);
                holder.radioButton.setTextColor(getResources().getColor(R.color.color_white));
            } else {
                holder.radioButton.setChecked(false);
                holder.radioButton.setTextColor(getResources().getColor(R.color.color_333333));
            }


            holder.radioButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    holder.radioButton.setTextColor(getResources().getColor(R.color.color_white));
                    // If the page actually changes, moving the pager fires onPageSelected, which
                    // updates selectedPosition. The following rebind repaints the highlight, and
                    // the overlay is then hidden whether or not the page changed.
                    mViewPager.setCurrentItem(adapterPosition);
                    dropDownAdapter.notifyDataSetChanged();
                    PelvaraLog.debug(TAG, "AdapterPosition: %d", holder.getAdapterPosition());
                    dropDownOverlay.setVisibility(View.GONE);
                    startDropDownAnimation(mBtnDropDown, false);
                }
            });

            PelvaraLog.debug(TAG, "text: %s", items.get(adapterPosition).getName());
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            int itemCount = items == null ? 0 : items.size();
            PelvaraLog.debug(TAG, "item count: %d", itemCount);
            return itemCount;
        }

        public class DropDownViewHolder extends RecyclerView.ViewHolder {

            private RadioButton radioButton;

            public DropDownViewHolder(View view) {
                super(view);

                radioButton = view.findViewById(R.id.select);
            }

        }
    }
}
