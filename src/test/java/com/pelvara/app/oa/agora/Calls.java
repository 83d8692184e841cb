package com.pelvara.app.oa.agora;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.app.oa.app.MQTTService;
import com.pelvara.app.oa.agora.utils.FloatingWindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import server.MeetingRoutes;

/**
 * Test support of the calls: a call's process-wide state as a new process starts it, the app's
 * MQTT connection that the conference server's pushes reach, and the screens
 * the call logic starts from the application context.
 */
final class Calls {

    private Calls() {
    }

    /**
     * Clears what one test's calls leave in the process (the event bus and its subscribers, the
     * call manager's state, the floating window) and grants the call screens their permissions.
     */
    static void fresh() throws Exception {
        // Screens of earlier tests stay subscribed to the process-wide event bus; the process a
        // test starts has none.
        Field types = EventBus.class.getDeclaredField("typesBySubscriber");
        types.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((java.util.Map<?, ?>) types.get(EventBus.getDefault())).keySet())) {
            if (subscriber instanceof Activity || subscriber instanceof android.support.v4.app.Fragment
                    || subscriber instanceof android.app.Dialog || subscriber instanceof android.app.Service) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        ChannelManager manager = ChannelManager.getInstance();
        Method reset = ChannelManager.class.getDeclaredMethod("resetConference");
        reset.setAccessible(true);
        reset.invoke(manager);
        if (!EventBus.getDefault().isRegistered(manager)) {
            EventBus.getDefault().register(manager);
        }
        Field window = FloatingWindowManager.class.getDeclaredField("instance");
        window.setAccessible(true);
        window.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * A colleague of the signed-in administrator who has logged in on his own phone; gives {id,
     * token}.
     */
    static String[] colleague(StandIn standIn, String fullname, String mobile) throws Exception {
        String id = Colleagues.join(standIn, fullname, mobile);
        return new String[]{id, Colleagues.logIn(standIn, mobile)};
    }

    /**
     * What a colleague's app sends; gives the reply's data.
     */
    static JsonObject api(StandIn standIn, String[] user, String method, String path, String json) throws Exception {
        com.google.gson.JsonElement data = Colleagues.api(standIn, user[1], method, path, json);
        return data != null && data.isJsonObject() ? data.getAsJsonObject() : null;
    }

    /**
     * Starts the app's push service, as the system does for the binding the app makes when it
     * starts (ActivityDetection); waits until its MQTT client listens on u/&lt;id&gt; (it syncs
     * the chat list next), from where the conference server's pushes reach the app.
     */
    static void connect(StandIn standIn) {
        Robolectric.buildService(MQTTService.class).create();
        StandIn.await("the push channel", () -> MQTTAction.getMQTTActionInstance().isMqttConnect()
                && standIn.server().lastCall("GET", "chats") != null);
    }

    /**
     * The actions of the pushes the conference server sent to the user (taken from his queue).
     */
    static List<String> pushed(StandIn standIn, String userId) {
        List<String> actions = new ArrayList<>();
        for (String payload : MeetingRoutes.of(standIn.server()).takePushes(userId)) {
            actions.add(new com.google.gson.JsonParser().parse(payload).getAsJsonObject().get("action").getAsString());
        }
        return actions;
    }

    /**
     * The next screen of that class started anywhere in the app (the call logic starts its
     * screens from the application context), waiting for the stand-in.
     */
    static Intent started(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        List<String> others = new ArrayList<>();
        try {
        StandIn.await(screen.getSimpleName() + " started", () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
                others.add(String.valueOf(next.getComponent()));
            }
            return false;
        });
        } catch (AssertionError e) {
            throw new AssertionError(screen.getSimpleName() + " not started; others " + others);
        }
        return found[0];
    }

    static <T extends Activity> T open(Class<T> screen) {
        return screen.cast(StandIn.open(started(screen)));
    }

    /**
     * Taps the dialog's button, as the user answers the dialog shown last.
     */
    static void answer(DialogAction action) {
        StandIn.await("a dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Binds the row of the recycler's adapter at the position and gives its view.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Waits out the screens' guard against double taps (and lets the main thread run what the
     * last tap posted, such as ButterKnife's re-enabling of clicks).
     */
    static void pause() throws InterruptedException {
        Thread.sleep(650);
        ShadowLooper.idleMainLooper();
    }

    static String me() {
        return com.pelvara.lib.account.model.Account.getInstance().getUserId();
    }
}
