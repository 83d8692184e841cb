/*
 * Company picker for users with several company profiles, used after login or when switching
 * company. onCreate reads the profile, drops companies with plan 45, 46 or 47, sorts the rest by
 * organization name and offers a shortcut button for the profile's own organization. Choosing a
 * company posts its id to auth/runas, checks the returned account status and clears the old
 * session; one second later finishLogin stores the profile and logs in. enter then checks in the
 * background whether a cached splash campaign is live, opens SplashActivity or the main page,
 * posts a LoginEvent and closes the picker.
 */
package com.pelvara.lib.account.activity;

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
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.adapter.CompanyItemAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.account.model.LoginEvent;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.app.oa.account.model.SplashModel;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.account.utils.AccountUtils;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换公司选择界面
 */
public class ChoiceCompanyActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {


    /**
     * Filtered, sorted list that backs the adapter; onItemClick positions index into this same
     * list, so its order must match what the adapter shows.
     */
    private ArrayList<Profile.CompanyBean> companies = new ArrayList<>();
    /**
     * True only when the intent sets INTENT_EXCHANGE_COMPANY to true. It gates clear(), the
     * suppression of event upload and the FinishOAActivityEvent post.
     */
    private boolean exchangeMode = false;
    public static final String INTENT_EXCHANGE_COMPANY = "_intent_exchange";

