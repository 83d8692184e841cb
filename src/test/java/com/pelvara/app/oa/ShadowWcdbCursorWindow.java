package com.pelvara.app.oa;

import android.database.CharArrayBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * WCDB's cursor window natives as the framework's CursorWindow natives that Robolectric provides
 * (see ShadowWcdbConnection).
 */
@Implements(className = "com.tencent.wcdb.CursorWindow", isInAndroidSdk = false)
public class ShadowWcdbCursorWindow {

    @Implementation
    protected static long nativeCreate(String name, int size) {
        return (Long) window("nativeCreate", name, size);
    }

    @Implementation
    protected static void nativeDispose(long window) {
        window("nativeDispose", window);
    }

    @Implementation
    protected static void nativeClear(long window) {
        window("nativeClear", window);
    }

    @Implementation
    protected static int nativeGetNumRows(long window) {
        return (Integer) window("nativeGetNumRows", window);
    }

    @Implementation
    protected static boolean nativeSetNumColumns(long window, int columns) {
        return (Boolean) window("nativeSetNumColumns", window, columns);
    }

    @Implementation
    protected static boolean nativeAllocRow(long window) {
        return (Boolean) window("nativeAllocRow", window);
    }

    @Implementation
    protected static void nativeFreeLastRow(long window) {
        window("nativeFreeLastRow", window);
    }

    @Implementation
    protected static int nativeGetType(long window, int row, int column) {
        return (Integer) window("nativeGetType", window, row, column);
    }

    @Implementation
    protected static byte[] nativeGetBlob(long window, int row, int column) {
        return (byte[]) window("nativeGetBlob", window, row, column);
    }

    @Implementation
    protected static String nativeGetString(long window, int row, int column) {
        return (String) window("nativeGetString", window, row, column);
    }

    @Implementation
    protected static long nativeGetLong(long window, int row, int column) {
        return (Long) window("nativeGetLong", window, row, column);
    }

    @Implementation
    protected static double nativeGetDouble(long window, int row, int column) {
        return (Double) window("nativeGetDouble", window, row, column);
    }

    @Implementation
    protected static void nativeCopyStringToBuffer(long window, int row, int column, CharArrayBuffer buffer) {
        window("nativeCopyStringToBuffer", window, row, column, buffer);
    }

    @Implementation
    protected static boolean nativePutBlob(long window, byte[] value, int row, int column) {
        return (Boolean) window("nativePutBlob", window, value, row, column);
    }

    @Implementation
    protected static boolean nativePutString(long window, String value, int row, int column) {
        return (Boolean) window("nativePutString", window, value, row, column);
    }

    @Implementation
    protected static boolean nativePutLong(long window, long value, int row, int column) {
        return (Boolean) window("nativePutLong", window, value, row, column);
    }

    @Implementation
    protected static boolean nativePutDouble(long window, double value, int row, int column) {
        return (Boolean) window("nativePutDouble", window, value, row, column);
    }

    @Implementation
    protected static boolean nativePutNull(long window, int row, int column) {
        return (Boolean) window("nativePutNull", window, row, column);
    }

    private static Object window(String name, Object... args) {
        return ShadowWcdbConnection.framework(android.database.CursorWindow.class, name, args);
    }
}
