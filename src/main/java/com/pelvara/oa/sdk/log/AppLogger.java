package com.pelvara.oa.sdk.log;

public class AppLogger {
}