    /**
     * Returns true only when every item's URL is a key in Fresco's main disk cache. A null or
     * empty list, or a missing cache, gives false. One absent image rejects the whole splash: with
     * 2 of 3 cached, the result is false.
     */
    private boolean isSplashCached(ArrayList<SplashModel.Item> items) {
        if (items == null || items.isEmpty()) return false;
        FileCache cache = Fresco.getImagePipelineFactory().getMainFileCache();
        if (cache == null) return false;
        for (SplashModel.Item item : items) {
            if (!cache.hasKey(new SimpleCacheKey(item.getUrl()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up organizationId in the filtered list and logs into the first match. If no company in
     * the list matches, the click does nothing.
     */
    private void loginDefaultCompany() {
        for (Profile.CompanyBean company : companies) {
            if (organizationId.equals(company.organization.id)) {
                // Events are uploaded only on a first login, not during a company switch.
                if (!exchangeMode) {
                    PelvaraAgent.uploadEvents(getApplicationContext(), true);
                }
                loginChoiceCompany(company.id, this);
                break;
            }
        }
    }

    /**
     * Stores the returned profile, then reapplies the network environment only when the profile
     * carries settings and the build is production. It then marks the account logged in and hands
     * over to enter.
     */
    private void finishLogin(Profile profile) {
        Account.getInstance().update(profile);
        if(profile.settings != null && NetConstants.isProduction()) {
            NetConstants.reapplyEnv();
        }
        Account.getInstance().login(this);
        dismissDialog();
        enter();
    }

    private void enter() {
        // The splash check reads prefs, parses JSON and probes the disk cache in a background
        // task; the continuation runs on the UI thread, where it starts activities.
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String json = SecurePref.getInstance().getSplashData();
                if (TextUtils.isEmpty(json)) return false;
                SplashModel splashModel = null;
                splashModel = Convert.fromJson(json, SplashModel.class);
                long now = System.currentTimeMillis();
                // The splash counts only if there are items, the current time lies within
                // startAt..endAt (0 means no bound on that side), and all images are cached. For
                // example, startAt 0 with an endAt already passed gives false.
                if (splashModel == null || splashModel.items == null || splashModel.items.isEmpty() ||
                        (splashModel.startAt != 0 && now < splashModel.startAt) ||
                        (splashModel.endAt != 0 && now > splashModel.endAt) || !isSplashCached(splashModel.items)) return false;
                return true;
            }
        }).continueWith(new Continuation<Boolean, Boolean>() {
            @Override
            public Boolean then(Task<Boolean> task) throws Exception {
                if (exchangeMode) {
                    EventBus.getDefault().post(new FinishOAActivityEvent());
                }
                // True opens SplashActivity. False opens the main page unless the caller set
                // just_login, in which case the picker simply finishes.
                if (task.getResult()) {
                    startActivity(new Intent(ChoiceCompanyActivity.this, SplashActivity.class));
                } else {
                    if(!getIntent().getBooleanExtra("just_login", false)) {
                        AccountUtils.openMainPage(ChoiceCompanyActivity.this);
                    }
                }
                EventBus.getDefault().post(new LoginEvent(1));
                dismissDialog();
                finish();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Builds the launch intent. This static overload differs from Activity.getIntent() by its
     * parameters. A null or empty host keeps the relative auth/runas path.
     */
    public static Intent getIntent(Context context, String host, Profile.ProfileBean profile, boolean justLogin) {
        Intent intent = new Intent(context, ChoiceCompanyActivity.class);
        intent.putExtra("user_data", profile);
        intent.putExtra("just_login", justLogin);
        intent.putExtra("host", host);
        return intent;
    }

    /**
     * Does nothing outside exchange mode; during a switch it wipes the global prefs and notifies
     * Account before the old session is logged out.
     */
    public void clear() {
        if (!exchangeMode) return;
        SecurePref.getInstance().clearGlobalPrefs();
        Account.onExchangeCompanySuccessed(this);
    }

    public void loginChoiceCompany(final String companyId, final Context context) {
        showDialog();

        JSONObject json = new JSONObject();
        try {
            json.put("id", companyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String host = getIntent().getStringExtra("host");
        String url = "auth/runas";
        if (!TextUtils.isEmpty(host)) {
            url = host;
            if (!host.startsWith("https://") && !host.startsWith("http://")) {
                url = "https://" + url;
            }
            url += "/auth/runas";
        }

        PelvaraRestClient.postWithAbsCallback(this, url,
                null,
                json.toString(),
                new WbgResponseCallback<WbgResponse<Profile>>() {
                    @Override
                    public void onError(String code, String message) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Profile> response) {
                        // A success with no data only closes the dialog and leaves the user on the
                        // list.
                        if (response.data == null) {
                            dismissDialog();
                            return;
                        }
                        final Profile profile = response.data;
                        //更新company信息
                        Profile.CompanyBean company = new Profile.CompanyBean();
                        Profile.ProfileBean pb = profile.profile;
                        company.organization = pb.organization;
                        company.id = pb.id;
                        company.fullname = pb.fullname;
                        company.avatar = pb.avatar;
                        company.status = pb.status;
                        company.jobtitle = pb.jobTitle;

                        // If the status check fails, the previous session is left as it was,
                        // because clear and logout run only after the check passes.
                        if (!AccountUtils.checkAccountStatus(ChoiceCompanyActivity.this, pb, company)) {
                            dismissDialog();
                            return;
                        }

                        clear();
                        Account.getInstance().logout();
                        // finishLogin runs 1000 ms later; the progress dialog stays up through the
                        // delay and is dismissed in finishLogin and again in enter's continuation.
                        App.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishLogin(profile);
                            }
                        }, 1000);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.last_btn) {
            PelvaraAgent.trackEvent("M10008");
            loginDefaultCompany();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chioce_company);
        initToolbar();
        // The key's presence is checked first, so a missing key leaves exchangeMode false.
        if (getIntent().hasExtra(INTENT_EXCHANGE_COMPANY)) {
            exchangeMode = getIntent().getBooleanExtra(INTENT_EXCHANGE_COMPANY, false);
        }
        setTitle(getResources().getText(R.string.company_choice));
        ListView listView = findViewById(R.id.company_list);
        Profile.ProfileBean profile = (Profile.ProfileBean) getIntent().getSerializableExtra("user_data");
        // With no profile or no company profiles there is nothing to choose, so the screen closes
        // at once.
        if (profile == null || CollectionUtils.isEmpty(profile.allProfiles)) {
            finish();
            return;
        }
        // This assigns the profile's own list, so the removals below also change the list held by
        // that profile.
        companies = profile.allProfiles;
        // 不列出 plan 为 45、46、47 的公司
        for (Iterator<Profile.CompanyBean> iterator = companies.iterator(); iterator.hasNext(); ) {
            Profile.CompanyBean next = iterator.next();
            switch (next.organization.plan) {
                case 45:
                case 46:
                case 47:
                    iterator.remove();
                    break;
            }
        }
        // Sorting uses String.compareTo, so the order is case-sensitive and by UTF-16 code units
        // rather than by locale.
        Collections.sort(companies, new Comparator<Profile.CompanyBean>() {
            @Override
            public int compare(Profile.CompanyBean lhs, Profile.CompanyBean rhs) {
                return lhs.organization.fullname.compareTo(rhs.organization.fullname);
            }
        });
        CompanyItemAdapter adapter = new CompanyItemAdapter(this, companies);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        Button lastBtn = findViewById(R.id.last_btn);
        Profile.OrganizationBean organizationBean = profile.organization;
        // The shortcut and its note are hidden when there is no organization or its plan is 45 or
        // 46. Otherwise organizationId is set and the button is labelled with the organization's
        // full name.
        if (organizationBean == null || organizationBean.plan == 45 || organizationBean.plan == 46) {
            lastBtn.setVisibility(View.GONE);
            findViewById(R.id.text_note_2).setVisibility(View.GONE);
        } else {
            organizationId = organizationBean.id;
            lastBtn.setText(organizationBean.fullname);
            lastBtn.setOnClickListener(this);
        }

    }

    /**
     * Stays empty unless onCreate sets it for a visible shortcut, and loginDefaultCompany is
     * reached only through that button.
     */
    private String organizationId = "";

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PelvaraAgent.trackEvent("M10008");
        if (!exchangeMode) {
            PelvaraAgent.uploadEvents(getApplicationContext(), true);
        }
        // The position maps directly onto companies because the adapter was built from that list.
        loginChoiceCompany(companies.get(position).id, ChoiceCompanyActivity.this);
    }

    /**
     * Empty event type, posted on the default EventBus in exchange mode before navigation.
     */
    public class FinishOAActivityEvent {
    }
}
