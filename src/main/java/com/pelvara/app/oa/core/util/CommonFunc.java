/*
 * Shared helpers that turn text into clickable links and route taps, handle app-scheme URLs passed
 * into the app, and sign a user in from a received token. createClickableLinks builds one Link
 * whose pattern matches app links, web addresses and phone numbers. linkify and linkifySpannable
 * attach that Link to a TextView, and a tap either dials the number or goes through openUrl.
 * handleAppScheme splits the URL into parameters; an enterapp authority stores the token and calls
 * fetchProfileAndEnter, which loads the profile, updates the account and starts OAActivity, while
 * the two share authorities send a web page to a session or a timeline.
 */
package com.pelvara.app.oa.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.app.oa.core.schema.RoutePath;
import com.pelvara.app.oa.hybrid.HybridUriDispatch;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.wxapi.WXUtil;
import com.pelvara.design.link.Link;
import com.pelvara.design.link.LinkBuilder;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.evevtbus.EventBusLoginSuccess;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用函数类
 */

public class CommonFunc {

    public static List<Link> createClickableLinks(final Context context) {
        List<Link> links = new ArrayList<>();

        Link urlLink = new Link(Pattern.compile("(wbg://[a-zA-Z0-9\\.\\-]+(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>,()]*)?)"
                + "|((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z0-9]+)(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>,()]*)?)"
                + "|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z0-9]+)(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>,()]*)?)"
                + "|((\\+?86[-| ]?)?1[0-9]{2}[-| ]?[0-9]{4}[-| ]?[0-9]{4}|(010|02\\d{1}|0[3-9]\\d{2})[-| ]?\\d{7,10}(-\\d+)?|^(\\d{3}-\\d{3}-\\d{4}$)|(\\d{3} \\d{3} \\d{4}))"));
        urlLink.setColor(context.getResources().getColor(R.color.color_289BF0));
        urlLink.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onLinkClick(String clickedText) {
                final Pattern phonePattern = Pattern.compile("(\\+?86[-| ]?)?1[0-9]{2}[-| ]?[0-9]{4}[-| ]?[0-9]{4}|(010|02\\d{1}|0[3-9]\\d{2})[-| ]?\\d{7,10}(-\\d+)?|^(\\d{3}-\\d{3}-\\d{4}$)|(\\d{3} \\d{3} \\d{4})");
                Matcher matcher = phonePattern.matcher(clickedText);
                if (matcher.matches()) {
                    // 电话
                    Utils.callPhone(context, clickedText);
                } else {
                    // url
                    openUrl(clickedText, context);
                }
            }
        });
        links.add(urlLink);
        return links;
    }

    /**
     * Requests auth/profile using whatever token the REST client already holds, so callers such as
     * handleAppScheme must set the token first.
     */
    public static void fetchProfileAndEnter(final Context context) {
        PelvaraRestClient.get(context, "auth/profile", null, new WbgResponseCallback<WbgResponse<Profile>>() {

            @Override
            public void onError(String errCode, String errMessage) {
                // Only error code 10000 shows the message and logs out; any other error is ignored
                // and the user stays where they are. Logout takes an Activity, so a non-Activity
                // context falls back to the current Activity from App.
                if (TextUtils.equals("10000", errCode)) {
                    Toast.makeText(context, errMessage, Toast.LENGTH_SHORT).show();
                    Account.doLogout(context instanceof Activity ? (Activity) context : App.getCurrentActivity());
                }
            }

            @Override
            public void onSuccess(WbgResponse<Profile> response) {
                // An empty body ends the flow with no navigation.
                if (response.data == null) {
                    return;
                }
                // The logout action is broadcast first; then the account, product settings and
                // user status are replaced from this profile and the login-success event is posted
                // before OAActivity starts.
                context.sendBroadcast(new Intent(AppConstants.getLogoutAction()));
                final Profile profile = response.data;
                Account.getInstance().update(profile);
                ProductVersionConfig.init(profile.settings);
                SecurePref.getInstance().setUserStatus(false);
                EventBus.getDefault().post(new EventBusLoginSuccess());
                final Intent intent = new Intent(context, OAActivity.class);
                // Marks the launch with the OtherProcess extra before starting OAActivity.
                intent.putExtra("OtherProcess", true);
                context.startActivity(intent);
            }
        });
    }

    public static void openUrl(String url, Context context) {
        // Voting pages are detected by path. PC vote and result pages are rewritten to their
        // mobile names, and the votingId query parameter goes to the vote-detail screen; for
        // example, .../web-static/voting/pc/vote.html?votingId=7 opens detail 7.
        if (url.contains("/web-static/voting/mobile/votingDetail.html") || url.contains("/web-static/voting/pc/")) {
            url = url.replace("/pc/vote.html", "/mobile/votingDetail.html").replace("/pc/result.html", "/mobile/votingResult.html");
            final Uri uri = Uri.parse(url);
            HybridUriDispatch.openVoteDetail(context, uri.getQueryParameter("votingId"));
        } else {
            // Every other URL goes through the route table.
            RoutePath.open(url);
        }
    }

    /**
     * Handles only URLs that start with "app" in any case and contain ://. Anything else, and any
     * exception thrown while parsing or dispatching, is silently ignored.
     */
    public static void handleAppScheme(String url, final Context context) {
        try {
            if (url != null
                    && url.toLowerCase().startsWith("app")
                    && url.contains("://")) {
                URI uri = new URI(url);
                String authority = uri.getAuthority();
                // type is the full authority, compared below against enterapp, WXSceneSession and
                // WXSceneTimeline.
                String type = authority.substring(0, authority.length());

                // Parameters use && between pairs and == between key and value, not the usual &
                // and =. With no '?', indexOf gives -1, so the whole URL is parsed as parameters.
                // A pair that does not split into exactly two parts is dropped, and values are
                // URL-decoded as UTF-8.
                final String paramStr = url.substring(url.indexOf('?') + 1);
                final String[] params = paramStr.split("&&");
                final Map<String, String> paramMap = new HashMap<>();
                for (String param : params) {
                    final String[] kv = param.split("==");
                    if (kv.length == 2) {
                        paramMap.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
                    }
                }

                if ("enterapp".equals(type)) {
                    // The token is cut by fixed positions, from index 15 up to two characters
                    // before the end, and is not read from paramMap. A URL of 17 characters gives
                    // an empty token; a shorter one throws, and the catch below swallows the
                    // exception.
                    final String token = url.substring(15, url.length() - 2);
                    // An empty token sends the user to the login screen and finishes the calling
                    // Activity, if the context is one.
                    if (TextUtils.isEmpty(token)) {
                        final Intent loginIntent = OALoginActivity.getIntent(context);
                        context.startActivity(loginIntent);
                        if (context instanceof Activity) {
                            final Activity activity = (Activity) context;
                            activity.finish();
                        }
                        return;
                    }
                    PelvaraLog.debug("gzb", "token received");
                    // The token must be stored before fetchProfileAndEnter runs, because its
                    // profile request depends on it.
                    PelvaraRestClient.setToken(token);
                    fetchProfileAndEnter(context);
                } else if ("WXSceneSession".equals(type)) {
                    final String title = paramMap.get("title");
                    final String desc = paramMap.get("summary");
                    final String shareUrl = paramMap.get("url");
                    // Missing title, summary or url parameters are passed as null; the session and
                    // timeline branches differ only in the scene.
                    WXUtil.getInstance().shareWebpage(shareUrl, title, desc, null, WXUtil.SCENE.SESSION);
                } else if ("WXSceneTimeline".equals(type)) {
                    final String title = paramMap.get("title");
                    final String desc = paramMap.get("summary");
                    final String shareUrl = paramMap.get("url");
                    WXUtil.getInstance().shareWebpage(shareUrl, title, desc, null, WXUtil.SCENE.TIMELINE);
                }
            }
        } catch (Exception ignore) {
        }
    }

    public static String extractUrl(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Pattern pattern = Pattern.compile("((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z0-9]+)(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>,()]*)?)"
                + "|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z0-9]+)(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>,()]*)?)");

        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    /**
     * 给文字添加指定的链接
     */
    public static void linkify(TextView textView, Context context) {
        // Links are applied to the TextView's own current text.
        LinkBuilder linkBuilder = LinkBuilder.forTextView(textView);
        linkBuilder.addLinks(createClickableLinks(context));
        linkBuilder.build();
    }

    /**
     * 给SSB添加指定的链接
     */
    public static void linkifySpannable(TextView textView, Context context, SpannableStringBuilder spannableString) {
        // Each call creates fresh Link objects through createClickableLinks, so taps dial or open
        // URLs with the context given here.
        final LinkBuilder linkBuilder = LinkBuilder.forSpannable(textView, spannableString);
        linkBuilder.addLinks(createClickableLinks(context));
        // 没有生成链接时直接显示原文本
        if (linkBuilder.build() == null) {
            textView.setText(spannableString);
        }
    }
}
