// Stand-in for the Huawei HMS push SDK (a host push service, not served by any registry): names an API a client uses.
package com.huawei.hms.api;

public class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getApiName() {
        return name;
    }
}
