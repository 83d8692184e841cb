/*
 * Runs the first-launch screen: a five-page image carousel with a page indicator, plus login and
 * register buttons. The privacy dialog is shown on every start until it has been accepted once.
 * Declining closes the screen; accepting records a flag in the "loginCheck" preferences and runs
 * the application object's initialization calls. The screen stays registered with the default
 * EventBus for its whole life and closes itself when a LoginEvent with status 1 arrives. Finishing
 * turns off the exit transition.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.webactivity.RegisterActivity;
import com.pelvara.app.oa.work.LandImageSplashAdapter;
import com.pelvara.oa.fragment.OASplashFragment;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.pagerview.CirclePagerIndicator;
import com.pelvara.design.view.pagerview.MyViewPager;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.account.model.LoginEvent;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class OASplashActivity extends BaseActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {

    private MyViewPager viewPager;
    private CirclePagerIndicator pageIndicator;
    private FragmentManager fragmentManager;

    /**
     * Declining only closes the screen. The flag stays unset, so the dialog appears again on the
     * next launch.
     */
    private void onPrivacyDeclined(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        finish();
    }

    /**
     * The flag is written before the initialization calls. onCreate reads the same file and key to
     * decide whether to ask again.
     */
    private void onPrivacyAccepted(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        SharedPreferences sharedPreferences = getSharedPreferences("loginCheck", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("privacy_aggre_splash", true).apply();
        WbgApplicationLike.getInstance().InitTencentSmttX5();
        WbgApplicationLike.getInstance().setBaiduAndGaoDeAndTexcent();
        WbgApplicationLike.getInstance().setConfigParams();
        WbgApplicationLike.getInstance().startOpenUIDManager();
        WbgApplicationLike.getInstance().registerApplicationCallback();
    }

    private void openRegister() {
        RegisterActivity.runRegisterActivity(this, AppConstants.getFreeTrialUrl(), getString(R.string.free_trial));
    }

    private void showPrivacyDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_yinsi, null);
        WebView webView = view.findViewById(R.id.webview_container);
        // The agreement page is loaded from the account's default SSL base URI with a fixed path
        // appended.
        webView.loadUrl(Account.getInstance().getDefaultSslHttpUri() + "h5/protocol/pro/androidIndex.html");
        new AlertDialog.Builder(this)
                .setTitle("隐私协议")
                .setView(view)
                .setNegativeButton("取消", (dialog, whichButton) -> onPrivacyDeclined(dialog, whichButton))
                .setPositiveButton("同意", (dialog, whichButton) -> onPrivacyAccepted(dialog, whichButton))
                .show();
    }

    private void initData() {
        // Each drawable id becomes one fragment, passed under the "_imageid" argument. The
        // indicator's circle count follows the list size, so adding an id here adds both a page
        // and a dot.
        int[] ids = new int[]{R.drawable.splash_one_new, R.drawable.splash_two_new, R.drawable.splash_three_new, R.drawable.splash_four_new, R.drawable.splash_five_new};
        ArrayList<Fragment> mList = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            OASplashFragment splashFragment = new OASplashFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("_imageid", ids[i]);
            splashFragment.setArguments(bundle);
            mList.add(splashFragment);
        }

        pageIndicator.setCircleCount(mList.size());
        LandImageSplashAdapter adpter = new LandImageSplashAdapter(fragmentManager, mList);
        viewPager.setAdapter(adpter);
        viewPager.setIndicator(pageIndicator);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * 登录
     */
    private void login() {
        startActivity(OALoginActivity.getIntent(this));
    }

    /**
     * Both finishing paths disable the transition with overridePendingTransition(0, 0) right after
     * finishing.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.loginBtn) {
            login();
            PelvaraAgent.onEvent("M10003");
        } else if (view.getId() == R.id.registerBtn) {
            openRegister();
            PelvaraAgent.onEvent("M10002");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_index);
        // Registered before any view setup, and paired with the unregister in onDestroy, so
        // onEventMainThread can only fire while the screen exists.
        EventBus.getDefault().register(this);
        findViewById(R.id.loginBtn).setOnClickListener(this);
        findViewById(R.id.registerBtn).setOnClickListener(this);
        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        pageIndicator = findViewById(R.id.viewflowindic);
        fragmentManager = getSupportFragmentManager();
        initData();
        // Checked after the carousel is set up, so the dialog opens over the finished screen.
        SharedPreferences sharedPreferences = getSharedPreferences("loginCheck", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("privacy_aggre_splash", false)) {
            showPrivacyDialog();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers this on the main thread because of its method name. Only status 1 closes
     * the screen; other statuses are ignored.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.loginStatus == 1) {
            finish();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Logs an event for every selected page. The other two page callbacks do nothing.
        PelvaraAgent.onEvent("M10001");
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
