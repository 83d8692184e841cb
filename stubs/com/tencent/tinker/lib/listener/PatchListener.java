// Stand-in for Tinker (hot-fix framework, not served by any registry): takes a received patch file.
package com.tencent.tinker.lib.listener;

public interface PatchListener {
    int onPatchReceived(String path);
}
