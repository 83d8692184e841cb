/*
 * One Robolectric test walks an administrator's settings for a colleague from start to finish. It
 * creates a department holding the colleague through the API and reaches the settings screen from
 * the contact book via the detail page's more button. It then edits the job title, toggles the
 * start-using switch, grants an administrator role limited to that department, and deletes the
 * colleague. Each step is checked on the server's stored user JsonObject, held as user and re-read
 * with StandInServer.str after each await. The waits pass only if the server updates that same
 * object in place. The one setting activity is returned to for the switch, the promotion and the
 * deletion, so the steps share it in order.
 */
package com.lanritor.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ContactSettingActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theAdministratorRetitlesDisablesPromotesAndDeletesAColleague() throws Exception {
        standIn.signIn();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        // parentId is the signed-in account's organization id, so the new department sits directly
        // under the company. contactIds puts the colleague in it.
        Colleagues.api(standIn, Account.getInstance().getAccessToken(), "POST", "organizations",
                "{\"fullname\":\"销售部\",\"parentId\":\"" + Account.getInstance().getOrganizationId() + "\",\"contactIds\":[\"" + li + "\"]}");
        // The API reply is ignored; the department id is read back from the server's store by
        // name.
        String sales = StandInServer.str(standIn.server().find("departments", "fullname", "销售部"), "id");
        // This object is the server's own record, so later awaits see its fields change.
        JsonObject user = standIn.server().find("users", "id", li);
        Activity book = StandIn.open(new Intent(App.context, ContactBookActivity.class));
        Colleagues.pick(book, "李雷");
        Activity page = StandIn.open(StandIn.startedBy(book));
        // The detail page counts as ready once it has posted to security/employee/inRange; tapping
        // more before then could find no menu entry.
        StandIn.await("the administrator's menu", () -> standIn.server().lastCall("POST", "security/employee/inRange") != null);
        Screen.tap(page, R.id.more);
        // The settings screen, opened from the intent the more tap started; it stays open for the
        // steps below.
        Activity setting = StandIn.open(StandIn.startedBy(page));

        setting.findViewById(R.id.btn_edit_contact).performClick();
        Activity edit = StandIn.open(StandIn.startedBy(setting));
        edit.findViewById(R.id.btn_position).performClick();
        // The title prompt is the most recent AlertDialog, and its custom view is the EditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText title = (EditText) shadowOf(dialog).getView();
        title.setText("产品经理");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button sends the title; the wait ends when the server record holds it.
        StandIn.await("the new job title", () -> "产品经理".equals(StandInServer.str(user, "jobTitle")));

        long now = SystemClock.uptimeMillis();
        // The switch gets a single ACTION_UP at (0,0), stamped with the current uptime as both
        // down and event time; no ACTION_DOWN is sent.
        setting.findViewById(R.id.start_using_switch).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // The toggle is done once the stored status reads "2".
        StandIn.await("the colleague disabled", () -> "2".equals(StandInServer.str(user, "status")));

        setting.findViewById(R.id.ll_set_admin).performClick();
        Activity admin = StandIn.open(StandIn.startedBy(setting));
        // The range row is clicked again on every poll until an activity start is queued.
        // peekNextStartedActivity leaves that intent for startedBy below.
        StandIn.await("the departments to manage", () -> {
            admin.findViewById(R.id.range_row).performClick();
            return shadowOf(admin).peekNextStartedActivity() != null;
        });
        Activity departs = StandIn.open(StandIn.startedBy(admin));
        ListView list = departs.findViewById(R.id.list_view);
        // Colleagues.position finds the 销售部 row. A row view from getView is passed to
        // performItemClick, with the position used as both position and id.
        int position = Colleagues.position(list, "销售部");
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The picker's ok returns the choice, and next_step on the admin screen submits it.
        Screen.tap(departs, R.id.ok);
        Screen.tap(admin, R.id.next_step);
        // Waits for "1" to appear among the roles in the array's JSON text.
        StandIn.await("the colleague made administrator", () -> user.getAsJsonArray("roles").toString().contains("\"1\""));
        // The expected text has no quotes around sales, so the single range is compared as a bare
        // JSON value. If sales is "12", the expectation is [12].
        assertEquals("[" + sales + "]", user.get("roleRanges").toString());

        // Deletion asks for confirmation in a MaterialDialog; its positive action sends the
        // delete.
        setting.findViewById(R.id.delete_contact).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The deletion is done once the stored status reads "5".
        StandIn.await("the colleague deleted", () -> "5".equals(StandInServer.str(user, "status")));
    }
}
