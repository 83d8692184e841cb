// Stand-in for Tinker (hot-fix framework, not served by any registry): receives load events.
package com.tencent.tinker.lib.reporter;

import java.io.File;

public interface LoadReporter {
    void onLoadPatchListenerReceiveFail(File patchFile, int errorCode);
}
