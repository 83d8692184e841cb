/*
 * One test takes a department through creation, renaming and dissolution on
 * DepartmentInfoActivity. After syncing the address book, it opens the create screen from the
 * book's menu and names the department. It adds a colleague through the member grid's picker and
 * confirms. It then reopens the stored department by id, renames it and dissolves it. Both naming
 * steps use the name helper, which fills and confirms the latest AlertDialog. firstMemberCell
 * finds the add cell in the grid. The delete button's visibility tells the create screen from the
 * edit screen.
 */
package com.lanritor.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.design.view.GridViewWithHeaderAndFooter;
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
public class DepartmentInfoActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theAdministratorCreatesADepartmentWithAMemberRenamesAndDissolvesIt() throws Exception {
        standIn.signIn();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        Activity book = StandIn.open(new Intent(App.context, ContactBookActivity.class));
        // The colleague must be in ContactDoc before the member picker can list him, hence the
        // refresh and the wait on isValidContact.
        Colleagues.pullToRefresh(book);
        StandIn.await("the address book synced", () -> Contact.isValidContact(ContactDoc.getInstance().getContact(Long.parseLong(li))));
        // the menu's create entry (the company itself counts as the book's root department)
        Screen.tap(book, R.id.create_dep);
        // The create screen, started by the create_dep tap.
        Activity create = StandIn.open(StandIn.startedBy(book));
        // a department not yet made has nothing to dissolve
        assertEquals(android.view.View.GONE, create.findViewById(R.id.btn_delete_exit).getVisibility());

        create.findViewById(R.id.name_layout).performClick();
        // The name_layout click raised the name dialog, and name fills and confirms it.
        name("研发部");
        // the first cell of the member grid adds members
        GridViewWithHeaderAndFooter grid = create.findViewById(R.id.users_grid);
        // This click starts the member picker.
        firstMemberCell(grid).performClick();
        Activity picker = StandIn.open(StandIn.startedBy(create));
        Colleagues.pick(picker, "李雷");
        // mSelectOk returns the selection to the create screen, and ok there submits the new
        // department.
        picker.findViewById(R.id.mSelectOk).performClick();
        Screen.tap(create, R.id.ok);
        // Waits until the server holds a department with this name.
        StandIn.await("the new department", () -> standIn.server().find("departments", "fullname", "研发部") != null);
        JsonObject dept = standIn.server().find("departments", "fullname", "研发部");
        // The colleague's deptIds must be exactly the new id as a quoted string. An id of "31"
        // gives ["31"].
        assertEquals("[\"" + StandInServer.str(dept, "id") + "\"]", standIn.server().find("users", "id", li).get("deptIds").toString());

        // pulled to refresh, the address book has the department; its page's edit menu opens it
        ContactDoc.getInstance().syncFromServer();
        // parseLong throws if the stored id is not numeric text; ContactDoc is keyed by long.
        long id = Long.parseLong(StandInServer.str(dept, "id"));
        // Waits until the synced book holds the department, so runActivity below has a record to
        // open.
        StandIn.await("the department in the address book", () -> Contact.isValidContact(ContactDoc.getInstance().getContact(id)));
        // Given an existing id, runActivity starts the edit screen from the book.
        DepartmentInfoActivity.runActivity(book, id);
        Activity edit = StandIn.open(StandIn.startedBy(book));
        edit.findViewById(R.id.name_layout).performClick();
        name("研发中心");
        // Unlike creation, no ok tap follows: confirming the name dialog alone brings the new name
        // to the server record.
        StandIn.await("the department renamed", () -> "研发中心".equals(StandInServer.str(dept, "fullname")));

        // An existing department shows the dissolve button that the create screen hid.
        assertEquals(android.view.View.VISIBLE, edit.findViewById(R.id.btn_delete_exit).getVisibility());
        edit.findViewById(R.id.btn_delete_exit).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Dissolving removes the record, so a lookup by its id returns null.
        StandIn.await("the department dissolved", () -> standIn.server().find("departments", "id", StandInServer.str(dept, "id")) == null);
        // No department with the new name is left either.
        assertNull(standIn.server().find("departments", "fullname", "研发中心"));
    }

    /**
     * The photo of the grid's first member cell (the headers' rows come first).
     */
    private static android.view.View firstMemberCell(GridViewWithHeaderAndFooter grid) {
        // Builds the view at each adapter position and returns the first one holding a user_photo
        // child. Header rows have none and are passed over. If no position has one, it throws
        // AssertionError.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            android.view.View photo = grid.getAdapter().getView(i, null, grid).findViewById(R.id.user_photo);
            if (photo != null) {
                return photo;
            }
        }
        throw new AssertionError("no member cell");
    }

    private static void name(String text) {
        // The dialog raised by the last click; its view is the EditText, and the positive button
        // commits the text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
