/*
 * Handles the app's version and configuration flow: it fetches the server config, checks a
 * downloaded APK, installs it and starts the upgrade service. requestConfig posts the app's config
 * parameters and passes each section of the reply (version, device, MQTT, free-user tip) to
 * whichever callback was registered through the chainable setters. Errors go to the net-error
 * callback. startUpgrade always starts UpgradeService. It also binds to the service only after
 * setUpdateCallback has been called, and unbind releases that binding. The download directory and
 * APK file name are static so the patch activity and install intent resolve the same file.
 */
package com.pelvara.app.oa.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.upgrade.callback.IDeviceCallback;
import com.pelvara.app.oa.upgrade.callback.IFreeUserTipCallback;
import com.pelvara.app.oa.upgrade.callback.IMqttCallback;
import com.pelvara.app.oa.upgrade.callback.INetErrorCallback;
import com.pelvara.app.oa.upgrade.callback.IUpdateCallback;
import com.pelvara.app.oa.upgrade.callback.IVersionCallback;
import com.pelvara.app.oa.upgrade.model.UpgradeInfo;
import com.pelvara.app.oa.work.model.ServerConfig;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.FileUtils;
import org.json.JSONObject;
import com.pelvara.lib.sdk.utils.SimplePrefences;

import java.io.File;

/**
 * 版本管理
 */
public class ConfigController {
    /**
     * Evaluated once when the class loads, so App.context must already be set by then. The APK and
     * patch names below are joined to this path wherever a download file is located.
     */
    public static String downloadDir = App.context.getExternalFilesDir(null) + "/";
    public static String apkFileName = "officesuite.apk";
    public static String patchFileName = "patch";
    private final String tag = getClass().getSimpleName();
    private IVersionCallback versionCallback;
    private IDeviceCallback deviceCallback;
    private IFreeUserTipCallback freeUserTipCallback;
    private IMqttCallback mqttCallback;
    private INetErrorCallback netErrorCallback;
    private IUpdateCallback updateCallback;

    private Context context;

    /**
     * Set only by setUpdateCallback and cleared by unbind. It decides whether startUpgrade also
     * binds to the service.
     */
    private boolean isBound = false;

    /**
     * Created on the first bound upgrade and reused after that. unbind needs this same instance to
     * release the binding.
     */
    private UpgradeServiceConnection serviceConnection;

    private ConfigController(Context c) {
        context = c;
    }

    /**
     * 创建配置控制器实例
     */
    public static ConfigController create(Context context) {
        return new ConfigController(context);
    }

