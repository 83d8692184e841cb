package com.pelvara.app.oa.work.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.work.activity.OAActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The message-centre tab of the main screen: the notifications of a new company (none) and
 * "mark all read".
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theMessageTabListsTheNotificationsAndMarksThemRead() throws Exception {
        Activity oa = StandIn.open(standIn.signIn().putExtra("initial_tab", OAActivity.TAB_MESSAGE));
        StandIn.await("the notifications", () -> oa.findViewById(R.id.empty_view) != null
                && oa.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        StandIn.awaitReplies();
        assertEquals(View.GONE, oa.findViewById(R.id.recycler).getVisibility());

        oa.findViewById(R.id.tvReadAll).performClick();
        StandIn.await("mark all read", () -> standIn.server().calls().stream()
                .anyMatch(call -> call.method.equals("PUT") && call.path.startsWith("subject/chats/markallread")));
    }
}
