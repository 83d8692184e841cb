/*
 * Boots the Android app as a Tinker application delegate. onBaseContextAttached installs multidex,
 * captures the Application and installs Tinker. onCreate then configures logging, accounts, the
 * REST client, the Fresco image pipeline, file previewing, crash and ANR handlers and storage
 * monitoring. Device identifiers, the map and location SDKs, the X5 web kernel and foreground
 * tracking are set up only once the user has accepted the privacy prompt or is logged in. Static
 * fields hold state these methods share: the config map, the device id, the foreground flag, the
 * last resumed activity and a held multi-login message, which foreground and background
 * transitions act on.
 */
package com.pelvara.app.oa.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.common.BaiduMapSDKException;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.net.BaseUnauthorizedCallBack;
import com.pelvara.app.oa.core.net.DefaultFailCallBack;
import com.pelvara.app.oa.core.net.DefaultUnsupportedVersionCallback;
import com.pelvara.app.oa.core.net.PelvaraRestClientParameterImpl;
import com.pelvara.app.oa.core.util.ANRHandler;
import com.pelvara.app.oa.core.util.ActivityDetection;
import com.pelvara.app.oa.core.util.CrashHandler;
import com.pelvara.app.oa.core.util.ReflectUtil;
import com.pelvara.app.oa.core.util.UserLoginStatusListener;
import com.pelvara.app.oa.crm.db.CrmDataFetcher;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.hotfix.HotFix;
import com.pelvara.app.oa.hotfix.HotFixUtils;
import com.pelvara.app.oa.hotfix.WbgLoadReporter;
import com.pelvara.app.oa.hotfix.WbgPatchListener;
import com.pelvara.app.oa.hotfix.WbgTinkerResultService;
import com.pelvara.app.oa.work.ZXingScanUtils;
import com.pelvara.design.emoticon.EmoticonsTextView;
import com.pelvara.design.widget.AttachmentView.ImageInfo;
import com.pelvara.design.widget.AttachmentView.NineGridImageLoader;
import com.pelvara.design.widget.AttachmentView.NineGridView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.openudid.OpenUDIDManager;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.calrovel.wbg.ContextUtil;
import com.readystatesoftware.chuck.ChuckInterceptor;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.lanritor.file.config.FileConfig;
import com.lanritor.file.model.CommonFileModel;
import com.pelvara.app.oa.file.model.FileSource;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.file.utils.SDCardUtils;
import com.lanritor.file.utils.StorageMigrationHelper;
import com.lanritor.libzxing.ZxingConfig;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

public class WbgApplicationLike extends DefaultApplicationLike {
    /**
     * Set in onBaseContextAttached, which runs before onCreate; the methods that use it run after
     * that point.
     */
    private Application mApplication;
    /**
     * Created anew in onCreate and filled by setConfigParams only when consent or login holds, so
     * it can be an empty map; it is null until onCreate runs.
     */
    public static HashMap<String, String> configParams;
    public String commentCount = null;

    /**
     * Unread counters kept only in memory through the getters and setters below, so they restart
     * at zero with the process.
     */
    private int mShareFeedUnreadNum = 0;
    private int mShareCommnentUnreadNum = 0;

    /**
     * Assigned in setConfigParams from getDeviceId, and used as the prefix of getUDID's result.
     */
    public static String imei;
    /**
     * Consumed by onEnterForeground, which resets it and logs out from topActivity.
     */
    public static boolean doLogout;
    /**
     * The last activity to reach onResume, updated by the lifecycle callbacks in
     * registerApplicationCallback; nothing in this class clears it.
     */
    public static Activity topActivity = null;
    /**
     * Starts true and is flipped by the ActivityDetection listener; showMuitiLoginDialog reads it
     * on the UI thread to choose between showing and holding a message.
     */
    public static boolean isFront = true;
    /**
     * Holds a message while the app is in the background; it is replayed and set to null on the
     * next foreground entry.
     */
    public static String multiMsg = "";
    /**
     * Milliseconds of the latest showMuitiLoginDialog call.
     */
    public static long showMultiTime = 0;
    public static boolean hasRemindGps = false;

    /**
     * Assigned by the constructor; until then getApplicationContext throws and getInstance returns
     * null.
     */
    private static WbgApplicationLike sInstance;