    /**
     * Builds a view intent for the APK at downloadDir/apkFileName. NEW_TASK is needed because
     * installApk starts it from the application context. The read-permission flag lets the package
     * installer open a content URI.
     */
    public static Intent createInstallIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File file = new File(downloadDir, apkFileName);
        Uri uri;
        // From Android N on, the file is shared through a FileProvider. Its authority is the
        // package name plus ".fileprovider", so a provider with that authority must be declared
        // for the getUriForFile call to succeed. Older versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = context.getPackageName() + ".fileprovider";
            uri = FileProvider.getUriForFile(context, authority, file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * 设置升级回调
     */
    public void setUpdateCallback(IUpdateCallback callback) {
        isBound = true;
        this.updateCallback = callback;
    }

    public File getApkFile() {
        return new File(downloadDir, apkFileName);
    }

    /**
     * Returns false when the file is missing or when starting the installer throws. On success it
     * returns true once the install activity has been launched, not once the install has finished.
     */
    public boolean installApk(Context context, File apkFile) {
        if (apkFile != null && !apkFile.exists()) {
            PelvaraLog.error(tag, "apk file does NOT exist");
            return false;
        }
        try {
            Intent installIntent = createInstallIntent(context);
            WbgApplicationLike.getApplicationContext().startActivity(installIntent);
        } catch (Exception e) {
            PelvaraLog.error(tag, "invalid apk file", e);
            return false;
        }
        return true;
    }

    /**
     * The APK counts as valid only if three things hold: the file exists, the server's version
     * code equals the code stored in UpgradePref, and the file's MD5 matches either the server's
     * MD5 or the MD5 saved earlier. Example: stored code 305, server code 305, file MD5 equal to
     * the saved one, so the result is true.
     */
    public boolean isApkValid(ServerConfig.Version version) {
        File file = getApkFile();
        String md5 = FileUtils.getFileMd5(file);
        String savedMd5 = UpgradePref.getApkMd5();
        PelvaraLog.debug("upgrade " + tag, "md5: file MD5 = %s", md5);
        PelvaraLog.debug("upgrade " + tag, "md5:saved MD5 = %s", savedMd5);
        PelvaraLog.debug("upgrade " + tag, "md5:  net MD5 = %s", version.apkMD5);
        return file != null && file.exists()
                && version.getVersionCode() == UpgradePref.getVersionCode()
                && (TextUtils.equals(md5, version.apkMD5) || TextUtils.equals(md5, savedMd5));
    }

    /**
     * 开始执行升级动作
     */
    public void startUpgrade(UpgradeInfo upgradeInfo) {
        // The service is always started. Binding follows only when an update callback was set, so
        // that callback can receive progress from the bound connection.
        UpgradeService.startUpgrade(context, upgradeInfo);
        if (isBound) {
            Intent bundService = new Intent(context, UpgradeService.class);
            bundService.putExtra("com_pelvara_oa_upgrade_data_upgrade_info", upgradeInfo);
            // Reusing the connection keeps the instance that unbind will later pass to
            // unbindService. Only its callback is swapped.
            if (serviceConnection == null) {
                serviceConnection = new UpgradeServiceConnection(updateCallback);
            } else {
                serviceConnection.setCallback(updateCallback);
            }
            context.bindService(bundService, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 请求更新配置
     */
    public void requestConfig() {
        // The body is the JSON form of the application's config-parameter map, sent to the
        // "config" endpoint.
        PostRequest request = PelvaraRestClient.post("config");
        String params = new JSONObject(WbgApplicationLike.getInstance().getConfigParams())
                .toString();
        request.body(params);
        request.execute(new WbgResponseCallback<WbgResponse<ServerConfig>>() {
            @Override
            public void onSuccess(WbgResponse<ServerConfig> response) {
                super.onSuccess(response);
                ServerConfig config = response.data;
                if (config == null) {
                    PelvaraLog.error(tag, "config is null!");
                    return;
                }
                // 版本更新配置
                if (config.version != null && versionCallback != null) {
                    SimplePrefences.putString("com_pelvara_oa_upgrade_data_new_version", String.valueOf(config.version.getVersionCode()));
                    // The server code is compared with the fixed value 303. For example, 310 leads
                    // to shouldUpdate and 303 or lower leads to noNeedUpdate.
                    if (config.version.getVersionCode() > 303) {
                        versionCallback.shouldUpdate(config.version);
                    } else {
                        versionCallback.noNeedUpdate();
                    }
                }
                if (config.device != null && deviceCallback != null) {
                    deviceCallback.device(config.device);
                }
                if (config.mqtt != null && mqttCallback != null) {
                    mqttCallback.mqtt(config.mqtt);
                }
                if (config.free != null && freeUserTipCallback != null) {
                    freeUserTipCallback.freeUserTip(config.free);
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                PelvaraLog.error(tag, "ERROR request config");
                if (netErrorCallback != null) {
                    netErrorCallback.onNetError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Each setter returns this, so calls can be chained, e.g.
     * create(ctx).setVersionCallback(v).requestConfig().
     */
    public ConfigController setDeviceCallback(IDeviceCallback deviceCallback) {
        this.deviceCallback = deviceCallback;
        return this;
    }

    public ConfigController setFreeUserTipCallback(IFreeUserTipCallback freeUserTipCallback) {
        this.freeUserTipCallback = freeUserTipCallback;
        return this;
    }

    public ConfigController setMqttCallback(IMqttCallback mqttCallback) {
        this.mqttCallback = mqttCallback;
        return this;
    }

    public ConfigController setNetErrorCallback(INetErrorCallback netErrorCallback) {
        this.netErrorCallback = netErrorCallback;
        return this;
    }

    /**
     * 设置回调函数
     */
    public ConfigController setVersionCallback(IVersionCallback versionCallback) {
        this.versionCallback = versionCallback;
        return this;
    }

    /**
     * 解绑升级服务
     */
    public void unbind() {
        // unbindService is only called for a binding this controller made. The flag is reset
        // either way, so a later startUpgrade binds again only after a new setUpdateCallback.
        if (isBound && serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        isBound = false;
    }
}
