/*
 * Drives the mail compose screen end to end under Robolectric against the rule's server. Each test
 * signs in, binds a mailbox through the web-mail login and bind calls, and opens the mail list. It
 * then taps through to compose and checks the records the server stored. The list tests also call
 * bind to put mail into the mailbox. The attachment helper writes a picture into the phone's
 * storage, walks the file explorer, and hands the explorer's result back to the compose screen by
 * hand. Steps run in a fixed order: sign in, then compose, then attach, then send.
 */
package com.pelvara.app.oa.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanritor.contact.Colleagues;
import com.lanritor.file.utils.SDCardUtils;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.mail.model.EmailFolder;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EditEmailActivityTest {

    /**
     * JUnit makes a new instance of this class for each test, so every test gets a fresh rule. The
     * rule supplies the sign-in, the server calls and the server's stored records that the tests
     * read.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Searches depth-first, a parent before its children, and returns the first EditText it finds.
     * If the view itself is an EditText, it is returned. The result is null when the subtree holds
     * none. The recipient row wraps its text field in other views, so the tests dig the field out
     * of the row instead of looking it up by id.
     */
    static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups. A null result from one child moves the search on to the next sibling.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens the compose screen from the mail list of the signed-in user, whose mailbox was bound
     * on the web mail before.
     */
    public static Activity compose(StandIn standIn) throws Exception {
        // Binding comes first so the list opens on a bound mailbox rather than on the page that
        // binds one, as the list tests see it.
        bind(standIn);
        EmailListActivity list = inbox();
        // The compose tap is made only after the list has asked the server for the inbox, so the
        // tap lands on a list that has reached its mailbox.
        StandIn.await("the inbox asked", () -> standIn.server().lastCall("POST", "mail/action/index/indexs.do") != null);
        list.findViewById(R.id.mail_edit_layout).performClick();
        // The tap only records the start of the compose screen. Opening that start gives the
        // running compose activity that the tests drive.
        return StandIn.open(StandIn.startedBy(list));
    }

    /**
     * Binds the mailbox wang@trial.example to the signed-in user on the web mail; gives the web
     * mail's session.
     */
    static String bind(StandIn standIn) throws Exception {
        // The web-mail login takes the signed-in account's access token and replies with a session
        // id, sid. Later web-mail calls must carry that sid.
        JsonObject login = standIn.call(null, "GET", "mail/action/login/wbgLogin.do?token=" + Account.getInstance().getAccessToken(), null);
        // Binding runs on that session. The method returns the sid from the bind reply, and
        // callers use it to send mail to the mailbox directly.
        return standIn.call(null, "POST", "mail/action/login/setCollectLogin.do?sid=" + login.get("sid").getAsString(),
                "{\"collectVO\":{\"username\":\"wang@trial.example\",\"password\":\"Mail#2024\"}}").get("sid").getAsString();
    }

    static EmailListActivity inbox() {
        // A bare activity, set up as the launcher, plays the workbench. startActivity only records
        // the intent on it; opening that intent builds the list.
        Activity workbench = Robolectric.buildActivity(Activity.class).setup().get();
        EmailListActivity.startActivity(workbench);
        return (EmailListActivity) StandIn.open(StandIn.startedBy(workbench));
    }

    @Test
    public void aMailIsWrittenAndSentToTheRecipientsInbox() throws Exception {
        standIn.signIn();
        Activity compose = compose(standIn);
        // The recipient is typed into the first text field inside the recipient row, which input
        // finds.
        input(compose.findViewById(R.id.ll_mail_to)).setText("wang@trial.example");
        ((EditText) compose.findViewById(R.id.et_mail_subject)).setText("周会纪要");
        ((EditText) compose.findViewById(R.id.et_mail_content)).setText("下周一十点开会");
        // The right-hand title button sends the mail. The test treats the screen finishing as the
        // end of the send.
        compose.findViewById(R.id.nav_imagebutton_right).performClick();
        StandIn.await("the mail sent", compose::isFinishing);

        // The copy filed in folder 1 is the one the recipient received; its stored fields are read
        // by name.
        JsonObject received = standIn.server().find("mails", "dirid", "1");
        assertEquals("wang@trial.example", StandInServer.str(received, "username"));
        assertEquals("周会纪要", StandInServer.str(received, "subject"));
        // The content is checked with contains, so the stored body may hold more than the typed
        // text. The stored content is also the assertion message, so a failure shows what was
        // stored.
        assertTrue(StandInServer.str(received, "content"), StandInServer.str(received, "content").contains("下周一十点开会"));
        // A second copy with the same subject is filed in folder 2.
        assertEquals("周会纪要", StandInServer.str(standIn.server().find("mails", "dirid", "2"), "subject"));
    }

    /**
     * Attaches a picture of the phone's storage (which the app may read) to the mail being written,
     * as the attachment button does: it offers the phone's files, whose explorer hands back the
     * file checked; the file is uploaded.
     */
    File attachPicture(Activity compose, String name) throws Exception {
        // The file is created under the storage root that SDCardUtils reports. Its parent
        // directory is made first so the write cannot fail on a missing directory.
        File file = new File(SDCardUtils.getRootPath(), name);
        file.getParentFile().mkdirs();
        // The bytes are the picture constant of the disk upload test, so the file holds picture
        // data.
        Files.write(file.toPath(), com.pelvara.app.oa.networkdisk.NetDiskUploadTest.PNG);
        // Granting the read permission lets the attachment button go on to its sources. The test
        // without this grant sees the button send the user to the settings page instead.
        shadowOf((Application) App.context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        compose.findViewById(R.id.file_button).performClick();
        MaterialDialog sources = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Entry 0 of the sources dialog is chosen by calling the dialog's selection callback
        // directly, as a tap on its first row would.
        sources.onItemSelected(sources, new View(compose), 0, sources.getItems().get(0), false);
        // That choice starts the file explorer. The pick intent is kept because the result must be
        // handed back against it.
        Intent pick = shadowOf(compose).getNextStartedActivity();
        Activity explorer = StandIn.open(pick);
        // The explorer is switched to its list of all files before its rows are searched.
        explorer.findViewById(R.id.file_all_layout).performClick();
        ListView files = explorer.findViewById(R.id.list_view);
        // The one-element array lets the lambda below write the row it finds. A value of -1 means
        // no row has been found yet.
        int[] row = {-1};
        StandIn.await("the files listed", () -> {
            for (int i = 0; i < files.getAdapter().getCount(); i++) {
                // Each row is compared with the File written above, and the last match wins. For
                // example, items [a, file, b] leave row[0] at 1. The wait repeats until a match
                // appears, because the listing fills in later.
                row[0] = file.equals(files.getAdapter().getItem(i)) ? i : row[0];
            }
            return row[0] >= 0;
        });
        // Getting the row's view from the adapter and clicking it checks the file, as a tap on the
        // row would.
        files.getAdapter().getView(row[0], null, files).performClick();
        explorer.findViewById(R.id.submit_btn).performClick();
        // Robolectric does not deliver one activity's result to another. So the explorer's result
        // code and data are passed to the compose screen by hand, against the pick intent.
        shadowOf(compose).receiveResult(pick, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
        // The upload counts as done once the server holds an attachment with this name.
        StandIn.await("the attachment uploaded", () -> standIn.server().find("mailAttachments", "fileName", name) != null);
        // Replies still pending are let through before returning, so the caller's next step starts
        // from a settled screen.
        StandIn.awaitReplies();
        return file;
    }

    @Test
    public void withoutAllFilesAccessTheAttachmentButtonOpensThisAppsSetting() throws Exception {
        standIn.signIn();
        Activity compose = compose(standIn);
        // Without the storage grant, the button shows a toast and starts the system's
        // all-files-access settings instead of offering sources.
        compose.findViewById(R.id.file_button).performClick();
        assertEquals("需要所有文件访问权限，请点击微办公开通", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(compose).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // the page named is this app's own: the app's id is the package the code names
        assertEquals("com.pelvara.oa", compose.getPackageName());
        assertEquals("package:" + compose.getPackageName(), settings.getDataString());
        // resources looked up by name under the app's id still resolve
        compose.finish();
        assertEquals(R.anim.push_right_in, shadowOf(compose).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void aLocalFileGoesWithTheMailAndIsShownWhenItIsReadWithItsSize() throws Exception {
        standIn.signIn();
        Activity compose = compose(standIn);
        // The picture is attached before the recipient and subject are typed, so the send carries
        // the uploaded attachment.
        File file = attachPicture(compose, "报价单.png");
        input(compose.findViewById(R.id.ll_mail_to)).setText("wang@trial.example");
        ((EditText) compose.findViewById(R.id.et_mail_subject)).setText("报价");
        compose.findViewById(R.id.nav_imagebutton_right).performClick();
        StandIn.await("the mail sent", compose::isFinishing);

        // A fresh list is opened after sending. The recipient is the bound mailbox, so the mail
        // arrives in its own inbox.
        EmailListActivity list = inbox();
        // The wait checks that the adapter exists before counting, because mails returns null
        // until the list has its adapter.
        StandIn.await("the mail listed", () -> EmailListActivityTest.mails(list) != null && EmailListActivityTest.mails(list).getItemCount() == 1);
        RecyclerView rows = list.findViewById(R.id.pull_refresh_list);
        StandIn.await("the row shown", () -> rows.getChildCount() > 0);
        // The row's inner layout takes the tap that opens the mail.
        rows.getChildAt(0).findViewById(R.id.layout).performClick();
        Activity read = StandIn.open(StandIn.startedBy(list));
        StandIn.await("the attachment shown", () -> Screen.shows(read, "报价单.png"));
        // Exactly one attachment row is shown. Its size text is the file's length, formatted the
        // way the file utilities format sizes.
        assertEquals(1, ((ViewGroup) read.findViewById(R.id.mail_attachments)).getChildCount());
        assertTrue(Screen.shows(read, com.lanritor.file.utils.FileUtils.formatSizeWithUnit(file.length())));
    }

    @Test
    public void aFilePickedFromThePhonesFilesIsUploadedAndListed() throws Exception {
        standIn.signIn();
        Activity compose = compose(standIn);
        // This test writes to the app's cache and picks the file through the system chooser, not
        // the file explorer.
        File file = new File(App.context.getCacheDir(), "合同.png");
        Files.write(file.toPath(), com.pelvara.app.oa.networkdisk.NetDiskUploadTest.PNG);
        shadowOf((Application) App.context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The add-attachment icon starts a GET_CONTENT chooser; the next line checks its action.
        compose.findViewById(R.id.iv_add_attach).performClick();
        Intent pick = shadowOf(compose).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The chosen file comes back with RESULT_OK as a file URI in the result data, the way a
        // chooser returns it.
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        StandIn.await("the attachment uploaded", () -> standIn.server().find("mailAttachments", "fileName", "合同.png") != null);
        assertTrue(Screen.shows(compose, "合同.png"));
    }

    @Test
    public void anUploadedAttachmentRemovedFromTheMailIsDroppedByTheMailHost() throws Exception {
        standIn.signIn();
        Activity compose = compose(standIn);
        attachPicture(compose, "报价单.png");
        // the attachment's row: its name, and the button that removes it
        ((View) Screen.find(compose.getWindow().getDecorView(), "报价单.png").getParent().getParent()).findViewById(R.id.iv_attach_right).performClick();
        // The wait ends once the server no longer holds an attachment with this name.
        StandIn.await("the mail host's copy dropped", () -> standIn.server().find("mailAttachments", "fileName", "报价单.png") == null);
        assertFalse(Screen.shows(compose, "报价单.png"));
    }

    @Test
    public void aMailBeingWrittenIsKeptAsOneDraftSavedByItselfAndOnLeaving() throws Exception {
        standIn.signIn();
        Activity compose = compose(standIn);
        ((EditText) compose.findViewById(R.id.et_mail_subject)).setText("周会纪要");
        ((EditText) compose.findViewById(R.id.et_mail_content)).setText("下周一十点开会");
        // two minutes on, the screen saves the draft by itself
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        // The automatic save files the draft in folder 4, the folder the list part of this test
        // opens as drafts.
        StandIn.await("the draft saved", () -> standIn.server().find("mails", "dirid", "4") != null);
        StandIn.awaitReplies();
        ((EditText) compose.findViewById(R.id.et_mail_subject)).setText("周会纪要（定稿）");
        // Going back asks what to do with the mail. Choosing the save-to-drafts entry saves it,
        // shows the success toast and closes the screen.
        compose.onBackPressed();
        Screen.choose("保存到草稿箱");
        StandIn.await("the screen to close", compose::isFinishing);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());

        // the mail list's drafts folder holds the one draft
        EmailListActivity list = inbox();
        // The right-hand title button opens the folder dialog.
        list.findViewById(R.id.nav_imagebutton_right).performClick();
        ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.mListView);
        int[] drafts = {-1};
        // The wait repeats until the folders have loaded into the dialog. The last folder whose id
        // is 4 gives the row index.
        StandIn.await("the folders", () -> {
            for (int i = 0; i < folders.getAdapter().getCount(); i++) {
                drafts[0] = ((EmailFolder) folders.getAdapter().getItem(i)).getFolderID() == 4 ? i : drafts[0];
            }
            return drafts[0] >= 0;
        });
        // Both the position and the id are the row index; no row view is passed.
        folders.performItemClick(null, drafts[0], drafts[0]);
        // Exactly one draft, carrying the changed subject, shows that the automatic save and the
        // save on leaving kept a single draft.
        StandIn.await("the drafts listed", () -> EmailListActivityTest.mails(list) != null && EmailListActivityTest.mails(list).getItemCount() == 1
                && "周会纪要（定稿）".equals(EmailListActivityTest.mails(list).getEmail(0).getSubject()));
    }

    @Test
    public void aColleagueWithAnAddressIsPickedFromTheAddressBook() throws Exception {
        standIn.signIn();
        // A colleague joins the company; the call returns the colleague's contact id.
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        // Logged in as the colleague, the test gives their contact an email address, so the
        // address book has an address to pick.
        Colleagues.api(standIn, Colleagues.logIn(standIn, "13900000011"), "PUT", "contacts/" + li, "{\"email\":\"li@trial.example\"}");
        Activity compose = compose(standIn);

        // The add-recipient icon shows a dialog offering sources for recipients.
        compose.findViewById(R.id.iv_add_to).performClick();
        MaterialDialog sources = null;
        // The loop keeps the last MaterialDialog among those shown and passes over any other
        // dialog. If there is none, sources stays null and the call below fails.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            sources = shown instanceof MaterialDialog ? (MaterialDialog) shown : sources;
        }
        // Choosing entry 0 opens the address book.
        sources.onItemSelected(sources, new View(compose), 0, sources.getItems().get(0), false);
        Activity book = StandIn.open(StandIn.startedBy(compose));
        // The colleague is checked by name and the choice confirmed, so their address becomes the
        // recipient.
        Colleagues.pick(book, "李雷");
        book.findViewById(R.id.mSelectOk).performClick();
        ((EditText) compose.findViewById(R.id.et_mail_subject)).setText("排期");
        compose.findViewById(R.id.nav_imagebutton_right).performClick();
        StandIn.await("the mail sent", compose::isFinishing);
        // The sent mail's "to" field holds exactly the colleague's address.
        assertEquals("li@trial.example", StandInServer.str(standIn.server().find("mails", "subject", "排期"), "to"));
    }
}
