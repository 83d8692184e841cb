// Stand-in for Tinker (hot-fix framework, not served by any registry): receives patch events.
package com.tencent.tinker.lib.reporter;

import java.io.File;

public interface PatchReporter {
    void onPatchResult(File patchFile, boolean success, long cost);
}
