package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theAboutPageShowsTheVersionAndThisYearsCopyright() throws Exception {
        standIn.signIn();
        Activity about = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting/about")));

        assertEquals("V5.4.3", ((TextView) about.findViewById(R.id.version)).getText().toString());
        // The year comes from the clock at run time, so the check follows the calendar. With a
        // fixed year it would pass only during that one year.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(((TextView) about.findViewById(R.id.copyright)).getText().toString().contains(year));
    }
}
