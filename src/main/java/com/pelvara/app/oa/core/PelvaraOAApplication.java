/*
 * Application entry point that passes Tinker the flag value, the application-like delegate class
 * name and the loader class name.
 */
package com.pelvara.app.oa.core;

import com.tencent.tinker.loader.app.TinkerApplication;

public class PelvaraOAApplication extends TinkerApplication {

    public PelvaraOAApplication() {
        super(15, "com.pelvara.app.oa.core.WbgApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
