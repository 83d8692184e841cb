/*
 * Drives CustomSwipeRefreshView with a real RecyclerView under Robolectric and counts how often
 * its load listener fires as the list is scrolled to its end in different states. listOf builds a
 * list of fixed 100 px rows inside a HeaderAndFooterRecyclerViewAdapter, puts it in the swipe view
 * and lays both out at 480 by 800. scrollToEnd then moves the list the way a finger does. The
 * shared counter loads only grows, so each assertion reads the total so far.
 */
package com.pelvara.design.widget.refreshRecyclerView;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Paging of a list screen: scrolling to the end of a full page asks for the next one once, while
 * it loads, after a failed load, at the end of the list and while refreshing it asks no more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomSwipeRefreshViewTest {

    /**
     * Counts onLoad calls across every list built in the test, including the short one at the end.
     */
    private int loads;

    @Test
    public void theEndOfAFullPageLoadsTheNextOnce() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        CustomSwipeRefreshView swipe = listOf(12, list);
        // Twelve rows of 100 px make 1200 px against an 800 px viewport, so scrolling reaches the
        // end and one load is counted; the repeat scroll adds none.
        scrollToEnd(list);
        assertEquals(1, loads);
        scrollToEnd(list);
        assertEquals(1, loads);

        // After setState(1) another scroll counts a second load, while setState(4) with refreshing
        // on keeps the total at 2 until refreshing is turned off.
        swipe.setState(1);
        scrollToEnd(list);
        swipe.setState(4);
        swipe.setRefreshing(true);
        scrollToEnd(list);
        assertEquals(2, loads);
        swipe.setRefreshing(false);
        scrollToEnd(list);
        assertEquals(3, loads);

        swipe.setState(2);
        scrollToEnd(list);
        assertEquals(3, loads);
        // The footer comes after the 12 rows, at adapter position 12, and after setState(2) it is
        // visible in the TheEnd state.
        LoadingFooter footer = (LoadingFooter) list.getLayoutManager().findViewByPosition(12);
        assertEquals(LoadingFooter.State.TheEnd + " " + View.VISIBLE, footer.getState() + " " + footer.getVisibility());

        RecyclerView shortList = new RecyclerView(RuntimeEnvironment.getApplication());
        // Nine rows are 900 px, still taller than the viewport, yet scrolling this list leaves the
        // count at 3.
        listOf(9, shortList);
        scrollToEnd(shortList);
        assertEquals(3, loads);
    }

    private CustomSwipeRefreshView listOf(final int rows, RecyclerView list) {
        CustomSwipeRefreshView swipe = new CustomSwipeRefreshView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return rows;
            }
        }));
        swipe.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipe.setOnLoadListener(new CustomSwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                loads++;
            }
        });
        layout(swipe);
        layout(swipe);
        return swipe;
    }

    /** Scrolls up a little and then down past the end, as a finger does. */
    private static void scrollToEnd(RecyclerView list) {
        // Scrolling up first makes the big downward scroll a real move even when the list already
        // rests at its end; 5000 px is more than the content, so the list stops at its last item.
        list.scrollBy(0, -150);
        layout((View) list.getParent());
        list.scrollBy(0, 5000);
        layout((View) list.getParent());
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
