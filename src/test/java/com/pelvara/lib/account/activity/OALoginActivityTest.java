/*
 * Drives the password login screen through four server answers. Repeated wrong passwords bring in
 * an image code and then an SMS code. A login reply lacks its settings object. A pre-seeded
 * failure count asks for both codes at once. A volume key is pressed while the screen sits over a
 * share from another app. Screens are opened with StandIn.open, and each next step is read from
 * the intent the current activity started. The StandIn server records calls, and standIn supplies
 * the image and SMS codes the test types in.
 */
package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.share.activity.ShareEntranceActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class OALoginActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void wrongPasswordsShowTheServersMessageThenImageAndSmsCodesLetTheUserIn() throws Exception {
        standIn.registerCompany(StandIn.COMPANY, StandIn.NAME, StandIn.MOBILE, StandIn.PASSWORD);
        OALoginActivity login = (OALoginActivity) StandIn.open(OALoginActivity.getIntent(App.context));
        EditText username = login.findViewById(R.id.username);
        EditText password = login.findViewById(R.id.password);
        EditText imageCode = login.findViewById(R.id.et_img_code);
        EditText smsCode = login.findViewById(R.id.et_code);
        username.setText(StandIn.MOBILE);
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);

        // The first failure is sent without an image code. After it the image code field appears,
        // and attempts two and three fill it with the current captcha so that the password is the
        // wrong part.
        SimpleDraweeView picture = login.findViewById(R.id.img_code);
        for (int attempt = 1; attempt <= 3; attempt++) {
            // Recorded before the click. pictureId is null while no controller is set, so on the
            // first attempt the wait below ends once any picture has loaded.
            String shown = pictureId(picture);
            if (attempt > 1) {
                imageCode.setText(standIn.captcha());
            }
            password.setText("wrong-" + attempt);
            login.findViewById(R.id.login_button).performClick();
            // Each failed login has to swap the picture or this wait never ends. Waiting here also
            // keeps the next attempt from typing the code of the old picture.
            StandIn.await("a new picture", () -> !Objects.equals(shown, pictureId(picture)));
            // These checks run after the first failure alone: the server's message is toasted, the
            // image code is asked for and the SMS code field is still hidden.
            if (attempt == 1) {
                assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
                assertEquals(View.VISIBLE, imageCode.getVisibility());
                assertEquals(View.GONE, smsCode.getVisibility());
            }
        }
        // After the third failure the SMS code field is visible as well.
        assertEquals(View.VISIBLE, smsCode.getVisibility());

        // Asking for the SMS needs a filled image code, as the spinner test below shows, so one is
        // typed before tv_get_code is clicked.
        imageCode.setText(standIn.captcha());
        login.findViewById(R.id.tv_get_code).performClick();
        // standIn.code stays null until a "login" code has been issued to this number.
        StandIn.await("the SMS", () -> standIn.code("login", StandIn.MOBILE) != null);
        smsCode.setText(standIn.code("login", StandIn.MOBILE));
        password.setText(StandIn.PASSWORD);
        login.findViewById(R.id.login_button).performClick();

        // With the right password plus both codes, the login screen starts ChoiceCompanyActivity,
        // and the server has seen a POST to auth/login.
        assertEquals(ChoiceCompanyActivity.class.getName(), StandIn.startedBy(login).getComponent().getClassName());
        assertNotNull(standIn.server().lastCall("POST", "auth/login"));
    }

    @Test
    public void aLoginReplyWithoutSettingsStillLeadsThroughTheCompanyChooserToTheMainPage() throws Exception {
        standIn.registerCompany(StandIn.COMPANY, StandIn.NAME, StandIn.MOBILE, StandIn.PASSWORD);
        // the server answers the login with the profile and its companies but no settings object
        JsonObject reply = standIn.call(null, "POST", "auth/login",
                "{\"username\":\"" + StandIn.MOBILE + "\",\"password\":\"" + StandIn.PASSWORD + "\"}");
        // A genuine reply is fetched first and its settings removed. The server is then told to
        // answer later auth/login POSTs with that object, so the screen's own login gets it.
        reply.remove("settings");
        standIn.server().on("POST", "auth/login", call -> reply);

        // standIn.enter logs in through the company chooser. The main page is recognised by the
        // data string of the final intent, and the organization name must still come from the
        // reply.
        Intent main = standIn.enter(StandIn.MOBILE, StandIn.PASSWORD);
        assertEquals("wbg://main", main.getDataString());
        assertEquals(StandIn.COMPANY, Account.getInstance().getOrganizationName());
    }

    @Test
    public void anSmsCodeAskedForWithoutTheImageCodeLeavesNoSpinner() throws Exception {
        // three wrong passwords before: the number needs the image and SMS codes
        standIn.server().findOrAdd("loginFailures", "username", StandIn.MOBILE).addProperty("count", 3);
        // Because the count is seeded before the screen opens, typing the number alone is expected
        // to bring up the get-code view.
        OALoginActivity login = (OALoginActivity) StandIn.open(OALoginActivity.getIntent(App.context));
        ((EditText) login.findViewById(R.id.username)).setText(StandIn.MOBILE);
        View getCode = login.findViewById(R.id.tv_get_code);
        StandIn.await("the SMS code asked for", getCode::isShown);
        // Lets the calls the typed number triggered finish, so the click below does not race them.
        StandIn.awaitReplies();
        getCode.performClick();
        // Idling the main looper runs whatever the click queued there before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals("图片验证码不能为空", ShadowToast.getTextOfLatestToast());
        // The latest dialog must exist and be closed again, so asking without an image code leaves
        // no spinner open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aVolumeKeyOnTheLoginScreenKeepsTheShareFromAnotherAppOpen() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setClass(App.context, ShareEntranceActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "下午三点开会");
        Activity entrance = StandIn.open(send);
        // The share entrance starts the login screen, and that intent is opened on top of it.
        Activity login = StandIn.open(StandIn.startedBy(entrance));

        // A volume key press on the login screen must not finish the entrance activity beneath it,
        // so the share stays open.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(entrance.isFinishing());
    }

    /**
     * Each picture the screen loads gets a controller id of its own.
     */
    private static String pictureId(SimpleDraweeView view) {
        // A null controller gives null, which differs from the id of any picture loaded later in
        // the wait above.
        return view.getController() == null ? null : ((AbstractDraweeController) view.getController()).getId();
    }
}
