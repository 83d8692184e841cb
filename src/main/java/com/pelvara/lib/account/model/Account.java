/*
 * Holds the signed-in user's profile and app settings in one lazily created process-wide instance.
 * Both are persisted as JSON in SecurePref, and the token, HR user id and cache key prefix are fed
 * to PelvaraRestClient. State comes in through update(...), updateAccessToken or setMqttUri, or is
 * read back from SecurePref by restore(), which isLogin() and reInit() trigger. Each change is
 * written back off the calling thread by saveInBackground(), which then posts EventUpdateProfile.
 * The getters fall back to "", "0", false, true or built-in host URLs when profile or settings are
 * missing, and login, logout and company switching are forwarded to a static LoginStatusListener
 * registered via init().
 */
package com.pelvara.lib.account.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import bolts.Task;

import com.pelvara.lib.account.activity.ChoiceCompanyActivity;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.evevtbus.EventUpdateProfile;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JSONUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {
    /**
     * Null until update(...) or restore() fills it, so every getter below checks it before reading
     * a field.
     */
    private Profile.ProfileBean profile;
    /**
     * Server-supplied settings. When null, the getters use their defaults; for example
     * mailEnabled() is then true and getMqttUri() is "".
     */
    private AppSetting appSetting;

    /**
     * volatile so the double-checked locking in getInstance() never hands out a partly built
     * instance. logout() resets it to null, so the next getInstance() call creates an empty one.
     */
    private static volatile Account sInstance;

    private Account() {
    }

    public static void reInit() {
        // restore() must run first so that getAccessToken() reads the persisted profile rather
        // than an empty one.
        getInstance().restore();
        PelvaraRestClient.setToken(getInstance().getAccessToken());
        PelvaraRestClient.setUserId(SecurePref.getInstance().getUid());
    }

    public static Account getInstance() {
        if (sInstance == null) {
            synchronized (Account.class) {
                if (sInstance == null) {
                    sInstance = new Account();
                }
            }
        }
        return sInstance;
    }

    public void login(Context context) {
        // Delegates to the registered listener; without one set through init(), only the HR id
        // below is written.
        onLogin(context);
        // onLogin clears the global prefs, among them the member's HR id that update(Profile) kept
        if (appSetting != null) {
            SecurePref.getInstance().setUid(TextUtils.isEmpty(appSetting.HZUID) ? "0" : appSetting.HZUID);
        }
    }

    /**
     * Rewrites the stored allProfiles entry as a real JSON array before parsing, e.g.
     * {"allProfiles":"[{...}]"} becomes {"allProfiles":[{...}]}, so that Convert can map it into
     * the list field. Text without that key, or text that fails to parse as JSON, is returned
     * unchanged.
     */
    private String checkFormat(String userInfo) {
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            String allProfilesString = jsonObject.optString("allProfiles");
            if (!TextUtils.isEmpty(allProfilesString)) {
                jsonObject.remove("allProfiles");
                jsonObject.put("allProfiles", JSONUtils.toJSONArray(allProfilesString));
                userInfo = jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Each of profile and settings is only replaced when its stored string is non-empty; otherwise
     * the field keeps its current value.
     */
    private void restore() {
        String userInfo = SecurePref.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(userInfo)) {
            profile = Convert.fromJson(checkFormat(userInfo), Profile.ProfileBean.class);
            // The cache key prefix is orgId_userId, e.g. organization "100" and user "7" give
            // "100_7"; with both ids missing it becomes "0_0".
            PelvaraRestClient.setKeyPrefix(getOrganizationId() + "_" + getUserId());
        }
        String appSettingInfo = SecurePref.getInstance().getProfileSettings();
        if (!TextUtils.isEmpty(appSettingInfo)) {
            appSetting = Convert.fromJson(appSettingInfo, AppSetting.class);
        }
        // Writes the values straight back and posts EventUpdateProfile, so every restore,
        // including the ones made from isLogin(), notifies subscribers.
        saveInBackground();
    }

    /**
     * Clears persisted state and drops the singleton. A caller still holding this object sees a
     * null profile but keeps its appSetting.
     */
    public void logout() {
        SecurePref.getInstance().clearGlobalPrefs();
        profile = null;
        sInstance = null;
    }

    /**
     * Replaces both profile and settings from a full login response and pushes the new token and
     * HR id to the REST client and prefs. A null response or a null inner profile is ignored, and
     * an empty HZUID is stored as "0".
     */
    public void update(Profile profile) {
        if (profile == null || profile.profile == null) {
            return;
        }
        this.profile = profile.profile;
        appSetting = profile.settings;
        PelvaraRestClient.setToken(this.profile.access_token);
        String hzUid = TextUtils.isEmpty(appSetting.HZUID) ? "0" : appSetting.HZUID;
        PelvaraRestClient.setUserId(hzUid);
        SecurePref.getInstance().setUid(hzUid);
        saveInBackground();
    }

    /**
     * Profile-only refresh: settings, the stored HR id and the client's user id stay as they were.
     */
    public void update(Profile.ProfileBean profile) {
        if (profile == null) {
            return;
        }
        this.profile = profile;
        PelvaraRestClient.setToken(this.profile.access_token);
        saveInBackground();
    }

    private void saveInBackground() {
        // The callable reads the fields when it runs, so it saves whatever they hold at that
        // moment, not at call time. A null field is stored as "", which restore() then skips.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                if (profile != null) {
                    SecurePref.getInstance().setUserInfo(Convert.toJson(profile));
                } else {
                    SecurePref.getInstance().setUserInfo("");
                }
                if (appSetting != null) {
                    SecurePref.getInstance().setProfileSettings(Convert.toJson(appSetting));
                } else {
                    SecurePref.getInstance().setProfileSettings("");
                }
                EventBus.getDefault().post(new EventUpdateProfile());
                return null;
            }
        });
    }

    public boolean isLogin() {
        // Lazily loads from SecurePref while no profile is held; while logged out, every call
        // re-reads prefs and schedules a save.
        if (profile == null) {
            restore();
        }
        return profile != null;
    }

    /* 当前用户的访问令牌 */
    public String getAccessToken() {
        if (profile != null && !TextUtils.isEmpty(profile.access_token)) {
            return profile.access_token;
        }
        return "";
    }

    //考勤令牌
    public String getKaoQinToken() {
        // The attendance token and company id fall back to "0", not "".
        if (profile != null && !TextUtils.isEmpty(profile.kaoqinToken)) {
            return profile.kaoqinToken;
        }
        return "0";
    }

    //考勤公司Id
    public String getKaoQinCompanyId() {
        if (profile != null && !TextUtils.isEmpty(profile.kaoqinCompanyId)) {
            return profile.kaoqinCompanyId;
        }
        return "0";
    }

    public String getKaoqinHost() {
        // Only null is replaced by the default host, so an empty string from the settings is
        // returned as is.
        if (appSetting != null && appSetting.kaoqinHost != null) {
            return appSetting.kaoqinHost;
        }
        return "https://kaoqin.workhub.example/";
    }


    public String getUserName() {
        if (profile != null && !TextUtils.isEmpty(profile.fullname)) {
            return profile.fullname;
        }
        return "佚名";
    }

    public String getUserId() {
        if (profile != null && !TextUtils.isEmpty(profile.id)) {
            return profile.id;
        }
        return "0";
    }

    //当前用户的身份图标
    public String getAvatar() {
        if (profile != null && !TextUtils.isEmpty(profile.avatar)) {
            return profile.avatar;
        }
        return "";
    }

    public boolean isCurrentUserId(String id) {
        // TextUtils.equals treats two nulls as equal, so a profile with no id matches a null
        // argument. isApprovalUserId applies the same test.
        return profile != null && TextUtils.equals(profile.id, id);
    }

    public boolean isApprovalUserId(String id) {
        return profile != null && TextUtils.equals(profile.id, id);
    }

    public boolean isCurrentUserId(List<String> ids) {
        // Linear scan that stops at the first match; a null list or a missing profile gives false.
        if (profile != null && ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                if (TextUtils.equals(profile.id, ids.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    //检查是否为行政管理员
    public boolean isAdmin() {
        // Role codes are compared as strings; a missing or empty role list means false.
        if (profile != null && profile.roles != null && !profile.roles.isEmpty()) {
            return profile.roles.contains("1");
        }
        return false;
    }
    public String getRolesFieldLocationAdimin() {
        return "5";
    }

    //外勤管理员
    public boolean isFieldLocationAdmin() {
        if (profile != null && profile.roles != null && !profile.roles.isEmpty()) {
            // Checks for the code returned by getRolesFieldLocationAdimin(), which is "5".
            return profile.roles.contains(getRolesFieldLocationAdimin());
        }
        return false;
    }

    public AppSetting getAppSetting() {
        return appSetting;
    }

    public String getLoginAccount() {
        return profile != null && !TextUtils.isEmpty(profile.loginAccount) ? profile.loginAccount : "";
    }

    public boolean isRoot() {
        return profile != null && profile.root;
    }

    public String getOrganizationName() {
        if (profile != null && profile.organization != null && !TextUtils.isEmpty(profile.organization.fullname)) {
            return profile.organization.fullname;
        }
        return "";
    }

    public String getOrganizationId() {
        if (profile != null && profile.organization != null && !TextUtils.isEmpty(profile.organization.id)) {
            return profile.organization.id;
        }
        return "0";
    }

    public boolean mailEnabled() {
        // Mail, agora and crm default to enabled when no settings are loaded. subAccess,
        // safeWaterMark and openemail default to off.
        return appSetting == null || appSetting.mailEnabled;
    }

    public String getDepartmentStr() {
        return profile == null ? "" : profile.directDepartmentStr;
    }

    public String getDocViewHost() {
        if (appSetting != null && !TextUtils.isEmpty(appSetting.docViewHost)) {
            return appSetting.docViewHost;
        }
        return "https://docview.workhub.example/view/url";
    }

    public String getTenantId() {
        return profile != null && !TextUtils.isEmpty(profile.tenantId) ? profile.tenantId : "0";
    }

    public String getFileUri() {

        // File and qiniu URIs fall back to NetConstants.staticFileUrl, and upMaster to
        // NetConstants.uploadUrl, when the setting is missing or empty.
        if (appSetting != null && !TextUtils.isEmpty(appSetting.fileUri)) {
            return appSetting.fileUri;
        }
        return NetConstants.staticFileUrl;
    }

    public String getPhone() {
        if (profile != null && !TextUtils.isEmpty(profile.phone)) {
            return profile.phone;
        }
        return "";
    }

    public String getMobile() {
        if (profile != null && !TextUtils.isEmpty(profile.mobile)) {
            return profile.mobile;
        }
        return "";
    }

    public String getUpMaster() {
        if (appSetting != null && !TextUtils.isEmpty(appSetting.upMaster)) {
            return appSetting.upMaster;
        }
        return NetConstants.uploadUrl;
    }


    public String getQiniuUri() {
        if (appSetting != null && !TextUtils.isEmpty(appSetting.qiniuUri)) {
            return appSetting.qiniuUri;
        }
        return NetConstants.staticFileUrl;
    }

    public void updateAccessToken(String accessToken) {
        // The REST client always receives the new token, even when it is empty or there is no
        // profile. It is only persisted when a profile exists and the token is non-empty.
        if (profile != null && !TextUtils.isEmpty(accessToken)) {
            profile.access_token = accessToken;
            saveInBackground();
        }
        PelvaraRestClient.setToken(accessToken);
    }

    public boolean agoraEnabled() {
        return appSetting == null || appSetting.agoraEnabled;
    }

    public boolean crmEnabled() {
        return appSetting == null || appSetting.crmEnabled;
    }

    public boolean isSubAccess() {
        return appSetting != null && appSetting.subAccess;
    }

    public String getDefaultSslHttpUri() {
        return NetConstants.getApiBaseUrl();
    }

    public String getSslHttpUrl() {
        // Falls back to the NetConstants API base when settings are absent or the value is empty.
        // The mobile, mail and hybrid SDK URLs below follow the same pattern, with the production
        // or test host picked by NetConstants.isProduction().
        String baseUri = appSetting != null ? appSetting.sslHttpApi : "";
        if (TextUtils.isEmpty(baseUri)) {
            baseUri = getDefaultSslHttpUri();
        }
        return baseUri;
    }

    public String getDefaultMobileUrl() {
        return NetConstants.isProduction() ? "https://mobile.workhub.example/" : "https://test01.mobile.workhub-test.example/";
    }

    public String getMobileUrl() {
        String baseUri = appSetting == null ? "" : appSetting.mobileUrl;
        if (TextUtils.isEmpty(baseUri)) {
            baseUri = getDefaultMobileUrl();
        }
        return baseUri;
    }

    public String getDefaultMailUrl() {
        return NetConstants.isProduction() ? "https://mail.workhub.example/" : "https://mail-test.workhub-test.example/";
    }

    public String getMailHost() {
        String baseUri = appSetting == null ? "" : appSetting.mailBaseUrl;
        if (TextUtils.isEmpty(baseUri)) {
            baseUri = getDefaultMailUrl();
        }
        return baseUri;
    }

    public String getHybridSdkUrl() {
        String baseUri = appSetting == null ? "" : appSetting.sdkUrl;
        if (TextUtils.isEmpty(baseUri)) {
            baseUri = NetConstants.isProduction() ? "https://qysdk.workhub.example/hybrid/"
                    : "https://qysdk.workhub-test.example/hybrid/";
        }
        return baseUri;
    }

    public String getMqttUri() {
        if (appSetting == null) {
            return "";
        }
        // API 16 (Jelly Bean) and later use the SSL URI, older devices the plain one. setMqttUri
        // writes to the field chosen by the same test.
        String uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? appSetting.sslMqttUri : appSetting.mqttUri;
        return !TextUtils.isEmpty(uri) ? uri : "";
    }

    public boolean isDefaultAvatar() {
        return profile != null && profile.defaultAvatar;
    }

    public boolean safeWaterMark() {
        return appSetting != null && appSetting.safeWaterMark;
    }

    /**
     * 当前企业是否属于指定的企业 ID 列表
     *
     * @return true 属于
     */
    public static boolean isBeiDaZongHeng() {
        // Compares the organization id with a fixed set of six ids. With no organization the id is
        // "0", so the result is false.
        String orgId = getInstance().getOrganizationId();
        return TextUtils.equals(orgId, "1845023") || TextUtils.equals(orgId, "401310") || TextUtils.equals(orgId, "884841")
                || TextUtils.equals(orgId, "884955") || TextUtils.equals(orgId, "885029") || TextUtils.equals(orgId, "885258");
    }

    public String getSn() {
        return profile != null && profile.sn != null ? profile.sn : "";
    }

    public boolean isOpenMail() {
        return appSetting != null && appSetting.openemail;
    }

    public String getEmail() {
        return profile != null && !TextUtils.isEmpty(profile.email) ? profile.email : "";
    }

    public boolean isReportAdmin() {
        if (profile != null && profile.featureRoles != null && !profile.featureRoles.isEmpty()) {
            // featureRoles is searched for the integer 1, unlike the string codes kept in roles.
            return profile.featureRoles.contains(1);
        }
        return false;
    }

    public boolean getEmployee() {
        // True when there is no profile, no role list, or exactly one role.
        return profile == null ||
                profile.roles == null || profile.roles.size() == 1;
    }

    public long getBirthday() {
        if (profile == null) {
            return 0;
        }
        return profile.birthday;
    }

    public String getAddress() {
        if (profile == null) {
            return "";
        }
        return profile.address;
    }

    /**
     * 是否启用短信验证码登录
     */
    public boolean isSmsVertifyOpen() {
        return SecurePref.getInstance().isSmsVerified();
    }

    public boolean isHrmAdmin() {
        if (profile != null && profile.roles != null && !profile.roles.isEmpty()) {
            return profile.roles.contains("12");
        }
        return false;
    }

    public boolean isAnnounceAdmin() {
        if (profile != null && profile.roles != null && !profile.roles.isEmpty()) {
            return profile.roles.contains("4");
        }
        return false;
    }

    /**
     * 获取当前用户所在部门的子部门,逗号隔开
     *
     * @return 部门字符串, 如: "部门1,部门2,部门3"
     */
    public String getDepartmentChild() {
        // Keeps the last "/" segment of each comma-separated path. For example,
        // "Sales/East,HR/Payroll/North" gives "East,North", and the trailing comma is removed
        // after the loop.
        StringBuilder sb = new StringBuilder();
        String str = getDepartmentStr();
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String[] arr = str.split(",");
        for (int i = 0; i < arr.length; i++) {
            String[] child = arr[i].split("/");
            sb.append(child[child.length - 1]);
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public void setMqttUri(String mqttUri) {
        // No-op without settings, since there is no object to hold the URI.
        if (appSetting == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            appSetting.sslMqttUri = mqttUri;
        } else {
            appSetting.mqttUri = mqttUri;
        }
        saveInBackground();
    }

    public int getMarriage() {
        return profile == null ? 0 : profile.marriage;
    }

    public String getMarriageDesc() {
        String desc = "";
        // Maps codes 1 to 4 to Chinese labels. Code 0 (no profile) or any other code gives "", and
        // getSexDesc and getIdTypeDesc follow the same rule.
        switch (getMarriage()) {
            case 1:
                desc = "未婚";
                break;
            case 2:
                desc = "已婚";
                break;
            case 3:
                desc = "离婚";
                break;
            case 4:
                desc = "丧偶";
                break;
        }
        return desc;
    }

    public int getSex() {
        return profile == null ? 0 : profile.sex;
    }

    public String getSexDesc() {
        String desc = "";
        switch (getSex()) {
            case 1:
                desc = "男";
                break;
            case 2:
                desc = "女";
                break;
        }
        return desc;
    }

    public String getIAHost() {
        return appSetting != null && !TextUtils.isEmpty(appSetting.siriHost) ? appSetting.siriHost : "";
    }

    public String getJoinAt() {
        return profile != null && !TextUtils.isEmpty(profile.joinedAt) ? profile.joinedAt : "";
    }

    public String getIndustry() {
        return profile != null && !TextUtils.isEmpty(profile.industry) ? profile.industry : "";
    }

    public String getJobTitle() {
        return profile != null && !TextUtils.isEmpty(profile.jobTitle) ? profile.jobTitle : "";
    }

    public int getCompanySize() {
        // Counts the entries in allProfiles. doExchangeCompany only opens the company chooser when
        // this count is above zero.
        if (profile != null && profile.allProfiles != null) {
            return profile.allProfiles.size();
        }
        return 0;
    }

    public String getPostiveAt() {
        return profile == null ? "" : profile.postiveAt;
    }

    public String getJobTime() {
        return profile == null ? "" : profile.jobTime;
    }

    public String getIdNum() {
        return profile == null ? "" : profile.idNum;
    }

    public int getIdType() {
        return profile == null ? 0 : profile.idType;
    }

    public String getIdTypeDesc() {
        String desc = "";
        switch (getIdType()) {
            case 1:
                desc = "身份证";
                break;
            case 2:
                desc = "护照";
                break;
            case 3:
                desc = "其他";
                break;
        }
        return desc;
    }

    public String getMarketingUrl() {
        String url = "";
        if (appSetting != null && !TextUtils.isEmpty(appSetting.marketingUrl)) {
            url = appSetting.marketingUrl;
        }
        return url;
    }

    public boolean getOpenHomeRevision() {
        return profile == null ? false : profile.openHomeRevision;
    }

    public Profile.ProfileBean getProfile() {
        return profile;
    }

    public String getIntroduction() {
        if (profile == null || profile.introduction == null) {
            return "";
        }
        return profile.introduction;
    }

    public String getQQ() {
        return profile != null && !TextUtils.isEmpty(profile.qq) ? profile.qq : "";
    }

    public static void init(LoginStatusListener listener) {
        // Must be set before the login, logout and exchange hooks can do anything; until then they
        // are silent no-ops.
        sStatusListener = listener;
    }

    private static LoginStatusListener sStatusListener;

    public interface LoginStatusListener {
        void onLogin(Context context);

        void onLogout(Activity context);

        void onExchangeCompany(Context context);

        void onExchangeCompanySuccesed(Context context);
    }

    public static void doLogout(final Activity context) {
        // A null context is ignored. On the login screen only its dialog is dismissed, with no
        // server call and no listener callback.
        if (context == null) {
            return;
        }
        if (context instanceof OALoginActivity) {
            ((OALoginActivity) context).dismissDialog();
        } else {
            boolean isProfile = SecurePref.getInstance().getUserStatus();
            // The logout endpoint is chosen by the stored user status flag. In onFinish the flag
            // is reset to true before the listener's onLogout runs.
            PelvaraRestClient.get(isProfile ? "profile/logout" : "profile/experience/logout")
                    .execute(new WbgResponseCallback<WbgResponse<Void>>() {
                        @Override
                        public void onFinish() {
                            SecurePref.getInstance().setUserStatus(true);
                            onLogout(context);
                        }
                    });
        }
    }

    public static void onLogout(final Activity context) {
        if (null != sStatusListener) {
            sStatusListener.onLogout(context);
        }
    }

    public static void onLogin(final Context context) {
        if (null != sStatusListener) {
            sStatusListener.onLogin(context);
        }
    }

    public static void doExchangeCompany(@NonNull Context context) {
        // Opens ChoiceCompanyActivity with the current profile under "user_data" and
        // "_intent_exchange" set to true, then notifies the listener. With no other profiles,
        // nothing happens.
        if (getInstance().getCompanySize() > 0) {
            Intent intent = new Intent(context, ChoiceCompanyActivity.class);
            intent.putExtra("user_data", getInstance().getProfile());
            intent.putExtra("_intent_exchange", true);
            context.startActivity(intent);
            onExchangeCompany(context);
        }
    }

    public static void onExchangeCompanySuccessed(Context context) {
        if (null != sStatusListener) {
            sStatusListener.onExchangeCompanySuccesed(context);
        }
    }

    public static void onExchangeCompany(Context context) {
        if (null != sStatusListener) {
            sStatusListener.onExchangeCompany(context);
        }
    }


    public boolean isCompanyGroup() {
        // Always returns false, whatever the profile or settings hold.
        return false;
    }

}
