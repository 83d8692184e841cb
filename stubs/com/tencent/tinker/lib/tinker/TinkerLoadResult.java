// Stand-in for Tinker (hot-fix framework, not served by any registry): what was loaded at start.
package com.tencent.tinker.lib.tinker;

public class TinkerLoadResult {
    public String currentVersion;
    public String oldVersion;
}
