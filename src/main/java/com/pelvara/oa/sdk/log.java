package com.pelvara.oa.sdk;

public class log {
}
