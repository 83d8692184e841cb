package com.pelvara.oa.util;

public class SdCardUtils {
}
