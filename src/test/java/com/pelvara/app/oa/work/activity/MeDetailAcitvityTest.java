/*
 * Exercises the profile page opened by its app link: its rows, and the editors it starts for the
 * signature and the phone numbers. Each edit is checked by reading the signed-in member's record
 * back from the server rather than from the screen. The last test saves a signature and then
 * changes the birthday. That save sends a profile PUT with fullname in the body, and the test
 * checks that the earlier signature survived it.
 */
package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeDetailAcitvityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theEditedSignatureTextIsSavedToTheProfile() throws Exception {
        standIn.signIn();
        Activity profile = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting/me")));
        // Waits for the profile load to be handled, so the rows are bound from the loaded profile
        // before they are read.
        StandIn.awaitReplies();
        // each row with its title, its value and, where it can be edited, its arrow
        View name = profile.findViewById(R.id.fullname);
        assertEquals("姓名", text(name, R.id.my_info_title));
        assertEquals(StandIn.NAME, text(name, R.id.my_info_detail));
        // The name row is read-only, so its arrow is INVISIBLE rather than GONE. INVISIBLE still
        // takes up space, so the row keeps the same width as the editable rows.
        assertEquals(View.INVISIBLE, name.findViewById(R.id.my_info_arrow).getVisibility());
        View mobile = profile.findViewById(R.id.mobile);
        assertEquals("手机", text(mobile, R.id.my_info_title));
        assertEquals(View.VISIBLE, mobile.findViewById(R.id.my_info_arrow).getVisibility());

        profile.findViewById(R.id.personal_note).performClick();
        Activity editor = StandIn.open(StandIn.startedBy(profile));
        ((EditText) editor.findViewById(R.id.edittext_personal_note)).setText("专注产品与交付");
        Screen.tap(editor, R.id.next_step);

        // The save is asynchronous. Polling the member record until introduction appears avoids
        // reading it before the PUT has been handled.
        StandIn.await("the saved profile", () -> standIn.me().has("introduction"));
        assertEquals("专注产品与交付", standIn.me().get("introduction").getAsString());
        StandIn.await("the editor to close", editor::isFinishing);
    }

    @Test
    public void thePhoneNumbersAreSavedAndShown() throws Exception {
        standIn.signIn();
        Activity profile = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting/me")));
        StandIn.awaitReplies();
        profile.findViewById(R.id.phone).performClick();
        Intent started = StandIn.startedBy(profile);
        Activity editor = StandIn.open(started);
        ((EditText) editor.findViewById(R.id.edittext1)).setText("010-62345678");
        ((EditText) editor.findViewById(R.id.edittext3)).setText("021-54321000");
        // the toolbar's 保存, as the finger taps it
        com.pelvara.app.oa.crm.Crm.tap(editor.findViewById(R.id.toolbar), "保存");
        // The editor's result is delivered back to the profile by hand, as Robolectric does not do
        // this itself; the profile's phone row depends on it.
        shadowOf(profile).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        StandIn.await("the saved phones", () -> standIn.me().has("phone"));
        // The two numbers are stored as one comma-joined string: 010-62345678 and 021-54321000
        // become "010-62345678,021-54321000".
        assertEquals("010-62345678,021-54321000", standIn.me().get("phone").getAsString());
        StandIn.awaitReplies();
        // On the profile row the same two numbers are joined with 、 instead of a comma.
        assertEquals("010-62345678、021-54321000", text(profile.findViewById(R.id.phone), R.id.my_info_detail));
    }

    @Test
    public void aBirthdayChangedAfterTheSignatureKeepsTheSignature() throws Exception {
        standIn.signIn();
        Activity profile = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting/me")));
        StandIn.awaitReplies();
        profile.findViewById(R.id.personal_note).performClick();
        Activity editor = StandIn.open(StandIn.startedBy(profile));
        ((EditText) editor.findViewById(R.id.edittext_personal_note)).setText("专注产品与交付");
        Screen.tap(editor, R.id.next_step);
        // Waiting for the editor to close puts the signature save before the birthday save, so the
        // full-profile PUT comes second.
        StandIn.await("the editor to close", editor::isFinishing);

        profile.findViewById(R.id.birthday).performClick();
        // Confirms the date dialog as shown, which saves the birthday without picking a new date.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        // The birthday save is recognised as a profile PUT whose body has fullname, meaning the
        // whole profile is sent. If that body carried an older introduction, it would overwrite
        // the signature and the next line would fail.
        StandIn.await("the whole profile", () -> standIn.server().lastCall("PUT", "profile").json().has("fullname"));
        assertEquals("专注产品与交付", standIn.me().get("introduction").getAsString());
    }

    /**
     * Returns the text of the TextView with the given id inside one profile row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
