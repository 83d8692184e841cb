package com.pelvara.app.oa.core.schema;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * 解析特色schemaUrl
 */
public class SchemaUtil {


    /**
     *
     * 构建schemaUrl
     */
    public static String buildSchemaUrl(String pathName , JSONObject jsonObject){

        // Each JSON value is read as a string through JsonHelp, so the map holds one entry per
        // top-level key. Because it is a HashMap, the query order later follows hash order, not
        // JSON order.
        Map<String, String> params = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = JsonHelp.getString(jsonObject, key);
                params.put(key, value);
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("wbg://").append(pathName);
        if (params.isEmpty()) {
            return sb.toString();
        }
        int index = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (index == 0) {
                sb.append("?");
            } else {
                sb.append("&");
            }
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(Uri.encode(entry.getValue()));
            index++;
        }
        return sb.toString();
    }

    /**
     * 把origin的schemaUrl拆解
     */
    public static String handleSchemaUrl(Context context, String schemaUrl, Map<String,String> mHeadParams) {
        if (!schemaUrl.startsWith("wbg://schemaURL"))
            return schemaUrl;
        int question;
        question = schemaUrl.indexOf("?");
        // A missing ? or one at the very end leaves no query to read. In that case the user sees a
        // toast and the input comes back unchanged.
        if (question == -1 || question == schemaUrl.length() - 1) {
            Toast.makeText(context, "链接解析出错~", Toast.LENGTH_SHORT).show();
            return schemaUrl;
        }
        String queryValue = schemaUrl.substring(question + 1);
        String[] pairs = queryValue.split("&");
        Map<String,String> param = new HashMap<>(16);
        for (String pair: pairs) {
            // Pairs are split on every =, so a value that itself contains = gives more than two
            // parts and the pair is dropped. Values are trimmed but not percent-decoded.
            String[] kVArr = pair.split("=");
            if (kVArr.length == 2) {
                param.put(kVArr[0].trim(),kVArr[1].trim());
            }
        }

        Map<String,String> hash = new HashMap<>(16);
        if (param.containsKey("hash")) {
            String hashUrl = param.get("hash");
            // The hash value is a |-separated list of key:value items; for example, hash=x:1|y:2
            // gives x->1 and y->2. Items without exactly one colon are skipped.
            String[] hashPairs = hashUrl.split("\\|");
            for (String pair: hashPairs) {
                String[] kVArr = pair.split(":");
                if (kVArr.length == 2) {
                    hash.put(kVArr[0].trim(),kVArr[1].trim());
                }
            }
        }

        if (param.containsKey("cookie")) {
            String cookie = param.get("cookie");
            String[] cookieKeys = cookie.split("\\|");
            // Cookie keys fill the header map only when one is given, and they never change the
            // returned URL. The access_token key is accepted but adds nothing, and unknown keys
            // are only logged.
            if (mHeadParams != null) {
                Account account = Account.getInstance();
                for (String key : cookieKeys) {
                    switch (key) {
                        case "userId":
                            mHeadParams.put("userId", account.getUserId());
                            break;
                        case "accessToken":
                            mHeadParams.put("access_token", account.getAccessToken());
                            break;
                        case "orginId":
                            mHeadParams.put("orginId", account.getOrganizationId());
                            break;
                        case "userName":
                            try {
                                // The user name is URL-encoded as UTF-8. If that encoding is
                                // unavailable, the entry is left out and a warning is logged.
                                mHeadParams.put("userName", URLEncoder.encode(account.getUserName(), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                PelvaraLog.warn(SchemaUtil.class.getSimpleName(), e.toString());
                            }
                            break;
                        case "userAvatar":
                            mHeadParams.put("userAvatar", account.getAvatar());
                            break;
                        case "access_token":
                            break;
                        case "company_id":
                            mHeadParams.put("company_id", account.getOrganizationId());
                            break;
                        case "HZUID":
                            mHeadParams.put("HZUID", SecurePref.getInstance().getUid());
                            break;
                        default:
                            PelvaraLog.warn(WebActivity.class.getSimpleName(), "解析有点问题的说");
                            break;
                    }
                }
            }
        }
        StringBuilder hashStr = new StringBuilder();
        hashStr.append("?");
        boolean firstParam = true;
        // Hash items become the query of the result in HashMap order, joined with &. Their values
        // are not encoded, and with an empty hash the string is just ?.
        for(Map.Entry<String, String> entry : hash.entrySet()) {
            if(firstParam){
                hashStr.append(entry.getKey());
                hashStr.append("=");
                hashStr.append(entry.getValue());
                firstParam = false;
            }else{
                hashStr.append("&");
                hashStr.append(entry.getKey());
                hashStr.append("=");
                hashStr.append(entry.getValue());
            }
        }
        // For example, origin=O&pathname=P&hash=x:1 yields OP?x=1. If origin or pathname is
        // absent, string concatenation puts the text null in its place.
        return param.get("origin") + param.get("pathname") + hashStr.toString();
    }
}
