/*
 * Robolectric tests that drive the chat-history search screen against the server that StandIn
 * provides. Each test seeds messages between the signed-in user and a joined colleague, types a
 * keyword, and then checks both the request the server recorded and what the result list shows.
 * One test follows a hit into the chat. One checks that a drag that reverses direction loads no
 * extra page. One checks that an empty answer clears earlier hits and shows the empty view, and
 * one that a failed search hides the waiting bar. openSearch reaches the screen the way a user
 * would, and count tallies only the result rows.
 */
package com.pelvara.app.oa.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.chat.model.ChatMessageSearchModel;
import com.pelvara.design.widget.refreshable.RefreshableListView;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageSearchActivityTest {

    /**
     * Every test signs in through this rule and reads the server's recorded calls through it.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theChatHistorySearchFindsTheMessagesWithTheWordAndAHitOpensTheChatAtIt() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        // Four messages are seeded, three from the colleague and the last from the user. Only the
        // second and the fourth contain the keyword typed below, which is why the search waits for
        // exactly two hits.
        Colleagues.say(standIn, li, me, "2", "早上好");
        Colleagues.say(standIn, li, me, "2", "明天的会议改到三点");
        Colleagues.say(standIn, li, me, "2", "收到请回复");
        Colleagues.say(standIn, me, li, "2", "会议室订好了");
        Colleagues.addressBook(li);
        Activity search = openSearch(li);

        ((EditText) search.findViewById(R.id.search_view)).setText("会议");
        ListView list = ((RefreshableListView) search.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The adapter is null until the first answer arrives. count looks only at
        // ChatMessageSearchModel.Elements items, so any other rows the adapter adds are not
        // counted.
        StandIn.await("two messages found", () -> list.getAdapter() != null && count(list) == 2);
        // The recorded request carries the typed keyword as query and the colleague's id as
        // targetId.
        assertEquals("会议", standIn.server().lastCall("GET", "searchmsg").query("query"));
        assertEquals(li, standIn.server().lastCall("GET", "searchmsg").query("targetId"));

        // the older hit (newest first): the chat opens at it, with what was said after it and not before
        list.getAdapter().getView(2, null, list).performClick();
        // startedBy gives the intent the clicked hit started, and open launches the chat screen
        // from it.
        Activity hit = StandIn.open(StandIn.startedBy(search));
        ListView messages = ((RefreshableListView) hit.findViewById(R.id.listview)).getRefreshableView();
        // three messages and the adapter's trailing row
        StandIn.await("the chat from the hit", () -> messages.getAdapter().getCount() == 4);
        // The chat starts at the hit, so the first greeting is not loaded. Of the four seeded
        // messages only messages two, three and four remain: the hit at 0, the request to reply at
        // 1 and the user's reply at 2.
        assertEquals("明天的会议改到三点", ((ChatMessage) messages.getAdapter().getItem(0)).chatContent.text);
        assertEquals("会议室订好了", ((ChatMessage) messages.getAdapter().getItem(2)).chatContent.text);
    }

    @Test
    public void aPullUpDraggedBackDownPastItsStartLoadsNoFurtherPage() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        Colleagues.say(standIn, li, me, "2", "明天的会议改到三点");
        Colleagues.say(standIn, me, li, "2", "会议室订好了");
        Colleagues.addressBook(li);
        Activity search = openSearch(li);
        ((EditText) search.findViewById(R.id.search_view)).setText("会议");
        RefreshableListView refreshable = search.findViewById(R.id.pull_refresh_list);
        ListView list = refreshable.getRefreshableView();
        StandIn.await("two messages found", () -> list.getAdapter() != null && count(list) == 2);

        // the finger goes up 100px (a pull up at the list's end), then down 400px, and lets go
        long now = android.os.SystemClock.uptimeMillis();
        // The touch moves from 200 up to 100 and then down to 600, ending 400px below where it
        // began. The gesture therefore finishes past its starting point rather than as a pull up.
        int[] ys = {200, 100, 400, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Events are 20ms apart at a fixed x of 10. They go to the refreshable wrapper, not
            // the inner list, so its pull handling sees them.
            refreshable.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, actions[i], 10, ys[i], 0));
        }
        StandIn.awaitReplies();
        // The one expected searchmsg call is the keyword search itself; a second call would mean
        // the gesture loaded another page.
        assertEquals(1, standIn.server().calls().stream().filter(c -> c.path.equals("searchmsg")).count());
    }

    @Test
    public void aNewKeywordTheServerAnswersWithoutDataTakesTheEarlierHitsOffTheList() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        Colleagues.say(standIn, li, me, "2", "明天的会议改到三点");
        Colleagues.addressBook(li);
        // This test opens the search screen directly with the target id and type extras instead of
        // going through openSearch.
        Activity search = StandIn.open(new Intent(App.context, SearchMsgActivity.class)
                .putExtra(SearchMsgActivity.INTENT_TARGET_ID, li).putExtra(SearchMsgActivity.INTENT_TYPE, "2"));
        EditText field = search.findViewById(R.id.search_view);
        field.setText("会议");
        StandIn.await("the hit shown", () -> Screen.shows(search, "明天的会议改到三点"));

        // the next search is answered with no data
        standIn.server().on("GET", "searchmsg", call -> null);
        field.setText("周报");
        // The test waits for the request with the new keyword before awaiting replies, so the
        // reply handled next is the one to this keyword.
        StandIn.await("the second search sent", () -> "周报".equals(standIn.server().lastCall("GET", "searchmsg").query("query")));
        StandIn.awaitReplies();
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_view).getVisibility());
        assertFalse(Screen.shows(search, "明天的会议改到三点"));
    }

    /** Opens the chat history search from the info page of the chat with 李雷. */
    private static Activity openSearch(String li) {
        // The chat room is opened through its URI with the colleague's id, type 2 and a title.
        // Each following step opens the activity that the previous screen started.
        Activity room = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://chat/chatroom?id=" + li + "&type=2&title=李雷")));
        Screen.tap(room, R.id.chat_info);
        Activity info = StandIn.open(StandIn.startedBy(room));
        info.findViewById(R.id.chat_history_btn).performClick();
        return StandIn.open(StandIn.startedBy(info));
    }

    private static int count(ListView list) {
        int n = 0;
        // Only ChatMessageSearchModel.Elements items add to the count, so an empty adapter gives
        // 0.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            n += list.getAdapter().getItem(i) instanceof ChatMessageSearchModel.Elements ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aSearchTheServerFailsTakesTheWaitingIndicatorAway() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        Colleagues.say(standIn, li, me, "2", "明天的会议改到三点");
        Colleagues.addressBook(li);
        // The failing handler is registered before the screen opens, so the very first search gets
        // the failure with code 500.
        standIn.server().on("GET", "searchmsg", call -> {
            throw new StandInServer.Fail("500", "服务暂时不可用");
        });
        Activity search = openSearch(li);

        ((EditText) search.findViewById(R.id.search_view)).setText("会议");
        // The test waits for the request to go out, then for its reply, so the failure has been
        // handled before the waiting bar is checked.
        StandIn.await("the search sent", () -> standIn.server().lastCall("GET", "searchmsg") != null);
        StandIn.awaitReplies();
        assertEquals(View.GONE, search.findViewById(R.id.search_waiting_bar).getVisibility());
    }
}
