package com.pelvara.oa;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The other version's list screens that host their list in a fragment frame open with the list's
 * title bar.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensLayoutBTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theApprovalCenterShowsItsList() {
        Activity center = StandIn.open(new Intent(App.context, ApproveCenterFragmentActivity.class));
        assertEquals(center.getString(R.string.review), ((TextView) center.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void theReportCenterShowsItsList() {
        Activity center = StandIn.open(new Intent(App.context, ReportCenterFragmentActivity.class));
        assertEquals(center.getString(R.string.msg_report_center), ((TextView) center.findViewById(R.id.title)).getText().toString());
    }
}
