/*
 * Holds CRM actions shared by several screens, bound to the activity that made the controller.
 * showStatistics reads the year and contacts last saved for the current user, requests the monthly
 * statistics and opens CCStatisticsActivity with both curves. When the activity is a RootActivity,
 * a loading indicator is shown for the duration of the request. handleActivityResult lets a screen
 * pass its results through, but it claims none of them.
 */
package com.pelvara.oa.crm.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.oa.CCStatisticsActivity;
import com.pelvara.oa.RootActivity;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.CrmModel.StatisticsItem;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CrmNet.CrmMonthStatisticApi;
import com.pelvara.oa.net.CrmNet.CrmMonthStatisticApi$CrmStatisticResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Actions of the CRM screens that more than one of them offers.
 */
public class CrmController {
    private final Activity activity;

    public CrmController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Loads the customer and contact curves of the year and people last chosen in
     * CCStatisticsActivity (prefs "crm_statistic_<user id>") and opens that screen with them.
     */
    public void showStatistics() {
        YXUser user = YXUser.currentUser(activity);
        // With no current user, the preferences name is just "crm_statistic_".
        String userId = user != null ? user.getId() : "";
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("crm_statistic_" + userId, 0);
        // Without a saved year, the current calendar year is used.
        int year = prefs.getInt("cc_year", Calendar.getInstance().get(Calendar.YEAR));
        ArrayList<ContactsModel> contacts = new ArrayList<ContactsModel>();
        String json = prefs.getString("ccDepContacts", "");
        if (!TextUtils.isEmpty(json)) {
            // Gson can return null, for example for the text "null". In that case the contacts
            // stay empty.
            ArrayList<ContactsModel> saved = new Gson().fromJson(json, new TypeToken<ArrayList<ContactsModel>>() {
            }.getType());
            if (saved != null) {
                contacts.addAll(saved);
            }
        }
        if (activity instanceof RootActivity) {
            ((RootActivity) activity).showLoading();
        }
        CrmMonthStatisticApi api = new CrmMonthStatisticApi(contacts, DateUtil.fromYear(year));
        new PelvaraHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                // The loading indicator is dismissed before the finishing check, so it also closes
                // when the screen is leaving.
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).dismissLoading();
                }
                // A screen that is finishing starts nothing and shows no toast.
                if (activity.isFinishing()) {
                    return;
                }
                if (response instanceof CrmMonthStatisticApi$CrmStatisticResponse && response.status == 0) {
                    CrmMonthStatisticApi$CrmStatisticResponse resp = (CrmMonthStatisticApi$CrmStatisticResponse) response;
                    // Both lists are copied into ArrayLists for the intent.
                    activity.startActivity(CCStatisticsActivity.createIntent(activity,
                            new ArrayList<StatisticsItem>(resp.customerStatistics),
                            new ArrayList<StatisticsItem>(resp.contactStatistics)));
                } else if (response != null) {
                    // A failed or foreign answer shows its message. A null response shows nothing.
                    Toast.makeText(activity, response.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        PelvaraRestClient.execute(api);
    }

    /**
     * Results of screens this controller starts for a result. It starts none, so every result is
     * left to the activity (false).
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
