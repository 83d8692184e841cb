package com.pelvara.oa.sdk.util;

public class AppLogger {
}
