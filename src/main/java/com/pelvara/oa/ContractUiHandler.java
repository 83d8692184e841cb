package com.pelvara.oa;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread handler of CrmContractActivity: background loads and delayed saves post their
 * work here; everything pending is dropped when the screen is destroyed.
 */
class ContractUiHandler extends Handler {
    ContractUiHandler(CrmContractActivity activity) {
        super(Looper.getMainLooper());
    }
}
