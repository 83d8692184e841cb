package com.pelvara.oa.sdk.utils;

public class NetworkUtils {
}
