package com.pelvara.oa.sdk;

public class util {
}
