package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeDetailAcitvityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theEditedSignatureTextIsSavedToTheProfile() throws Exception {
        standIn.signIn();
        Activity profile = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting/me")));
        profile.findViewById(R.id.personal_note).performClick();
        Activity editor = StandIn.open(StandIn.startedBy(profile));
        ((EditText) editor.findViewById(R.id.edittext_personal_note)).setText("专注产品与交付");
        shadowOf(editor).clickMenuItem(R.id.next_step);

        StandIn.await("the saved profile", () -> standIn.me().has("introduction"));
        assertEquals("专注产品与交付", standIn.me().get("introduction").getAsString());
        StandIn.await("the editor to close", editor::isFinishing);
    }
}
