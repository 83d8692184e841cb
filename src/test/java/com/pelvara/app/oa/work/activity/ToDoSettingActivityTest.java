package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings of the card workbench's to-do card (its "..."): the member's to-do tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class ToDoSettingActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theMembersToDoTilesAreShownAndTheirSettingKept() throws Exception {
        standIn.signIn();
        Activity settings = open();
        assertTrue(((CheckBox) settings.findViewById(R.id.cbZoreShow)).isChecked());
        ((CheckBox) settings.findViewById(R.id.cbZoreShow)).setChecked(false);
        shadowOf(settings).clickMenuItem(R.id.save);
        StandIn.await("the saved tiles", settings::isFinishing);

        assertFalse(((CheckBox) open().findViewById(R.id.cbZoreShow)).isChecked());
    }

    private static Activity open() {
        Activity settings = StandIn.open(new Intent(App.context, ToDoSettingActivity.class).putExtra("workBenchId", "2"));
        RecyclerView added = (RecyclerView) settings.findViewById(R.id.rvAdd);
        StandIn.await("the to-do tiles", () -> added.getAdapter().getItemCount() == 3);
        return settings;
    }
}
