/*
 * Resolves the launching activity's data URI against the loaders in the order given to the
 * constructor. It then builds the target intent with the merged parameters, starts it, and reports
 * the outcome both as a returned result and as a local broadcast. Every exit path, success or
 * failure, goes through createResultAndNotify, so listeners hear about each dispatch.
 */
package com.pelvara.app.oa.core.schema;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.DeepLinkHandler;
import com.airbnb.deeplinkdispatch.DeepLinkResult;
import com.airbnb.deeplinkdispatch.DeepLinkUri;
import com.airbnb.deeplinkdispatch.Parser;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Dispatches the deep link of an activity's intent to the first module loader whose table holds
 * it: a CLASS entry starts that activity, a METHOD entry starts the intent its static method
 * builds. Path and query parameters go into the extras as strings.
 */
public final class DeepLinkDelegate {
    private final List<? extends Parser> loaders;

    public DeepLinkDelegate(Parser... loaders) {
        this.loaders = Arrays.asList(loaders);
    }

    /**
     * The first loader with a matching entry wins and later loaders are not asked; null when none
     * matches.
     */
    private DeepLinkEntry findEntry(String uriString) {
        for (Parser loader : loaders) {
            DeepLinkEntry entry = loader.parseUri(uriString);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    public DeepLinkResult dispatchFrom(Activity activity) {
        Intent sourceIntent = activity.getIntent();
        Uri uri = sourceIntent.getData();
        if (uri == null) {
            return createResultAndNotify(activity, false, null, "No Uri in given activity's intent.");
        }
        String uriString = uri.toString();
        DeepLinkEntry entry = findEntry(uriString);
        if (entry == null) {
            return createResultAndNotify(activity, false, uri, "No registered entity to handle deep link: " + uriString);
        }
        DeepLinkUri deepLinkUri = DeepLinkUri.parse(uriString);
        Map<String, String> parameterMap = entry.getParameters(uriString);
        if (deepLinkUri != null) {
            // Query values are written after the path parameters, so a query parameter overrides a
            // path parameter of the same name. For a repeated query name the last value stays,
            // e.g. ?id=1&id=2 leaves id=2.
            for (String name : deepLinkUri.queryParameterNames()) {
                for (String value : deepLinkUri.queryParameterValues(name)) {
                    parameterMap.put(name, value);
                }
            }
        }
        // Written last, so the full link string always sits under DeepLink.URI, even if the link
        // carries a parameter with that name.
        parameterMap.put(DeepLink.URI, uriString);
        // Extras of the incoming intent are kept, but link parameters with the same key replace
        // them; every parameter is stored as a string.
        Bundle parameters = sourceIntent.getExtras() != null ? new Bundle(sourceIntent.getExtras()) : new Bundle();
        for (Map.Entry<String, String> parameter : parameterMap.entrySet()) {
            parameters.putString(parameter.getKey(), parameter.getValue());
        }
        try {
            Class<?> c = entry.getActivityClass();
            Intent newIntent;
            if (entry.getType() == DeepLinkEntry.Type.CLASS) {
                newIntent = new Intent(activity, c);
            } else {
                // A METHOD entry needs a public static method that takes one Context and returns
                // an Intent; the target passed to invoke is ignored for a static method.
                // Reflection or cast errors fall into the catch below.
                Method method = c.getMethod(entry.getMethod(), Context.class);
                newIntent = (Intent) method.invoke(c, activity);
            }
            // Action and data are copied from the incoming intent only where the built intent
            // leaves them unset.
            if (newIntent.getAction() == null) {
                newIntent.setAction(sourceIntent.getAction());
            }
            if (newIntent.getData() == null) {
                newIntent.setData(sourceIntent.getData());
            }
            newIntent.putExtras(parameters);
            newIntent.putExtra(DeepLink.IS_DEEP_LINK, true);
            newIntent.putExtra(DeepLink.REFERRER_URI, uri);
            // When the source activity was started for a result, this flag passes the result on to
            // the original caller.
            if (activity.getCallingActivity() != null) {
                newIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            }
            activity.startActivity(newIntent);
            return createResultAndNotify(activity, true, uri, null);
        } catch (Exception e) {
            PelvaraLog.logException(e);
            return createResultAndNotify(activity, false, uri, "Could not deep link to " + entry.getActivityClass().getName() + ": " + e);
        }
    }

    /**
     * Builds the result and sends the matching local broadcast. The error message is added only on
     * failure, and a missing URI is broadcast as "" but returned as null.
     */
    private static DeepLinkResult createResultAndNotify(Context context, boolean successful, Uri uri, String errorMessage) {
        Intent intent = new Intent(DeepLinkHandler.ACTION);
        intent.putExtra(DeepLinkHandler.EXTRA_URI, uri != null ? uri.toString() : "");
        intent.putExtra(DeepLinkHandler.EXTRA_SUCCESSFUL, successful);
        if (!successful) {
            intent.putExtra(DeepLinkHandler.EXTRA_ERROR_MESSAGE, errorMessage);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return new DeepLinkResult(successful, uri != null ? uri.toString() : null, errorMessage);
    }
}
