// Stand-in for Tinker (hot-fix framework, not served by any registry): the default result service deletes
// the raw patch file once it has been applied.
package com.tencent.tinker.lib.service;

import java.io.File;

public class DefaultTinkerResultService extends AbstractResultService {
    @Override
    public void onPatchResult(PatchResult result) {
        if (result != null && result.isSuccess && result.rawPatchFilePath != null) {
            new File(result.rawPatchFilePath).delete();
        }
    }
}
