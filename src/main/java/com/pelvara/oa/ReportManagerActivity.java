/*
 * Shows report templates in three tabs (daily, weekly and monthly fragments) in a ViewPager bound
 * to a scrollable tab view with blue tabs and white text. onCreate builds the fragment list, hands
 * it to ReportPagerAdapter, and binds the pager to the tab view. The back button finishes the
 * screen. Plus-button clicks go to AddClickListener. onClick, when called with the plus button's
 * id, opens SetWHoNeedReportActivity and finishes this one.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.fragment.DayRoportmanagerfragment;
import com.pelvara.oa.fragment.MonthRoportmanagerfragment;
import com.pelvara.oa.fragment.WeekRoportmanagerfragment;
import com.pelvara.uicomp.widget.SrollableLinearLayout.ScrollableTabView;

import java.util.ArrayList;
import java.util.List;

public class ReportManagerActivity extends BaseActivity implements View.OnClickListener {
    private ScrollableTabView tabView;
    private ViewPager pager;
    private ReportPagerAdapter pagerAdapter;
    private TextView titleText;
    private TextView backButton;
    private ImageView addButton;
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roport_manager);
        tabView = findViewById(R.id.roport_manager_category);
        addButton = findViewById(R.id.title_bar_image_plus);
        addButton.setVisibility(View.VISIBLE);
        backButton = findViewById(R.id.title_bar_back);
        pager = findViewById(R.id.ViewPage);
        titleText = findViewById(2131427729);
        backButton = findViewById(R.id.title_bar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText("汇报管理");

        // With only three pages, a limit of 6 keeps every page alive while swiping.
        pager.setOffscreenPageLimit(6);
        tabView.setTabBackground(R.color.blue);
        tabView.setTextColorResource(R.color.text_white);
        tabView.setTabPaddingLeftRight(5);
        tabView.setDividerColorResource(R.color.blue);

        // Page changes from the tabs are handled by TabPageChangeListener.
        tabView.setOnPageChangeListener(new TabPageChangeListener(this));

        addButton.setOnClickListener(new AddClickListener(this));
        //初始化汇报模板界面
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.add(new DayRoportmanagerfragment());
        fragments.add(new WeekRoportmanagerfragment());
        fragments.add(new MonthRoportmanagerfragment());
        List<Fragment> fragments = this.fragments;
        if (pagerAdapter == null) {
            pagerAdapter = new ReportPagerAdapter(getSupportFragmentManager());
        }
        // The adapter gets its fragments and is set on the pager before the tab view is bound to
        // that pager.
        pagerAdapter.setFragments(fragments);

        pager.setAdapter(pagerAdapter);
        tabView.setViewPager(pager);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Ids other than the plus button are ignored.
            case R.id.title_bar_image_plus:
                Intent intent = new Intent(this, SetWHoNeedReportActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
