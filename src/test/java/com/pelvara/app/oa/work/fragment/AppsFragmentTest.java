package com.pelvara.app.oa.work.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.work.activity.WorkActivityTest;
import com.pelvara.app.oa.work.adapter.QuickGroupSettingAdaper;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The apps tab of the card workbench: the company's apps grouped by category.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsFragmentTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theAppsTabGroupsTheCatalogueByCategory() throws Exception {
        android.content.Intent main = standIn.signIn().putExtra("initial_tab", OAActivity.TAB_WORK);
        standIn.call(Account.getInstance().getAccessToken(), "POST", "api/hp/wb/use/2", "{}");
        Activity oa = WorkActivityTest.workbench(StandIn.open(main));
        StandIn.await("the card workbench", () -> oa.findViewById(R.id.tab_apps) != null);
        oa.findViewById(R.id.tab_apps).performClick();

        RecyclerView[] apps = new RecyclerView[1];
        StandIn.await("the apps", () -> (apps[0] = find(oa.getWindow().getDecorView())) != null
                && apps[0].getAdapter().getItemCount() == 2);
        RecyclerView.Adapter adapter = apps[0].getAdapter();
        RecyclerView.ViewHolder first = adapter.createViewHolder(apps[0], adapter.getItemViewType(0));
        adapter.bindViewHolder(first, 0);
        assertEquals("行政管理", ((TextView) first.itemView.findViewById(R.id.tvTitle)).getText().toString());
    }

    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof QuickGroupSettingAdaper) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
