package com.pelvara.app.oa.hotfix;

import java.io.Serializable;

/**
 * The outcome of one patch run, as WbgTinkerResultService broadcasts it to WbgPatchListener.
 */
public class WBGPatchResult implements Serializable {
    public boolean isSuccess;
    public boolean isNeedKill;
    public Throwable e;
}
