// Stand-in for the Huawei HMS push SDK (a host push service, not served by any registry): a result that a call waits for.
package com.huawei.hms.support.api.client;

public interface PendingResult<R> {
    R await();
}
