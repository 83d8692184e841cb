/*
 * Tests importing a contact from the phone's address book into the CRM contact list, with the
 * system contacts authority served by a test ContentProvider. PhoneBook answers every query with
 * one row, and RefusingPhoneBook throws a SecurityException instead. Each test grants
 * READ_CONTACTS, registers one provider under ContactsContract.AUTHORITY, opens the contact list
 * and taps import. The first test then picks the row and saves it. The second checks the error
 * toast and that loading has ended.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.Crm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CrmImportContactsActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The phone's own address book, as the system's contacts provider gives it.
     */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row follows whatever projection the caller asks for, filling display name,
            // number and contact id and leaving every other column null, so the query answers
            // regardless of which columns or order the import screen requests.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // The dashed number is later checked against the dashless 13712345678 saved on the
                // server, so the import must strip the separators.
                row[i] = projection[i].equals(Phone.DISPLAY_NAME) ? "张经理" : projection[i].equals(Phone.NUMBER) ? "137-1234-5678"
                        : projection[i].equals(Phone.CONTACT_ID) ? "7" : null;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The address book when the system refuses reading it (the permission taken back).
     */
    public static class RefusingPhoneBook extends PhoneBook {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            throw new SecurityException("Permission Denial: reading contacts requires READ_CONTACTS");
        }
    }

    @Test
    public void aContactOfThePhoneIsImported() throws Exception {
        Crm.signIn(standIn);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Activity list = Crm.open("wbg://crm/contact");
        Screen.tap(list, R.id.menu_import);
        Activity pick = StandIn.open(StandIn.startedBy(list));
        Crm.awaitShown(pick, "张经理");
        ListView rows = pick.findViewById(R.id.list_view);
        // The contact is taken to be the second child of the list; the click passes its view,
        // position 1 and id 1 together.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Screen.tap(pick, R.id.tv_right);

        // The import reaches the server asynchronously, so the record is polled for before its
        // phone is read.
        StandIn.await("the import", () -> standIn.server().find("crmContacts", "name", "张经理") != null);
        assertEquals("13712345678", standIn.server().find("crmContacts", "name", "张经理").get("phone").getAsString());
    }

    @Test
    public void aPhoneBookThatMayNotBeReadIsToldAndTheLoadingEnds() throws Exception {
        Crm.signIn(standIn);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(RefusingPhoneBook.class, ContactsContract.AUTHORITY);
        Activity list = Crm.open("wbg://crm/contact");
        Screen.tap(list, R.id.menu_import);
        RootActivity pick = (RootActivity) StandIn.open(StandIn.startedBy(list));

        // With reading refused, the screen must show a dialog, toast the missing-permission text
        // and leave no loading shown or pending, so the failed query does not leave the loading
        // state behind.
        StandIn.await("the word that nothing was read", pick::isShowingDialog);
        assertEquals("未授予读取手机通讯录的权限!", ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isLoadingShowOrPending());
    }
}
