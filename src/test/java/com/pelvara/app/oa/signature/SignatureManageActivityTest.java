/*
 * Follows a user from settings through the security screen to signature management and draws one
 * stroke on the signing pad before saving it. The test then expects a signature stored on the
 * server under the user's id. It feeds the pad's result back to the management screen, whose empty
 * view must be gone afterwards.
 */
package com.pelvara.app.oa.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.work.activity.MeSettingActivity;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureManageActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aHandwrittenSignatureIsUploadedAndListed() throws Exception {
        // External storage is reported as mounted for the whole test, set before sign-in so every
        // screen opened later sees that state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        standIn.signIn();
        Activity settings = StandIn.open(new Intent(App.context, MeSettingActivity.class));
        settings.findViewById(R.id.btn_password).performClick();
        Activity security = StandIn.open(StandIn.startedBy(settings));
        // This button id comes from the account library's R class, not the app's.
        security.findViewById(com.pelvara.lib.account.R.id.btn_signature_manage).performClick();
        Activity manage = StandIn.open(StandIn.startedBy(security));
        assertEquals(SignatureManageActivity.class, manage.getClass());
        // The management screen must have requested its list before the add button is used.
        StandIn.await("the signatures", () -> standIn.server().lastCall("GET", "signature/list") != null);

        manage.findViewById(R.id.add_signature_btn).performClick();
        Intent write = StandIn.startedBy(manage);
        Activity pad = StandIn.open(write);
        // The drawing view is the container's first child, and touches are dispatched straight to
        // it.
        View padView = ((ViewGroup) pad.findViewById(R.id.signature_pad_container)).getChildAt(0);
        // One stroke from (10,10) to (60,40). The down, move and up events share downTime now and
        // have event times now, now+10 and now+20 ms.
        long now = SystemClock.uptimeMillis();
        padView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        padView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        padView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 60, 40, 0));
        Screen.tap(pad, R.id.ok);

        // The pad finishing is taken as the sign that saving has completed.
        StandIn.await("the saved signature", pad::isFinishing);
        JsonObject saved = standIn.server().find("signatures", "userId", standIn.me().get("id").getAsString());
        assertNotNull(saved);
        // Robolectric does not pass results between activities by itself. receiveResult delivers
        // the pad's result code and intent to the management screen as the answer to the write
        // request.
        shadowOf(manage).receiveResult(write, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        assertEquals(View.GONE, manage.findViewById(R.id.empty_view).getVisibility());
    }
}
