/*
 * Decides when and how to show the upgrade dialogs. showDownloadDialog is used when no APK is
 * ready yet, and its positive button starts the upgrade through ConfigController.
 * showInstallDialog is used when the APK is already downloaded, and its positive button installs
 * it. Both skip debug builds unless the preference switch is "1". Both respect the per-version "do
 * not remind" choice for non-forced upgrades. Both show only after the server's remind interval
 * has passed and while UpgradeAlertActivity is not on screen, and they store the time of each
 * reminder in UpgradePref.
 */
package com.pelvara.app.oa.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.core.dialog.UpgradeDialog;
import com.pelvara.app.oa.upgrade.model.UpgradeInfo;
import com.pelvara.app.oa.work.model.ServerConfig;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.StringUtils;

/**
 * 版本升级
 */
public class UpgradeManager {
    private static final String tag = "UpgradeManager";

    /* 静态全局变量 */
    public static boolean dialogShowing = false;
    public static ServerConfig.Version latestVersion;
    public static UpgradeInfo upgradeInfo;
    public static int pendingVersionCode = 0;

    /**
     * 设置升级提示弹框
     *
     * @param dialog
     * @param version
     */
    private static UpgradeDialog setupDownloadDialog(final UpgradeDialog dialog, ServerConfig.Version version) {
        // Counted from the fixed value 303. For example, server code 319 gives a difference of 16,
        // which is over 15, so the close button is hidden just as for a forced upgrade.
        int diffVersionCode = version.getVersionCode() - 303;
        // 版本号差距大于15或强制升级
        if (diffVersionCode > 15 || version.isForceUpgrade()) {
            dialog.hideClose();
        } else {
            dialog.setCloseButton(R.string.guide_str_update_later, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // 有增量包
        if (!TextUtils.isEmpty(version.patchSize) && !TextUtils.isEmpty(version.patchMD5)) {
            dialog.setHintText(dialog.getContext().getString(
                    R.string.upgrade_cellular_info_save_data,
                    Formatter.formatFileSize(dialog.getContext(), StringUtils.toLong(version.patchSize))
            ));
        }
        // 无增量包
        else {
            if (!TextUtils.isEmpty(version.apkSize) && !TextUtils.isEmpty(version.apkMD5)) {
                dialog.setHintText(dialog.getContext().getString(
                        R.string.upgrade_cellular_info,
                        Formatter.formatFileSize(dialog.getContext(), StringUtils.toLong(version.apkSize))
                ));
            } else {
                dialog.hideHint();
            }

        }
        return dialog;
    }

    /**
     * Only the close button depends on whether the upgrade is forced. The hint is hidden in both
     * branches.
     */
    private static UpgradeDialog setupCellularDialog(final UpgradeDialog dialog, ServerConfig.Version version) {
        if (version.isForceUpgrade()) {
            dialog.hideClose();
            dialog.hideHint();
        } else {
            dialog.setCloseButton(R.string.guide_str_update_later, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.hideHint();
        }
        return dialog;
    }

    public static boolean isUpgrading() {
        return UpgradeService.downloadInProgress;
    }

    /**
     * Returns early with nothing shown for a debug build without the switch, or for a non-forced
     * version the user muted.
     */
    public static void showDownloadDialog(@NonNull final UpgradeDialog dialog, final ServerConfig.Version version, final ConfigController controller) {
        PelvaraLog.info(tag, "apk not download");
        String value = SimplePrefences.getString("com.pelvara.oa.show_upgrade_dialog_ondebug");
        boolean showDialog = TextUtils.equals("1", value);
        // debug版本并且强制显示开关没打开,不需要弹出新版本弹窗
        if (WbgApplicationLike.isDebugVersion() && !showDialog) {
            return;
        }
        if (!version.isForceUpgrade()) {
            // 同一版本已选择不再提醒时不再弹出
            if (UpgradePref.getVersionCode() != version.getVersionCode() || !UpgradePref.isNotRemind()) {
                dialog.showNoRemind();
                dialog.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // 不再提醒仅对此版本有效
                        UpgradePref.setNotRemind(isChecked);
                    }
                });
            } else {
                return;
            }
        } else {
            dialog.hideNoRemind();
        }
        dialog.setDetailText(version.getUpgradeInfo());
        dialog.setPositiveButton(
                R.string.guide_str_update_now,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 启动升级
                        controller.startUpgrade(new UpgradeInfo().showNotification(true).version(version));
                        dialogShowing = false;
                        dialog.dismiss();
                    }
                });
        // On a mobile connection the size hint is set up. On Wi-Fi the hint is hidden. With
        // neither, the dialog keeps its defaults.
        if (NetworkUtils.isMobile(dialog.getContext())) {
            setupDownloadDialog(dialog, version);
        } else if (NetworkUtils.isWifi(dialog.getContext())) {
            setupCellularDialog(dialog, version);
        }
        if (!dialog.isShowing()) {
            // The server's interval is in minutes, so "30" gives 30 × 1000 × 60 = 1,800,000 ms.
            // Without one, the default is one hour. The last remind time defaults to 0, so the
            // first check always passes.
            long remindInterval = 60 * 60 * 1000;
            if (!TextUtils.isEmpty(version.remindInterval)) {
                remindInterval = StringUtils.toLong(version.remindInterval) * 1000 * 60;
            }
            if (System.currentTimeMillis() - UpgradePref.getLastRemindTime() > remindInterval) {
                // The dialog is held back while the full-screen alert is visible. The reminder
                // time is recorded only when the dialog is actually shown.
                if (!UpgradeAlertActivity.isShowing()) {
                    dialog.show();
                    UpgradePref.setLastRemindTime(System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Unlike the download dialog, this one has no open-dialog check before showing. For non-forced
     * versions it looks only at the flag, not at the stored version code.
     */
    public static void showInstallDialog(@NonNull final UpgradeDialog dialog,final ServerConfig.Version version, final ConfigController controller) {
        PelvaraLog.info(tag, "apk already downloaded");
        String value = SimplePrefences.getString("com.pelvara.oa.show_upgrade_dialog_ondebug");
        boolean showDialog = TextUtils.equals("1", value);
        // debug版本并且强制显示开关没打开,不需要弹出新版本弹窗
        if (WbgApplicationLike.isDebugVersion() && !showDialog) {
            return;
        }
        dialog.setDetailText(version.androidText);
        // 不再提醒仅对此版本有效
        dialog.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 不再提醒仅对此版本有效
                UpgradePref.setNotRemind(isChecked);
            }
        });
        dialog.setHintResource(R.string.upgrade_apk_ready);
        dialog.setPositiveButton(
                R.string.upgrade_install_now,
                new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // 直接安装
                        boolean installSuccess = controller.installApk(dialog.getContext(), controller.getApkFile());
                        if (!installSuccess) {
                            // 安装出现异常获取文件被删除(需要做UI提示)
                            Toast.makeText(dialog.getContext(),
                                    "安装包文件错误或安装包被删除，请清理缓存后再重新下载安装包", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
        // A forced upgrade hides both "do not remind" and close, so installing is the only way out
        // of the dialog.
        if (!version.isForceUpgrade()) {
            if (!UpgradePref.isNotRemind()) {
                dialog.showNoRemind();
                dialog.setCloseButton(R.string.upgrade_later, new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                // 不再提醒
                PelvaraLog.info(tag, "do not remind in this version ");
                return;
            }
        } else {
            dialog.hideNoRemind();
            dialog.hideClose();
        }

        long remindInterval = 60 * 60 * 1000;
        if (!TextUtils.isEmpty(version.remindInterval)) {
            remindInterval = StringUtils.toLong(version.remindInterval) * 1000 * 60;
        }

        if (System.currentTimeMillis() - UpgradePref.getLastRemindTime() > remindInterval) {
            if (!UpgradeAlertActivity.isShowing()) {
                dialog.show();
                UpgradePref.setLastRemindTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * Offers the official website as a fallback after a failed download. A missing browser is
     * caught and reported with a toast.
     */
    public static void showDownloadFailedDialog(final Context context, String message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(message + "\n很抱歉下载安装包失败了, 您可以尝试去示例办公官网下载最新版安装包~");
        builder.positiveText("去示例办公官网");
        builder.positiveColorRes(R.color.material_blue);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                try {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("http://www.office-portal.example"));//Url 就是你要打开的网址
                    intent.setAction(Intent.ACTION_VIEW);
                    context.startActivity(intent);
                } catch (Exception e) {
                    App.showToast("您的手机似乎没有安装浏览器~");
                }
                dialog.dismiss();
            }
        });
        builder.negativeText("取消");
        // Nothing is shown while the full-screen upgrade alert is visible.
        if (!UpgradeAlertActivity.isShowing()) {
            builder.show();
        }
    }
}
