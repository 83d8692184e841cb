/*
 * Walks the feedback path from the help page: the help screen's next-step button starts the
 * feedback screen, which refuses to submit until a module is chosen. The module comes from a
 * chooser screen that is started for a result, and the test passes the chooser's result back to
 * the feedback screen by hand. It then submits and checks the record the server stored and that
 * the screen closes.
 */
package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void feedbackFromTheHelpPageNeedsAModuleAndReachesTheServer() throws Exception {
        standIn.signIn();
        Activity help = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting/help")));
        Screen.tap(help, R.id.next_step);
        Activity feedback = StandIn.open(StandIn.startedBy(help));
        // Lets pending server replies finish so the feedback screen is done loading before text is
        // typed into it.
        StandIn.awaitReplies();
        ((EditText) feedback.findViewById(R.id.edit_textview)).setText("打卡页面打不开");

        // Submitting with text but no module is rejected with this toast, so a module is required
        // even when the content is filled in.
        Screen.tap(feedback, R.id.next_step);
        assertEquals("请选择模块并填写反馈意见后提交", ShadowToast.getTextOfLatestToast());

        // the module picker: the tapped row is the module the feedback shows
        feedback.findViewById(R.id.textView_feedback_choose).performClick();
        Intent pick = StandIn.startedBy(feedback);
        Activity chooser = StandIn.open(pick);
        RecyclerView modules = chooser.findViewById(R.id.recyclerView_feedback_choose);
        // Rows are bound after layout, so the holder for position 1 can be null at first; position
        // 1 is the row expected to read 考勤.
        StandIn.await("the modules", () -> modules.findViewHolderForAdapterPosition(1) != null);
        View row = modules.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("考勤", ((TextView) row.findViewById(R.id.content)).getText().toString());
        row.performClick();
        assertTrue(chooser.isFinishing());
        // Robolectric does not pass a finished activity's result to its caller by itself, so the
        // chooser's result code and intent are delivered explicitly. Without this the chosen
        // module would never reach the feedback screen.
        shadowOf(feedback).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("考勤", ((TextView) feedback.findViewById(R.id.textView_feedback_choose)).getText().toString());
        Screen.tap(feedback, R.id.next_step);

        // The submit is asynchronous, so the test polls for the server record by its content; that
        // record's module field must equal the text of the chosen row.
        StandIn.await("the feedback", () -> standIn.server().find("feedback", "content", "打卡页面打不开") != null);
        JsonObject sent = standIn.server().find("feedback", "content", "打卡页面打不开");
        assertEquals("考勤", sent.get("module").getAsString());
        StandIn.await("the screen to close", feedback::isFinishing);
        assertTrue(feedback.isFinishing());
    }
}
