/*
 * Runs a second-step SMS verification screen and hands its outcome to a caller's
 * AuthenticationCallback. Builder.launch first asks the server whether the check is enabled. If it
 * is, launch parks the callback in App's shared data store and starts the activity with the config
 * Bundle. onCreate reads that config and may finish at once with a cached safe token; otherwise it
 * shows either an info page or a number keyboard, and the fragments drive later steps through
 * onNext. Every exit goes through finish, which looks the callback up again and passes it the
 * shared result Bundle.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.fragment.AuthenticationInfoFragment;
import com.pelvara.lib.account.fragment.AuthenticationResultFragment;
import com.pelvara.lib.account.fragment.KeyboardFragment;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AuthenticationCallback;
import com.pelvara.lib.account.model.IStepAction;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 二次验证Activity
 */
public class AuthenticationActivity extends BaseActivity implements IStepAction {

    /**
     * @param config   the extra config for ui UI
     */
    static void launch(final Context context, Bundle config, AuthenticationCallback callback) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).setBooleanIsSearch(true);
        }

        // The callback travels through App.putData under the class name instead of the Intent, so
        // finish can fetch it with the same key; a null callback stores nothing, and then no
        // result is delivered.
        Intent intent = new Intent(context, AuthenticationActivity.class);
        if (callback != null) {
            App.putData(AuthenticationActivity.class.getName(), callback);
        }

        if (config != null) {
            // The whole config rides under one extra key, so readConfig can pull every Builder
            // setting back as a single Bundle.
            intent.putExtra("_bundle_config_key", config);
        }

        context.startActivity(intent);
    }

    private TextView titleView;
    private View backButton;
    private View closeButton;

    private int moduleSource;
    private Bundle config;
    private Fragment currentFragment;
    /**
     * Starts as an empty Bundle, so finishing before any verification reports success as false;
     * the cancel dialog sets it to null to force an empty result in finish.
     */
    private Bundle result = new Bundle();//返回的结果
    private boolean showInfo = false;//是否显示验证说明页
    /**
     * When true, an accepted code closes the activity at once; when false, the result page is
     * shown and AutoCloseHandler closes it 1500 ms later.
     */
    private boolean autoClose = true;//验证结果是否为自动返回
    private boolean useCache = true;//是否启用该设备保留的缓存安全令牌, 默认启用

    private AutoCloseHandler autoCloseHandler;

    private KeyboardFragment keyboardFragment;//数字键盘页面
    private AuthenticationInfoFragment infoFragment;//验证说明页
    private AuthenticationResultFragment resultFragment;//验证结果页
    private MaterialDialog cancelDialog;

    public AuthenticationActivity() {
        // The handler holds the activity only through a WeakReference, so a pending delayed close
        // does not keep a dead activity alive.
        this.autoCloseHandler = new AutoCloseHandler(this);
    }

    /**
     * 尝试获取该设备保存的安全令牌
     */
    private boolean restoreSavedResult() {
        // Any non-empty stored token counts as a pass: success and the token are both written into
        // result, and onCreate then finishes before building any views.
        String safeToken = SecurePref.getInstance().getSafeToken();
        if (!TextUtils.isEmpty(safeToken)) {
            result.putBoolean(BUNDLE_RESULT_SUCCESS, true);
            result.putString(BUNDLE_RESULT_SAFE_TOKEN, safeToken);
            return true;
        }

        return false;
    }

    private void updateTitle(@StringRes int resId) {
        titleView.setText(resId);
        // Only the keyboard page offers a back button; the info and result pages show the close
        // button instead, and any other fragment leaves both buttons as they are.
        if (currentFragment == infoFragment) {
            backButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        } else if (currentFragment == keyboardFragment) {
            backButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        } else if (currentFragment == resultFragment) {
            backButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    private void readConfig() {
        // Without this extra every field keeps its default; moduleSource then stays at the int
        // default 0, not -1, so SMS requests and verification still go out.
        if (!getIntent().hasExtra("_bundle_config_key")) {
            return;
        }

        config = getIntent().getBundleExtra("_bundle_config_key");
        if (config == null)
            return;

        // Once a config Bundle is present, a show-info key that was never set reads as false, while
        // autoClose and useCache keep their field defaults unless the Builder set them.
        // A missing module source becomes -1, which turns off both the SMS request and the verify
        // call.
        showInfo = config.getBoolean("_bundle_show_info");
        autoClose = config.getBoolean("_bundle_auto_close_result", autoClose);
        moduleSource = config.getInt("_bundle_module_source", -1);
        useCache = config.getBoolean("_bundle_use_cache", useCache);
    }

    /**
     * @param type 1：通过 2：不通过 3：取消
     */
    private void reportVerification(int type) {
        // Type is 1 after an accepted code, 2 after a rejected code or a failed verify request,
        // and 3 when the user confirms cancelling.
        JSONObject jsonObject = new JSONObject();
        JsonHelp.put(jsonObject, "source", moduleSource);
        JsonHelp.put(jsonObject, "deviceUUID", PelvaraRestClient.getParameter().getAppKey());
        JsonHelp.put(jsonObject, "deviceName", Build.MODEL);
        JsonHelp.put(jsonObject, "deviceType", Build.DEVICE);
        JsonHelp.put(jsonObject, "verificationType", 1);
        JsonHelp.put(jsonObject, "verificationResult", type);
        PelvaraRestClient.postWithSuccess(this, "security/secondly/verification/record", null,
                jsonObject.toString(), new PelvaraRestClient.SuccessCallBack());
    }

    /**
     * 获取验证码
     */
    private void requestSmsCode() {
        // A negative source, which readConfig sets when the config lacks one, sends no request.
        if (moduleSource < 0) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("source", String.valueOf(moduleSource));
        // The code is requested for the logged-in account, which is sent as the mobile number.
        map.put("mobile", Account.getInstance().getLoginAccount());
        PelvaraRestClient.getWithSuccess(this, "security/secondly/verification/sms", map, new PelvaraRestClient.SuccessCallBack());
    }

    private void showFragment(Fragment fragment, @StringRes int resId) {
        // Showing the page that is already current does nothing, so no transaction is committed
        // and the title buttons stay unchanged.
        if (currentFragment == fragment) {
            return;
        }

        // Three cases: a fragment added earlier is just unhidden, the very first fragment is added
        // with no enter animation, and any other new fragment is added while the current one is
        // hidden. Every added fragment uses the same tag.
        if (fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                    .hide(currentFragment)
                    .show(fragment)
                    .commit();
        } else if (currentFragment == null) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(0, R.anim.push_left_out)
                    .add(R.id.container, fragment, AuthenticationInfoFragment.class.getName())
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                    .hide(currentFragment)
                    .add(R.id.container, fragment, AuthenticationInfoFragment.class.getName())
                    .commit();
        }

        // currentFragment must be set before updateTitle, since updateTitle chooses the buttons by
        // comparing it with the three page fragments.
        currentFragment = fragment;
        updateTitle(resId);
    }

    private void verifySmsCode(String code) {
        // An empty code or a negative source returns before the progress dialog is shown, so
        // nothing is left to dismiss.
        if (TextUtils.isEmpty(code)) {
            return;
        }

        if (moduleSource < 0) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        JsonHelp.put(jsonObject, "code", code);
        JsonHelp.put(jsonObject, "source", moduleSource);
        JsonHelp.put(jsonObject, "mobile", Account.getInstance().getLoginAccount());

        showDialog(500);

        PelvaraRestClient.postWithCallbacks(this, "security/secondly/verification/sms/verify", null, jsonObject.toString(),
                new PelvaraRestClient.SuccessCallBack() {
                    @Override
                    public void onSuccessObject(String tag, JSONObject dataJson) {
                        dismissDialog();
                        boolean success = JsonHelp.getInt(dataJson, "verificationResult") == 1;
                        String safeToken = JsonHelp.getString(dataJson, "safeToken");

                        // Only a non-empty token is stored, so a reply without one does not touch
                        // the saved token.
                        if (!TextUtils.isEmpty(safeToken)) {
                            // 安全令牌有效期30分钟
                            SecurePref.getInstance().setSafeToken(safeToken, System.currentTimeMillis() + 1800000L);
                        }
                        keyboardFragment.showVerifyResult(success);

                        // result is null after the cancel dialog's positive button; recreating it
                        // lets a reply that arrives after a confirmed cancel still record its
                        // outcome.
                        if (result == null) {
                            result = new Bundle();
                        }
                        result.putString(BUNDLE_RESULT_SAFE_TOKEN, safeToken);
                        result.putBoolean(BUNDLE_RESULT_SUCCESS, success);

                        reportVerification(success ? 1 : 2);
                        // A code the server rejects keeps the user on the keyboard page, where
                        // showVerifyResult(false) handles the feedback. Only a failed request
                        // switches to the result page.
                        if (success) {
                            if (autoClose) {
                                // finish delivers result to the callback before the toast is
                                // shown.
                                finish();
                                Toast.makeText(AuthenticationActivity.this, R.string.verify_status_success, Toast.LENGTH_SHORT).show();
                            } else {
                                resultFragment.setSuccess(true);
                                showFragment(resultFragment, R.string.verify_title);
                                // Message 1 is the only one AutoCloseHandler acts on; after 1500
                                // ms it finishes the activity unless it is already finishing.
                                autoCloseHandler.sendEmptyMessageDelayed(1, 1500);
                            }
                        }
                    }
                }, new PelvaraRestClient.FailCallBack() {
                    @Override
                    public void onFail(final android.content.Context context, int code, final String errorCode, final String errorMessage) {
                        dismissDialog();
                        Toast.makeText(AuthenticationActivity.this, errorMessage, Toast.LENGTH_SHORT).show();

                        // result is not updated here, so leaving the result page after a failed
                        // request reports whatever result held before, which is success false
                        // unless an earlier reply stored a value.
                        resultFragment.setSuccess(false);
                        showFragment(resultFragment, R.string.verify_title);

                        reportVerification(2);
                    }
                });
    }

    @Override
    public void finish() {
        // The callback is looked up by the key launch used; if none was stored, the activity
        // closes without reporting anything.
        Object action = App.getData(AuthenticationActivity.class.getName());
        if (action instanceof AuthenticationCallback) {
            AuthenticationCallback callback = (AuthenticationCallback) action;
            // A null result means the user confirmed cancelling, which is reported as failure with
            // an empty Bundle.
            if (result != null) {
                callback.onResult(result.getBoolean(BUNDLE_RESULT_SUCCESS), result);
            } else {
                callback.onResult(false, new Bundle());
            }
        }

        defaultTransitionEnabled = false;
        super.finish();
    }

    @Override
    public void onBackPressed() {
        onClose();
    }

    public void onClose() {
        // The info and result pages close at once; on the keyboard page the user must confirm
        // through cancelDialog before the activity finishes.
        if (currentFragment == resultFragment || currentFragment == infoFragment) {
            finish();
        } else {
            // The dialog is never shown twice at once or while the activity is finishing.
            if (cancelDialog != null && !isFinishing() && !cancelDialog.isShowing()) {
                cancelDialog.show();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readConfig();

        // The cached token is checked before setContentView, so an activity closed this way never
        // inflates its layout or creates its fragments.
        if (useCache && restoreSavedResult()) {
            finish();
            return;
        }

        setContentView(R.layout.layout_account_authentication_activity);
        titleView = findViewById(R.id.auth_title);
        backButton = findViewById(R.id.verify_back_btn);
        closeButton = findViewById(R.id.verity_close_btn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });

        infoFragment = new AuthenticationInfoFragment();
        infoFragment.setStepAction(this);
        infoFragment.setArgs(config);
        keyboardFragment = new KeyboardFragment();
        keyboardFragment.setStepAction(this);
        resultFragment = new AuthenticationResultFragment();

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(R.string.verify_cancel_hint);
        builder.positiveText(R.string.okay_action);
        builder.negativeText(R.string.cancel);

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Clearing result makes finish report failure with an empty Bundle instead of any
                // token stored so far; report type 3 records the cancel.
                result = null;
                reportVerification(3);
                finish();
            }
        });

        cancelDialog = builder.build();

        // Without the info page, a code is requested right away; with it, the request waits until
        // the info page moves on with step 2.
        if (!showInfo) {
            requestSmsCode();
        }

        showFragment(showInfo ? infoFragment : keyboardFragment, showInfo ? R.string.verify_title : R.string.input_verify_code_title);
    }

    @Override
    public void onNext(int step, Bundle inputs) {
        // Step 1 shows the info page, 2 requests a code and shows the keyboard, 3 only requests a
        // new code, and 4 verifies the code read from inputs. Any other step value is ignored.
        switch (step) {
            case 1:
                showFragment(infoFragment, R.string.verify_title);
                break;
            case 2:
                requestSmsCode();
                showFragment(keyboardFragment, R.string.input_verify_code_title);
                break;
            case 3:
                requestSmsCode();
                break;
            case 4:
                verifySmsCode(inputs.getString("_bundle_verify_code"));
                break;
        }
    }

    private static class AutoCloseHandler extends Handler {
        private WeakReference<AuthenticationActivity> activityRef;

        public AutoCloseHandler(AuthenticationActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Checking isFinishing stops a close by the user during the delay from running
                // finish, and so the callback, a second time.
                if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                    activityRef.get().finish();
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Collects the config keys that readConfig reads, plus the callback; nothing is sent until
     * launch is called.
     */
    public static class Builder {
        private Bundle extras;
        private AuthenticationCallback callback;
        private Context context;

        public Builder(Context context) {
            this.context = context;
            this.extras = new Bundle();
        }

        public Builder setCallback(AuthenticationCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setAutoCloseResult(boolean autoClose) {
            extras.putBoolean("_bundle_auto_close_result", autoClose);
            return this;
        }

        public Builder setModuleSource(int moduleSource) {
            extras.putInt("_bundle_module_source", moduleSource);
            return this;
        }


        public Builder setShowInfo(boolean showInfo) {
            extras.putBoolean("_bundle_show_info", showInfo);
            return this;
        }

        public Builder setUseCache(boolean useCache) {
            extras.putBoolean("_bundle_use_cache", useCache);
            return this;
        }

        public void launch() {
            //检查该功能是否开通
            Map<String, String> map = new HashMap<>();
            // These query values are fixed and do not depend on the module source set on the
            // builder.
            map.put("source", String.valueOf(3));
            map.put("operation", String.valueOf(2));
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showDialog(500);
            }
            PelvaraRestClient.getWithSuccess(context, "security/secondly/verification", map,
                    new PelvaraRestClient.SuccessCallBack() {
                        @Override
                        public void onSuccessObject(String tag, JSONObject dataJson) {
                            super.onSuccessObject(tag, dataJson);
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).dismissDialog();
                            }
                            // Only verificationOpen == 1 opens the screen; otherwise no activity
                            // starts, and the callback, if set, gets success false with
                            // BUNDLE_RESULT_NOT_OPEN set to true.
                            boolean effective = JsonHelp.getInt(dataJson, "verificationOpen") == 1;
                            if (effective) {
                                AuthenticationActivity.launch(context, extras, callback);
                            } else if (callback != null) {
                                Bundle result = new Bundle();
                                result.putBoolean(BUNDLE_RESULT_NOT_OPEN, true);
                                callback.onResult(false, result);
                            }
                        }
                    });
        }
    }

    /**
     * 返回的Bundle key为该验证操作验证结果
     * <p>
     * BUNDLE_RESULT_NOT_OPEN 该功能未开通
     * BUNDLE_RESULT_SAFE_TOKEN 返回安全令牌
     */
    public static final String BUNDLE_RESULT_NOT_OPEN = "_bundle_result_not_open";
    /**
     * finish reads this key to get the success flag it passes to the callback; restoreSavedResult
     * and each verify reply write it.
     */
    public static final String BUNDLE_RESULT_SUCCESS = "_bundle_result_success";
    public static final String BUNDLE_RESULT_SAFE_TOKEN = "_bundle_result_safe_token";
    public static final String BUNDLE_LABEL_1 = "_bundle_label_1";
    public static final String BUNDLE_LABEL_2 = "_bundle_label_2";
    public static final String BUNDLE_EXTRA_INFO_1 = "_bundle_extra_info_1";
    public static final String BUNDLE_EXTRA_INFO_2 = "_bundle_extra_info_2";
    public static final String BUNDLE_EXTRA_INFO_3 = "_bundle_extra_info_3";
}
