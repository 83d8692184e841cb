/*
 * Checks that the notification switches write to the server and are read back when the screen
 * opens again. The screen loads preferences with a config/getnotify call and binds them to the
 * switches. Each flip is observed in the member's record in the server's notifyConfigs. On
 * reopening, the switches must show the stored values.
 */
package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;

import com.google.gson.JsonObject;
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
    public void switchedPreferencesAreSavedOnTheServerAndReadBackAsSaved() throws Exception {
        standIn.signIn();
        Activity settings = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting/notify")));
        StandIn.await("the preferences", () -> standIn.server().lastCall("GET", "config/getnotify") != null);
        SwitchCompat detail = settings.findViewById(R.id.show_notification_detail_switch);
        // Waits until the detail switch is checked, which shows the loaded preferences have been
        // bound. A flip before that could be undone by the binding.
        StandIn.await("the bound preferences", detail::isChecked);

        detail.setChecked(false);
        // Each flip is awaited on its own, so the second change is sent only after the first has
        // reached the record.
        StandIn.await("the reply", () -> config().has("detail"));
        ((SwitchCompat) settings.findViewById(R.id.no_disturb_model_switch)).setChecked(true);
        StandIn.await("the second reply", () -> config().has("disturb"));
        // Detail turned off is stored as 0 and no-disturb turned on as 1, so the pair reads "0 1".
        assertEquals("0 1", config().get("detail").getAsString() + " " + config().get("disturb").getAsString());
        // The message switch was not touched and stays on.
        assertTrue(((SwitchCompat) settings.findViewById(R.id.message_switch)).isChecked());
        settings.finish();

        Activity again = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting/notify")));
        StandIn.awaitReplies();
        assertTrue(((SwitchCompat) again.findViewById(R.id.no_disturb_model_switch)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.show_notification_detail_switch)).isChecked());
    }

    /**
     * Returns the config object from the signed-in member's notifyConfigs record, found by the
     * member's id.
     */
    private JsonObject config() {
        return standIn.server().find("notifyConfigs", "userId", standIn.me().get("id").getAsString()).getAsJsonObject("config");
    }
}
