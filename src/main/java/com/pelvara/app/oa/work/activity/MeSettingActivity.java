/*
 * Settings screen that sends taps on its rows to sub-screens, logout, an upgrade check or an
 * attendance-log upload. In onCreate the activity registers itself with a ConfigController as the
 * update callback. A tap on the update row adds it as the version and network-error callback too,
 * then calls requestConfig; the answer arrives in shouldUpdate, noNeedUpdate or onNetError, and
 * each of these first closes the progress dialog opened by the tap. shouldUpdate either offers a
 * download or goes straight to the install prompt, and one shared UpgradeDialog shows the prompt,
 * the progress and the install step. The log upload chains a file upload into a feedback POST
 * whose callbacks close the same progress dialog.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.attendance.utils.SingInLogUtil;
import com.pelvara.app.oa.core.activity.DebugSettingsActivity;
import com.pelvara.app.oa.core.dialog.UpgradeDialog;
import com.pelvara.app.oa.crm.activity.IntelligentAssistantSettingActivity;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.signature.SignatureManageActivity;
import com.pelvara.app.oa.upgrade.ConfigController;
import com.pelvara.app.oa.upgrade.UpgradeManager;
import com.pelvara.app.oa.upgrade.UpgradePref;
import com.pelvara.app.oa.upgrade.callback.INetErrorCallback;
import com.pelvara.app.oa.upgrade.callback.IUpdateCallback;
import com.pelvara.app.oa.upgrade.callback.IVersionCallback;
import com.pelvara.app.oa.upgrade.model.UpgradeInfo;
import com.pelvara.app.oa.work.model.ServerConfig;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.activity.SecretActivity;
import com.pelvara.lib.account.dialog.ProbationUseErrorDialog;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AccountStartOaCallback;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置主页
 * @类名	MeSettingActivity.java
 */
public class MeSettingActivity extends BaseActivity implements View.OnClickListener ,IUpdateCallback,IVersionCallback,INetErrorCallback  {
    /**
     * Anchor for the Snackbar shown when installing the APK fails; it is assigned in onCreate, so
     * the install path must not run before that.
     */
    private View mainView;
	@Override
	public void noNeedUpdate() {
		// Closes the progress dialog opened by the update-row tap before the version message is
		// shown, so the two never overlap.
		dismissDialog();
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.content("当前版本: " + String.format("V%s", "5.4.3") + "\n已经是最新版");
		builder.positiveText(R.string.okay_action);
		builder.show();
	}

	/**
	 * Created in onCreate and unbound in onDestroy; every use of it in this class assumes onCreate
	 * has already run.
	 */
	private ConfigController configController;

