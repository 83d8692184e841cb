/*
 * Lets the user choose which company to act as, either right after sign-in or when switching
 * companies. onCreate reads a serialized profile from the intent, fills the list with its
 * companies sorted by organization full name, and labels a button with the profile's current
 * organization. Picking a list item or that button calls loginChoiceCompany, which posts the
 * company id to auth/runas. On success it switches the profile, clears switch-mode state and logs
 * out; one second later completeLogin applies the new profile and logs in. launchAfterLogin then
 * decides off the main thread between the splash screen and the main page, posts events and
 * finishes.
 */
package com.pelvara.app.oa.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.h;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.adapter.CompanyItemAdapter;
import com.pelvara.app.oa.account.helper.AccountHelper;
import com.pelvara.app.oa.account.helper.AccountStateManager;
import com.pelvara.app.oa.account.model.Account;
import com.pelvara.app.oa.account.model.LoginEvent;
import com.pelvara.app.oa.account.model.Profile;
import com.pelvara.app.oa.account.model.SplashModel;
import com.pelvara.app.oa.core.env.EnvConfig;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.json.JsonHelper;
import com.pelvara.lib.sdk.net.http.HttpManager;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppContext;
import com.pelvara.lib.statistic.StatisticsAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceCompanyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Replaced in onCreate by the intent profile's list and sorted there; list positions index
     * straight into it.
     */
    private ArrayList<Profile.CompanyBean> companies = new ArrayList<>();
    public static final String INTENT_EXCHANGE_COMPANY = "_intent_exchange";
    /**
     * Read from INTENT_EXCHANGE_COMPANY; it decides whether login status is reported, whether
     * clear() does anything and whether ExchangeCompanyEvent is posted.
     */
    private boolean exchangeMode = false;// true 切换公司模式，false 首次登陆模式

    /**
     * Holds the id of the profile's current organization, which loginDefaultCompany compares with
     * each company's organization id.
     */
    private String organizationId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chioce_company);
        initToolbar();
        if (getIntent().hasExtra(INTENT_EXCHANGE_COMPANY)){
            this.exchangeMode = getIntent().getBooleanExtra(INTENT_EXCHANGE_COMPANY, false);
        }
        setTitle(getResources().getText(R.string.company_choice));
        ListView listView = (ListView) findViewById(R.id.company_list);
        // The user_data extra is required; without it userProfile is null and the next line
        // throws.
        Profile.ProfileBean userProfile = (Profile.ProfileBean) getIntent().getSerializableExtra("user_data");

        this.companies = userProfile.allProfiles;
        // Sorts in place with case-sensitive String.compareTo on organization.fullname, so 'Zeta'
        // sorts before 'alpha'. Because the list is the profile's own, the profile's allProfiles
        // order changes as well.
        Collections.sort(companies, new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                return compareCompany((Profile.CompanyBean) o, (Profile.CompanyBean) t1);
            }

            public int compareCompany(Profile.CompanyBean company1, Profile.CompanyBean t1) {
                return company1.organization.fullname.compareTo(t1.organization.fullname);
            }

        });
        CompanyItemAdapter companyItemAdapter = new CompanyItemAdapter(this,this.companies);
        listView.setAdapter(companyItemAdapter);
        listView.setOnItemClickListener(this);

        organizationId = userProfile.organization.id;
        Button defaultBt = (Button) findViewById(R.id.last_btn);
        defaultBt.setText(userProfile.organization.fullname);
        defaultBt.setOnClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StatisticsAgent.onEvent("");
        // Login status is reported only on a first login, not when switching companies.
        if (!this.exchangeMode){
           StatisticsAgent.setLoginStatus(getApplicationContext(),true);
        }
        // The tapped position matches the sorted list the adapter was given.
        String company_id = companies.get(position).id;
        loginChoiceCompany(company_id,this);
    }

    /**
     * Packs the extras that onCreate and loginChoiceCompany read. When justLogin is true,
     * launchAfterLogin does not enter the main page if no splash is shown.
     */
    public static Intent getIntent(Context context,String host,Profile.ProfileBean profileBean ,boolean justLogin){
        Intent intent = new Intent(context,ChoiceCompanyActivity.class);
        intent.putExtra("user_data",profileBean);
        intent.putExtra("just_login",justLogin);
        intent.putExtra("host",host);
        return intent;
    }

    public void loginChoiceCompany(final String org_id,final Context context){
        showDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("",org_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String host = getIntent().getStringExtra("host");
        // host 没有协议头时补上 https://
        HttpManager.post(this, TextUtils.isEmpty(host) ? "auth/runas" : (!host.startsWith("https://") && !host.startsWith("http://") ? "https://" + host : host) + "/auth/runas", null, jsonObject.toString(), new ResponseCallback<WbgResponse<Profile>>() {
            @Override
            public void onSuccess(WbgResponse<Profile> stringWbgResponse) {
                if (stringWbgResponse.data != null){
                    final Profile profile = stringWbgResponse.data;
                    List<Profile.CompanyBean> companys = profile.getCompanyList();
                    Profile.CompanyBean company = null;
                    // Finds the chosen company by id in the returned profile. If it is not there,
                    // company stays null and only the dialog is dismissed.
                    for (int i = 0; i < companys.size(); i++) {
                        if (companys.get(i).id.equals(org_id)) {
                            company = companys.get(i);
                            break;
                        }
                    }
                    // switchProfile runs only when a company was found. The old session is cleared
                    // and logged out first, then completeLogin is posted 1000 ms later via
                    // AppContext.postDelayed while the progress dialog is still showing.
                    if (company != null&&AccountHelper.switchProfile(ChoiceCompanyActivity.this, profile.profile, company)){
                        clear();
                        Account.getInstance().logout();
                        AppContext.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                completeLogin(profile);
                            }
                        }, 1000);
                    } else {
                        dismissDialog();
                    }
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String code, String errorBody) {
                Toast.makeText(context, errorBody, Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        });


    }

    /**
     * Updates the Account singleton with the new profile and re-applies the environment only when
     * the profile carries settings and EnvConfig reports that a sync is needed. It then logs in
     * and hands off to launchAfterLogin.
     */
    private void completeLogin(Profile profile) {
        Account account = Account.getInstance();
        account.update(profile);
        // 此公司是专属有额外的数据配置
        if (profile.settings != null && EnvConfig.needsSettingsSync()) {
            EnvConfig.applyEnv();
        }
        account.login(ChoiceCompanyActivity.this);
        dismissDialog();
        launchAfterLogin();

    }
    private void launchAfterLogin() {
        // 在后台线程判断启动页数据和图片缓存是否可用，再在主线程跳转
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String splashData = AccountStateManager.getInstance().getSplashData();
                if (!TextUtils.isEmpty(splashData)) {
                    SplashModel splashModel = JsonHelper.fromJson(splashData, SplashModel.class);
                    long currentTimeMillis = System.currentTimeMillis();
                    // True only when the stored splash data parses to a model with at least one
                    // item, the current time lies within startAt..endAt (a zero bound means open)
                    // and every item image passes isSplashImagesCached. For example, endAt=1000
                    // with now=1500 gives false.
                    if (splashModel != null && splashModel.items != null && !splashModel.items.isEmpty()
                            && (splashModel.startAt == 0 || currentTimeMillis >= splashModel.startAt)
                            && (splashModel.endAt == 0 || currentTimeMillis <= splashModel.endAt)
                            && isSplashImagesCached(splashModel.items)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                // In switch mode, ExchangeCompanyEvent is posted before navigation in either
                // branch.
                if (exchangeMode) {
                    EventBus.getDefault().post(new ExchangeCompanyEvent());
                }
                if (task.getResult()) {
                    Intent splashIntent = new Intent(ChoiceCompanyActivity.this,SplashActivity.class);
                    startActivity(splashIntent);
                } else {
                    // just_login=true skips the main page. The LoginEvent below is still posted
                    // and this screen finishes in both branches.
                    boolean notEnertMain = getIntent().getBooleanExtra("just_login", false);
                    if (!notEnertMain)
                        AccountHelper.enterMainPage(ChoiceCompanyActivity.this);
                }

                //登录成功
                EventBus.getDefault().post(new LoginEvent(1));
                dismissDialog();
                finish();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Returns true only if the list is non-empty, the object from Fresco's image pipeline factory
     * is non-null, and the per-item check on a SimpleCacheKey built from each item's URL passes
     * for every item. The loop stops at the first failure, so pass, pass, fail gives false.
     */
    private boolean isSplashImagesCached(ArrayList<SplashModel.Item> splashModelItems) {
        boolean isCached = false;
        if (splashModelItems != null && !splashModelItems.isEmpty()) {
            h mainDiskStorageCache = Fresco.getImagePipelineFactory().h();
            if (mainDiskStorageCache != null) {
                for (SplashModel.Item item : splashModelItems) {
                    if (!mainDiskStorageCache.c(new SimpleCacheKey(item.getUrl()))) {
                        isCached = false;
                        break;
                    } else {
                        isCached = true;
                    }
                }
            }
        }
        return isCached;
    }

    /**
     * An empty marker posted on EventBus after a company switch; subscribers react to its type
     * alone.
     */
    public class ExchangeCompanyEvent{
    }

    /**
     * Runs only in switch mode: it drops the stored splash data and tells Account that the switch
     * succeeded. A first login leaves both alone.
     */
    public void clear(){
        if(exchangeMode) {
            AccountStateManager.getInstance().clearSplashData();
            Account.onExchangeCompanySuccessed(this);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.last_btn:
                StatisticsAgent.onEvent("");
                loginDefaultCompany();
                break;
        }
    }

    /**
     * Logs in as the company whose organization id equals the profile's current one. If no company
     * matches, the tap does nothing.
     */
    private void loginDefaultCompany() {

        for (Profile.CompanyBean company : companies){
            if (organizationId.equals(company.organization.id)){
                if (!exchangeMode){
                    StatisticsAgent.setLoginStatus(getApplicationContext(),true);
                }
                loginChoiceCompany(company.id, this);
                break;
            }
        }
    }
}
