package com.pelvara.app.oa.core.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.agora.activity.AgoraMainActivity;
import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.app.oa.app.MQTTService;
import com.pelvara.lib.account.model.Account;
import com.tencent.smtt.sdk.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The call links: calls are a paid feature, so a trial company gets the trial page until it buys
 * them. The forward link, which any app or page may open, sends once the user confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Both call tests reuse this one intent, and neither changes it.
     */
    private static final Intent CALLS = new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://vchat/home"));

    @Test
    public void theCallsLinkOpensTheTrialPageForATrialCompany() throws Exception {
        standIn.signIn();
        Activity page = StandIn.open(CALLS);
        WebView web = page.findViewById(R.id.webview_container);
        // getView gives the underlying Android WebView, whose last loaded URL the Robolectric
        // shadow records.
        assertEquals(standIn.server().url() + "web-static/module/vchatTrial.html?at=" + Account.getInstance().getAccessToken(),
                shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
    }

    @Test
    public void theCallsLinkOpensTheCallsOnceTheCompanyBoughtThem() throws Exception {
        // The purchase is recorded before signing in, so the session starts with the feature
        // enabled.
        standIn.buy("agoraEnabled", true);
        standIn.signIn();
        assertEquals(AgoraMainActivity.class, StandIn.open(CALLS).getClass());
    }

    @Test
    public void theForwardLinkSendsOnlyOnceTheUserConfirmsTheRecipients() throws Exception {
        standIn.signIn();
        Robolectric.buildService(MQTTService.class).create();
        // Creating the service starts its connection, and the test waits for it before forwarding.
        StandIn.await("the MQTT connection", () -> MQTTAction.getMQTTActionInstance().isMqttConnect());
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        // The colleague is added to the local address book, so the dialog can name the recipient.
        Colleagues.addressBook(li);
        // The query holds contentType 0, a JSON text content and the recipient id as userList, and
        // buildUpon encodes the JSON.
        Intent forward = new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://chat/forward").buildUpon()
                .appendQueryParameter("contentType", "0").appendQueryParameter("content", "{\"text\":\"周五的会改到三点\"}")
                .appendQueryParameter("userList", li).build());
        // Only create runs, which is enough for the link to show its confirm dialog.
        Activity link = Robolectric.buildActivity(DeepLinkActivity.class, forward).create().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定转发给李雷？", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // The message is found at the server by its target id, which shows the send happened after
        // the positive click.
        StandIn.await("the message at the back-end", () -> standIn.server().find("messages", "targetId", li) != null);
        StandIn.await("the link closed with its dialog", link::isFinishing);
    }
}
