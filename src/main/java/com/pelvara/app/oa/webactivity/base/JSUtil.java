/*
 * Builds a javascript: URL that calls a named page function with quoted string arguments.
 */
package com.pelvara.app.oa.webactivity.base;

/**
 * 拼接调用网页回调函数的脚本
 */
public class JSUtil {

    /**
     * 例如 buildCallScript("cb", "1", "[]") 得到 javascript:cb('1','[]')；参数按 JS 字符串转义
     */
    public static String buildCallScript(String callbackName, String... args) {
        StringBuilder sb = new StringBuilder("javascript:").append(callbackName).append('(');
        // A null argument array yields a call with no arguments, such as cb().
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                // The callback name goes in as given; only the arguments are escaped and quoted.
                sb.append('\'').append(escape(args[i])).append('\'');
            }
        }
        return sb.append(')').toString();
    }

    private static String escape(String value) {
        // A null argument becomes an empty quoted string ''.
        if (value == null) {
            return "";
        }
        // Backslashes are doubled first, so those added later for quotes and line breaks are not
        // doubled again; it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
