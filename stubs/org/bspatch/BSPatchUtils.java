// Stand-in for the native bspatch library (org.bspatch, not served by any registry): the native
// patcher is absent on the JVM, so patch() fails and the caller falls back to a full download.
package org.bspatch;

public class BSPatchUtils {
    public static int patch(String oldApkPath, String newApkPath, String patchPath) {
        throw new UnsupportedOperationException("bspatch native library is not available");
    }
}
