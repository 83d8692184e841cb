package com.pelvara.app.oa.core.schema;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.AppDeepLinkModuleLoader;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.app.oa.core.util.ReflectUtil;
import com.pelvara.app.oa.crm.activity.CRMActivity;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.outdoor.ODModuleActivity;
import com.pelvara.app.oa.outdoor.util.BaiDuLocationUtils;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.webactivity.AttendanceWebActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.lib.account.AccountDeepLinkModuleLoader;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDeepLinkModuleLoader;
import com.lanritor.libzxing.ZXingDeepLinkModuleLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DeepLinkActivity extends Activity {

    /**
     * Set only by the chat forward branch. onCreate checks it to decide whether to finish at once.
     */
    private MaterialDialog forwardConfirm;

    /**
     * Returns true when a branch here handled the link, and false to let the delegate try it. The
     * first two branches match by prefix; the others match the exact trimmed string.
     */
    protected boolean handleDeepLink(String deepLink) {

        if (deepLink.startsWith("wbg://schemaURL")) {
            HashMap<String, String> extra = new HashMap<>();
            String schemaUrl = SchemaUtil.handleSchemaUrl(this,
                    deepLink, extra);
            if (deepLink.contains(AttendanceNetUtils.getKaoqinH5Host())) {
                AttendanceWebActivity.loadUrl(this, "https://" + schemaUrl);
            } else {
                HybridActivity.runActivity(this, "", schemaUrl, extra);
            }
            return true;
        } else if (deepLink.startsWith("wbg://chat/forward")) {
            Uri deeplinkUri = Uri.parse(deepLink);
            String contentType = deeplinkUri.getQueryParameter("contentType");
            String content = deeplinkUri.getQueryParameter("content");
            String userIds = deeplinkUri.getQueryParameter("userList");
            String groupIds = deeplinkUri.getQueryParameter("groupList");
            // User ids come first, then group ids. For example, userList=a,b and groupList=g1 give
            // [a, b, g1]. An absent or empty parameter adds nothing.
            final ArrayList<String> destIds = new ArrayList<>();
            if (!TextUtils.isEmpty(userIds)) {
                Collections.addAll(destIds, userIds.split(","));
            }
            if (!TextUtils.isEmpty(groupIds)) {
                Collections.addAll(destIds, groupIds.split(","));
            }

            final ChatMessage forwardMessage = MessageAction.getInstance()
                    .buildDeepLinkForwardMessage(contentType, content);

            // Any app or page can open this link, so nothing goes out in the user's name until the
            // user confirms the recipients; the screen closes with the dialog.
            StringBuilder names = new StringBuilder();
            // Builds the recipient names shown in the prompt, joined with 、. For example, two ids
            // whose names are A and B give "A、B".
            for (String destId : destIds) {
                names.append(names.length() > 0 ? "、" : "").append(Contact.getUserNameById(destId));
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(String.format(getString(R.string.forward_confirm_tip), names));
            builder.positiveText(getString(R.string.confirm));
            builder.negativeText(getString(R.string.cancel));
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // Forwards once per destination, in list order. The success toast is shown
                    // after all the calls return.
                    for (String destId : destIds) {
                        MessageAction.sendMsgForwardTo(DeepLinkActivity.this, destId, forwardMessage);
                    }

                    Toast.makeText(DeepLinkActivity.this, R.string.errcode_success, Toast.LENGTH_SHORT).show();
                }
            });
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            forwardConfirm = builder.build();
            forwardConfirm.show();
            return true;
        } else {

            // 报销类审批详情转到报销详情
            if (deepLink.startsWith("wbg://approve/detail")) {
                if (deepLink.contains("type=reimburse")) {
                    deepLink = deepLink.replace("wbg://approve/detail", "wbg://reimburse/detail");
                }
            }

            deepLink = deepLink.trim();
            // After trimming, a blank link is declined and left to the delegate.
            if (TextUtils.isEmpty(deepLink)) {
                return false;
            }

            if (deepLink.equals("wbg://didi")) {
                App.showToast("定位中，请稍候...");
                final BaiDuLocationUtils locator = new BaiDuLocationUtils();
                locator.setContinuous(true);
                locator.setCallBack(new BaiDuLocationUtils.OnBaiDuMapLocationInfoCallBack() {
                    @Override
                    public void onLocationReceived(BDLocation location) {
                        // The first fix stops the locator before the taxi app is opened, so the
                        // continuous locator acts on one location.
                        locator.stop();
                        try {
                            HashMap<String, String> paramsDidi = new HashMap<>();
                            // The Baidu fix is converted from BD-09 to WGS-84, which is why
                            // maptype is sent as wgs84 along with the account's mobile number.
                            LatLng wgsLatLng = MapUtils.bd09ToWgs84(location.getLatitude(), location.getLongitude());
                            paramsDidi.put("phone", Account.getInstance().getMobile());
                            paramsDidi.put("fromlat", String.valueOf(wgsLatLng.latitude));
                            paramsDidi.put("fromlng", String.valueOf(wgsLatLng.longitude));
                            paramsDidi.put("maptype", "wgs84");
                            ReflectUtil.openDidi(DeepLinkActivity.this, paramsDidi);
                        } catch (Throwable e) {
                            App.showToast("很抱歉,滴滴打车出了点问题,暂时不能使用");
                            e.printStackTrace();
                        }
                    }
                });
                locator.start();
                return true;
            } else if (deepLink.equals("wbg://chat/list")) {
                // These three links bring the main OA screen forward and post the link itself as
                // an event.
                openOaWithEvent(deepLink);
                return true;
            } else if (deepLink.equals("wbg://contact")) {
                openOaWithEvent(deepLink);
                return true;
            } else if (deepLink.equals("wbg://share/list")) {
                openOaWithEvent(deepLink);
                return true;
            } else if (TextUtils.equals(deepLink, "wbg://setting/intelligent")) {
                PelvaraAgent.trackEvent("M10552");
                WebActivity.navWebActivity(this, Account.getInstance().getDefaultSslHttpUri() + "h5/intelligentReport/tip.html", "");
                return true;
            } else if (TextUtils.equals(deepLink, "wbg://crm")) {
                // When CRM is enabled for the account, the native CRM screen opens. Otherwise a
                // web page opens, titled with the customer manager string.
                if (Account.getInstance().crmEnabled()) {
                    startActivity(new Intent(this, CRMActivity.class));
                } else {
                    WebActivity.navWebActivity(this, AppConstants.getCrmUrl(), getString(R.string.customer_manager));
                }
                return true;
            } else if (TextUtils.equals(deepLink, "wbg://netdisk")) {
                NetDiskModule.getInstance().openNetDisk(this);
                return true;
            } else if (TextUtils.equals(deepLink, "wbg://vchat/home")) {
                // Only the disabled case is handled here, by opening the trial page with the
                // access token as a query parameter. When conferencing is enabled this branch does
                // not return, so control reaches return false and the delegate handles the link.
                if (!Account.getInstance().agoraEnabled()) {
                    WebActivity.navWebActivity(this, Account.getInstance().getSslHttpUrl() + "web-static/module/vchatTrial.html?at=" + Account.getInstance().getAccessToken(), "电话会议");
                    return true;
                }
            } else if (TextUtils.equals(deepLink, "wbg://vchat/audio/new")) {
                if (!Account.getInstance().agoraEnabled()) {
                    WebActivity.navWebActivity(this, Account.getInstance().getSslHttpUrl() + "web-static/module/vchatTrial.html?at=" + Account.getInstance().getAccessToken(), "电话会议");
                } else {
                    // The audio link passes type 0 and the video link below passes type 2. When
                    // conferencing is disabled, both open the same trial page, titled differently.
                    ChannelManager.getInstance().startCallWithType(this, 0);
                }


                return true;
            } else if (TextUtils.equals(deepLink, "wbg://vchat/video/new")) {
                if (!Account.getInstance().agoraEnabled()) {
                    WebActivity.navWebActivity(this, Account.getInstance().getSslHttpUrl() + "web-static/module/vchatTrial.html?at=" + Account.getInstance().getAccessToken(), "视频会议");
                } else {
                    ChannelManager.getInstance().startCallWithType(this, 2);
                }
                return true;
            } else if (TextUtils.equals(deepLink, "wbg://outdoor/list")) {
                startActivity(new Intent(this, ODModuleActivity.class));
                return true;
            }
        }
        return false;
    }

    protected void openOaWithEvent(String event) {
        // The link string itself is the event object, and it is posted before OAActivity is
        // started.
        EventBus.getDefault().post(event);

        Intent intent = new Intent(this, OAActivity.class);
        // If an OAActivity is already in the task, CLEAR_TOP removes the activities above it, so
        // it ends up on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String data = intent.getDataString();

        // A link declined by handleDeepLink is dispatched from this activity by a delegate
        // combining the app, account, contact and ZXing module loaders.
        if (!handleDeepLink(data)) {
            new DeepLinkDelegate(new AppDeepLinkModuleLoader(), new AccountDeepLinkModuleLoader(),
                    new ContactDeepLinkModuleLoader(), new ZXingDeepLinkModuleLoader())
                    .dispatchFrom(this);
        }

        // Only the forward branch leaves forwardConfirm set, so every other path finishes here
        // right after dispatch.
        if (forwardConfirm == null) {
            finish();
        }
    }

}
