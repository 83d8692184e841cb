package com.pelvara.oa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.jallerex.imagedownloader.LocalImageLoadTask;
import com.pelvara.oa.dao.DaoMaster;
import com.pelvara.oa.dao.DaoSession;
import com.pelvara.oa.model.Emotions;
import com.pelvara.oa.model.GlobalModel;
import com.pelvara.oa.provider.DataProvider;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient$PelvaraRestClientParameter;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient$PelvaraRestClientTokenExpiredHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The application object of this version. It is not the process's Application (the manifest
 * names the program's): it wraps the running Application, so its Context methods reach the real
 * one, and it adds this version's state: the DAO session, the emotion table, the signed-in
 * user's flags and the mail paths. The first use builds it from the running Application and sets
 * up the rest client.
 */
public class PelvaraOAApplication extends Application {

    /** getSystemService name of the local image loader (LocalImageLoadTask). */
    public static final String IMAGE_DOWNLOADER_SERVICE = "com.imagedownloader";

    /** Logout broadcast the main screen listens for. */
    static final String ACTION_LOGOUT = "com.pelvara.oaactivity.logout";

    public enum NotificationHideSubject {
        ALWAYS, WHEN_LOCKED, NEVER
    }

    public static boolean DEBUG = false;

    public static final List<Emotions> emotionList = new ArrayList<Emotions>();
    public static final Map<String, Integer> emotionResIds = new HashMap<String, Integer>();

    public static int density = 1;
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    /** Set while a list is being refreshed by a pull-down (PageListFragment). */
    public static boolean isPullDownRefresh;

    /** How many messages one mail list load fetches. */
    public static int pageSize = 20;

    /** Mail messages being sent, by uid (values are mail Messages). */
    @SuppressWarnings("rawtypes")
    public static final Map pendingSendMessages = new ConcurrentHashMap();

    public static final ExecutorService executor = Executors.newCachedThreadPool();

    private static PelvaraOAApplication sInstance;
    private static DaoMaster sDaoMaster;
    private static DaoSession sDaoSession;

    public String currentUserId;
    /** "0" while no mail account is bound. */
    public String emailBindState = "0";
    /** Ids of the unread comments announced by push, as a JSON array. */
    public String unreadCommentInfo = "";

    static {
        Application app = currentApplication();
        if (app != null) {
            from(app);
        }
    }

    public static PelvaraOAApplication getInstance() {
        if (sInstance == null) {
            Application app = currentApplication();
            if (app == null) {
                throw new IllegalStateException("No running Application");
            }
            from(app);
        }
        return sInstance;
    }

    /** The instance, built around the application of the given context when there is none yet. */
    public static PelvaraOAApplication getInstance(Context context) {
        if (sInstance == null && context != null) {
            from(context);
        }
        return getInstance();
    }

    public static PelvaraOAApplication getContext() {
        return getInstance();
    }

    public static PelvaraOAApplication getAppContext() {
        return getInstance();
    }