    public WbgApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        sInstance = this;
    }

    public static Application getApplicationContext() {
        if (sInstance == null) {
            throw new IllegalStateException("ApplicationLike is not init");
        }
        return sInstance.getApplication();
    }

    public static WbgApplicationLike getInstance() {
        return sInstance;
    }

    /**
     * Reads both values from this package's manifest meta-data and passes them to ReflectUtil;
     * isDebugVersion returns a constant false, so the lookup always runs.
     */
    private void initDidi() throws PackageManager.NameNotFoundException {
        if (isDebugVersion())
            return;

        String didiId = getApplication().getPackageManager().getApplicationInfo(getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("didi_app_id");
        String didiSecret = getApplication().getPackageManager().getApplicationInfo(getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("didi_secret");
        ReflectUtil.initDidi(getApplication(), didiId, didiSecret);
    }

    /**
     * 在前台时直接提示，否则暂存消息，回到前台后再提示
     */
    public static void showMuitiLoginDialog(final String message) {
        // Stamped before posting, so it records when the request arrived rather than when the
        // dialog appears.
        showMultiTime = System.currentTimeMillis();
        // isFront is read inside the runnable on the UI thread, so the choice uses the state at
        // run time; the final message parameter keeps its value even after multiMsg is later
        // cleared.
        App.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFront) {
                    App.showDialog(message);

                } else {
                    multiMsg = message;
                }
            }
        });

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // patch进程不做初始化
        if (getCurProcessName(getApplicationContext()).endsWith("patch")) {
            return;
        }
        NetConstants.applyEnv(false, "0");
        // isDebugVersion returns a constant false, so logging is disabled here.
        if (isDebugVersion()) {
            PelvaraLog.enable();
        } else {
            PelvaraLog.disable();
        }
        Account.init(new UserLoginStatusListener());
        //表情
        EmoticonsTextView.init(mApplication);
        ZxingConfig.setScanUtils(new ZXingScanUtils());
        // Must exist before setConfigParams writes into it a few lines below.
        configParams = new HashMap();
        // 判断是否同意了政策
        SharedPreferences loginCheckPreferences = mApplication.getSharedPreferences("loginCheck", Context.MODE_PRIVATE);
        final boolean privacyPolice = loginCheckPreferences.getBoolean("privacy_aggre_login", false);
        final boolean agreePrivacy = loginCheckPreferences.getBoolean("privacy_aggre_splash", false);
        final boolean isLogin = Account.getInstance().isLogin();
        // Either stored consent flag or an active login is enough; otherwise no device identifiers
        // are read and the map, location and X5 SDKs stay uninitialised. startOpenUIDManager runs
        // before setConfigParams so getUDID can include the OpenUDID once it is ready.
        if (privacyPolice || agreePrivacy || isLogin) {
            InitTencentSmttX5();
            setBaiduAndGaoDeAndTexcent();
            startOpenUIDManager();
            setConfigParams();
        }
        // Screen density factor, e.g. 3.0 on a 480 dpi display.
        AppConstants.defaultScale = mApplication.getResources().getDisplayMetrics().density;
        PelvaraRestClient.init(mApplication, new PelvaraRestClientParameterImpl(), isDebugVersion());
        OkHttpClient.Builder clientBuilder = PelvaraRestClient.getOkHttpClient().newBuilder();
        // The Chuck HTTP inspector is added when the preference keyed by package name plus
        // ".chuck_enable" is "1"; the default is "1", so it is on unless that preference holds
        // another value.
        if (TextUtils.equals(SimplePrefences.getString(ContextUtil.getPackageName() + ".chuck_enable", "1"), "1")) {
            clientBuilder.addInterceptor(new ChuckInterceptor(mApplication));
        }
        // Set back before Fresco reads getOkHttpClient further down, so image requests go through
        // the same client and interceptor.
        PelvaraRestClient.setOkHttpClient(clientBuilder.build());
        PelvaraRestClient.setUnauthorizedCallBack(new BaseUnauthorizedCallBack());
        PelvaraRestClient.setUnsupportedVersionCallback(new DefaultUnsupportedVersionCallback());
        PelvaraRestClient.setGlobalFailCallBack(new DefaultFailCallBack());
        PelvaraRestClient.setUserAgent(getUserAgent());
        PelvaraRestClient.setCacheMode(CacheMode.NO_CACHE);
        //去掉sdk默认缓存时间
        PelvaraRestClient.setCacheTime(-1L);
        // Only when a login persists; the key prefix joins organisation and user ids, e.g. 12 and
        // 345 give "12_345".
        if (Account.getInstance().isLogin()) {
            //重启后自动设置token
            PelvaraRestClient.setToken(Account.getInstance().getAccessToken());
            PelvaraRestClient.setUserId(SecurePref.getInstance().getUid());
            //设置sdk根据key存缓存时区分唯一性
            PelvaraRestClient.setKeyPrefix(Account.getInstance().getOrganizationId() + "_" + Account.getInstance().getUserId());
        }
        // The disk cache lives in a "cache" folder under the app's external cache directory,
        // capped at 300 MB, at 100 MB on low disk space and at 30 MB on very low.
        DiskCacheConfig.Builder cacheConfigBuilder = DiskCacheConfig.newBuilder(mApplication);
        cacheConfigBuilder.setBaseDirectoryName("cache");
        cacheConfigBuilder.setBaseDirectoryPath(mApplication.getExternalCacheDir());
        cacheConfigBuilder.setMaxCacheSize(300 * ByteConstants.MB);
        cacheConfigBuilder.setMaxCacheSizeOnLowDiskSpace(100 * ByteConstants.MB);
        cacheConfigBuilder.setMaxCacheSizeOnVeryLowDiskSpace(30 * ByteConstants.MB);
        DiskCacheConfig diskCacheConfig = cacheConfigBuilder.build();
        ImagePipelineConfig.Builder imagePipelineBuilder = OkHttpImagePipelineConfigFactory.newBuilder(mApplication, PelvaraRestClient.getOkHttpClient());
        imagePipelineBuilder.setMainDiskCacheConfig(diskCacheConfig);
        // Downsampling plus RGB_565, at 2 bytes per pixel instead of the 4 of ARGB_8888, reduce
        // decoded bitmap memory.
        imagePipelineBuilder.setDownsampleEnabled(true);
        imagePipelineBuilder.setBitmapsConfig(Bitmap.Config.RGB_565);
        imagePipelineBuilder.setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
            // Budget in bytes from the per-app heap class in MB: below 32 MB gives 4 MB, below 64
            // MB gives 6 MB, otherwise a quarter. E.g. a class of 192 gives 201,326,592 bytes and
            // a 48 MB cache, while a class of 48 gives 6 MB.
            private int calculateMemoryCacheSize() {
                ActivityManager am = (ActivityManager) mApplication.getSystemService(Context.ACTIVITY_SERVICE);
                int MemoryClass = am.getMemoryClass();
                int MB = MemoryClass * 1024 * 1024;
                int physicalMemoryLimit = Math.min(MB, Integer.MAX_VALUE);
                //最少拿到4mb，最多拿到内存的四分之一
                return physicalMemoryLimit < 32 * ByteConstants.MB
                        ? 4 * ByteConstants.MB
                        : physicalMemoryLimit < 64 * ByteConstants.MB
                        ? 6 * ByteConstants.MB
                        : physicalMemoryLimit / 4;
            }

            // The entry cap is 50 on Lollipop and later and 256 below; the three Integer.MAX_VALUE
            // arguments leave the eviction queue size, eviction queue entries and single-entry
            // size unbounded, so only total bytes and entry count limit the cache.
            @Override
            public MemoryCacheParams get() {
                //缓存中的最大条目数
                int maxCacheSize = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    maxCacheSize = 50;
                } else {
                    maxCacheSize = 256;
                }
                final int memoryCacheSize = calculateMemoryCacheSize();
                return new MemoryCacheParams(memoryCacheSize,
                        maxCacheSize,
                        Integer.MAX_VALUE,
                        Integer.MAX_VALUE,
                        Integer.MAX_VALUE);
            }
        });
        ImagePipelineConfig imagePipelineConfig = imagePipelineBuilder.build();
        Fresco.initialize(mApplication, imagePipelineConfig);
        // Routes the file library's preview requests into this app's screens; image lists open
        // ScanImagesActivity with its last two flags false.
        FileConfig.setPreviewer(new FileConfig.Previewer() {
            @Override
            public void previewImages(Context context, List<String> urls, List<ImageInfo> infoList, int currentIndex, int totalSize, String targetId, FileSource source, boolean showDelete, boolean canPrint) {
                ScanImagesActivity.ActionStart(context, urls, infoList, currentIndex, totalSize, targetId, source, showDelete, canPrint, false, false);
            }

            @Override
            public void previewFile(CommonFileModel commonFileModel, FileSource source) {
                // A null model only shows a toast and returns; otherwise both branches preview the
                // file with its source in the current activity.
                if (commonFileModel == null) {
                    App.showToast("数据异常~");
                    return;
                }
                // Only local "file:" URLs additionally get preview mode 2.
                if (!TextUtils.isEmpty(commonFileModel.url) && commonFileModel.url.startsWith("file:")) {
                    Activity context = App.getCurrentActivity();
                    PreviewParam param = PreviewParam.create();
                    param.addFile(commonFileModel);
                    param.setSource(source);
                    param.setPreviewMode(2);
                    OpenFiles.previewFile(context, param);
                } else {
                    Activity context = App.getCurrentActivity();
                    PreviewParam param = PreviewParam.create();
                    param.addFile(commonFileModel);
                    param.setSource(source);
                    OpenFiles.previewFile(context, param);
                }
            }
        });
        NineGridView.setImageLoader(new NineGridImageLoader());
        // Comparing two identical literals is always true, so the crash and ANR handlers are
        // installed on every start.
        if (TextUtils.equals("release", "release")) {
            CrashHandler.getInstance().init(mApplication);
            ANRHandler.getInstance(mApplication).start();
        }

        // Migration starts before the receiver is registered; from then on the receiver resets the
        // SDCardUtils cache whenever the media state changes.
        StorageMigrationHelper.startMigration(mApplication);
        registerStorageStateReceiver();
        try {
            // getExternalFilesDir can return null when storage is unavailable; that or any scanner
            // failure is logged rather than aborting startup.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                MediaScannerConnection.scanFile(mApplication, new String[]{mApplication.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()}, null, null);
            }
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
        // Clears whatever CrmDataFetcher holds on each process start.
        CrmDataFetcher.getInstance().clear();
        if (privacyPolice || agreePrivacy || isLogin) {
            registerApplicationCallback();
        }

    }

    /**
     * Each of the three media actions only logs the action and resets the SDCardUtils cache.
     */
    private void registerStorageStateReceiver() {
        final IntentFilter storageFilter = new IntentFilter();
        storageFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        storageFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        storageFilter.addAction(Intent.ACTION_MEDIA_REMOVED);

        final BroadcastReceiver storageStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PelvaraLog.log("Storage", "Storage state changed: " + intent.getAction());
                SDCardUtils.resetCache();
            }
        };

        mApplication.registerReceiver(storageStateReceiver, storageFilter);
    }

    /**
     * 初始化腾讯smtt X5内核
     */
    public void InitTencentSmttX5() {
        QbSdk.initX5Environment(mApplication, null);
    }

    /**
     * Returns the shared static map itself, not a copy.
     */
    public HashMap<String, String> getConfigParams() {
        return configParams;
    }

    /**
     * Seven semicolon-separated fields; with an empty device id that field is left blank, e.g.
     * Android 9 on model X gives "acmeApp;5.4.3;android;9;default;;X".
     */
    public static String getUserAgent() {
        return !TextUtils.isEmpty(SecurePref.getInstance().getDeviceId())
                ? "acmeApp;5.4.3;android;" + Build.VERSION.RELEASE + ";default;" + SecurePref.getInstance().getDeviceId() + ";" + android.os.Build.MODEL
                : "acmeApp;5.4.3;android;" + Build.VERSION.RELEASE + ";default;" + ";" + Build.MODEL;
    }

    /**
     * TelephonyManager.getDeviceId can throw, e.g. SecurityException without the phone-state
     * permission; the failure is swallowed, and an empty or null id falls back to getUDID.
     */
    public String getDeviceId() {
        String deviceId = "";

        try {
            deviceId = ((TelephonyManager) mApplication.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }

        return TextUtils.isEmpty(deviceId) ? getUDID() : deviceId;
    }

    public static boolean isDebugVersion() {
        return false;
    }

    public int getShareCommnentUnreadNum() {
        return mShareCommnentUnreadNum;
    }

    public int getShareFeedUnreadNum() {
        return mShareFeedUnreadNum;
    }

    public void setShareCommnentUnreadNum(int message) {
        mShareCommnentUnreadNum = message;
    }

    public void setShareFeedUnreadNum(int message) {
        mShareFeedUnreadNum = message;
    }

    /**
     * Recomputes the string, so a device id stored since startup appears in later requests.
     */
    public static void reConfigHttpUserAgent() {
        PelvaraRestClient.setUserAgent(getUserAgent());
    }

    public void startOpenUIDManager() {
        OpenUDIDManager.start(mApplication);
    }

    /**
     * Joins imei and the OpenUDID with "_" once OpenUDIDManager is initialised, otherwise returns
     * imei alone. Reached through getDeviceId's fallback, it reads imei before setConfigParams
     * assigns it.
     */
    public static String getUDID() {
        if (OpenUDIDManager.isInitialized()) {
            return imei + "_" + OpenUDIDManager.getOpenUDID();
        } else {
            return imei;
        }
    }

    /**
     * imei is assigned first because the deviceId entry is built from it through getUDID; devToken
     * and mac are sent as empty strings.
     */
    public void setConfigParams() {
        imei = getDeviceId();
        configParams.put("appName", mApplication.getString(R.string.app_name));
        configParams.put("appVersion", "5.4.3");
        configParams.put("appVersionCode", "303");
        configParams.put("systemName", "android");
        configParams.put("systemVersion", android.os.Build.VERSION.RELEASE);
        configParams.put("channel", mApplication.getString(R.string.channel));
        configParams.put("deviceId", getUDID());
        configParams.put("deviceType", Build.DEVICE);
        configParams.put("devToken", "");
        configParams.put("imei", imei);
        configParams.put("mac", "");
        configParams.put("channelCode", "2wbg");
    }

    /**
     * 百度地图与腾讯定位的隐私协议授权
     */
    public void setBaiduAndGaoDeAndTexcent() {
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        //同意后初始化
        try {
            SDKInitializer.initialize(getApplicationContext());
        } catch (BaiduMapSDKException e) {
            //百度地图初始化异常
        }
        // Reached even when the map SDK failed, because the exception above is swallowed.
        TencentLocationManager.setUserAgreePrivacy(true);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);

        // This runs before onCreate, which relies on mApplication and App's context being set
        // here.
        MultiDex.install(base);
        // MultiDex.install comes first so classes in secondary dex files can load during the steps
        // below.
        mApplication = getApplication();
        App.init(mApplication);

        // Installed once per process, with the app's own load reporter, patch listener and result
        // service and a standard UpgradePatch.
        if (!Tinker.isTinkerInstalled()) {
            TinkerInstaller.install(this, new WbgLoadReporter(mApplication), new DefaultPatchReporter(mApplication), new WbgPatchListener(mApplication), WbgTinkerResultService.class, new UpgradePatch());
        }
    }

    /**
     * Matches this process's pid against the running app processes; returns "" when none matches
     * or the lookup throws, e.g. on a null process list.
     */
    public static String getCurProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Undoes the registration made by ActivityDetection.init in registerApplicationCallback.
        ActivityDetection.detach(mApplication);
    }

    /**
     * Called from onCreate only when consent or login holds; without that, nothing here updates
     * isFront or topActivity.
     */
    public void registerApplicationCallback() {
        ActivityDetection.init(mApplication, getCurProcessName(mApplication));
        ActivityDetection.getInstance().registerApplicationStateCallbacks(new ActivityDetection.ApplicationStateListener() {
            @Override
            public void onEnterForeground() {
                // isFront is set before replaying, so the replayed showMuitiLoginDialog shows the
                // dialog instead of holding it again; clearing multiMsg afterwards does not affect
                // the message already posted.
                isFront = true;
                if (!TextUtils.isEmpty(multiMsg)) {
                    showMuitiLoginDialog(multiMsg);
                    multiMsg = null;
                }
                // Clears the pending flag set on backgrounding, then checks for a patch.
                HotFix.patchPending = false;
                HotFix.checkForPatch();
                try {
                    // Failures while clearing notifications are printed and ignored, so the logout
                    // step below still runs.
                    MiPushClient.clearNotification(App.context);
                    NotificationManager mNotificationManager = (NotificationManager) mApplication.getSystemService(Activity.NOTIFICATION_SERVICE);
                    mNotificationManager.cancelAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A logout requested in the background waits until here and uses the last resumed
                // activity.
                if (doLogout) {
                    doLogout = false;
                    Account.doLogout(topActivity);
                }
            }

            @Override
            public void onEnterBackground() {
                // Marks a patch as pending and lets HotFixUtils decide whether to kill the
                // process.
                isFront = false;
                HotFix.patchPending = true;
                HotFixUtils.killProcessIfNeeded();
            }
        });
        mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only onResume is tracked; the other callbacks are empty.
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
