// Stand-in for WCDB's Cursor (WCDB is SQLite with encryption through native code, which the JVM
// can't load): the app's database code runs on Android's own SQLite through these classes.
package com.tencent.wcdb;

/**
 * A cursor over the rows a query returned.
 */
public interface Cursor extends android.database.Cursor {
}