    /**
     * Builds the instance around the application of the given context, once.
     */
    private static synchronized PelvaraOAApplication from(Context context) {
        if (sInstance == null) {
            PelvaraOAApplication instance = new PelvaraOAApplication();
            Context app = context.getApplicationContext();
            instance.attachBaseContext(app != null ? app : context);
            instance.setUp();
            sInstance = instance;
            GlobalModel.init(instance);
        }
        return sInstance;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private void setUp() {
        density = (int) getResources().getDisplayMetrics().density;
        AppEnvironment.init(this);
        loadEmotions(getResources());
        String userAgent = "PelvaraOA/" + versionName() + " (Android " + Build.VERSION.RELEASE + ")";
        String token = DraftStore.getAccessToken(this);
        if (TextUtils.isEmpty(token)) {
            PelvaraRestClient.init(this, new RestClientParameter(), new TokenExpiredHandler(), DEBUG, userAgent);
        } else {
            PelvaraRestClient.init(this, new RestClientParameter(), new TokenExpiredHandler(), DEBUG, token, userAgent);
        }
    }

    /**
     * The emotion names (such as "[微笑]") and their pictures, paired by index.
     */
    private static void loadEmotions(Resources resources) {
        String[] names = resources.getStringArray(R.array.emotion_names);
        TypedArray icons = resources.obtainTypedArray(R.array.emotion_icons);
        emotionList.clear();
        emotionResIds.clear();
        for (int i = 0; i < names.length && i < icons.length(); i++) {
            int resId = icons.getResourceId(i, 0);
            emotionList.add(new Emotions(resId, names[i]));
            emotionResIds.put(names[i], resId);
        }
        icons.recycle();
    }

    private String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public Object getSystemService(String name) {
        if (IMAGE_DOWNLOADER_SERVICE.equals(name)) {
            return LocalImageLoadTask.getInstance(this);
        }
        return super.getSystemService(name);
    }

    /**
     * The device's id for the server (Context.getDeviceId() is the platform's virtual device id,
     * an int, so this one has its own name).
     */
    public String getUDID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public int getUnreadCommentCount() {
        if (TextUtils.isEmpty(unreadCommentInfo)) {
            return 0;
        }
        try {
            return new JSONArray(unreadCommentInfo).length();
        } catch (JSONException e) {
            return 0;
        }
    }

    public static synchronized DaoMaster getDaoMaster(Context context) {
        if (sDaoMaster == null) {
            from(context);
            SQLiteDatabase db = new DaoMaster.DevOpenHelper(context.getApplicationContext(),
                    DataProvider.DATABASE_NAME, null).getWritableDatabase();
            sDaoMaster = new DaoMaster(db);
        }
        return sDaoMaster;
    }

    /** The cache database (the one DaoMaster works on). */
    public SQLiteDatabase getDatabase() {
        return getDaoMaster(this).getDatabase();
    }

    public static synchronized DaoSession getDaoSession(Context context) {
        if (sDaoSession == null) {
            sDaoSession = getDaoMaster(context).newSession();
        }
        return sDaoSession;
    }

    /**
     * Empties every cached table, e.g. when the user switches company.
     */
    public static synchronized void clearCaches() {
        if (sDaoMaster != null) {
            SQLiteDatabase db = sDaoMaster.getDatabase();
            DaoMaster.dropAllTables(db, true);
            DaoMaster.createAllTables(db, false);
        }
        if (sDaoSession != null) {
            sDaoSession.clear();
        }
    }

    public static void onMailLogin(Activity activity) {
        getInstance().emailBindState = "1";
    }

    /** Mail list gestures are off. */
    public static boolean gesturesEnabled() {
        return false;
    }

    public static NotificationHideSubject getNotificationHideSubject() {
        return NotificationHideSubject.NEVER;
    }

    /** No quiet time is set, so mail notifications always sound. */
    public static boolean isQuietTime() {
        return false;
    }

    /**
     * The directory of one mail account's files.
     */
    public static String getAccountDir(String accountUuid) {
        File base = getInstance().getExternalFilesDir(null);
        if (base == null) {
            base = getInstance().getFilesDir();
        }
        File dir = new File(new File(base, "mail"), accountUuid);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getAccountDirectory(String accountUuid) {
        return getAccountDir(accountUuid);
    }

    public static String getAccountPath(String accountUuid) {
        return getAccountDir(accountUuid);
    }

    /**
     * The directory of one mail account's attachments.
     */
    public static String getAttachmentPath(String accountUuid) {
        File dir = new File(getAccountDir(accountUuid), "attachments");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static File getAttachmentDir(String accountUuid) {
        return new File(getAttachmentPath(accountUuid));
    }

    /**
     * The directory of one mail account's inline images (named by Content-ID).
     */
    public static String getAttachmentDirectoryPath(String accountUuid) {
        File dir = new File(getAccountDir(accountUuid), "inline");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Server address, device id and error texts of the rest client.
     */
    private static class RestClientParameter implements PelvaraRestClient$PelvaraRestClientParameter {
        @Override
        public String getServerUrl() {
            return AppEnvironment.getServerUrl();
        }

        @Override
        public String getUDID() {
            return getInstance().getUDID();
        }

        @Override
        public String getClientVersion() {
            return getInstance().versionName();
        }

        @Override
        public int getServerAPIVersion() {
            return 1;
        }

        @Override
        public boolean isClientRelease() {
            return !DEBUG;
        }

        @Override
        public String getErrorMessage(int status) {
            if (status == CLIENT_ERROR_NETWORK_UNAVAILABLE) {
                return getInstance().getString(R.string.no_network);
            }
            return getInstance().getString(R.string.network_connect_error);
        }
    }

    /**
     * An expired token signs the user out: the stored user is dropped and the main screen is told
     * to log out.
     */
    private static class TokenExpiredHandler implements PelvaraRestClient$PelvaraRestClientTokenExpiredHandler {
        @Override
        public void onTokenExpired() {
            PelvaraOAApplication app = getInstance();
            AppSettings.clearLoginInfo(app);
            app.sendBroadcast(new Intent(ACTION_LOGOUT));
        }
    }
}
