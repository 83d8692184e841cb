package com.pelvara.app.oa;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * WCDB (com.tencent.wcdb, the SQLite the app's databases use) loads a native library that a JVM
 * can't: under Robolectric its connection natives run as the framework's SQLiteConnection natives
 * that Robolectric provides, without the encryption (the key is not applied). See ShadowWcdbCursorWindow; both are registered,
 * with instrumentedPackages=com.tencent.wcdb, in com/robolectric.properties.
 */
@Implements(className = "com.tencent.wcdb.database.SQLiteConnection", isInAndroidSdk = false)
public class ShadowWcdbConnection {

    private static final Map<Long, Boolean> PRAGMAS = new ConcurrentHashMap<>();

    @Implementation
    protected long nativeOpen(String path, int openFlags, String vfs) {
        return (Long) framework(android.database.sqlite.SQLiteConnection.class, "nativeOpen", path, openFlags, path, false, false, 0, 0);
    }

    @Implementation
    protected static void nativeClose(long connection) {
        sqlite("nativeClose", connection);
    }

    @Implementation
    protected static void nativeRegisterLocalizedCollators(long connection, String locale) {
        sqlite("nativeRegisterLocalizedCollators", connection, locale);
    }

    @Implementation
    protected static long nativePrepareStatement(long connection, String sql) {
        long statement = (Long) sqlite("nativePrepareStatement", connection, sql);
        PRAGMAS.put(statement, sql.trim().toUpperCase().startsWith("PRAGMA"));
        return statement;
    }

    @Implementation
    protected static void nativeFinalizeStatement(long connection, long statement) {
        PRAGMAS.remove(statement);
        sqlite("nativeFinalizeStatement", connection, statement);
    }

    @Implementation
    protected static int nativeGetParameterCount(long connection, long statement) {
        return (Integer) sqlite("nativeGetParameterCount", connection, statement);
    }

    @Implementation
    protected static boolean nativeIsReadOnly(long connection, long statement) {
        return (Boolean) sqlite("nativeIsReadOnly", connection, statement);
    }

    @Implementation
    protected static int nativeGetColumnCount(long connection, long statement) {
        return (Integer) sqlite("nativeGetColumnCount", connection, statement);
    }

    @Implementation
    protected static String nativeGetColumnName(long connection, long statement, int index) {
        return (String) sqlite("nativeGetColumnName", connection, statement, index);
    }

    @Implementation
    protected static void nativeBindNull(long connection, long statement, int index) {
        sqlite("nativeBindNull", connection, statement, index);
    }

    @Implementation
    protected static void nativeBindLong(long connection, long statement, int index, long value) {
        sqlite("nativeBindLong", connection, statement, index, value);
    }

    @Implementation
    protected static void nativeBindDouble(long connection, long statement, int index, double value) {
        sqlite("nativeBindDouble", connection, statement, index, value);
    }

    @Implementation
    protected static void nativeBindString(long connection, long statement, int index, String value) {
        sqlite("nativeBindString", connection, statement, index, value);
    }

    @Implementation
    protected static void nativeBindBlob(long connection, long statement, int index, byte[] value) {
        sqlite("nativeBindBlob", connection, statement, index, value);
    }

    @Implementation
    protected static void nativeResetStatement(long connection, long statement, boolean clearBindings) {
        sqlite("nativeResetStatementAndClearBindings", connection, statement);
    }

    @Implementation
    protected static void nativeExecute(long connection, long statement) {
        sqlite("nativeExecute", connection, statement, PRAGMAS.getOrDefault(statement, false));
    }

    @Implementation
    protected static long nativeExecuteForLong(long connection, long statement) {
        return (Long) pragma(statement, -1L, "nativeExecuteForLong", connection, statement);
    }

    @Implementation
    protected static String nativeExecuteForString(long connection, long statement) {
        return (String) pragma(statement, null, "nativeExecuteForString", connection, statement);
    }

    @Implementation
    protected static int nativeExecuteForChangedRowCount(long connection, long statement) {
        return (Integer) sqlite("nativeExecuteForChangedRowCount", connection, statement);
    }

    @Implementation
    protected static long nativeExecuteForLastInsertedRowId(long connection, long statement) {
        return (Long) sqlite("nativeExecuteForLastInsertedRowId", connection, statement);
    }

    @Implementation
    protected static long nativeExecuteForCursorWindow(long connection, long statement, long window,
                                                       int startPos, int requiredPos, boolean countAllRows) {
        return (Long) sqlite("nativeExecuteForCursorWindow", connection, statement, window, startPos, requiredPos, countAllRows);
    }

    @Implementation
    protected static int nativeGetDbLookaside(long connection) {
        return (Integer) sqlite("nativeGetDbLookaside", connection);
    }

    @Implementation
    protected static void nativeCancel(long connection) {
        sqlite("nativeCancel", connection);
    }

    @Implementation
    protected static void nativeResetCancel(long connection, boolean cancelable) {
        sqlite("nativeResetCancel", connection, cancelable);
    }

    /**
     * The sqlite3 handle that WCDB's repair kit asks for (its natives do nothing here): any value
     * but 0.
     */
    @Implementation
    protected static long nativeSQLiteHandle(long connection, boolean acquire) {
        return connection;
    }

    /**
     * A pragma of SQLCipher's (cipher_page_size, kdf_iter, ...) that plain SQLite does not know
     * answers no row: it reads as unset.
     */
    private static Object pragma(long statement, Object unset, String name, Object... args) {
        try {
            return sqlite(name, args);
        } catch (RuntimeException e) {
            if (PRAGMAS.getOrDefault(statement, false) && e.getClass().getSimpleName().equals("SQLiteDoneException")) {
                return unset;
            }
            throw e;
        }
    }

    static Object sqlite(String name, Object... args) {
        return framework(android.database.sqlite.SQLiteConnection.class, name, args);
    }

    private static final Map<String, Method> METHODS = new ConcurrentHashMap<>();

    /**
     * Calls the framework class's native of that name, as Robolectric runs it; its SQLite errors
     * come out as WCDB's exceptions of the same name.
     */
    static Object framework(Class<?> type, String name, Object... args) {
        Method method = METHODS.get(type.getName() + "." + name);
        if (method == null) {
            for (Method candidate : type.getDeclaredMethods()) {
                if (candidate.getName().equals(name) && candidate.getParameterCount() == args.length) {
                    candidate.setAccessible(true);
                    method = candidate;
                }
            }
            METHODS.put(type.getName() + "." + name, method);
        }
        try {
            return method.invoke(null, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof android.database.SQLException) {
                throw wcdbException(cause);
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw (RuntimeException) cause;
        }
    }

    private static RuntimeException wcdbException(Throwable cause) {
        for (String name : new String[]{cause.getClass().getSimpleName(), "SQLiteException"}) {
            try {
                Class<?> type = Class.forName("com.tencent.wcdb.database." + name);
                RuntimeException e = (RuntimeException) type.getConstructor(String.class).newInstance(cause.getMessage());
                e.initCause(cause);
                return e;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // try the general one
            }
        }
        return (RuntimeException) cause;
    }
}
