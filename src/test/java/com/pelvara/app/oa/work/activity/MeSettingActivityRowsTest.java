package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings of the "me" page (job 27): the debug settings row shows only in a debug build.
 */
@RunWith(RobolectricTestRunner.class)
public class MeSettingActivityRowsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theDebugRowIsHiddenOutsideADebugBuild() throws Exception {
        standIn.signIn();
        Activity me = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting")));
        me.findViewById(R.id.btn_setting).performClick();
        Activity settings = StandIn.open(StandIn.startedBy(me));

        assertEquals(MeSettingActivity.class, settings.getClass());
        assertEquals(View.GONE, settings.findViewById(R.id.debug_settings).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.logout).getVisibility());
        assertEquals("V5.4.3", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
    }
}
