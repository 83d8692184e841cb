package com.pelvara.oa.sdk.utils;

public class ReflectionUtils {
}
