/*
 * Shows the companies the user can pick and, when one is tapped, sends a switch request for it.
 * The list is built from a JSON string in the launching intent: the "allProfiles" extra if
 * present, otherwise the company list of the serialized user. The source used sets loginOnExit,
 * which decides whether leaving this screen first opens the login screen (header back) or the
 * splash screen (back key). A tap sends a RunasApi request, and CompanySwitchCallback handles the
 * reply. logout() tears down session, cached account data, the MQTT service and the calendar
 * worker, but only when the screen was opened in exchange mode.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.work.activity.OASplashActivity;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.oa.adapter.CompanyItemAdapter;
import com.pelvara.oa.app.AppController;
import com.pelvara.oa.app.MQTTService;
import com.pelvara.oa.calendar.CalendarManager;
import com.pelvara.oa.model.CompanyModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.RunasApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.AccountCleaner;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;

public class ChoiceCompanyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    ListView listView;
    CompanyItemAdapter adapter;

    ArrayList<CompanyModel> companies = new ArrayList<CompanyModel>();
    /**
     * Read from the "_intent_exchange" extra; logout() does its clean-up only when this is true.
     */
    boolean exchangeMode = false; //是否要进行公司的切换


    private YXUser user = null;
    /**
     * Starts true, so it stays true when neither list source is given; it becomes false only when
     * "allProfiles" supplies the list.
     */
    private boolean loginOnExit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_company);

        if (getIntent().hasExtra("_intent_exchange")) {
            exchangeMode = getIntent().getBooleanExtra("_intent_exchange", false);
        }

        TextView rightView = findViewById(R.id.right_header_text);
        rightView.setVisibility(View.GONE);

        View backButton = findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.header_text)).setText(getResources().getText(R.string.select_company));

        listView = findViewById(R.id.list);

        // May be null when the launcher passes no "user_data" extra.
        user = (YXUser) getIntent().getSerializableExtra("user_data");
        String optionList = getIntent().getStringExtra("allProfiles");
        // "allProfiles" wins over user.companyList. With neither present, no adapter is set and
        // the list stays empty.
        if (!TextUtils.isEmpty(optionList)) {
            companies = CompanyModel.builderList(JsonUtils.toJsonArray(optionList));
            adapter = new CompanyItemAdapter(this, companies);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            // Profiles given directly, so leaving just finishes this screen without opening
            // another one.
            loginOnExit = false;
        } else if (user != null) {
            companies = CompanyModel.builderList(JsonUtils.toJsonArray(user.companyList));
            adapter = new CompanyItemAdapter(this, companies);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            loginOnExit = true;
        }


    }

    /**
     * company切换
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list that was given to the adapter, so rows and companies
        // line up.
        final String companyId = companies.get(position).id;

        showDefaultLoading();


        // The request targets the tapped company's id. That same id, with this activity as both
        // context and second argument, goes to CompanySwitchCallback through the response handler.
        final RunasApi api = new RunasApi(companyId);
        PelvaraHttpResponseHandler handler = new PelvaraHttpResponseHandler(this, api,
                new CompanySwitchCallback(this, companyId, this));

        PelvaraRestClient.execute(api);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public final void logout() {
        // Outside exchange mode this method does nothing. In it, stored login and company info,
        // in-memory caches, the MQTT service and the app controller are all cleared, and a logout
        // broadcast is sent.
        if (exchangeMode) { //公司切换时候，需要进行清除session信息
            AccountCleaner.clearSession();
            AppSettings.clearLoginInfo(this);

            AccountCleaner.clearUserData();
            AppSettings.clearCompanyInfo(this);

            //切换公司需要清空各种缓存
            PelvaraOAApplication.clearCaches();

            com.pelvara.oa.chat.CacheManager.clear();

            stopService(new Intent(this, MQTTService.class));
            AppController.getInstance().release();

            sendBroadcast(new Intent("com.pelvara.oaactivity.logout"));

            //stop calendar worker thread.
            CalendarManager.getInstance().stopWorker();
        }

    }

    @Override
    public void onClick(View view) {
        // Header back button opens the login screen only when the companies came from the user
        // object; it always finishes.
        if (loginOnExit) {
            startActivity(new Intent().setClass(this, OALoginActivity.class));
        }

        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same loginOnExit rule but opens the splash screen, and
        // returns true to consume the key. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loginOnExit) {
                startActivity(new Intent().setClass(this, OASplashActivity.class));
            }
            finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
