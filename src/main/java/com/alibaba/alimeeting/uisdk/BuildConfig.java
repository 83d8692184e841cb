package com.alibaba.alimeeting.uisdk;

public final class BuildConfig {
}
