/*
 * Entry screen that decides where the app starts. onCreate closes any copy that is not the task
 * root and logs out when the stored user status is false. It requests a launcher shortcut on first
 * run and schedules enter one second later through enterHandler. enter checks login and the stored
 * splash campaign on a background thread, then on the UI thread starts one of three screens and
 * finishes. onDestroy drops pending messages so enter does not run after the screen is gone.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.db.DBHelper;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.activity.SplashActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.account.model.SplashModel;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.calrovel.wbg.ContextUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class LandingActivity extends BaseActivity {

    /**
     * Any message, whatever its what value, runs enter.
     */
    private Handler enterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            enter();
        }
    };

    /**
     * Reads the stored user status flag; false leads to a logout in onCreate.
     */
    private boolean isSessionValid() {
        SecurePref prefs = SecurePref.getInstance();
        return prefs.getUserStatus();
    }

    private void createShortcut() {
        // The first-run flag is cleared before the background broadcast, so the shortcut is
        // requested at most once per install whatever the launcher does with it.
        if (getInstallAppFirstTime()) {
            setInstallAppFirstTime();
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

                    // 是否允许建立多个快捷图标。
                    intent.putExtra("duplicate", false);

                    //设置图标名称
                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(getApplicationInfo().labelRes));

                    // 设置图标
                    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), ContextUtil.getAppIconResId()));

                    //设置跳转程序
                    Intent launchIntent = new Intent(getApplicationContext(), LandingActivity.this.getClass());
                    // A MAIN/LAUNCHER intent, so the shortcut starts this activity the way the
                    // launcher icon does.
                    launchIntent.setAction("android.intent.action.MAIN");
                    launchIntent.addCategory("android.intent.category.LAUNCHER");
                    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);

                    LandingActivity.this.sendBroadcast(intent);

                    return null;
                }
            });
        }
    }

    /**
     * True only when every splash image URL is already in Fresco's main disk cache under a key
     * built from that URL; null or empty lists give false, so the splash screen is chosen only
     * when its images need no download.
     */
    private boolean isSplashCached(ArrayList<SplashModel.Item> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        FileCache fileCache = Fresco.getImagePipelineFactory().getMainFileCache();
        if (fileCache == null) {
            return false;
        }
        for (SplashModel.Item item : items) {
            if (!fileCache.hasKey(new SimpleCacheKey(item.getUrl()))) {
                return false;
            }
        }
        return true;
    }

    public static boolean getInstallAppFirstTime() {
        // Defaults to true when the key has never been written, which is what makes a fresh
        // install count as first run.
        return App.context.getSharedPreferences("install", Context.MODE_PRIVATE).getBoolean("installapptimes", true);
    }

    public static void setInstallAppFirstTime() {
        // commit writes synchronously, so the flag is stored before the shortcut task is queued.
        App.context.getSharedPreferences("install", Context.MODE_PRIVATE).edit().putBoolean("installapptimes", false).commit();
    }

    public void enter() {
        Task.callInBackground(new Callable<Pair<Boolean,Boolean>>() {
            @Override
            public Pair<Boolean,Boolean> call() {
                Boolean isLoginValid = Account.getInstance().isLogin();
                Boolean isSplashValid = false;
                if (isLoginValid) {
                    // For logged-in users the database is opened here on the background thread,
                    // before any next screen starts.
                    DBHelper.getInstance().openWritableDatabase();
                    String json = SecurePref.getInstance().getSplashData();
                    if (!TextUtils.isEmpty(json)) {
                        SplashModel model = Convert.fromJson(json, SplashModel.class);
                        long crtTime = System.currentTimeMillis();
                        // A startAt or endAt of 0 means no bound. Example: startAt 0, endAt 5000
                        // and now 4000 is inside the window; now 6000 is outside, so the main
                        // screen is used instead.
                        if (model != null && model.items != null && !model.items.isEmpty()
                                && (model.startAt == 0 || crtTime >= model.startAt)
                                && (model.endAt == 0 || crtTime <= model.endAt)
                                && isSplashCached(model.items)) {
                            isSplashValid = true;
                        }
                    }
                }
                return new Pair<>(isLoginValid,isSplashValid);
            }
        }).continueWith(new Continuation<Pair<Boolean,Boolean>, Boolean>() {
            @Override
            public Boolean then(Task<Pair<Boolean, Boolean>> task) throws Exception {
                // Default target, kept if reading the task result throws.
                Intent enterIntent = new Intent(LandingActivity.this, OASplashActivity.class);
                try{
                    boolean isLoginValid = task.getResult().first;
                    boolean isSplashValid = task.getResult().second;
                    // Logged in with a valid splash goes to the splash screen, logged in without
                    // one goes to OAActivity, and not logged in goes to OASplashActivity.
                    if (isLoginValid) {
                        if (isSplashValid) {
                            enterIntent = new Intent(LandingActivity.this, com.pelvara.lib.account.activity.SplashActivity.class);
                        } else {
                            enterIntent = new Intent(LandingActivity.this, OAActivity.class);
                        }
                    } else {
                        enterIntent = new Intent(LandingActivity.this, OASplashActivity.class);
                    }
                }catch (Exception e){
                    // fall back to the splash screen
                }finally{
                    // Runs whether or not the result could be read, so the landing screen always
                    // hands off to some screen and closes.
                    LandingActivity.this.startActivity(enterIntent);
                    LandingActivity.this.finish();
                }
                return null;
            }
        },Task.UI_THREAD_EXECUTOR);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing);

        SimplePrefences.putString("fabVisible", "");

        // A copy started into a task that already has other activities below it closes here
        // without routing or logging out.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        if (!isSessionValid()) {
            // Pending statistics events are uploaded before logout clears the session.
            PelvaraAgent.uploadEvents(getApplicationContext(), true);
            setResult(20, new Intent());
            Account.doLogout(this);
        }

        createShortcut();

        // Routing waits one second; the handler never reads the message's what value.
        enterHandler.sendEmptyMessageDelayed(0x3e8, 1000);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending message, so a screen closed within the delay does not
        // start another screen.
        enterHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
