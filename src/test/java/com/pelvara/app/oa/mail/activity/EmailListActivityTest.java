/*
 * Drives the mail list screen against the rule's server. It covers binding an external mailbox,
 * listing and reading its mail, the advanced server settings, the workbench's unread mark, and
 * deleting down to the empty page. Mail is put into the mailbox through the web-mail send call,
 * using the mailbox's session id. The list is then refreshed or opened to pick the mail up. mails
 * unwraps the list's adapter and is also used by the compose tests. Results are read from the
 * server's stored records and from its log of calls.
 */
package com.pelvara.app.oa.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.Crm;
import com.pelvara.app.oa.mail.adapter.EmailListAdapter;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EmailListActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The list's adapter is a header-and-footer wrapper, and the mail adapter is the inner one.
     * The method returns null while the list has no adapter, so waits must check for null before
     * counting.
     */
    static EmailListAdapter mails(EmailListActivity list) {
        RecyclerView view = list.findViewById(R.id.pull_refresh_list);
        return view.getAdapter() == null ? null : (EmailListAdapter) ((HeaderAndFooterRecyclerViewAdapter) view.getAdapter()).getInnerAdapter();
    }

    /** Signs in and opens the mail list from the workbench. */
    private EmailListActivity openMails() throws Exception {
        standIn.signIn();
        Activity workbench = Robolectric.buildActivity(Activity.class).setup().get();
        EmailListActivity.startActivity(workbench);
        return (EmailListActivity) StandIn.open(StandIn.startedBy(workbench));
    }

    /** Opens the page that binds a mailbox and types its address and password. */
    private static Activity openBindPage(EmailListActivity list) {
        View add = list.findViewById(R.id.add_email_btn);
        StandIn.await("the page to bind a mailbox", add::isShown);
        add.performClick();
        // The bind page opens from the start that the tap recorded. The address and password typed
        // here are the ones the tests later find on the server.
        Activity bind = StandIn.open(StandIn.startedBy(list));
        ((EditText) bind.findViewById(R.id.user_account)).setText("wang@trial.example");
        ((EditText) bind.findViewById(R.id.password)).setText("Mail#2024");
        return bind;
    }

    @Test
    public void anExternalMailboxIsBoundAndItsInboxListed() throws Exception {
        EmailListActivity list = openMails();
        Activity bind = openBindPage(list);
        // The add button submits the binding. The page finishing marks the end of it.
        bind.findViewById(R.id.add_btn).performClick();
        StandIn.await("the mailbox bound", bind::isFinishing);
        // After binding, the list asks the server for the inbox.
        StandIn.await("the inbox asked", () -> standIn.server().lastCall("POST", "mail/action/index/indexs.do") != null);
        // The server's mailbox record belongs to the signed-in user.
        assertEquals(standIn.me().get("id").getAsString(),
                StandInServer.str(standIn.server().find("mailboxes", "username", "wang@trial.example"), "userId"));

        // a mail reaches the mailbox (sent from the web mail to itself); the list shows it on refresh
        String sid = StandInServer.str(standIn.server().find("mailSessions", "username", "wang@trial.example"), "sid");
        JsonObject mail = new JsonObject();
        mail.addProperty("to", "wang@trial.example");
        mail.addProperty("subject", "周会纪要");
        mail.addProperty("content", "见附件");
        standIn.call(null, "POST", "mail/action/mail/sendMail.do?sid=" + sid, mail.toString());
        // onRefresh is called directly, as the pull gesture would call it.
        list.onRefresh();
        StandIn.await("the mail listed", () -> mails(list).getItemCount() == 1);
        assertEquals("周会纪要", mails(list).getEmail(0).getSubject());
        // A read status of 0 is what the unopened mail carries. It becomes 1 once the mail is
        // read.
        assertEquals(0, mails(list).getEmail(0).getReadStatus());
        // Refreshing also asked the server for the folder list.
        assertNotNull(standIn.server().lastCall("GET", "mail/action/folder/getFolders.do"));

        // reading it shows its content and marks it read
        RecyclerView rows = list.findViewById(R.id.pull_refresh_list);
        StandIn.await("the row shown", () -> rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.layout).performClick();
        Activity read = StandIn.open(StandIn.startedBy(list));
        // The read screen fills its subject field once the mail has loaded.
        StandIn.await("the mail shown", () -> "周会纪要".equals(((TextView) read.findViewById(R.id.tv_mail_subject)).getText().toString()));
        // Reading sets status 1 on the stored copy in folder 1, and the list row then follows.
        StandIn.await("the mail marked read", () -> "1".equals(StandInServer.str(standIn.server().find("mails", "dirid", "1"), "status")));
        StandIn.await("the list updated", () -> mails(list).getEmail(0).getReadStatus() == 1);
    }

    @Test
    public void theAdvancedSettingsAskTheMailboxsServersWithThePasswordInTheBody() throws Exception {
        Activity bind = openBindPage(openMails());
        bind.findViewById(R.id.nav_imagebutton_right).performClick();
        StandIn.open(StandIn.startedBy(bind));
        // The lookup accepts any method, because the check is only about where the password
        // travels.
        StandIn.await("the servers asked", () -> standIn.server().lastCall("*", "mail/action/login/getCollectConfLogin.do") != null);
        StandInServer.Call ask = standIn.server().lastCall("*", "mail/action/login/getCollectConfLogin.do");
        // The password must be absent from the query string and must arrive as a body parameter
        // instead.
        assertNull(ask.query("collectPass"));
        assertEquals("Mail#2024", ask.param("collectPass"));
    }

    @Test
    public void theAdvancedSettingsSaveTheServersPortsWithSsl() throws Exception {
        // the mailbox's servers take SSL on ports of their own
        standIn.server().on("*", "mail/action/login/getCollectConfLogin.do", call -> {
            JsonObject conf = new JsonObject();
            conf.addProperty("popAddr", "pop.trial.example");
            conf.addProperty("popPort", "1995");
            conf.addProperty("popSSL", "1");
            conf.addProperty("smtpAddr", "smtp.trial.example");
            conf.addProperty("smtpPort", "1465");
            conf.addProperty("smtpSSL", "1");
            JsonObject reply = new JsonObject();
            reply.add("collectConf", conf);
            return reply;
        });
        Activity bind = openBindPage(openMails());
        bind.findViewById(R.id.nav_imagebutton_right).performClick();
        Activity settings = StandIn.open(StandIn.startedBy(bind));
        // The wait ends when the settings page shows the POP address from the reply, which means
        // the reply has filled the form.
        StandIn.await("the servers filled in", () -> "pop.trial.example".equals(((EditText) settings.findViewById(R.id.mail_pop_address)).getText().toString()));
        // The right title button saves the form. The server receives it as a collectVO object.
        settings.findViewById(R.id.nav_button_right).performClick();
        StandIn.await("the settings saved", () -> standIn.server().lastCall("POST", "mail/action/login/setCollectLogin.do") != null);
        JsonObject saved = standIn.server().lastCall("POST", "mail/action/login/setCollectLogin.do").json().getAsJsonObject("collectVO");
        // Both custom ports come back unchanged in the saved object.
        assertEquals("1995", StandInServer.str(saved, "popPort"));
        assertEquals("1465", StandInServer.str(saved, "smtpPort"));
    }

    @Test
    public void anUnreadMailMarksTheWorkbenchTab() throws Exception {
        // signIn gives the main screen's intent, and the extra opens it on the workbench tab.
        android.content.Intent main = standIn.signIn().putExtra("initial_tab", OAActivity.TAB_WORK);
        // the mailbox bound on the web mail, where a mail to itself arrives unread
        String sid = EditEmailActivityTest.bind(standIn);
        // The mail carries only a recipient and a subject, and it arrives unread.
        standIn.call(null, "POST", "mail/action/mail/sendMail.do?sid=" + sid, "{\"to\":\"wang@trial.example\",\"subject\":\"周会纪要\"}");
        Activity oa = StandIn.open(main);
        // Each tab is a group whose child 1 is the mark. The tab constant also serves as the tab's
        // index in the tab bar.
        android.view.ViewGroup workbenchTab = (android.view.ViewGroup) ((android.view.ViewGroup) oa.findViewById(R.id.oa_tabs)).getChildAt(OAActivity.TAB_WORK);
        StandIn.await("the workbench tab marked", () -> workbenchTab.getChildAt(1).getVisibility() == View.VISIBLE);
        // The mark is a bare dot: it carries no count text.
        assertEquals("", ((TextView) workbenchTab.getChildAt(1)).getText().toString());
    }

    @Test
    public void theListShowsItsButtonsAndItsEmptyPageTakesTheTapsOnceAllIsDeleted() throws Exception {
        standIn.signIn();
        String sid = EditEmailActivityTest.bind(standIn);
        standIn.call(null, "POST", "mail/action/mail/sendMail.do?sid=" + sid, "{\"to\":\"wang@trial.example\",\"subject\":\"周会纪要\"}");
        Activity workbench = Robolectric.buildActivity(Activity.class).setup().get();
        EmailListActivity.startActivity(workbench);
        // The list is opened the same way as inbox in the compose tests.
        EmailListActivity list = (EmailListActivity) StandIn.open(StandIn.startedBy(workbench));
        RecyclerView rows = list.findViewById(R.id.pull_refresh_list);
        // The wait also needs a laid-out row, because that row view is used for its position after
        // the delete.
        StandIn.await("the mail listed", () -> mails(list) != null && mails(list).getItemCount() == 1 && rows.getChildCount() > 0);
        // search, folders and the title's arrow show their pictures; the search field waits for its button
        for (int id : new int[]{R.id.nav_imagebutton_right_search, R.id.nav_imagebutton_right, R.id.nav_title_img}) {
            assertTrue(list.findViewById(id).isShown());
            assertNotNull(((ImageView) list.findViewById(id)).getDrawable());
        }
        assertFalse(list.findViewById(R.id.mSearchBar).isShown());

        View row = rows.getChildAt(0);
        // A long press, the right title button and the delete entry are tapped in this order. The
        // dialog's delete button then confirms.
        row.findViewById(R.id.layout).performLongClick();
        list.findViewById(R.id.nav_button_right).performClick();
        list.findViewById(R.id.mail_delete).performClick();
        Crm.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        StandIn.await("the empty page", () -> list.findViewById(R.id.nodata_layout).isShown());
        StandIn.awaitReplies();
        // No mail is left in folder 1 on the server.
        assertNull(standIn.server().find("mails", "dirid", "1"));

        // a tap where the deleted mail's row was lands on the empty page
        int[] at = new int[2];
        // The old row view keeps its last position, so its centre is where the deleted mail's row
        // was. For example, a row at (0, 200) sized 1080 by 150 gives the point (540, 275).
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() / 2f;
        float y = at[1] + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and then an up, 50 ms later at the same point, make a tap through the window's
        // root. Whatever now lies at that point receives it.
        list.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Running the main looper lets any click posted by the tap run before the check.
        ShadowLooper.idleMainLooper();
        // No screen was started, so no mail was opened by the tap.
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
