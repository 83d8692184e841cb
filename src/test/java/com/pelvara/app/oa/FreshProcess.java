package com.pelvara.app.oa;

import com.lanritor.contact.ContactDoc;
import com.lanritor.file.utils.SDCardUtils;
import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatHelper;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.db.ChatMessageManager;
import com.pelvara.app.oa.chat.db.ChatVersionManager;
import com.pelvara.app.oa.chat.util.ChatPreferences;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.core.db.ActivitiesDetailManager;
import com.pelvara.app.oa.core.db.DBHelper;
import com.pelvara.app.oa.core.util.ANRHandler;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.notification.model.manager.NotificationObjectTypeManager;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODAttendanceActivity;
import com.pelvara.app.oa.upgrade.UpgradeAlertActivity;
import com.pelvara.app.oa.upgrade.UpgradeManager;
import com.pelvara.app.oa.upgrade.UpgradeService;
import com.pelvara.app.oa.work.WorkbenchController;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.net.cache.CacheHelper;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.openudid.OpenUDIDManager;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import butterknife.internal.DebouncingOnClickListener;
import de.greenrobot.event.EventBus;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Robolectric creates the Application anew for each test, but in one JVM: the app's process-wide
 * singletons would carry the last test's state (a started ANR watchdog, the signed-in account and
 * its token, the event bus with the last test's screens on it, the MQTT client of the last
 * broker, the address book and chat store of the last company, the upload manager built for the
 * last stand-in's port, ButterKnife's click debouncer, the app's databases and reply cache of the
 * last test's files, the file provider's roots in them, the screen in front, hand-over values and upgrade flags). Before each test's Application is made, this clears them as a new process starts
 * without them. Registered in
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // the last test's watchdog thread would report the next test's paused looper as an ANR
        Object anr = get(ANRHandler.class, null, "instance");
        if (anr != null) {
            ((Thread) get(ANRHandler.class, anr, "watchDog")).interrupt();
        }
        clear(ANRHandler.class, "instance");
        // the last test's context first: a thread of the last test that makes the account anew
        // would restore the last test's login from that context's storage before this test's
        // Application is made, which would then start signed in (the first test of this sandbox
        // has none, and App can't be loaded before the main looper)
        if (Looper.getMainLooper() != null) {
            clear(App.class, "context");
        }
        clear(Account.class, "sInstance");
        clear(EventBus.class, "defaultInstance");
        clear(MQTTAction.class, "mqttAction");
        // a forward the last test left pending
        clear(MessageAction.class, "messageActionAction");
        clear(ContactDoc.class, "instance");
        set(ContactDoc.class, "cachedUserIdLong", 0L);
        set(ContactDoc.class, "cachedOrgIdLong", 0L);
        clear(ChatHelper.class, "instance");
        clear(ChatListManager.class, "instance");
        clear(ChatMessageManager.class, "instance");
        clear(ChatVersionManager.class, "instance");
        clear(ChatPreferences.class, "sharedPreferences");
        clear(UploadMangerUtils.class, "uploadManager");
        clear(UploadMangerUtils.class, "configuration");
        // ButterKnife's click debouncer: a click turns it off until a posted runnable turns it on
        // again, which a test that ends first leaves in the main looper it resets
        set(DebouncingOnClickListener.class, "enabled", true);
        // (no main looper yet: the first test of this sandbox, whose classes are fresh; App's
        // handler could not be made before it)
        if (Looper.getMainLooper() != null) {
            // the app's databases of the last test's files, and the replies cached there
            clear(DBHelper.class, "instance");
            clear(ActivitiesDetailManager.class, "instance");
            clear(NotificationObjectTypeManager.class, "instance");
            clear(CacheHelper.class, "instance");
            clear(CacheManager.class, "instance");
            // the last test's screens, dialogs, hand-over values and double-tap guard
            clear(App.class, "currentActivity");
            clear(App.class, "loadingDialog");
            for (String store : new String[]{"dataStore", "paramQueues", "preferences"}) {
                ((Map<?, ?>) get(App.class, null, store)).clear();
            }
            set(StringUtils.class, "lastClickTime", 0L);
            // times kept from the last test's clock, which each test starts anew
            set(WbgApplicationLike.class, "showMultiTime", 0L);
            set(ODAttendanceActivity.class, "lastLocateTime", 0L);
            // the last test's device ids, which a new install has only after the splash's consent
            clear(OpenUDIDManager.class, "openUDID");
            clear(WbgApplicationLike.class, "imei");
            // the file provider's roots, worked out from the last test's storage directories
            ((Map<?, ?>) get(FileProvider.class, null, "sCache")).clear();
            // the last user's workbench and watermarks
            ((List<?>) get(WorkbenchController.class, null, "workbenchItems")).clear();
            ((Map<?, ?>) get(SafeWaterMarkUtils.class, null, "activityBitmaps")).clear();
            ((Map<?, ?>) get(SafeWaterMarkUtils.class, null, "backgroundBitmaps")).clear();
            clear(WbgApplicationLike.class, "topActivity");
            set(WbgApplicationLike.class, "doLogout", false);
            set(UpgradeManager.class, "dialogShowing", false);
            clear(UpgradeManager.class, "latestVersion");
            clear(UpgradeManager.class, "upgradeInfo");
            set(UpgradeAlertActivity.class, "sShowing", false);
            set(UpgradeService.class, "downloadInProgress", false);
        }
        // the storage root prepared in the last test's directories
        SDCardUtils.resetCache();
        PelvaraRestClient.clearToken();
        PelvaraRestClient.clearUserId();
    }

    private static Object get(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> type, String name) {
        set(type, name, null);
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
