package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aSwitchedOffPreferenceIsSavedOnTheServer() throws Exception {
        standIn.signIn();
        Activity settings = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting/notify")));
        StandIn.await("the preferences", () -> standIn.server().lastCall("GET", "config/getnotify") != null);
        SwitchCompat detail = (SwitchCompat) settings.findViewById(R.id.show_notification_detail_switch);
        StandIn.await("the bound preferences", detail::isChecked);

        detail.setChecked(false);
        StandIn.await("the saved preferences", () -> standIn.server().lastCall("POST", "config/notify") != null);
        StandIn.await("the reply", () -> standIn.server().find("notifyConfigs", "userId", standIn.me().get("id").getAsString())
                .getAsJsonObject("config").has("detail"));
        assertEquals("0", standIn.server().find("notifyConfigs", "userId", standIn.me().get("id").getAsString())
                .getAsJsonObject("config").get("detail").getAsString());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.message_switch)).isChecked());
    }
}
