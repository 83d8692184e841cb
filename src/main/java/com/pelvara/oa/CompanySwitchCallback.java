package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;

import com.pelvara.app.oa.work.activity.OASplashActivity;
import com.pelvara.oa.net.RunasApi$GetSongInfoAPIResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of switching to another company (ChoiceCompanyActivity): the old company's session and
 * caches are dropped, the profile in the new one is kept, and the app starts again from the
 * splash screen.
 */
class CompanySwitchCallback implements BasicResponse.APIFinishCallback {
    private final ChoiceCompanyActivity activity;
    private final String companyId;
    private final Context context;

    CompanySwitchCallback(ChoiceCompanyActivity activity, String companyId, Context context) {
        this.activity = activity;
        this.companyId = companyId;
        this.context = context;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (!ApiResults.ok(response)) {
            ApiResults.toastFailure(context, response);
            return;
        }
        activity.logout();
        if (response instanceof RunasApi$GetSongInfoAPIResponse) {
            RunasApi$GetSongInfoAPIResponse profile = (RunasApi$GetSongInfoAPIResponse) response;
            if (profile.mUser != null) {
                profile.mUser.save(context);
            }
            if (profile.appSetting != null) {
                AppSettings.saveAppSetting(context, profile.appSetting);
            }
        }
        Intent intent = new Intent(context, OASplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        activity.finish();
    }
}
