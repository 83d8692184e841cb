package com.pelvara.app.oa.hotfix;

/**
 * The newest hot-fix patch of this build and channel: its version and the path of its file on the
 * patch server.
 */
public class PatchInfo {
    public int version;
    public String uri;
}
