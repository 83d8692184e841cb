// Stand-in for WCDB's cipher settings (see com.tencent.wcdb.Cursor): Android's SQLite encrypts
// nothing, so the settings are taken and not used.
package com.tencent.wcdb.database;

public class SQLiteCipherSpec {
}
