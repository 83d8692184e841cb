/*
 * Sets up workbench 2 with a to-do card and one approval waiting for the member, then edits the
 * card's tiles in its settings screen. It removes the third tile and turns off showing tiles with
 * a zero count, then saves. Reopening the workbench must show just the one tile that has a pending
 * count, and a fresh settings screen must keep the zero-count option off. The card and the
 * approval are created through the server API before any screen opens, so the first load already
 * sees them.
 */
package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.work.adapter.ToDoAdaper;
import com.pelvara.lib.account.model.Account;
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
    public void theToDoCardShowsTheTilesChosenInItsSettingsAlsoOnANewStart() throws Exception {
        Intent main = standIn.signIn().putExtra("initial_tab", OAActivity.TAB_WORK);
        String token = Account.getInstance().getAccessToken();
        // the card workbench with the to-do card, as its card settings added it
        standIn.call(token, "POST", "api/hp/wb/use/2", "{}");
        // The card list for workbench 2 holds one to-do card with type 2, status 1 and order 1.
        standIn.call(token, "POST", "api/hp/wb/card/2", "[{\"name\":\"我的待办\",\"type\":2,\"status\":1,\"orders\":1}]");
        // 李雷's approval waits for this member
        Colleagues.join(standIn, "李雷", "13900000002");
        // A second colleague joins and logs in; the returned token is used for that colleague's
        // own API calls.
        String lilei = Colleagues.logIn(standIn, "13900000002");
        String id = Colleagues.api(standIn, lilei, "POST", "general", "{\"properties\":{\"content\":\"采购显示器\"}}")
                .getAsJsonObject().get("id").getAsString();
        // Submitting the general request into the system-general process leaves one approval
        // waiting for the signed-in member. That approval gives the 待我审批 tile its count of 1.
        Colleagues.api(standIn, lilei, "PUT", "general/" + id + "/process", "{\"processId\":\"system-general\",\"status\":\"0\"}");

        Activity oa = WorkActivityTest.workbench(StandIn.open(main));
        // The card starts with three tiles.
        StandIn.await("the to-do card", () -> tiles(oa) != null && tiles(oa).getAdapter().getItemCount() == 3);
        ((ViewGroup) Screen.find(oa.getWindow().getDecorView(), "我的待办").getParent()).findViewById(R.id.tvSetting).performClick();
        Activity settings = StandIn.open(StandIn.startedBy(oa));
        RecyclerView added = settings.findViewById(R.id.rvAdd);
        // Also waits for the third holder to be bound, since its remove button is clicked next.
        StandIn.await("the to-do tiles", () -> added.getAdapter().getItemCount() == 3 && added.findViewHolderForAdapterPosition(2) != null);
        // 抄送我的 leaves the card, and tiles with nothing to do are not shown
        added.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgOperation).performClick();
        ((CheckBox) settings.findViewById(R.id.cbZoreShow)).setChecked(false);
        Screen.tap(settings, R.id.save);
        // Saving closes the settings screen, and the test takes its finish as the sign that the
        // save completed.
        StandIn.await("the saved tiles", settings::isFinishing);

        Activity again = WorkActivityTest.workbench(StandIn.open(main));
        // Removing one of the three tiles leaves two, and with zero counts hidden only the tile
        // with a count of 1 is shown.
        StandIn.await("the to-do card", () -> tiles(again) != null && tiles(again).getAdapter().getItemCount() == 1);
        View tile = WorkActivityTest.row(tiles(again), 0);
        assertEquals("待我审批", ((TextView) tile.findViewById(R.id.tvKey)).getText().toString());
        assertEquals("1", ((TextView) tile.findViewById(R.id.tvValue)).getText().toString());
        // The option is read from a newly opened settings screen, so its value comes from what was
        // saved.
        assertFalse(((CheckBox) open().findViewById(R.id.cbZoreShow)).isChecked());
    }

    /**
     * Finds the to-do card's list on the workbench by its adapter type; the callers check for null
     * because the card may not be built yet.
     */
    private static RecyclerView tiles(Activity oa) {
        return WorkActivityTest.list(oa.getWindow().getDecorView(), ToDoAdaper.class);
    }

    /**
     * Opens the settings for workbench 2 directly and waits until its list shows the saved tiles.
     */
    private static Activity open() {
        Activity settings = StandIn.open(new Intent(App.context, ToDoSettingActivity.class).putExtra("workBenchId", "2"));
        RecyclerView added = settings.findViewById(R.id.rvAdd);
        // Two tiles are expected: the original three minus the one removed.
        StandIn.await("the to-do tiles", () -> added.getAdapter().getItemCount() == 2);
        return settings;
    }
}
