/*
 * Base type for handlers of named calls from page script. A subclass fixes its parameter type
 * through the generic argument, which the constructor reads by reflection so the bridge can parse
 * incoming JSON into that type. A handler that must wait for an activity or permission result
 * pushes its callback onto a per-handler stack and pops it when the result arrives. The bridge
 * forwards those results only while that stack is non-empty, and the empty lifecycle methods are
 * overridden where a handler needs them.
 */
package com.pelvara.app.oa.hybrid.bridge;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.design.app.BaseActivity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedList;

public abstract class BaseHandler<T> {
    protected final String TAG;
    protected int RC_CAMERA = 1;
    protected int RC_CHOOSE_FILE = 1001;
    protected int RC_AUDIO = 1002;
    protected int RC_GET_LOCATION = 1003;
    protected int RC_SCHEMA = 1006;
    protected int RC_CREATE_SCRIPT = 1010;
    protected int RC_CODE_SCAN = 1011;

    protected int RC_PERMISSION_CAMERA = 2000;
    protected int RC_PERMISSION_RECORD = 2001;
    protected int RC_PERMISSION_READ_STORAGE = 2002;
    protected int RC_PERMISSION_WRITE_STORAGE = 2003;
    protected int RC_PERMISSION_LOCATION = 2004;

    protected BaseActivity mActivity;
    protected BaseHybridFragment mFragment;
    protected Type dataType;
    private LinkedList<JSCallback> mUnhandledCallback;

    public BaseHandler(BaseHybridFragment fragment) {
        mFragment = fragment;
        // The fragment must already be attached: a null activity leaves mActivity null, and an
        // activity that is not a BaseActivity fails the cast.
        mActivity = (BaseActivity) fragment.getActivity();
        TAG = getClass().getSimpleName();
        // Only the direct superclass is inspected, so extending BaseHandler<JSONObject> yields
        // JSONObject. A raw subclass, or a subclass of a concrete handler, is not parameterized
        // here and throws.
        Type genericSuperclass = getClass().getGenericSuperclass();
        if (genericSuperclass instanceof ParameterizedType) {
            Type[] types = ((ParameterizedType) genericSuperclass).getActualTypeArguments();
            dataType = types[0];
        } else {
            throw new IllegalArgumentException("BaseHandler must have a GenericType!");
        }
    }

    /**
     * push adds at the head, so the tail holds the oldest callback; this removes that one, while
     * popCallback takes the newest.
     */
    public JSCallback getOldest() {
        if (mUnhandledCallback == null || mUnhandledCallback.isEmpty()) {
            return null;
        }
        return mUnhandledCallback.removeLast();
    }

    public boolean hasUnhandledCallback() {
        return mUnhandledCallback != null && !mUnhandledCallback.isEmpty();
    }

    public JSCallback popCallback() {
        if (mUnhandledCallback == null || mUnhandledCallback.isEmpty()) {
            return null;
        }
        return mUnhandledCallback.pop();
    }

    public void pushCallback(JSCallback callback) {
        if (mUnhandledCallback == null) {
            mUnhandledCallback = new LinkedList<>();
        }
        mUnhandledCallback.push(callback);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    protected abstract void handle(WBGWebView webView, T params, JSCallback callback, String tag);


    protected void onDestroy() {

    }

    protected void onPause() {
    }

    protected void onResume() {
    }

    public void onStart() {
    }

    protected void onStop() {
    }
}