	/**
	 * One instance serves the download prompt, the progress view and the install prompt; each show
	 * method rewrites its text and buttons before showing it, so whichever ran last decides what
	 * the user sees.
	 */
	private UpgradeDialog upgradeDialog;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.check_for_update) {
            // The version and network-error callbacks are registered on each tap, before
            // requestConfig, so the answer to this request comes back to this activity.
            configController.setVersionCallback(this);

            configController.setNetErrorCallback(this);
            configController.requestConfig();
            // This progress dialog is closed by whichever of noNeedUpdate, shouldUpdate or
            // onNetError answers the request.
            showDialog(300L);
		}else if(v.getId() == R.id.logout){
			PelvaraAgent.trackEvent("M10048");
			// During an active call, logout waits for confirmation, because confirming hangs up
			// the call; otherwise it goes ahead at once.
			if (isInCall()) {
				showLogoutConfirmDialog();
			}else {
				logout();
			}
		} else if (v.getId() == R.id.btn_notification_setting) { // 消息提醒设置
			startActivity(new Intent(this, NotificationSettingActivity.class));
			PelvaraAgent.trackEvent("");
		} else if (v.getId() == R.id.btn_password) { // 个人签名
		      // Signature management opens through SecretActivity only when getUserStatus is true;
		      // otherwise a probation error dialog is shown and nothing else opens.
		      if(SecurePref.getInstance().getUserStatus()) {
		          SecretActivity.actionStart(this,new AccountStartOaCallback(SignatureManageActivity.class));
		          PelvaraAgent.trackEvent("");
		      } else {
		          new ProbationUseErrorDialog.Builder(this).build().show();
		      }
		} else if (v.getId() == R.id.btn_about) { // 关于
			startActivity(new Intent(this, AboutActivity.class));
			PelvaraAgent.trackEvent("");
		}else if(v.getId() == R.id.debug_settings){
			startActivity(new Intent(this, DebugSettingsActivity.class));
		}else if(v.getId() == R.id.kaoqin_upload){
			uploadAttendanceLog();
		}else if (v.getId() == R.id.btn_intelligent_assistant){
			startActivity(IntelligentAssistantSettingActivity.buildIntent(this));
		}
	}

    private void showLogoutConfirmDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content("继续此操作将结束电话会议");
        builder.negativeText(R.string.agora_dialog_cancel);
        builder.positiveText("继续");
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The call is hung up before logout, which is the outcome the dialog warns about.
                // Cancelling leaves the call running.
                dialog.dismiss();
                ChannelManager.getInstance().hangUp(null);
                logout();
            }
        });
        builder.show();
    }

    /**
     * Statistic events are uploaded before the account is logged out. Result code 20 goes back to
     * an activity that started this screen for a result, and the upgrade reminder time is cleared
     * together with the session.
     */
    private void logout() {
        PelvaraAgent.uploadEvents(getApplicationContext(),true);

        setResult(20,new Intent());
		Account.doLogout(this);
        UpgradePref.setLastRemindTime(0L);
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_layout);
		initToolbar();
		setTitle(R.string.me_setting);
		configController = ConfigController.create(this);
        configController.setUpdateCallback(this);

        mainView = findViewById(R.id.main);
		findViewById(R.id.btn_notification_setting).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.btn_password).setOnClickListener(this);
		findViewById(R.id.btn_about).setOnClickListener(this);
		findViewById(R.id.check_for_update).setOnClickListener(this);
		findViewById(R.id.kaoqin_upload).setOnClickListener(this);
		findViewById(R.id.btn_intelligent_assistant).setOnClickListener(this);

		// The stored string is parsed to an int, and the tip is visible only when that value is
		// above 303: for example, "310" shows the tip, while "300" or a missing value hides it.
		int newVersionCode = StringUtils.toInt(
				SimplePrefences.getString("com_pelvara_oa_upgrade_data_new_version"));
		((TextView) findViewById(R.id.tv_version)).setText("V5.4.3");
		if (newVersionCode > 0 && newVersionCode > 303) {
			findViewById(R.id.new_version_tip).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.new_version_tip).setVisibility(View.INVISIBLE);
		}

		// Created after the controller; the progress and success callbacks still check it for null
		// before use.
		upgradeDialog = new UpgradeDialog(this);

		if(!TextUtils.equals("0","0")){
			findViewById(R.id.debug_settings).setVisibility(View.VISIBLE);
			findViewById(R.id.debug_settings).setOnClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		if (upgradeDialog != null) {
			upgradeDialog.dismiss();
		}
		// The dialog is dismissed and the controller unbound before super.onDestroy, so neither is
		// left tied to a destroyed activity.
		configController.unbind();
		super.onDestroy();
	}

	private void showInstallDialog() {
		upgradeDialog.setHintText("安装包已下载完毕，点击立即安装");
		upgradeDialog.setPositiveButton(R.string.guide_str_install_now, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upgradeDialog.dismiss();
				// installApk returning false means the downloaded file could not be installed; the
				// user is told through the Snackbar on mainView.
				if (!configController.installApk(MeSettingActivity.this, configController.getApkFile())) {
					Snackbar.make(mainView, "安装包文件错误，请清理缓存后再安装", Snackbar.LENGTH_LONG).show();
				}
			}
		});
		upgradeDialog.setCloseButton(R.string.guide_str_update_later, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upgradeDialog.dismiss();
			}
		});
		upgradeDialog.show();
	}

	private void showDownloadProgress(int progress) {
		// The number passed in is printed as it is before the percent sign, for example 40 gives
		// "...40%". Hiding close and no-remind leaves the acknowledge button as the only action.
		upgradeDialog.setHintText("安装包正在下载，在通知栏中可以查看下载进度" + progress + "%");
		upgradeDialog.setPositiveButton(R.string.guide_i_know, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upgradeDialog.dismiss();
			}
		});
		upgradeDialog.hideClose();
		upgradeDialog.hideNoRemind();
		upgradeDialog.show();
	}

	@Override
	public void onProgressChange(int totalSize, int currentSize) {
		// Progress only redraws the dialog while it is open; once the user dismisses it, later
		// updates do not reopen it.
		if (upgradeDialog != null && upgradeDialog.isShowing()) {
			showDownloadProgress(currentSize);
		}
	}

	@Override
	public void onDownloadSuccess(File file) {
		// Likewise, the install prompt replaces the dialog only if it is still showing when the
		// download finishes.
		if (upgradeDialog != null && upgradeDialog.isShowing()) {
			showInstallDialog();
		}
	}

	@Override
	public void onDownloadFailed(String url, Exception e) {
		// Unlike progress and success, a failure is reported even when the dialog has been closed.
		UpgradeManager.showDownloadFailedDialog(this, url);
	}

	@Override
	public void shouldUpdate(final ServerConfig.Version version) {
		dismissDialog();
		upgradeDialog.setDetailText(version.androidText);
		// isApkValid picks the branch: when it is false, the hint is hidden and a download button
		// is offered; when it is true, the install prompt is shown directly.
		if (!configController.isApkValid(version)) {
			upgradeDialog.hideHint();
			upgradeDialog.setPositiveButton(R.string.guide_str_download_now, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UpgradeInfo info = new UpgradeInfo()
							.version(version)
							.showNotification(true);
					// The download starts with a notification, and the dialog switches to progress
					// at 0%, which onProgressChange then updates while the dialog stays open.
					configController.startUpgrade(info);
					showDownloadProgress(0);
				}
			});
			upgradeDialog.setCloseButton(R.string.guide_str_update_later, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					upgradeDialog.dismiss();
				}
			});
			upgradeDialog.show();
		} else {
			showInstallDialog();
		}
	}

	@Override
	public void onNetError(String tag, String message) {
		// Closes the update-check dialog, then shows the message passed in as a toast.
		dismissDialog();
		showToast(message);
	}

	/**
	 * 上传日志
	 */
	private void uploadAttendanceLog(){
        showDialog("考勤日志上传中");
		// A missing log file ends the flow here, so the progress dialog opened just above has to
		// be closed on this path, since no upload callback will run.
		File logFile = SingInLogUtil.getLogFile();
		if(!logFile.exists()){
			dismissDialog();
			showToast("本地无日志上传");
			return ;
		}
		UploadMangerUtils.uploadFile(logFile.getAbsolutePath(), new UploadMangerUtils.CompleteCallback() {
			@Override
			public void onComplete(@Nullable QiniuFile qiniuFile) {
				// The URL of the uploaded file becomes the content of a feedback record, and that
				// request's callbacks close the progress dialog.
				submitFeedback(qiniuFile.url);
			}

			@Override
			public void onError() {
				dismissDialog();
				showToast("上传失败,请重新上传");
			}
		});
	}
	private void submitFeedback(String content) {
		JSONObject json = new JSONObject();
		try {
			json.put("content", content);
			json.put("type", "1");
			json.put("module", "考勤");
		} catch (JSONException e) {
			// If a put throws, the exception is only printed, and the partly built object is still
			// posted.
			e.printStackTrace();
		}
		// Posts to the relative path "feedback"; both the error and the success callback close the
		// dialog opened in uploadAttendanceLog before showing their toast.
		PelvaraRestClient.postWithAbsCallback(this, "feedback", null, json.toString(), new
				WbgResponseCallback<WbgResponse<Void>>() {
					@Override public void onError(String code, String errorMsg) {
                        dismissDialog();
						Toast.makeText(MeSettingActivity.this, "上传失败,请重新上传", Toast
								.LENGTH_SHORT).show();
					}

					@Override public void onSuccess(WbgResponse<Void> response) {
						dismissDialog();
						Toast.makeText(MeSettingActivity.this, "上传成功", Toast
								.LENGTH_SHORT).show();
					}
				});
	}

	// A call state of 3 means no call is in progress
	private boolean isInCall() {
		// Logout uses this to decide whether to ask for confirmation before hanging up.
		return ChannelManager.getInstance().getCallState() != 3;
	}
}
