/*
 * Wraps reflection so that lookups and calls return null or do nothing instead of throwing,
 * logging failures through PelvaraLog.logException. initDidi and openDidi build on these helpers.
 * Each resolves a class by name, looks up a static method once, caches the Method in a static
 * field and invokes it with a null instance. Both do nothing when that class cannot be loaded.
 */
package com.pelvara.app.oa.core.util;

import android.content.Context;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * @desc 反射封装类
 */
public class ReflectUtil {

    /**
     * 封装反射简单的异常处理
     */
    public static Class<?> findClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            PelvaraLog.logException(e);
        }
        // Only ClassNotFoundException is caught, so other class-loading errors still propagate.
        return null;
    }

    /**
     * 封装反射简单的异常处理
     */
    public static Field findDeclaredField(Class clazz, String field) {
        if (clazz == null) return null;

        try {
            // getDeclaredField sees only fields declared on clazz itself, not inherited ones.
            return clazz.getDeclaredField(field);
        } catch (NoSuchFieldException e) {
            PelvaraLog.logException(e);
        }
        return null;
    }

    /**
     * 封装反射简单的异常处理
     */
    public static Method getMethod(Class clazz, String methodName, Class[] parms) {
        try {
            // getMethod finds only public methods, inherited ones included. clazz must be non-null
            // here, unlike in findDeclaredField.
            Method method = clazz.getMethod(methodName, parms);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            PelvaraLog.logException(e);
        }
        return null;
    }

    /**
     * 封装反射简单的异常处理
     */
    public static void setFiled(Field field, Object object, Object value) {
        if (field == null) {
            return;
        }

        try {
            // Only IllegalAccessException is absorbed. A value of the wrong type still throws
            // IllegalArgumentException.
            field.set(object, value);
        } catch (IllegalAccessException e) {
            PelvaraLog.logException(e);
        }
    }

    /**
     * 封装反射简单的异常处理
     */
    public static <T> T invoke(Method method, Object instance, Object... arg) {
        T result = null;
        try {
            // Any failure, including one thrown inside the target method, yields null. Because the
            // cast is unchecked, a wrong T surfaces as ClassCastException at the caller's
            // assignment.
            result = (T) method.invoke(instance, arg);
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
        return result;
    }

    private static Method sDIOpenSDK_Method_registerApp;

    /**
     * 初始化滴滴app_id和secrete
     * @param context
     * @param appId
     * @param secret
     */
    public static void initDidi(Context context, String appId, String secret) {
        Class<?> select = ReflectUtil.findClass("com.sdu.didi.openapi.DIOpenSDK");
        if (select != null) {

            // A failed lookup leaves the field null, so the next call retries it. The class itself
            // is resolved on every call.
            if (sDIOpenSDK_Method_registerApp == null) {
                sDIOpenSDK_Method_registerApp = ReflectUtil.getMethod(select, "registerApp", new Class[]{Context.class, String.class, String.class});
            }
            if (sDIOpenSDK_Method_registerApp != null) {
                ReflectUtil.invoke(sDIOpenSDK_Method_registerApp, null, context, appId, secret);
            }
        }
    }

    private static Method sDIOpenSDK_Method_showDDPage;

    /**
     * @param context
     * @param params：页面跳转所需要的参数
     */
    public static void openDidi(Context context, HashMap<String, String> params) {
        Class<?> select = ReflectUtil.findClass("com.sdu.didi.openapi.DIOpenSDK");
        if (select != null) {
            if (sDIOpenSDK_Method_showDDPage == null) {
                sDIOpenSDK_Method_showDDPage = ReflectUtil.getMethod(select, "showDDPage", new Class[]{Context.class, HashMap.class});
            }
            if (sDIOpenSDK_Method_showDDPage != null) {
                ReflectUtil.invoke(sDIOpenSDK_Method_showDDPage, null, context, params);
            }
        }
    }
}
