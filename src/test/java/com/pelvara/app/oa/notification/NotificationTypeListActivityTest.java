/*
 * Tests the announcements screen opened by deep link with only unread items. The colleague is
 * given a role by the signed-in user, then logs in and posts two announcements to the user, only
 * the second of which lists the user in atUser. The test waits for both to show, switches the
 * title selector to the items about the user, taps mark, and checks both the server rows and the
 * shown item for the read state.
 */
package com.pelvara.app.oa.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.notification.view.NotificationCenterTypeListFragment;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTypeListActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theUnreadAnnouncementsAreListedFilteredToTheUserAndMarkedRead() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        Colleagues.api(standIn, Account.getInstance().getAccessToken(), "POST", "security/employee/role",
                "{\"userIds\":[" + li + "],\"roleRanges\":[],\"roleTemplate\":1}");
        String token = Colleagues.logIn(standIn, "13900000011");
        Colleagues.api(standIn, token, "POST", "announcements", "{\"title\":\"国庆放假通知\",\"content\":\"放假七天\",\"userScope\":[" + me + "]}");
        // Naming the user in atUser is what makes this announcement the only one left after the
        // switch below.
        Colleagues.api(standIn, token, "POST", "announcements", "{\"title\":\"请确认报名\",\"content\":\"@王小明 请确认\",\"userScope\":[" + me + "],\"atUser\":[" + me + "]}");

        Activity list = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://notify/unread?type=announce&unreadOnly=true")));
        StandIn.await("both announcements", () -> shown(list).size() == 2);
        // the start loads the first tab twice (the selector's select(0), then initView); both replies land before the tap
        StandIn.awaitReplies();
        // The last unread request before the switch must carry me=false, which separates the
        // initial loads from the filtered one made after the tap.
        assertEquals("false", standIn.server().lastCall("GET", "subject/chats/unread/web/{code}").query("me"));

        // the title's selector switches to the notifications about the user
        list.findViewById(R.id.custom_title).performClick();
        ListView choices = listIn(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Position 1 is the second entry of the selector popup.
        choices.performItemClick(null, 1, 1);
        StandIn.await("the one that mentions the user", () -> shown(list).size() == 1 && "请确认报名".equals(shown(list).get(0).title));

        Screen.tap(list, R.id.mark);
        // The condition fails while any row flagged with meFlag "1" still has unread other than
        // "0". Rows with any other flag are ignored, so only the filtered items have to be marked.
        StandIn.await("marked read on the server", () -> {
            for (JsonObject row : standIn.server().findAll("subjects", "userId", me)) {
                if (!"0".equals(StandInServer.str(row, "unread")) && "1".equals(StandInServer.str(row, "meFlag"))) {
                    return false;
                }
            }
            return true;
        });
        // The shown item's unread field must follow the server, so the screen's own copy is
        // updated as well.
        StandIn.await("shown as read", () -> "0".equals(shown(list).get(0).unread));
    }

    /**
     * Depth-first search for the first ListView in the tree; returns null when none is found.
     */
    private static ListView listIn(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((android.view.ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Returns an empty list rather than null when no type-list fragment is visible, so the size
     * checks in the waits can run before the fragment appears.
     */
    private static List<NotificationData> shown(Activity activity) {
        for (Fragment fragment : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotificationCenterTypeListFragment && fragment.isVisible()) {
                return ((NotificationCenterTypeListFragment) fragment).getNotifications();
            }
        }
        return java.util.Collections.emptyList();
    }
}
